package org.renvaren.app.android.scripture.audio;

/**
 * The state of the chapter's audio.
 */
public enum AudioState {
    OFF,
    PLAYING,
    PAUSED
}
