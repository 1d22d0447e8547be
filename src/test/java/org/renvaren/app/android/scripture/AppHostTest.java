package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.book.model.BookCollection;
import app.book.model.BookModel;
import app.book.model.SearchResult;
import app.book.model.Passage;
import app.book.model.ReaderSession;
import app.book.model.Reference;
import app.book.render.AnnotationsRenderer;
import app.book.render.BookPageRenderer;
import app.book.render.ContentsRenderer;
import app.book.render.MarkupConverter;
import app.book.render.SearchResultsRenderer;
import app.html.OutputFormat;
import lib.app.core.model.scripture.reading.ElementSelection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHostTest
{
    private AppHost host;
    private ReaderSession session;
    private BookCollection english;
    private BookModel john;

    @Before
    public void loadSample()
    {
        // Each test starts from a freshly loaded definition, with collection C01 holding John.
        host = new AppHost(RuntimeEnvironment.getApplication());
        host.loadAppDefinition();
        session = host.getSession();
        english = session.findCollectionById("C01");
        john = english.findBook("JHN");
        // Preparing the book reads its text into pages and lines, which every test here relies on.
        host.prepareBook(english, john);
    }

    @Test
    public void bookIsReadIntoPagesAndLines()
    {
        assertEquals(3, john.getPages().size());
        Passage first = john.findPage(1);
        assertEquals("The Word became flesh", first.getLines().get(1).getText());
        assertEquals("1", first.getFirstVerseText());
        assertEquals("4", first.getLastVerseText());
        assertTrue(john.getTitlePage().getLines().get(0).getText().startsWith("John tells"));
        // The stored lines keep raw USFM footnote markup, and the chapter HTML must contain none
        // of it.
        assertTrue(first.getLines().get(3).getText().contains("\\f + \\fr 1:1"));
    }

    @Test
    public void chapterPageHasVersesHeadingsNotesAndScripts()
    {
        Passage first = john.findPage(1);
        String html = host.getContentBuilder().getChapterHtml(english, john, first);

        assertTrue(html.contains("<div class=\"s1\" id=\"s1\">The Word became flesh</div>"));
        assertTrue(html.contains("<div class=\"v\" id=\"v1\"><span class=\"vn\">1</span> In the beginning"));
        // Footnotes and cross references link as F-n and X-n, numbered from 0, and cross reference
        // 0 resolves to PSA.1.2.
        assertTrue(html.contains("<a class=\"footnote\" href=\"F-0\">*</a>"));
        assertTrue(html.contains("<a class=\"xref\" href=\"X-0\">+</a>"));
        assertEquals(new Reference("PSA.1.2"), first.getMarkup().getReference(0));
        // The chapter page carries its own script for highlighting and for selection links.
        assertTrue(html.contains("function highlightElements(id, color)"));
        assertTrue(html.contains("'SELECT-'"));
        assertFalse(html.contains("\\f"));
    }

    @Test
    public void sharedTextHasTheVersesAndTheirReference()
    {
        // The verses are added out of order but come out in verse order, joined by a space,
        // followed by a newline and the range "John 3:16-17".
        ElementSelection selection = new ElementSelection();
        selection.addElement("v17");
        selection.addElement("v16");
        String text = host.getContentBuilder().getShareText(english, john, john.findPage(3), selection);
        assertEquals("For God so loved the world, that he gave his only born Son, For God didn’t send his Son"
            + " into the world to judge the world.\nJohn 3:16-17", text);
    }

    @Test
    public void bookSelectorTitleRowContentsSearchAndAnnotationPages()
    {
        BookPageRenderer books = new BookPageRenderer(session);
        // The list style shows full names under group headings, while grid uses short names. B-n
        // is the book's index in the collection, so John is 0 and Psalms is 1.
        String list = books.render(english, 400);
        assertTrue(list, list.contains("<a href=\"B-0\">John</a>"));
        assertTrue(list.contains("<div class=\"book-group\">Gospels</div>"));
        session.getCatalog().getPreferences().put("book-select", "grid");
        String grid = new BookPageRenderer(session).render(english, 400);
        assertTrue(grid, grid.contains("<a href=\"B-1\">Ps</a>"));

        String row = books.renderBookRow(english, john, "3");
        // The book row uses bare B and C links to pick the book or the chapter.
        assertTrue(row.contains("<a href='B'>John</a>"));
        assertTrue(row.contains("<a href='C'>3</a>"));

        String contents = new ContentsRenderer(session, OutputFormat.APP).render(session.getContentsStore().getContents());
        assertTrue(contents.contains("<a href=\"I-1\""));
        assertTrue(contents.contains("<div class=\"contents-title\">God so loved the world</div>"));
        assertTrue(contents.contains("<div class=\"contents-ref\">John 3:16</div>"));

        // The results are cleared first so the one added result is R-0.
        session.resetSearchResults();
        session.getSearchResults().add(new SearchResult(new Reference("C01|JHN.3.16"), "For God so loved the world"));
        String results = new SearchResultsRenderer(session).render(english);
        assertTrue(results.contains("R-0"));
        assertTrue(results.contains("For God so loved the world"));

        assertTrue(new AnnotationsRenderer(session).render(john).contains("<div class=\"audio\">"));
    }

    @Test
    public void usfmTurnsIntoPlainText()
    {
        // A \w word keeps its text without its attributes, and the whole \f footnote is dropped.
        assertEquals("In the beginning was the Word.",
            new MarkupConverter().convertMarkup("In the beginning was the \\w Word|lemma=\"logos\"\\w*.\\f + \\fr 1:1 \\ft note\\f*"));
    }
}
