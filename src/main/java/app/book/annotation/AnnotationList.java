package app.book.annotation;

import app.text.TextUtils;
import app.book.model.Reference;
import app.book.selection.Selection;
import app.book.selection.SelectionList;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Extension of ArrayList which contains methods to search annotation data
 *
 */
public class AnnotationList extends ArrayList<Annotation> {

    /**
     * Find the first annotation of a given type with the given id
     */
    private Annotation findFirst (AnnotationType type, String bookId) {
        // Returns null when nothing matches. Annotations with a null id never match, and neither
        // does a null bookId.
        Annotation result = null;
        Iterator<Annotation> i = iterator();

        while (i.hasNext()) {
            Annotation current = i.next();

            if (current.getType() == type) {
                String id = current.getElementId();

                // Exit if a matching annotation is found
                if ( (id != null) && (id.equals (bookId) ) ) {
                    result = current;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Find the given annotation in the list by type, id, and date
     */
    public Annotation find (AnnotationType type, String bookId, Date date) {
        Annotation result = null;
        Iterator<Annotation> i = iterator();

        while (i.hasNext()) {
            Annotation current = i.next();

            if (current.getType() == type) {
                Date currentDate = current.getDate();

                // Continue if dates match
                if (java.util.Objects.equals (date, currentDate)) {
                    String id = current.getElementId();

                    // Exit if a matching annotation is found
                    if ( (id != null) && (id.equals (bookId) ) ) {
                        result = current;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Add a new bookmark and return it
     */
    public Annotation addBookmark (Selection selection, String name, Date date) {

        // Create and populate
        Annotation result = new Annotation(AnnotationType.BOOKMARK);
        // A bookmark stores the selection id as its id, the bookmark name in highlightText and the
        // selected text in noteText. It gets no location.
        result.setElementId (selection.getId());
        result.setDate (date);
        result.setHighlightText (name);
        result.setNoteText (selection.getText());

        // Add it to the list
        add (result);
        return result;
    }

    /**
     * Return a sublist containing all bookmarks with the given id
     */
    public AnnotationList filterBookmarks (String id) {
        return filterByIdAndType (id, AnnotationType.BOOKMARK);
    }

    /**
     * Return an AnnotationList of items with the given id and annotation type, or null if no results are found
     */
    public AnnotationList filterByIdAndType (String id, AnnotationType type) {
        // Returns null, not an empty list, when nothing matches, so callers must check for null.
        Iterator<Annotation> i = iterator();
        AnnotationList result = null;

        while (i.hasNext()) {
            Annotation current = i.next();

            if (current.getType() == type) {
                String otherId = current.getElementId();

                // Keep if id and annotation id match
                if ( (otherId != null) && (otherId.equals (id) ) ) {

                    if (result == null) {
                        result = new AnnotationList();
                    }

                    result.add (current);
                }
            }
        }

        return result;
    }

    /**
     * Return a sublist containing all notes with the given id
     */
    public AnnotationList filterNotes (String id) {
        return filterByIdAndType (id, AnnotationType.NOTE);
    }

    /**
     * Remove all annotations of the given type with a matching id
     */
    public void removeByIdAndType (AnnotationType type, String id) {

        // A blank id removes nothing.
        if (TextUtils.isNotBlank(id)) {
            // Matches are collected first and removed after the loop, because removing inside the
            // for-each would throw ConcurrentModificationException.
            List<Annotation> discount = new ArrayList<Annotation> ();

            for (Annotation current : this) {

                if (current.getType() == type) {

                    String recordId = current.getElementId();

                    // Add if target is present and matches the id
                    if ( (recordId != null) && (recordId.equals (id) ) ) {
                        discount.add (current);
                    }
                }
            }
            // Annotation does not override equals, so removeAll removes the very instances
            // collected above.
            removeAll (discount);
        }
    }

    /**
     * Remove all annotations of the given type by the given date
     */
    public void removeByDate (AnnotationType type, Date date) {

        // A null date removes nothing.
        if (date != null) {
            List<Annotation> discount = new ArrayList<Annotation>();

            for (Annotation current : this) {

                // Collect if type and timestamp match
                if ( (current.getType() == type) && (current.hasDate() && current.getDate().equals (date) ) ) {
                    discount.add (current);
                }
            }
            removeAll (discount);
        }
    }

    /**
     * Add a note to the collection
     */
    public void addNote (Reference reference, Selection selection, String noteText, Date date) {
        // Notes are the only annotations created here with a location, which REFERENCE sorting
        // needs.
        Annotation annotation = new Annotation(AnnotationType.NOTE);

        annotation.setLocation (reference);
        annotation.setElementId (selection.getId());
        annotation.setDate (date);
        annotation.setNoteText (noteText);
        add (annotation);
    }

    /**
     * Remove the highlight annotations of the given selections
     */
    public void removeHighlights (SelectionList highlights) {

        // Process each element
        for (Selection selection : highlights) {
            // Every highlight sharing each selection's id is removed, not only the first.
            removeByIdAndType (AnnotationType.HIGHLIGHT, selection.getId());
        }
    }

    /**
     * Add a highlight annotation for each of the given selections
     */
    public void addHighlights (SelectionList highlights, int color, Date date) {

        // Process each element
        for (Selection selection : highlights) {
            // One record is added per selection, all with the same color and date.
            Annotation record = new Annotation(AnnotationType.HIGHLIGHT, Integer.toString (color));

            record.setElementId (selection.getId());
            record.setDate (date);

            // Add the attached note, if present
            if (selection.hasText()) {
                // Without selection text, noteText stays null.
                record.setNoteText (selection.getText());
            }

            add (record);
        }
    }

    /**
     * Find the first highlight in the annotation list with the given id
     */
    public Annotation findHighlight (String id) {
        // Returns the first match in list order, or null if there is none.
        return findFirst (AnnotationType.HIGHLIGHT, id);
    }
}
