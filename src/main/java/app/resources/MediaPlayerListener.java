package app.resources;

/**
 * Told when the media player starts, pauses, stops or is released.
 */
public interface MediaPlayerListener {
    void onStart();

    void onPause();

    void onStop();

    void onRelease();
}
