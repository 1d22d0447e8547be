package text.model;

/**
 * How the screens are laid out: left to right, right to left, as the interface language or as the text.
 */
public enum Direction {
	LEFT_TO_RIGHT,
	RIGHT_TO_LEFT,
	FROM_INTERFACE_LANGUAGE,
	FROM_TEXT
}
