/*
 * Click listener that switches the reader fragment to its fourth tab; tab indices are zero-based,
 * so it passes 3.
 */
package org.renvaren.app.android.scripture.chapter;

import android.view.View;

/**
 * Selects the fourth tab
 */
class FourthTabClickListener implements View.OnClickListener {
    final ReaderFragment owner;

    FourthTabClickListener(ReaderFragment o){
        owner = o;
    }
    @Override
    public void onClick(View v) {
        owner.selectTab(3);
    }
}
