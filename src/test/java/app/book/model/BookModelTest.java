package app.book.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class BookModelTest
{
    @Test
    public void aSectionLookedUpKeepsItsAudio()
    {
        BookModel book = new BookModel();
        book.findOrCreateSection(1, "A1");
        // Calling getSection between create and find must not replace the section that holds audio
        // A1.
        book.getSection(1);
        assertEquals("A1", book.findSection(1).getAudio().getName());
    }

    @Test
    public void aClearedSearchLeavesAChapterWithASubtitleUnnumbered()
    {
        Passage chapter = new Passage(0, 1);
        chapter.setSubtitle("The prologue");
        // Clearing the search with null must not make a chapter with a subtitle count as numbered.
        chapter.setSearchQuery(null);
        assertFalse(chapter.isNumbered());
    }
}
