package org.renvaren.app.android.scripture.chapter;

import android.view.View;

/**
 * Shows the audio settings menu of the control panel
 */
class AudioSettingsClickListener implements View.OnClickListener {
    final ReaderFragment owner;

    AudioSettingsClickListener(ReaderFragment o){
        owner = o;
    }
    @Override
    public void onClick(View v) {
        owner.controlPanel.onShowAudioSettingsMenu(owner.settingsAnchor);
    }
}
