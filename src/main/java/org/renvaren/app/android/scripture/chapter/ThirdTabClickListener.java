/*
 * Click listener that switches the reader fragment to its third tab; tab indices are zero-based,
 * so it passes 2.
 */
package org.renvaren.app.android.scripture.chapter;

import android.view.View;

/**
 * Selects the third tab
 */
class ThirdTabClickListener implements View.OnClickListener {
    final ReaderFragment owner;

    ThirdTabClickListener(ReaderFragment o){
        owner = o;
    }
    @Override
    public void onClick(View v) {
        owner.selectTab(2);
    }
}
