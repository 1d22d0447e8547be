/*
 * Completion listener that frees the finished media player, then either moves to the next item or
 * stops reading.
 */
package org.renvaren.app.android.scripture.chapter;

import android.media.MediaPlayer;

/**
 * Releases the finished player and advances when auto-advance is enabled.
 */
class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final ReaderFragment owner;

    PlaybackCompletionListener (ReaderFragment o){
        owner = o;
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
        // Clearing the controller's reference after release leaves it without a player that can no
        // longer be used.
        owner.getAudioController().setPlayer(null);
        if (owner.shouldAutoAdvance()) {
            owner.advanceToNext();
        } else {
            owner.stopReading();
        }
    }
}
