package app.book.selection;

/**
 * A selected element of a page: its element id and the text attached to it.
 */
public class Selection {
    private final String id;
    private String text;

    public Selection(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean hasText() {
        return text != null && !text.isEmpty();
    }
}
