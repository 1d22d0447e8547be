package app.book.model;

/**
 * A bookmark link of a page, in a book.
 */
public class Bookmark {
    private String value;
    private BookModel book;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setBook(BookModel book) {
        this.book = book;
    }
}
