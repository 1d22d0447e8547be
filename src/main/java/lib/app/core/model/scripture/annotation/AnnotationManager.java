/*
 * Fills each selected element's text by building the passage text for a one-element selection of
 * that element's id, one element at a time.
 */
package lib.app.core.model.scripture.annotation;

import app.book.model.Passage;
import app.book.model.ReaderSession;
import app.book.selection.Selection;
import lib.app.core.model.scripture.display.ContentBuilder;
import lib.app.core.model.scripture.reading.ElementSelection;

/**
 * Prepares selected verses for an annotation: each gets its verse's text.
 */
public class AnnotationManager {
    private final ReaderSession session;

    public AnnotationManager(ReaderSession session) {
        this.session = session;
    }

    public void prepare(Passage passage, ElementSelection selection) {
        ContentBuilder builder = new ContentBuilder(session);
        for (Selection element : selection) {
            // A fresh selection per element gives each element only its own text, not the text of
            // the whole selection.
            ElementSelection single = new ElementSelection();
            single.addElement(element.getId());
            element.setText(builder.getSelectionText(passage, single));
        }
    }
}
