package lib.app.core.model.scripture.reading;

import app.book.selection.Selection;
import app.book.selection.SelectionList;

/**
 * The elements of the page the reader selected, in the order of selection.
 */
public class ElementSelection extends SelectionList {

    public void addElement(String id) {
        add(new SelectedElement(id));
    }

    /**
     * Removes only the first element with that id; an id that is not selected leaves the list as
     * it is.
     */
    public void removeElement(String id) {
        for (Selection element : this) {
            if (element.getId().equals(id)) {
                remove(element);
                return;
            }
        }
    }
}
