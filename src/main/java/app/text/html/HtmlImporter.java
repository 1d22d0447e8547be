package app.text.html;

import app.book.model.BookModel;
import text.model.ContentLoader;

/**
 * Takes a book whose content is HTML into its pages.
 */
public class HtmlImporter {
    private final BookModel book;

    public HtmlImporter(BookModel book) {
        this.book = book;
    }

    public static boolean isHtml(String content) {
        String start = content.trim().toLowerCase();
        return start.startsWith("<!doctype html") || start.startsWith("<html");
    }

    /**
     * The HTML document is the content of the book's first page.
     */
    public void importContent(String content, ContentLoader loader) {
        book.getOrCreatePage(1).setContent(content);
    }
}
