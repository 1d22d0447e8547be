/*
 * Maps the playback start names of the app definition to constants.
 */
package app.book.model;

/**
 * How a section's audio starts.
 */
public enum StartPlaybackMode {
    NORMAL("normal"),
    BACKGROUND("background");

    private final String value;

    StartPlaybackMode(String value) {
        this.value = value;
    }

    public static StartPlaybackMode fromValue(String value) {
        for (StartPlaybackMode mode : values()) {
            // Case-insensitive, so "Background" gives BACKGROUND; anything else, null included,
            // gives NORMAL.
            if (mode.value.equalsIgnoreCase(value)) {
                return mode;
            }
        }
        return NORMAL;
    }
}
