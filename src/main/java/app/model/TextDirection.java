package app.model;

/**
 * The direction of a language or a text.
 */
public enum TextDirection {
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT;

    public boolean isRightToLeft() {
        return this == RIGHT_TO_LEFT;
    }
}
