package org.renvaren.app.android.scripture.audio;

import android.media.MediaPlayer;

import app.resources.LoggingMediaPlayer;

// The player of the reading screen's audio, while it has one, and the source it plays.
public class AudioController
{
    private MediaPlayer player;
    private MediaSource mediaSource;

    // The player of the chapter's file; null once it is released.
    public void setPlayer(MediaPlayer player)
    {
        this.player = player;
        mediaSource = null;
        if (player instanceof LoggingMediaPlayer)
        {
            mediaSource = new MediaSource();
            ((LoggingMediaPlayer) player).setListener(mediaSource);
        }
    }

    public MediaPlayer getPlayer()
    {
        return player;
    }

    public MediaSource getMediaSource()
    {
        return mediaSource;
    }

    // True while there is a player.
    public boolean isActive()
    {
        return player != null;
    }
}
