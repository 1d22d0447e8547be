package lib.app.core.model.scripture.reading;

import app.book.selection.Selection;

/**
 * An element of the page the reader selected (a verse), by its element id.
 */
public class SelectedElement extends Selection {

    public SelectedElement(String id) {
        super(id, null);
    }
}
