/*
 * Timer task that starts the reader fragment's media player when the timer fires, on the timer's
 * own thread.
 */
package org.renvaren.app.android.scripture.chapter;

import android.media.MediaPlayer;

import java.util.TimerTask;

/**
 * Starts the media player when the timer fires
 */
class ReaderPlaybackTimerTask extends TimerTask {
    final ReaderFragment owner;

    ReaderPlaybackTimerTask(ReaderFragment o ) {
        owner = o;
    }

    @Override
    public void run() {
        MediaPlayer p = owner.getMediaPlayer();
        // The fragment may have no player when the task runs, and then nothing starts.
        if (p != null)
            p.start();
    }
}
