package lib.app.core.model.scripture.reading;

/**
 * Where an element of the page (a verse or a heading) is: its id and its top.
 */
public class ElementPosition {
    private final String id;
    private final int y;

    public ElementPosition(String id, int y) {
        this.id = id;
        this.y = y;
    }

    public String getId() {
        return id;
    }

    public int getY() {
        return y;
    }
}
