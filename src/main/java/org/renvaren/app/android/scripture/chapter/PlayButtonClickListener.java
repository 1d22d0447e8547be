/*
 * Click listener for the play button that starts playback through the reader fragment's control
 * panel.
 */
package org.renvaren.app.android.scripture.chapter;

import android.view.View;

/**
 * Play button of the control panel
 */
class PlayButtonClickListener implements View.OnClickListener {
    final ReaderFragment owner;

    PlayButtonClickListener(ReaderFragment o){
        owner = o;
    }
    @Override
    public void onClick(View v) {
        owner.controlPanel.play();
    }
}
