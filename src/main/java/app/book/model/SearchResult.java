package app.book.model;

/**
 * A search result: the verse's reference and its text.
 */
public class SearchResult {
    /**
     * Both parts are set once; a result never changes after creation.
     */
    private final Reference reference;
    private final String text;

    public SearchResult(Reference reference, String text) {
        this.reference = reference;
        this.text = text;
    }

    public Reference getReference() {
        return reference;
    }

    public String getText() {
        return text;
    }
}
