package text.model;

/**
 * The kinds of media file the app looks for.
 */
public enum MediaType {
	AUDIO,
	VIDEO
}
