package app.bible.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.book.model.BookCollection;
import app.book.model.BookModel;
import app.book.model.ReaderSession;
import app.book.model.Reference;
import app.book.render.LayoutMode;
import app.lib.reader.common.book.catalog.Catalog;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class BookSearchTest
{
    /**
     * Runs one BookSearch parse. Book and collection are null for a whole definition and are set
     * when parsing one book's details.
     */
    static boolean parse(ReaderSession session, InputStream input, BookModel book, BookCollection collection)
    {
        BookSearch search = new BookSearch();
        search.setSource(session);
        search.setType(book);
        search.setFolder(collection);
        search.setInput(input);
        return search.parse();
    }

    /**
     * The test input is UTF-8 bytes, so non-ASCII text reaches the parser intact.
     */
    private static InputStream xml(String text)
    {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void sampleDefinitionFillsTheSession() throws IOException
    {
        ReaderSession session = new ReaderSession("");
        // Reads the app's real asset definition, so every assert below follows that file's
        // content.
        assertTrue(parse(session, new FileInputStream("src/main/assets/Config.xml"), null, null));

        assertEquals(2, session.getCollections().size());
        BookCollection english = session.findCollectionById("C01");
        BookCollection arabic = session.findCollectionByName("SVD");
        assertEquals("World English Bible", english.getDisplayName());
        assertEquals("John", english.findBook("JHN").getLanguage());
        assertEquals("JHN.sfm", arabic.findBook("JHN").getShortName());
        assertTrue(arabic.isRightToLeft());
        // Expects the right-to-left collection's own script and digits, with U+200F, the
        // right-to-left mark, after the chapter.
        assertEquals(" يوحنا ٣\u200F:١٦", session.formatReference(arabic, new Reference("JHN.3.16")));
        assertTrue(english.findBook("JHN").findSection(1).hasAudio());

        Catalog catalog = session.getCatalog();
        assertEquals(LayoutMode.SINGLE_PANE, catalog.getLayoutMode());
        assertEquals("C02", catalog.getLayoutConfig().forMode(LayoutMode.TWO_PANE).getItems().get(1).getCollectionId());
        assertTrue(catalog.isOptionSet("search"));
        assertEquals(":", english.getOptions().getString("ref-chapter-verse-separator"));
        assertTrue(english.getOptions().getBoolean("bc-allow-long-press-select"));
        assertEquals("#DDDDDD", catalog.getColorScheme().getColor("TextColor", "Night"));
        assertEquals("bold", catalog.getStyleRules().findRule("div.s").getProperty("font-weight"));
        assertTrue(catalog.getStyleSpecs().hasSpec("wj"));
        assertEquals("OK", catalog.getTranslations().translate("en", "Button_OK"));
        assertEquals("contents.xml", session.getContentsStore().getFileName());
    }

    @Test
    public void bookDetailsUpdateOneBook()
    {
        ReaderSession session = new ReaderSession("");
        // This first parse only sets up collection C01 with book MAT; its result is not checked.
        parse(session, new ByteArrayInputStream("<a><books id=\"C01\"><book id=\"MAT\"><name>Matthew</name></book></books></a>"
            .getBytes(StandardCharsets.UTF_8)), null, null);
        BookCollection collection = session.getDefaultCollection();
        BookModel matthew = collection.findBook("MAT");

        // With a book and a collection given, the fragment updates that book instead of adding a
        // collection.
        assertTrue(parse(session, xml("<book-details><filename>MAT.sfm</filename><abbrev>Mt</abbrev></book-details>"),
            matthew, collection));
        assertEquals("MAT.sfm", matthew.getShortName());
        // There is still one collection, because the details parse added none.
        assertEquals(1, session.getCollections().size());
    }

    @Test
    public void aLayoutOfAnUnknownModeIsSkipped()
    {
        ReaderSession session = new ReaderSession("");
        // "three" is not a layout mode; parsing still succeeds and skips that layout.
        assertTrue(parse(session, xml("<app-definition><books id=\"C01\"><book id=\"JHN\"/></books><layouts>"
            + "<layout mode=\"three\"><layout-collection id=\"C01\"/></layout></layouts></app-definition>"), null, null));
    }

    @Test
    public void definitionWithoutBooksIsRefused()
    {
        // Features alone are not enough: a definition without a books element fails to parse.
        assertFalse(parse(new ReaderSession(""), xml("<app-definition><features><e name=\"search\" value=\"true\"/></features></app-definition>"),
            null, null));
    }
}
