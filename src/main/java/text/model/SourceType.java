package text.model;

/**
 * Where a picture comes from.
 */
public enum SourceType {
	ASSETS
}
