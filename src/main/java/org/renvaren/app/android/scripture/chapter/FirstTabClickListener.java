/*
 * Click listener that switches the reader fragment to its first tab; tab indices are zero-based,
 * so it passes 0.
 */
package org.renvaren.app.android.scripture.chapter;

import android.view.View;

/**
 * Selects the first tab
 */
class FirstTabClickListener implements View.OnClickListener {
    final ReaderFragment owner;

    FirstTabClickListener(ReaderFragment o){
        owner = o;
    }
    @Override
    public void onClick(View v) {
        owner.selectTab(0);
    }
}
