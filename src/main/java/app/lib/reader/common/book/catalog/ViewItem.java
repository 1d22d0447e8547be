package app.lib.reader.common.book.catalog;

import app.reader.lib.core.bible.layout.ViewType;

/**
 * One pane of a layout: the collection shown in it (by id, or by name in the app definition).
 */
public class ViewItem {
    private final ViewType type;
    private final String collectionId;
    private String title;

    public ViewItem(ViewType type, String collectionId) {
        this.type = type;
        this.collectionId = collectionId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public String getName() {
        return collectionId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
