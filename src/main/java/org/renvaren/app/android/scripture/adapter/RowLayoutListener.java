package org.renvaren.app.android.scripture.adapter;

import android.view.View;
import android.widget.ImageView;

/**
 * Draws a row's book label once the layout pass has given the label its size, then stops listening.
 */
class RowLayoutListener implements View.OnLayoutChangeListener {
    private final BookListAdapter owner;
    private final int position;

    RowLayoutListener(BookListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right > left && bottom > top) {
            view.removeOnLayoutChangeListener(this);
            owner.renderBookLabel((ImageView) view, owner.getBook(position));
        }
    }
}
