/*
 * Click listener for the pause control that pauses playback through the reader fragment's control
 * panel.
 */
package org.renvaren.app.android.scripture.chapter;

import android.view.View;

/**
 * Pauses playback
 */
class ReaderPauseClickListener implements View.OnClickListener {
    final ReaderFragment owner;

    ReaderPauseClickListener(ReaderFragment o){
        owner = o;
    }
    @Override
    public void onClick(View v) {
        owner.controlPanel.pause();
    }
}
