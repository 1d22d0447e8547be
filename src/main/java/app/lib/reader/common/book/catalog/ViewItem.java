package app.lib.reader.common.book.catalog;

/**
 * One pane of a layout: the collection shown in it.
 */
public class ViewItem {
    private final String collectionId;

    public ViewItem(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getCollectionId() {
        return collectionId;
    }
}
