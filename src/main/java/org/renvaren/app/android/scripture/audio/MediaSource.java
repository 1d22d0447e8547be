package org.renvaren.app.android.scripture.audio;

import app.resources.MediaPlayerListener;

// What the player of the chapter's file is doing, as the player tells it.
public class MediaSource implements MediaPlayerListener
{
    /**
     * False until the player starts. Pause, stop and release all clear it, so it is true only
     * while sound is actually playing.
     */
    private boolean playing;

    public boolean isPlaying()
    {
        return playing;
    }

    @Override
    public void onStart()
    {
        playing = true;
    }

    @Override
    public void onPause()
    {
        playing = false;
    }

    @Override
    public void onStop()
    {
        playing = false;
    }

    @Override
    public void onRelease()
    {
        playing = false;
    }
}
