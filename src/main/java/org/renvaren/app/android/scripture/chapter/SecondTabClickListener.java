/*
 * Click listener that switches the reader fragment to its second tab; tab indices are zero-based,
 * so it passes 1.
 */
package org.renvaren.app.android.scripture.chapter;

import android.view.View;

/**
 * Selects the second tab
 */
class SecondTabClickListener implements View.OnClickListener {
    final ReaderFragment owner;

    SecondTabClickListener(ReaderFragment o){
        owner = o;
    }
    @Override
    public void onClick(View v) {
        owner.selectTab(1);
    }
}
