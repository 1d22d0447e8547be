/*
 * Maps the book type names of the app definition to constants.
 */
package app.book.model;

/**
 * The kind of a book, as the app definition names it.
 */
public enum BookType {
    DEFAULT("default"),
    UNDEFINED("undefined"),
    AUDIO_ONLY("audio-only"),
    GLOSSARY("glossary"),
    SONG_BOOK("songs"),
    PICTURE_STORY("picture-story"),
    BLOOM_PLAYER("bloom-player");

    private final String value;

    BookType(String value) {
        this.value = value;
    }

    public static BookType fromValue(String value) {
        for (BookType type : values()) {
            // Case-insensitive, so "Songs" gives SONG_BOOK; null or an unknown name matches
            // nothing and falls to DEFAULT.
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return DEFAULT;
    }
}
