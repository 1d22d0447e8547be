/*
 * Each constant carries the literal text ffmpeg expects after -preset.
 */
package app.media;

/**
 * The x264 encoding presets of ffmpeg's -preset option.
 */
public enum Preset {
    /**
     * Declared from fastest to slowest, so ordinal order follows encoding speed.
     */
    ULTRAFAST("ultrafast"),
    SUPERFAST("superfast"),
    VERYFAST("veryfast"),
    FASTER("faster"),
    FAST("fast"),
    MEDIUM("medium"),
    SLOW("slow"),
    SLOWER("slower"),
    VERYSLOW("veryslow");

    private final String value;

    Preset(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
