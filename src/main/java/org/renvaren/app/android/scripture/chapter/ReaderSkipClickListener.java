/*
 * Click listener that tells the reader fragment's control panel to skip.
 */
package org.renvaren.app.android.scripture.chapter;

import android.view.View;

/**
 * Skips
 */
class ReaderSkipClickListener implements View.OnClickListener {
    final ReaderFragment owner;

    ReaderSkipClickListener(ReaderFragment o){
        owner = o;
    }
    @Override
    public void onClick(View v) {
        owner.controlPanel.skip();
    }
}
