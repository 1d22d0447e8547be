/*
 * Splits USFM lines into elements at marker boundaries and files each one into the book model. The
 * markers \v and \c, and any non-inline paragraph marker with only whitespace before it, end the
 * previous element and start a new one, while other markers stay in the element's text. addElement
 * routes each element: chapter markers create pages, and id and comment markers go to the book.
 * Before the first chapter, headers, major titles and introductions also go to the book, and
 * everything else goes to the title page. parseChapter passes a target passage, so no page is
 * created and book-level elements are skipped.
 */
package lib.app.core.model.scripture.usfm.reader;

import app.book.model.BookModel;
import app.book.model.Line;
import app.book.model.Passage;
import app.book.model.ReaderSession;
import app.reader.lib.core.bible.config.marker.StyleSpecs;
import app.text.TextUtils;
import app.text.style.ElementType;
import app.text.style.StyleSpec;

import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads USFM text into a book's pages and lines. A paragraph marker at the start of a line, \c or \v
 * starts a new element; character markers (\f … \f*, \w … \w* …) stay in the element's text.
 */
public class UsfmTextParser {
    /**
     * Matches a backslash, a name of lowercase letters or digits, then whitespace or the line end.
     * A closing marker such as \f* fails the lookahead, so it never starts an element.
     */
    private static final Pattern MARKER = Pattern.compile("\\\\([a-z0-9]+)(?=[\\s]|$)");
    private final ReaderSession definition;

    public UsfmTextParser(ReaderSession definition) {
        this.definition = definition;
    }

    /**
     * Reads a whole book: headers and introduction, then one page per chapter.
     */
    public void parseBook(List<String> lines, BookModel book) {
        book.reset();
        parse(lines, book, null);
        book.invalidateVisiblePages();
        book.setOrderedPages(null);
    }

    /**
     * Reads the text of one chapter again, after it was edited.
     */
    public void parseChapter(List<String> lines, BookModel book, Passage passage) {
        // The passage is emptied first because parse only appends lines to it.
        passage.reset();
        parse(lines, book, passage);
    }

    private void parse(List<String> lines, BookModel book, Passage target) {
        StyleSpecs specs = definition.getCatalog().getStyleSpecs();
        Passage page = target;
        for (String source : lines) {
            String text = source;
            int start = 0;
            Matcher matcher = MARKER.matcher(text);
            String marker = null;
            while (matcher.find()) {
                String name = matcher.group(1);
                // \v and \c split anywhere, but a paragraph marker splits only when the text
                // before it is blank, so a paragraph marker in mid-line stays in the text.
                boolean startsElement = name.equals("v") || name.equals("c")
                        || (text.substring(0, matcher.start()).trim().isEmpty() && !StyleSpec.isInlineOf(specs.get(name)) && isParagraph(name, specs));
                if (!startsElement) {
                    continue;
                }
                // The previous element runs up to this marker. For example, "\v 1 In \v 2 And"
                // gives v with " 1 In " and v with " 2 And".
                if (marker != null) {
                    page = addElement(book, page, target, specs, marker, text.substring(start, matcher.start()));
                }
                marker = name;
                start = matcher.end();
            }
            // The last element takes the rest of the line. A line with no starting marker is
            // dropped when it is blank or comes before any page.
            if (marker != null) {
                page = addElement(book, page, target, specs, marker, text.substring(start));
            } else if (TextUtils.isNotBlank(text) && page != null && !page.getLines().isEmpty()) {
                // a line without a marker goes on with the last element
                page.getLines().get(page.getLines().size() - 1).appendText(text.trim());
            }
        }
    }

    private static boolean isParagraph(String name, StyleSpecs specs) {
        return specs.hasSpec(name) || name.equals("id") || name.equals("ide");
    }

    private Passage addElement(BookModel book, Passage page, Passage target, StyleSpecs specs, String marker, String content) {
        String text = content.trim();
        String value = "";
        // For \c and \v the first word is the number and the rest is the text. "3 In the
        // beginning" gives value "3", and a lone "3" gives empty text.
        if (marker.equals("c") || marker.equals("v")) {
            int space = text.indexOf(' ');
            value = space > 0 ? text.substring(0, space) : text;
            text = space > 0 ? text.substring(space + 1).trim() : "";
        }
        if (marker.equals("c")) {
            // Only a whole-book parse creates pages; a chapter reparse adds to the target.
            if (target == null) {
                page = book.getOrCreatePage(TextUtils.parseLeadingInt(value));
            }
            page.addLine(new Line(marker, value, text));
            return page;
        }
        EnumSet<ElementType> flags = StyleSpec.flagsOf(specs.get(marker));
        // This is true only in a whole-book parse before any \c, because with a target the page is
        // never null.
        boolean beforeChapters = page == null;
        if (marker.equals("id") || marker.equals("ide") || flags.contains(ElementType.COMMENT)) {
            if (target == null) {
                book.addElement(marker, flags, text);
            }
        } else if (beforeChapters) {
            if (flags.contains(ElementType.BOOK_HEADER) || flags.contains(ElementType.MAJOR_TITLE)
                    || flags.contains(ElementType.INTRODUCTION)) {
                book.addElement(marker, flags, text);
            } else {
                book.getTitlePage().addLine(new Line(marker, value, text));
            }
        } else {
            page.addLine(new Line(marker, value, text));
        }
        return page;
    }
}
