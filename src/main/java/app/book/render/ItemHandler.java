package app.book.render;

import app.book.model.BookCollection;
import app.book.model.BookModel;
import app.book.model.Passage;

// Callback for an item of a book in a collection.
public interface ItemHandler {
    void handleItem(BookCollection collection, BookModel currentBook, Passage item);
}
