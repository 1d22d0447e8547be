package text.model;

/**
 * The effect drawn around a caption's text.
 */
public enum TextEffect {
	NONE,
	GLOW
}
