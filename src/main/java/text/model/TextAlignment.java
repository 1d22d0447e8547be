/*
 * Lists three horizontal alignments, left, center and right, with no attached data.
 */
package text.model;

public enum TextAlignment {
	LEFT,
	CENTER,
	RIGHT
}
