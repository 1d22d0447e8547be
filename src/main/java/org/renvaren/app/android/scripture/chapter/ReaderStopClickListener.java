/*
 * Click listener that stops reading through the reader fragment itself rather than through its
 * control panel.
 */
package org.renvaren.app.android.scripture.chapter;

import android.view.View;

/**
 * Stops
 */
class ReaderStopClickListener implements View.OnClickListener {
    final ReaderFragment owner;

    ReaderStopClickListener(ReaderFragment o){
        owner = o;
    }
    @Override
    public void onClick(View v) {
        owner.stopReading();
    }
}
