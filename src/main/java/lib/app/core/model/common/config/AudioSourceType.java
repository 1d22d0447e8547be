/*
 * Maps configuration names to audio source types, ignoring case.
 */
package lib.app.core.model.common.config;

/**
 * Where the audio files of an audio source are.
 */
public enum AudioSourceType {
    NONE("none"),
    ASSETS("assets"),
    FOLDER("folder"),
    DOWNLOAD("download"),
    FCBH("fcbh");

    private final String value;

    AudioSourceType(String value) {
        this.value = value;
    }

    public static AudioSourceType fromValue(String value) {
        for (AudioSourceType type : values()) {
            // equalsIgnoreCase is false for null, so null and unmatched names fall through to
            // NONE.
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return NONE;
    }
}
