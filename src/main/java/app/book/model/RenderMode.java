package app.book.model;

/**
 * The format of a book's text.
 */
public enum RenderMode {
    SFM,
    HTML
}
