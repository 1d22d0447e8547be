/*
 * Reads videoUrl when it runs, not when it is created, so any later change is used.
 */
package org.renvaren.app.android.scripture.chapter;

/**
 * Refreshes the video from its URL.
 */
class VideoRefreshRunnable implements Runnable {
    final VideoFragment owner;

    VideoRefreshRunnable(VideoFragment o) {
        owner = o;
    }
    @Override
    public void run() {
        owner.refreshVideo(owner.videoUrl);
    }
}
