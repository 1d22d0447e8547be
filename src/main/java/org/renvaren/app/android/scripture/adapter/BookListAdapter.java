package org.renvaren.app.android.scripture.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceProvider;
import app.lib.reader.common.base.BaseSession;
import app.text.TextUtils;
import app.ui.util.UiUtils;
import base.app.core.lib.common.model.books.BookEntry;

import java.util.Collections;
import java.util.List;

import app.resources.DrawableResources;

/**
 * Lists every book code from the index, sorted with BookNameComparator. Each row is a check mark
 * plus the book name drawn into a bitmap, so any font can be used.
 */
public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.BookViewHolder> {
    private Context context;
    final BaseSession project;
    List<String> books;
    private BookClickListener listener;
    /**
     * The row at this position is the one shown checked; it starts at the first book.
     */
    private int selectedIndex = 0;
    private int highlightColor = 0xFF000000;
    private int textColor = 0xFF000000;
    private final RecyclerView recyclerView;

    private ResourceProvider getStyler() {
        return ResourceProvider.INSTANCE;
    }

    /**
     * Tries the name, then the short name, then the code. If all are blank, the code is returned
     * as it is.
     */
    private String getDisplayName(BookEntry bookEntry) {
        String bookName = bookEntry.getName();
        if (TextUtils.isBlank(bookName)) {
            bookName = bookEntry.getShortName();
        }
        if (TextUtils.isBlank(bookName)) {
            bookName = bookEntry.getCode();
        }
        return bookName;
    }

    /**
     * The image view must already have a non-zero width and height, or Bitmap.createBitmap throws.
     * That is why this runs from a layout listener.
     */
    void renderBookLabel(ImageView imageView, String bookCode) {
        BookEntry bookEntry = this.project.getApp().getBookIndex().getEntry(bookCode);
        Typeface tf = getStyler().getTypeface(this.context, this.project, bookCode, "normal", "normal");
        String bookName = getDisplayName(bookEntry);

        Bitmap bitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(getTextColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(tf);

        Rect rect = new Rect();

        // Grow the text size until the name no longer fits in the available area.
        int maxWidth = bitmap.getWidth() - getTextPadding();
        int maxHeight = bitmap.getHeight() - getVerticalPadding() * 2;
        // The search starts at half the usable height and steps up one pixel at a time. For
        // example, a 96px-high label with 32px total vertical padding gives maxHeight 64 and a
        // starting size of 32.
        int textSize = maxHeight / 2;

        paint.setTextSize(textSize);
        paint.getTextBounds(bookName, 0, bookName.length(), rect);
        while (rect.height() < maxHeight && rect.width() < maxWidth) {
            textSize++;
            paint.setTextSize(textSize);
            paint.getTextBounds(bookName, 0, bookName.length(), rect);
        }
        // Step back to the size before the loop stopped, the last one that fit. If the starting
        // size already did not fit, the result is one below the start.
        textSize--;
        paint.setTextSize(textSize);
        paint.getTextBounds(bookName, 0, bookName.length(), rect);
        // rect.height() - rect.bottom equals -rect.top, the ascent above the baseline. This puts
        // the baseline where the text bounds sit centred vertically.
        canvas.drawText(bookName, getTextPadding(), (bitmap.getHeight() - rect.height())/2 + (rect.height() - rect.bottom), paint);

        imageView.setImageBitmap(bitmap);
    }

    /**
     * The unchecked state clears only the image. The check view keeps its fixed 24dp width, so
     * labels stay aligned.
     */
    private void setChecked(ImageView imgCheck, boolean isChecked) {
        Drawable drawable;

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

    public interface BookClickListener {
        void onBookClick(View view, String bookCode);
    }

    public class BookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView labelView;
        private ImageView checkView;

        public BookViewHolder(View view, ImageView checkView, ImageView labelView) {
            super(view);
            this.checkView = checkView;
            this.labelView = labelView;
            view.setOnClickListener(this);
        }

        public ImageView getLabelView() {
            return labelView;
        }

        public ImageView getCheckView() {
            return checkView;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The previously checked row is null when it is scrolled off screen. It is then
                // drawn unchecked on its next bind, because selectedIndex changes below.
                BookViewHolder holder = (BookViewHolder)recyclerView.findViewHolderForAdapterPosition(selectedIndex);
                if (holder != null) {
                    setChecked(holder.getCheckView(), false);
                }

                setChecked(getCheckView(), true);

                // Must come after the old row is unchecked, which is found through the previous
                // selectedIndex.
                selectedIndex = getAdapterPosition();
                String book = getBook(selectedIndex);

                listener.onBookClick(view, book);
            }
        }
    }

    public BookListAdapter(RecyclerView recyclerView, Context context, BaseSession project) {
        this.recyclerView = recyclerView;
        this.context = context;
        this.project = project;

        loadBooks();
    }

    String getBook(int position) {
        return this.books.get(position);
    }

    private int getTextColor() {
        return this.textColor;
    }

    private int getHighlightColor() {
        return this.highlightColor;
    }

    private int getVerticalPadding() {
        return dp(16);
    }

    private void loadBooks() {
        this.books = this.project.getApp().getBookIndex().getAllCodes();
        Collections.sort(this.books, new BookNameComparator(this));
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void scrollToBook(String bookCode) {
        // An unknown code falls back to the first book instead of -1.
        this.selectedIndex = this.books.indexOf(bookCode);
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }
        this.recyclerView.scrollToPosition(this.selectedIndex);
    }

    public void setListener(BookClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull BookViewHolder viewHolder, int position) {
        ImageView labelView = viewHolder.getLabelView();
        // The label bitmap can only be drawn once layout has given the view a size.
        labelView.addOnLayoutChangeListener(new RowLayoutListener(this, position));
        // Views are recycled, so the check state is set again on every bind.
        setChecked(viewHolder.getCheckView(), (position == this.selectedIndex));
    }

    public void setHighlightColor(int color) {
        this.highlightColor = color;
    }

    @Override
    public int getItemCount() {
        return this.books.size();
    }

    @NonNull
    @Override
    public BookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout rowView;
        ImageView imgCheck;
        ImageView label;
        LinearLayout.LayoutParams lp;
        TypedValue tv;

        rowView = new LinearLayout(this.context);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getRowHeight());
        rowView.setLayoutParams(lp);
        rowView.setPadding(dp(20), 0, getTextPadding(), 0);
        rowView.setOrientation(LinearLayout.HORIZONTAL);

        imgCheck = new ImageView(this.context);
        lp = new LinearLayout.LayoutParams(dp(24), LinearLayout.LayoutParams.MATCH_PARENT);
        imgCheck.setLayoutParams(lp);
        rowView.addView(imgCheck);

        // The label is an image filling the rest of the row; its bitmap is drawn once the
        // layout pass has given it a size.
        label = new ImageView(this.context);
        // Zero width with weight 1 makes the label take all the width left after the check mark
        // and padding.
        lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        label.setLayoutParams(lp);
        label.setAdjustViewBounds(true);
        rowView.addView(label);

        // Get standard selectable background
        tv = new TypedValue();
        this.context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, tv, true);
        rowView.setBackgroundResource(tv.resourceId);

        return new BookViewHolder(rowView, imgCheck, label);
    }
}
