/*
 * Maps the audio layout names of the app definition to constants.
 */
package app.book.model;

/**
 * How a book's audio is laid out in files.
 */
public enum LayoutType {
    NONE("none"),
    SINGLE_FILE("single-file"),
    FILE_PER_PHRASE("file-per-phrase");

    private final String value;

    LayoutType(String value) {
        this.value = value;
    }

    public static LayoutType fromValue(String value) {
        for (LayoutType type : values()) {
            // Case-insensitive match; null or unknown names fall to NONE.
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return NONE;
    }
}
