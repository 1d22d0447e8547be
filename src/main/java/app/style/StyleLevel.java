/*
 * The scopes a style can belong to: app, book collection and book.
 */
package app.style;

public enum StyleLevel {
    APP_LEVEL,
    BOOK_COLLECTION_LEVEL,
    BOOK_LEVEL
}
