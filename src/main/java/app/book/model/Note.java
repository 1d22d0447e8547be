package app.book.model;

/**
 * A search result: the verse's reference and its text.
 */
public class Note {
    private final Reference reference;
    private final String text;

    public Note(Reference reference, String text) {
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
