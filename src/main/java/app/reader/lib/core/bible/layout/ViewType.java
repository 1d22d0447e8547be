/*
 * Maps a layout's role name to its constant, ignoring case; an unknown or null name falls back to
 * MAIN, so it never returns null.
 */
package app.reader.lib.core.bible.layout;

/**
 * The role of a collection in a layout.
 */
public enum ViewType {
    MAIN("main");

    private final String value;

    ViewType(String value) {
        this.value = value;
    }

    public static ViewType fromValue(String value) {
        for (ViewType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return MAIN;
    }
}
