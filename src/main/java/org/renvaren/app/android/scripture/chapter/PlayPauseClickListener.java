package org.renvaren.app.android.scripture.chapter;

import android.view.View;

import org.renvaren.app.android.scripture.audio.AudioController;
import org.renvaren.app.android.scripture.audio.MediaSource;

/**
 * Starts/Pauses the audio depending on the audio state.
 */
class PlayPauseClickListener implements View.OnClickListener {
    final ReaderFragment owner;

    PlayPauseClickListener(ReaderFragment o){
        owner = o;
    }
    @Override
    public void onClick(View v) {
        AudioController controller = owner.getAudioController();
        MediaSource source = controller.getMediaSource();
        // A missing media source counts as not playing.
        boolean playing = (source != null && source.isPlaying());
        if ((controller.isActive() && playing)) {
            // We only want to pause if we actually have an active audio player
            // that is playing
            owner.pausePlayback();
        }
        else {
            // Every other case starts playback, including an inactive controller, no source, or a
            // paused source.
            owner.startPlayback(true);
        }
    }
}
