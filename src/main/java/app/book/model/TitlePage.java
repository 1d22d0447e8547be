package app.book.model;

/**
 * The title (introduction) page of a book, before its first chapter.
 */
public class TitlePage extends Passage {

    public TitlePage() {
        super(-1, 0);
        setExpanded(true);
    }

    /**
     * Drops the page's content.
     */
    public void release() {
        reset();
    }
}
