package app.book.annotation;

import static org.junit.Assert.assertEquals;

import app.book.model.BookCollection;
import app.book.model.ReaderSession;
import app.book.model.Reference;
import app.book.selection.Selection;
import app.book.selection.SelectionList;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

public class AnnotationListTest
{
    @Test
    public void annotationsAreAddedFoundAndRemoved()
    {
        AnnotationList list = new AnnotationList();
        list.addBookmark(new Selection("v3", "In the beginning"), "start", new Date());
        SelectionList verses = new SelectionList();
        verses.add(new Selection("v4", null));
        verses.add(new Selection("v5", "note"));
        // Adds a highlight for each selection, including v4, which has no note text.
        list.addHighlights(verses, 2, new Date());

        assertEquals(1, list.filterBookmarks("v3").size());
        assertEquals("note", list.findHighlight("v5").getNoteText());
        // Removes just the two highlights. The v3 bookmark stays, so one entry remains.
        list.removeHighlights(verses);
        assertEquals(1, list.size());
        // Removal is by type and id; here it removes the last entry.
        list.removeByIdAndType(AnnotationType.BOOKMARK, "v3");
        assertEquals(0, list.size());
    }

    @Test
    public void annotationsSortByReferenceDateAndColour()
    {
        ReaderSession session = new ReaderSession("");
        BookCollection collection = session.addCollection("C01");
        collection.addBook("MAT");
        collection.addBook("JHN");

        Annotation john = new Annotation(AnnotationType.HIGHLIGHT, "3");
        john.setLocation(new Reference("C01|JHN.1.1"));
        john.setDate(new Date(1000));
        Annotation matthew = new Annotation(AnnotationType.HIGHLIGHT, "1");
        matthew.setLocation(new Reference("C01|MAT.5.3"));
        matthew.setDate(new Date(2000));
        // No date is set here, so this one sorts after both dated entries by DATE_MODIFIED.
        Annotation matthewLater = new Annotation(AnnotationType.HIGHLIGHT, "2");
        matthewLater.setLocation(new Reference("C01|MAT.5.9"));
        AnnotationList list = new AnnotationList();
        list.add(john);
        list.add(matthewLater);
        list.add(matthew);

        // Books sort in the order they were added, MAT before JHN, not alphabetically. Within MAT,
        // 5.3 comes before 5.9.
        Collections.sort(list, new AnnotationComparator(session, SortMode.REFERENCE));
        assertEquals(Arrays.asList(matthew, matthewLater, john), list);
        Collections.sort(list, new AnnotationComparator(session, SortMode.DATE_MODIFIED));
        // Newest first: 2000 before 1000, then the undated entry.
        assertEquals(Arrays.asList(matthew, john, matthewLater), list);
        Collections.sort(list, new AnnotationComparator(session, SortMode.COLOR));
        assertEquals(Arrays.asList(matthew, matthewLater, john), list);
    }
}
