package app.book.model;

/**
 * A marked text of a page (highlight or underline): its style and text, in a book.
 */
public class TextMark {
    private String key;
    private String value;
    private BookModel book;

    public void setKey(String key) {
        this.key = key;
    }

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
