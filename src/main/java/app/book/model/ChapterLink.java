/*
 * Immutable holder of the collection, book and passage that together say where to go; the fields
 * are set once in the constructor and only read after.
 */
package app.book.model;

/**
 * A chapter to go to: its collection, book and page.
 */
public class ChapterLink {
    private final BookCollection collection;
    private final BookModel book;
    private final Passage passage;

    public ChapterLink(BookCollection collection, BookModel book, Passage passage) {
        this.collection = collection;
        this.book = book;
        this.passage = passage;
    }

    public BookCollection getCollection() {
        return collection;
    }

    public BookModel getBook() {
        return book;
    }

    public Passage getPassage() {
        return passage;
    }
}
