package app.book.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReferenceTest
{
    @Test
    public void parsesAndFormatsAVerseRange()
    {
        // Accepts the "C01|" prefix and the space-and-colon form; format() writes the dotted form.
        Reference reference = new Reference("C01|JHN 3:16-18");
        assertEquals("C01", reference.getTranslation());
        assertEquals("JHN", reference.getBookName());
        assertEquals(3, reference.getStartChapter());
        assertTrue(reference.containsVerse(17));
        assertFalse(reference.containsVerse(19));
        assertEquals("C01|JHN.3.16-18", reference.format());
    }

    @Test
    public void readsDigitsOfOtherScripts()
    {
        // Arabic-Indic digits in the verse text parse as 1 and 3.
        Reference reference = new Reference("PSA", 23, "\u0661-\u0663");
        assertEquals(1, reference.getStartVerse());
        assertEquals(3, reference.getEndVerse());
    }
}
