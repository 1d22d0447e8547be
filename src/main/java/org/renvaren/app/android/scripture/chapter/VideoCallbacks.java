/*
 * Web page listener for the video fragment: page completion is reported to the fragment's playback
 * listener as playback ended. Each page message is passed to the fragment unchanged.
 */
package org.renvaren.app.android.scripture.chapter;

import org.renvaren.app.android.common.components.WebPageListener;

class VideoCallbacks extends WebPageListener {
    final VideoFragment owner;

    VideoCallbacks (VideoFragment o){
        owner = o;
    }

    @Override
    public void onComplete() {
        owner.playbackListener.onPlaybackEnded();
    }

    @Override
    public void onMessage(String message) {
        owner.onBloomPlayerMessage(message);
    }
};
