package app.book.model;

/**
 * How a book's audio is laid out in files.
 */
public enum LayoutType {
    NONE,
    SINGLE_FILE
}
