package text.model;

/**
 * The layout of a picture page.
 */
public class Layout {
}
