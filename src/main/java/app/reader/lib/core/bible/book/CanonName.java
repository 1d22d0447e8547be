package app.reader.lib.core.bible.book;

/**
 * A canon name of a collection.
 */
public class CanonName {
    private String value;

    /**
     * Replaces the stored value; null is stored as given.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
