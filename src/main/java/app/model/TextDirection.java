package app.model;

/**
 * The direction of a language or a text.
 */
public enum TextDirection {
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT;

    /**
     * "RTL" is right to left; anything else is left to right.
     */
    public static TextDirection fromValue(String value) {
        return "RTL".equalsIgnoreCase(value) ? RIGHT_TO_LEFT : LEFT_TO_RIGHT;
    }

    /**
     * The CSS name of the direction.
     */
    public String getName() {
        return isRightToLeft() ? "rtl" : "ltr";
    }

    public boolean isRightToLeft() {
        return this == RIGHT_TO_LEFT;
    }
}
