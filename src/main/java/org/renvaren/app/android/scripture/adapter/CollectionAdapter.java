/*
 * Lists the session's single-pane collections as rows, each with a check-mark slot and a name, and
 * reports taps to a listener. The constructor loads the list and marks the primary collection as
 * selected. onCreateViewHolder builds each row in code, and onBindViewHolder sets its text and
 * check mark from selectedIndex. A tap moves the check from the old row to the tapped one directly
 * on the visible views, then updates selectedIndex and calls the listener. Colors set by the
 * setters reach only rows bound after the call.
 */
package org.renvaren.app.android.scripture.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.book.model.BookCollection;
import app.book.model.ReaderSession;
import app.resources.ResourceProvider;
import app.ui.util.UiUtils;

import java.util.List;

import app.resources.DrawableResources;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionViewHolder> {
    private Context context;
    private final ReaderSession project;
    private List<BookCollection> collections;
    private CollectionClickListener listener;
    /**
     * Adapter position of the checked row. Clicks keep it current, so rows rebound after scrolling
     * draw the check in the right place.
     */
    private int selectedIndex = 0;
    /**
     * Opaque black until setHighlightColor runs. It is read each time a check drawable is tinted.
     */
    private int highlightColor = 0xFF000000;
    private int textColor = 0xFF000000;
    /**
     * Used only during a click, to find the holder of the previously selected row.
     */
    private final RecyclerView recyclerView;

    private ResourceProvider getStyler() {
        return ResourceProvider.INSTANCE;
    }

    private void setChecked(ImageView imgCheck, boolean isChecked) {
        Drawable drawable;

        // An unchecked row gets no image, but its fixed 24dp slot stays, so labels line up whether
        // or not a row is checked.
        if (isChecked) {
            drawable = ResourcesCompat.getDrawable(this.context.getResources(), DrawableResources.ic_check_black_24, null);
            drawable = UiUtils.tintDrawable(drawable, getHighlightColor());
            imgCheck.setImageDrawable(drawable);
        }
        else {
            imgCheck.setImageDrawable(null);
        }
    }

    private int getRowHeight() {
        return dp(48);
    }

    private int getTextPadding() {
        return dp(16);
    }

    private int dp(int value) {
        return UiUtils.dpToPx(context, value);
    }

    public interface CollectionClickListener {
        void onCollectionClick(View view, BookCollection collection);
    }

    public class CollectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView label;
        private ImageView checkView;

        public CollectionViewHolder(View view, ImageView checkView, TextView label) {
            super(view);
            this.checkView = checkView;
            this.label = label;
            view.setOnClickListener(this);
        }

        public TextView getLabel() {
            return label;
        }

        public ImageView getCheckView() {
            return checkView;
        }

        @Override
        public void onClick(View view) {
            // With no listener set, taps do nothing at all, not even moving the check mark.
            if (listener != null) {
                // This holder is null when the old row has scrolled off screen. Its check is then
                // cleared later, when onBindViewHolder rebinds it against the new selectedIndex.
                CollectionAdapter.CollectionViewHolder holder = (CollectionAdapter.CollectionViewHolder)recyclerView.findViewHolderForAdapterPosition(selectedIndex);
                if (holder != null) {
                    setChecked(holder.getCheckView(), false);
                }

                setChecked(getCheckView(), true);

                // selectedIndex is updated only after the old row is cleared, because that lookup
                // above needs the old value.
                selectedIndex = getAdapterPosition();
                BookCollection collection = getCollection(selectedIndex);

                listener.onCollectionClick(view, collection);
            }
        }
    }

    public CollectionAdapter(RecyclerView recyclerView, Context context, ReaderSession project) {
        this.recyclerView = recyclerView;
        this.context = context;
        this.project = project;

        loadCollections();
    }

    private ReaderSession getProject() {
        return this.project;
    }

    private BookCollection getCollection(int position) {
        return this.collections.get(position);
    }

    private int getTextColor() {
        return this.textColor;
    }

    private int getHighlightColor() {
        return this.highlightColor;
    }

    private void loadCollections() {
        ReaderSession project = getProject();
        this.collections = project.getSinglePaneCollections();
        // indexOf gives -1 when the primary collection is not in the list, and Math.max turns that
        // into 0, so the first row is checked. A primary collection found at index 2 stays 2.
        this.selectedIndex = Math.max(0, this.collections.indexOf(project.getPrimaryCollection()));
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setListener(CollectionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull CollectionViewHolder viewHolder, int position) {
        TextView label = viewHolder.getLabel();
        label.setTextColor(getTextColor());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        label.setText(this.collections.get(position).getDisplayName());

        // Rebinding also removes a stale check left on a recycled row, because every non-selected
        // position gets a null image.
        setChecked(viewHolder.getCheckView(), (position == selectedIndex));
    }

    public void setHighlightColor(int color) {
        this.highlightColor = color;
    }

    @Override
    public int getItemCount() {
        return this.collections.size();
    }

    @NonNull
    @Override
    public CollectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout rowView;
        ImageView imgCheck;
        TextView label;
        LinearLayout.LayoutParams lp;
        TypedValue tv;
        rowView = new LinearLayout(this.context);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getRowHeight());
        rowView.setLayoutParams(lp);
        // 12dp of left padding sits before the check slot and 16dp of right padding after the
        // label.
        rowView.setPadding(dp(12), 0, getTextPadding(), 0);
        rowView.setOrientation(LinearLayout.HORIZONTAL);

        imgCheck = new ImageView(this.context);
        lp = new LinearLayout.LayoutParams(dp(24), LinearLayout.LayoutParams.MATCH_PARENT);
        imgCheck.setLayoutParams(lp);
        rowView.addView(imgCheck);

        label = new TextView(this.context);
        // A width of 0 with weight 1 lets the label take all the row width left after the 24dp
        // check slot.
        lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        label.setLayoutParams(lp);
        label.setPadding(dp(12), 0, 0, 0);
        label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        getStyler().applyStyle(project, label, "ui.layouts.selector", this.context);
        rowView.addView(label);

        // Get standard selectable background
        tv = new TypedValue();
        // With resolveRefs true, tv.resourceId receives the theme's selectable background
        // drawable, so rows show the standard pressed feedback.
        this.context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, tv, true);
        rowView.setBackgroundResource(tv.resourceId);

        return new CollectionViewHolder(rowView, imgCheck, label);
    }
}
