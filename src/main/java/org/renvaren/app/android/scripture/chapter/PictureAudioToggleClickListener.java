package org.renvaren.app.android.scripture.chapter;

import android.view.View;

/**
 * Updates audio playback state setting and updates UI.
 */
class PictureAudioToggleClickListener implements View.OnClickListener {
    final PictureFragment owner;

    PictureAudioToggleClickListener(PictureFragment p){
        owner = p;
    }
    @Override
    public void onClick(View view) {
        // Invert the audio playback state
        owner.getSettings().setEnabled(!owner.getSettings().isEnabled());
        owner.updateAudioState();
        owner.notifyChanged();
    }
}
