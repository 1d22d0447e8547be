package app.book.render;

import app.book.model.BookCollection;
import app.book.model.BookModel;

/**
 * Told when the book shown changes.
 */
public interface BookListener {
    void onBookChanged(BookCollection collection, BookModel book);
}
