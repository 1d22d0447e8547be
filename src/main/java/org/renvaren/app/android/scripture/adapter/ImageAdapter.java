/*
 * Shows an ImageSet as a list of pictures below one extra header row. Position 0 shows a tinted
 * icon, and each later position shows the asset bitmap at the path of item position minus one.
 * Taps go to a listener with the adapter position, and a tapped picture row gets the highlight
 * color as its background; the header row is never highlighted. recyclerView is filled in only
 * when the adapter is attached. selectedPosition starts at -1, so nothing is highlighted at first.
 */
package org.renvaren.app.android.scripture.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.book.model.ReaderSession;
import app.ui.util.UiUtils;
import text.model.ImageSet;
import text.model.IconSource;

import app.resources.DrawableResources;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    private Context context;
    private ReaderSession project;
    private ImageSet items;
    private ItemClickListener listener;
    private RecyclerView recyclerView;
    private int selectedPosition = -1;
    private int highlightColor = 0xFF000000;

    private int getTextColor() {
        return readColor("TextColor", Color.DKGRAY);
    }

    /**
     * Reads the color string for key from the catalog strings, passing the catalog default color
     * as the fallback. That string and defaultColor are then handed to parseColorSafe.
     */
    private int readColor(String key, int defaultColor) {
        String sClr = project.getCatalog().getStrings().getString(key, project.getCatalog().getDefaultColor());
        return UiUtils.parseColorSafe(sClr, defaultColor);
    }

    private int dp(int value) {
        return UiUtils.dpToPx(context, value);
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;

        public ImageViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
            this.imageView.setOnClickListener(this);
        }

        public ImageView getImageView() {
            return imageView;
        }

        @Override
        public void onClick(View view) {
            int pos;
            View pnl;
            RecyclerView.LayoutManager layoutManager;

            if (listener != null) {
                // The old highlight is cleared directly on its view only if that row is laid out.
                // An off-screen row loses it on rebind, since onBindViewHolder clears the
                // background of every position except the selected one.
                if (selectedPosition >= 0) {
                    layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        pnl = layoutManager.findViewByPosition(selectedPosition);
                        if (pnl != null) {
                            pnl.setBackground(null);
                        }
                    }
                }

                selectedPosition = getAdapterPosition();

                // Position 0 is the header, so tapping it clears the old highlight, records 0 and
                // highlights nothing; the listener is still called.
                if (selectedPosition > 0) {
                    view.setBackgroundColor(highlightColor);
                }

                // The listener receives the adapter position, which is one more than the ImageSet
                // index. getItem subtracts that one.
                listener.onItemClick(view, selectedPosition);
            }
        }
    }

    public ImageAdapter(Context context, ReaderSession project, ImageSet items) {
        this.context = context;
        this.project = project;
        this.items = items;
    }

    public IconSource getItem(int position) {
        // Valid for positions 1 through items.size(). Position 0 is the header, and passing it
        // would ask the set for index -1.
        return this.items.get(position - 1);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder viewHolder, int position) {
        ImageView imageView;
        Bitmap bmp;
        Drawable drawable;

        imageView = viewHolder.getImageView();
        // The position > 0 test keeps the header unhighlighted even when it was the last row
        // tapped.
        if (position == selectedPosition && position > 0) {
            imageView.setBackgroundColor(highlightColor);
        } else {
            imageView.setBackground(null);
        }

        if (position == 0) {
            drawable = ResourcesCompat.getDrawable(this.context.getResources(), DrawableResources.ic_images_black_24, null);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            // The header icon is tinted with the catalog's TextColor, or dark gray when no usable
            // color is found.
            imageView.setColorFilter(getTextColor());
            imageView.setImageDrawable(drawable);
         }
        else {
            // a view that showed the header is rebound as a picture: no tint, the default scaling
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.clearColorFilter();
            String path = this.items.get(position - 1).getPath();
            bmp = UiUtils.loadAssetBitmap(this.context.getAssets(), path);
            imageView.setImageBitmap(bmp);
        }
    }

    public void setHighlightColor(int color) {
        this.highlightColor = color;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty ImageSet still shows a single row.
        return this.items.size() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView;
        LinearLayout.LayoutParams lp;

        imageView = new ImageView(this.context);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(lp);
        imageView.setPadding(dp(2), dp(2), dp(2), dp(2));
        // With full width and WRAP_CONTENT height, adjustViewBounds lets each picture row take the
        // height that keeps its bitmap's aspect ratio.
        imageView.setAdjustViewBounds(true);
        return new ImageViewHolder(imageView);
    }
}
