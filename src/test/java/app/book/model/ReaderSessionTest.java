package app.book.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.text.style.ElementType;

import java.util.EnumSet;

import org.junit.Test;

public class ReaderSessionTest
{
    private ReaderSession session;
    private BookCollection english;

    private ReaderSession sampleSession()
    {
        session = new ReaderSession("");
        // A null id is left for assignIds to fill in.
        english = session.addCollection(null);
        english.getNames().addValue("en", "English Bible");
        english.getAbbreviations().addValue("en", "ENG");
        BookModel john = english.addBook("JHN");
        john.setLanguage("John");
        john.getOrCreatePage(1);
        john.getOrCreatePage(2);
        BookModel acts = english.addBook("ACT");
        acts.addElement("ip", EnumSet.of(ElementType.INTRODUCTION), "The acts of the apostles");
        acts.getOrCreatePage(1);
        // This collection is unnamed. assignIds skips C02, which is taken, and gives it C03.
        session.addCollection(null);
        session.addCollection("C02");
        session.assignIds();
        return session;
    }

    @Test
    public void collectionsGetIdsAndAreFound()
    {
        sampleSession();
        assertEquals("C01", english.getId());
        assertEquals("C03", session.getCollections().get(1).getId());
        // Id lookup ignores case, so "c01" finds C01.
        assertSame(english, session.findCollectionById("c01"));
        // Name lookup matches both the abbreviation and the full name.
        assertSame(english, session.findCollectionByName("ENG"));
        assertSame(english, session.findCollectionByName("English Bible"));
        assertSame(english, session.findCollectionContaining("ACT"));
        assertNull(session.findCollectionContaining("GEN"));
    }

    @Test
    public void chaptersFollowAcrossBooks()
    {
        sampleSession();
        BookModel john = english.findBook("JHN");
        BookModel acts = english.findBook("ACT");

        // After John's last page, 2, the next chapter is the title page of Acts, not its page 1.
        ChapterLink next = session.getNextChapter(english, john, john.findPage(2));
        assertSame(acts, next.getBook());
        assertSame(acts.getTitlePage(), next.getPassage());

        ChapterLink intro = session.getNextChapter(english, acts, acts.getTitlePage());
        assertSame(acts.findPage(1), intro.getPassage());

        // Going back from Acts' title page lands on John's last page, 2.
        ChapterLink previous = session.getPreviousChapter(english, acts, acts.getTitlePage());
        assertSame(john, previous.getBook());
        assertSame(john.findPage(2), previous.getPassage());

        // Nothing comes before the first page of the first book, so the result is null.
        assertNull(session.getPreviousChapter(english, john, john.findPage(1)));
    }

    @Test
    public void formatsReferences()
    {
        sampleSession();
        english.getOptions().put("ref-chapter-verse-separator", ":");
        assertEquals("John 3:16-18", session.formatReference(english, new Reference("JHN.3.16-18")));
        // A range across chapters puts an em dash entity between the two chapter:verse ends.
        assertEquals("John 3:16&#8212;4:2", session.formatReference(english, new Reference("JHN.3-4.16-2")));
        // A book not in the collection keeps its code as its name.
        assertEquals("GEN 1", session.formatReference(english, new Reference("GEN.1")));
    }

    @Test
    public void propertiesCascadeFromBookToCollectionToCatalog()
    {
        sampleSession();
        BookModel john = english.findBook("JHN");
        session.getCatalog().getPreferences().put("audio-goto-next-chapter", "true");
        english.getOptions().put("book-select", "grid");
        session.getCatalog().getPreferences().put("book-select", "list");

        // The collection's option wins over the catalog's. With no collection, the catalog's value
        // applies.
        assertEquals("grid", session.lookupProperty(english, john, "book-select"));
        assertEquals("list", session.lookupProperty(null, john, "book-select"));
        assertEquals(true, session.shouldGoToNextChapter(john));
        // A book option overrides the catalog, and "no" reads as false.
        john.getBookOptions().put("audio-goto-next-chapter", "no");
        assertEquals(false, session.shouldGoToNextChapter(john));
    }
}
