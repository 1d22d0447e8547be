/*
 * Orders annotations for sorting in the mode fixed at construction. Reference mode ranks by the
 * collection's position in the session's collection list, then by the book's position in its
 * collection, then by start chapter and start verse. Date mode puts newer dates first and dated
 * entries before undated ones. Color mode ranks by ascending numeric text. NONE treats every pair
 * as equal.
 */
package app.book.annotation;

import app.book.model.BookCollection;
import app.book.model.ReaderSession;
import app.book.model.Reference;

import java.util.Comparator;

/**
 * Compare Annotation objects by location, date or color
 *
 */
public class AnnotationComparator implements Comparator<Annotation> {

    // Fields
    private ReaderSession book;
    /**
     * Used directly as the switch subject in compare, so a null mode throws a NullPointerException
     * there.
     */
    private SortMode sortMode;

    /**
     * Create a new AnnotationComparator object
     */
    public AnnotationComparator (ReaderSession book, SortMode mode) {
        super();

        this.book = book;
        this.sortMode = mode;
    }

    /**
     * Get the ordinal position of the book within the collection
     */
    private int getPositionIndex (String collectionName, String bookName) {
        BookCollection collection = book.findCollectionById(collectionName);
        // A collection id that is not found gives -1, which places the book ahead of any book
        // whose index was found.
        int result = (collection != null) ? collection.indexOf(bookName) : -1;
        return result;
    }

    /**
     * Compare two annotations by location
     */
    private int compareReference (Annotation a1, Annotation a2) {
        // If either annotation has no reference, the result stays 0, so a stable sort leaves such
        // entries in their input order.
        int result = 0;

        // Only annotations that both have locations are ordered
        if (a1.hasLocation() && a2.hasLocation()) {
            Reference r1 = a1.getReference();
            Reference r2 = a2.getReference();
            int collection1 = book.getCollections().indexOf(book.findCollectionById(r1.getTranslation ()));
            int collection2 = book.getCollections().indexOf(book.findCollectionById(r2.getTranslation ()));
            int index1 = getPositionIndex (r1.getTranslation (), r1.getBookName ());
            int index2 = getPositionIndex (r2.getTranslation (), r2.getBookName ());

            // Order these by collection, book, then chapter and verse
            if (collection1 != collection2) {
                result = Integer.compare(collection1, collection2);
            }
            else if (index1 > index2) {
                result = 1;
            }
            else if (index1 < index2) {
                result = -1;
            }
            else if (r1.getStartChapter() > r2.getStartChapter()) {
                result = 1;
            }
            else if (r1.getStartChapter () < r2.getStartChapter()) {
                result = -1;
            }
            else if (r1.getStartVerse() > r2.getStartVerse ()) {
                result = 1;
            }
            else if (r1.getStartVerse () < r2.getStartVerse ()) {
                result = -1;
            }
        }

        return result;
    }

    /**
     * Compare two annotations
     */
    @Override public int compare (Annotation a1, Annotation a2) {
        int result = 0;

        switch (sortMode) {

            case REFERENCE:
                result = compareReference (a1, a2);
                break;
            case DATE_MODIFIED:
                // Recently changed precedes older entries
                if (a1.hasDate() && a2.hasDate()) {
                    if (a1.getDate().after (a2.getDate())) {
                        result = -1;
                    }
                    else if (a1.getDate().before (a2.getDate())) {
                        result = 1;
                    }
                }
                else if (a1.hasDate()) {
                    result = -1;
                }
                else if (a2.hasDate()) {
                    result = 1;
                }
                break;
            case COLOR:
                // Order by ascending color code
                if (a1.getNumericValue() > a2.getNumericValue()) {
                    result = 1;
                }
                else if (a1.getNumericValue() < a2.getNumericValue()) {
                    result = -1;
                }
                break;
            case NONE:
                break;
        }

        return result;
    }
}
