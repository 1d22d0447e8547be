package lib.app.core.model.scripture.display;

import app.book.annotation.Annotation;
import app.book.annotation.AnnotationType;
import app.book.model.BookCollection;
import app.book.model.BookModel;
import app.book.model.Line;
import app.book.model.Passage;
import app.book.model.PassageMarkup;
import app.book.model.ReaderSession;
import app.book.model.Reference;
import app.book.render.LayoutMode;
import app.book.render.MarkupConverter;
import app.book.selection.Selection;
import app.html.OutputFormat;
import app.lib.reader.common.book.catalog.Catalog;
import app.style.StyleLayout;
import app.style.StyleRule;
import app.text.TextUtils;
import app.text.style.ElementType;
import app.text.style.StyleSpec;
import app.video.model.VideoItem;
import lib.app.core.model.scripture.reading.ElementSelection;
import text.model.KindChecks;
import text.model.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the HTML page of a chapter or of a book's introduction, and the text of selected verses.
 * Each verse is a div with the id "v" and its label ("v3"; its parts in later paragraphs "v3+1" …), each
 * section heading a div "s1", "s2" …; footnotes, cross references, illustrations, references, videos and
 * the page's annotations are links whose targets (F-, X-, I-, R-, VIDEO-, B-, N-) index the passage's
 * markup. Verse by verse, each verse is followed by the same verse of the layout's other collections.
 */
public class ContentBuilder extends MarkupConverter {
    /**
     * Footnote \f, endnote \fe or cross reference \x; the back reference makes the closing marker
     * match the opening one, and the lazy body stops at the first close. "\f + \ft Or kept\f*"
     * gives "f" and "+ \ft Or kept".
     */
    private static final Pattern NOTE = Pattern.compile("\\\\(f|fe|x) (.*?)\\\\\\1\\*");
    /**
     * A figure: its body is the caption, a bar, then the attributes.
     */
    private static final Pattern FIGURE = Pattern.compile("\\\\fig (.*?)\\\\fig\\*");
    /**
     * A character style pair; the optional + allows nested markers such as \+nd … \+nd*. Group 1
     * is the tag, group 2 the content.
     */
    private static final Pattern CHARACTER = Pattern.compile("\\\\\\+?([a-z0-9]+) (.*?)\\\\\\+?\\1\\*");
    /**
     * A note's origin (\fr 1:2, \xo 1:2) up to the next marker, which is dropped from the note's
     * text.
     */
    private static final Pattern NOTE_PART = Pattern.compile("\\\\(fr|xo) [^\\\\]*");
    /**
     * Any marker left over, with its closing star and one following space.
     */
    private static final Pattern MARKER = Pattern.compile("\\\\\\+?[a-z0-9]+\\*? ?");
    private static final Pattern ATTRIBUTE = Pattern.compile("(source|src)=\"([^\"]*)\"");
    /**
     * Cross reference text up to the next backslash or the end; the look-ahead leaves the
     * backslash in place.
     */
    private static final Pattern REFERENCE = Pattern.compile("\\\\(xt|rq) (.*?)(?=\\\\|$)");

    private final ReaderSession session;
    /**
     * Null until beginPage; toHtml and getChapterHtml read it, so they only work after beginPage.
     */
    private PreferenceStore settings; // the page's settings, the user's choices in place of the defaults

    public ContentBuilder(ReaderSession session) {
        super(OutputFormat.APP);
        this.session = session;
    }

    /**
     * The page of a chapter.
     */
    public String getChapterHtml(BookCollection collection, BookModel book, Passage passage) {
        PassageMarkup markup = passage.getMarkup();
        // The indexes in the page's links (F-, X-, I-, R-, VIDEO-, B-, N-) count from zero in this
        // markup; clearing it keeps them matching this page.
        markup.clear();
        beginPage(collection, book);
        String verseId = null;
        int part = 0;
        int heading = 0;
        boolean inParagraph = false;
        for (Line line : passage.getLines()) {
            String type = line.getType();
            EnumSet<ElementType> flags = StyleSpec.flagsOf(session.getCatalog().getStyleSpecs().get(type));
            // The chapter line gives no output.
            if (type.equals("c")) {
                continue;
            }
            if (type.equals("v")) {
                // Closes the previous verse, or its last part.
                if (verseId != null) {
                    appendLine("</div>");
                }
                // A verse outside any paragraph gets a "p" wrapper, so verse divs are always
                // inside a paragraph.
                if (!inParagraph) {
                    appendLine("<div class=\"p\">");
                    inParagraph = true;
                }
                verseId = "v" + line.getValue();
                // Parts count afresh for each verse: v3+1, v3+2 ….
                part = 0;
                appendLine("<div class=\"v\" id=\"" + verseId + "\">" + annotationLinks(passage, verseId)
                        + (settings.getBoolean("show-verse-numbers")
                                ? "<span class=\"vn\">" + collection.formatNumber(book, line.getValue()) + "</span> " : "")
                        + toHtml(line.getText(), collection, book, markup));
                // The other collections' verses go inside this verse's div, which closes at the
                // next line.
                if (session.getCatalog().getLayoutMode() == LayoutMode.VERSE_BY_VERSE) {
                    appendOtherVerses(collection, book, passage, verseId);
                }
                continue;
            }
            // Any other line closes the open verse div and the paragraph; a continuation opens its
            // own div below.
            if (verseId != null) {
                appendLine("</div>");
            }
            if (inParagraph) {
                appendLine("</div>");
                inParagraph = false;
            }
            if (flags.contains(ElementType.VIDEO)) {
                // The marker's index names both the div (VIDEO3) whose content playVideoFile
                // replaces and the link target (VIDEO-3).
                int index = markup.addMarker(toVideo(line.getText()));
                appendLine("<div class=\"video\" id=\"VIDEO" + index + "\"><a href=\"VIDEO-" + index + "\">"
                        + markup.getMarkers().get(index).getCaption() + "</a></div>");
                // A video ends the verse, so the paragraph after it does not continue it; a
                // heading does the same.
                verseId = null;
            } else if (flags.contains(ElementType.SECTION_HEADING)) {
                // Headings count from 1 on each page: s1, s2 ….
                heading++;
                appendLine("<div class=\"" + type + "\" id=\"s" + heading + "\">" + toHtml(line.getText(), collection, book, markup) + "</div>");
                verseId = null;
            } else {
                appendLine("<div class=\"" + type + "\">");
                inParagraph = true;
                // A paragraph with text after a verse continues it in a div v3+1 …, which the
                // script's parts() walks; a paragraph without text ends the verse.
                if (verseId != null && line.hasText()) {
                    // the verse goes on in this paragraph
                    part++;
                    appendLine("<div class=\"v\" id=\"" + verseId + "+" + part + "\">" + toHtml(line.getText(), collection, book, markup));
                } else {
                    appendLine(toHtml(line.getText(), collection, book, markup));
                    verseId = null;
                }
            }
        }
        // Closes what the last line left open.
        if (verseId != null) {
            appendLine("</div>");
        }
        if (inParagraph) {
            appendLine("</div>");
        }
        endPage();
        return getOutput();
    }

    /**
     * Verse by verse: the verse in each of the layout's other collections, under it.
     */
    private void appendOtherVerses(BookCollection collection, BookModel book, Passage passage, String verseId) {
        // A one-verse selection; getSelectionText uses only the verse's base id.
        ElementSelection verse = new ElementSelection();
        verse.addElement(verseId);
        for (BookCollection other : session.getSelectedCollections()) {
            // The page's own collection is skipped; books match by source id and chapters by
            // number, and a missing one adds nothing.
            BookModel otherBook = other != collection ? other.findBook(book.getSourceId()) : null;
            Passage otherPassage = otherBook != null ? otherBook.findPage(passage.getChapterNumber()) : null;
            if (otherPassage != null) {
                // Each verse gets its own collection's direction, so right-to-left text runs right
                // to left inside a left-to-right page.
                appendLine("<div class=\"vv\" dir=\"" + (other.isRightToLeft() ? "rtl" : "ltr") + "\">"
                        + getSelectionText(otherPassage, verse) + "</div>");
            }
        }
    }

    /**
     * The page of a book's introduction: its titles and introduction text.
     */
    public String getBookHtml(BookModel book) {
        // May be null; beginPage then adds no collection rules.
        BookCollection collection = session.findCollectionForBook(book);
        PassageMarkup markup = book.getTitlePage().getMarkup();
        // The title page has its own markup, cleared like a chapter's.
        markup.clear();
        beginPage(collection, book);
        for (Line line : book.getTitlePage().getLines()) {
            appendLine("<div class=\"" + line.getType() + "\">" + toHtml(line.getText(), collection, book, markup) + "</div>");
        }
        endPage();
        return getOutput();
    }

    /**
     * The selected verses' text with their reference, to share or copy.
     */
    public String getShareText(BookCollection collection, BookModel book, Passage passage, ElementSelection selection) {
        Reference reference = getSelectionReference(collection, book, passage, selection);
        return getSelectionText(passage, selection) + "\n" + session.formatReference(collection, reference);
    }

    /**
     * The reference of the selected verses: from the first to the last.
     */
    public Reference getSelectionReference(BookCollection collection, BookModel book, Passage passage, ElementSelection selection) {
        int first = Integer.MAX_VALUE;
        int last = -1;
        for (Selection element : selection) {
            // Drops the "v" and any "+n" part: "v3+1" gives "3" and "v4-5" gives "4-5". The
            // leading number counts towards first, the trailing one towards last.
            String label = element.getId().replaceAll("^v|\\+.*$", "");
            first = Math.min(first, TextUtils.parseLeadingInt(label));
            last = Math.max(last, TextUtils.parseTrailingInt(label));
        }
        // Selecting v3 and v4-5 gives first 3 and last 5, so "3-5"; a single verse 7 gives "7".
        String verses = first == last ? Integer.toString(first) : first + "-" + last;
        return new Reference(collection.getId(), book.getSourceId(), passage.getChapterNumber(), verses);
    }

    /**
     * The plain text of the selected verses, in the order of the page.
     */
    public String getSelectionText(Passage passage, ElementSelection selection) {
        List<String> ids = new ArrayList<>();
        for (Selection element : selection) {
            // A part id counts as its whole verse: "v3+1" selects "v3".
            ids.add(element.getId().replaceAll("\\+.*$", ""));
        }
        StringBuilder text = new StringBuilder();
        String verseId = null;
        for (Line line : passage.getLines()) {
            // A verse line sets the current verse; the paragraph lines after it continue it.
            if (line.getType().equals("v")) {
                verseId = "v" + line.getValue();
            } else if (line.getType().equals("c") || !Collections.disjoint(StyleSpec.flagsOf(session.getCatalog().getStyleSpecs()
                    .get(line.getType())), EnumSet.of(ElementType.SECTION_HEADING, ElementType.VIDEO))) {
                // Chapter, heading and video lines end the verse and are never copied.
                verseId = null;
                continue;
            }
            if (verseId != null && ids.contains(verseId) && line.hasText()) {
                // Pieces are joined by one space, in page order whatever the selection's order.
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(convertMarkup(line.getText()).trim());
            }
        }
        return text.toString();
    }

    private void beginPage(BookCollection collection, BookModel book) {
        Catalog catalog = session.getCatalog();
        // Set first: toHtml reads show-red-letters from it and getChapterHtml reads
        // show-verse-numbers.
        settings = catalog.getSettings();
        beginDocument();
        openHead();
        addCharsetMeta();
        addViewportMeta();
        openStyle();
        appendFontFaces(catalog.getFontConfig(), getExtraClass(), catalog.isEmbedFonts(), getBuffer());
        String theme = catalog.getThemeName();
        for (StyleRule rule : catalog.getStyleRules()) {
            // Blank and reserved selectors give no rule.
            if (TextUtils.isNotBlank(rule.getSelector()) && !KindChecks.isReserved(rule.getSelector())) {
                appendLine(rule.renderInto(catalog.getColorScheme(), theme, StyleLayout.SINGLE_LINE, resetTemp()));
            }
        }
        if (collection != null) {
            // The collection's rules come after the catalog's, so at equal specificity they win.
            for (StyleRule rule : collection.getRenderContext(book).getStyleRules()) {
                appendLine(rule.renderInto(catalog.getColorScheme(), theme, StyleLayout.SINGLE_LINE, resetTemp()));
            }
        }
        appendLine("body { font-size: " + catalog.getFontSize() + "px; }"); // the reader's text size
        appendLine("div.p, div.m, div.q, div.q1, div.q2, div.li { margin-top: 0.3em; }");
        appendLine("div.q1, div.q2, div.q { margin-left: 2em; }");
        // the verse layout the reader chose: paragraphs, or one verse a line
        appendLine("div.v { display: " + ("one-per-line".equals(settings.getString("verse-layout")) ? "block" : "inline") + "; }");
        appendLine("span.vn { font-size: 70%; vertical-align: super; }");
        appendLine(".selected { text-decoration: underline; }");
        // Classes hl1 to hl5 match the colour number given to highlightElements;
        // removeHighlightingFromElements clears exactly these five.
        appendLine(".hl1 { background-color: #FFF59D; } .hl2 { background-color: #A5D6A7; } .hl3 { background-color: #90CAF9; }"
                + " .hl4 { background-color: #F48FB1; } .hl5 { background-color: #FFCC80; }");
        if (collection != null && collection.getRenderContext(book).isRightToLeft()) {
            appendLine("body { direction: rtl; }");
        }
        closeStyle();
        // In the head, so the highlight calls written inline into verse divs find
        // highlightElements already defined while the body is parsed.
        appendLine("<script>");
        appendLine(SCRIPT);
        appendLine("</script>");
        closeHead();
        openBody("chapter");
    }

    private void endPage() {
        closeBody();
        closeHtml();
    }

    /**
     * The bookmark and note links of a verse, and its highlight.
     */
    private String annotationLinks(Passage passage, String verseId) {
        StringBuilder links = new StringBuilder();
        if (passage.hasAnnotations()) {
            for (Annotation annotation : passage.getAnnotations()) {
                // Only annotations on the verse's own id ("v3", not a part such as "v3+1") are
                // shown.
                if (!verseId.equals(annotation.getElementId())) {
                    continue;
                }
                // The index names the B- or N- link; the bookmark's id "bookmark-n" lets
                // removeBookmark(n) find it.
                int index = passage.getMarkup().addAnnotation(annotation);
                if (annotation.getType() == AnnotationType.BOOKMARK) {
                    links.append("<a class=\"bookmark\" id=\"bookmark-").append(index).append("\" href=\"B-").append(index).append("\">&#x1F516;</a>");
                } else if (annotation.getType() == AnnotationType.NOTE) {
                    links.append("<a class=\"note\" href=\"N-").append(index).append("\">&#x270E;</a>");
                } else if (annotation.getType() == AnnotationType.HIGHLIGHT) {
                    // The numeric value picks the class, hl1 to hl5.
                    links.append("<script>highlightElements('").append(verseId).append("', ").append(annotation.getNumericValue()).append(");</script>");
                }
            }
        }
        return links.toString();
    }

    /**
     * USFM character markup to HTML: notes and figures become links, character styles spans.
     */
    private String toHtml(String text, BookCollection collection, BookModel book, PassageMarkup markup) {
        if (TextUtils.isBlank(text)) {
            return "";
        }
        // A StringBuffer, since appendReplacement accepts one.
        StringBuffer sb = new StringBuffer();
        Matcher notes = NOTE.matcher(text);
        while (notes.find()) {
            String link;
            // Only \x is a cross reference; \f and \fe both become footnotes.
            if (notes.group(1).equals("x")) {
                Matcher reference = REFERENCE.matcher(notes.group(2));
                // Taken before the add, so it equals the position of the reference added next; -1
                // when the note has no \xt or \rq.
                int index = reference.find() ? markup.getReferences().size() : -1;
                String note = plainNote(notes.group(2));
                if (index >= 0) {
                    // Only the first reference in a note is linked.
                    Reference target = new Reference(reference.group(2).trim());
                    markup.getReferences().add(target);
                    // the popup's link to the target
                    note = note.replace(reference.group(2).trim(), "<a href=\"R-" + index + "\">"
                            + session.formatReference(collection, target) + "</a>");
                }
                link = "<a class=\"xref\" href=\"X-" + markup.addHighlight("x", note, book) + "\">+</a>";
            } else {
                link = "<a class=\"footnote\" href=\"F-" + markup.addBookmark(plainNote(notes.group(2)), book) + "\">*</a>";
            }
            // quoteReplacement keeps $ and \ in the link from being read as group references.
            notes.appendReplacement(sb, Matcher.quoteReplacement(link));
        }
        notes.appendTail(sb);
        String html = sb.toString();

        // Notes go first, so markers inside them are gone before the figure and style passes.
        sb = new StringBuffer();
        Matcher figures = FIGURE.matcher(html);
        while (figures.find()) {
            String[] parts = figures.group(1).split("\\|");
            String caption = parts[0].trim();
            // For "Lake|src=\"lake.jpg\" size=\"col\"" the caption is "Lake" and the file
            // "lake.jpg"; without a src the whole attribute text is kept.
            String file = parts.length > 1 ? parts[1].replaceAll(".*src=\"([^\"]*)\".*", "$1").trim() : "";
            // The index names the I- link.
            int index = markup.addTag(file);
            String figure = "<div class=\"fig\"><a href=\"I-" + index + "\"><img src=\""
                    + session.getIllustrationPath(file, collection, book) + "\"/></a><div class=\"fig-caption\">" + caption + "</div></div>";
            figures.appendReplacement(sb, Matcher.quoteReplacement(figure));
        }
        figures.appendTail(sb);
        html = sb.toString();

        // character styles, innermost first
        Matcher styles = CHARACTER.matcher(html);
        while (styles.find()) {
            String content = styles.group(2);
            // The part after a bar (word attributes) is dropped: "grace|…" gives "grace".
            int bar = content.indexOf('|');
            if (bar >= 0) {
                content = content.substring(0, bar);
            }
            if (!styles.group(1).equals("wj") || settings.getBoolean("show-red-letters")) {
                content = "<span class=\"" + styles.group(1) + "\">" + content + "</span>"; // words of Jesus plain unless red
            }
            // Each pass replaces the leftmost pair and rescans from the start, so a nested \+ pair
            // left inside the new span is handled on a later pass.
            html = html.substring(0, styles.start()) + content + html.substring(styles.end());
            styles = CHARACTER.matcher(html);
        }
        // A tilde is USFM's no-break space.
        return html.replace("~", "&nbsp;");
    }

    /**
     * A video line: its caption, then src, the file of the source named by source (an audio source of the
     * app definition), or the video's address (for a download source, the file's name is the address's last
     * part).
     */
    private static VideoItem toVideo(String text) {
        VideoItem video = new VideoItem();
        // The limit 2 keeps bars inside the attributes.
        String[] parts = text.split("\\|", 2);
        video.setCaption(parts[0].trim());
        String attributes = parts.length > 1 ? parts[1] : "";
        Matcher attribute = ATTRIBUTE.matcher(attributes);
        while (attribute.find()) {
            // source names an audio source and goes into the title; a src holding "://" is an
            // address, and any other src is a file name.
            if (attribute.group(1).equals("source")) {
                video.setTitle(attribute.group(2));
            } else if (attribute.group(2).contains("://")) {
                video.setUrl(attribute.group(2));
                video.setSubtitle(attribute.group(2).replaceAll(".*/", "")); // the file it is downloaded into
            } else {
                video.setSubtitle(attribute.group(2));
            }
        }
        return video;
    }

    /**
     * The text of a footnote or cross reference, without its origin and markers.
     */
    private static String plainNote(String note) {
        // Drops the caller and its space: "+ \fr 1:2 \ft Or kept" becomes "\fr 1:2 \ft Or kept",
        // then the origin and the \ft marker go, leaving "Or kept".
        String text = note.length() > 1 && note.charAt(1) == ' ' ? note.substring(2) : note;
        text = NOTE_PART.matcher(text).replaceAll("");
        return MARKER.matcher(text).replaceAll("").trim();
    }

    /**
     * parts() walks an id, then id+'a' if the id is absent, then id+'+1', '+2' … until one is
     * missing, matching the verse part ids. A click outside a link climbs to the nearest verse div
     * and goes to SELECT- or DESELECT- with its base id, depending on whether that div is already
     * selected.
     */
    private static final String SCRIPT =
        "function parts(id, action) { var el = document.getElementById(id); if (!el) { el = document.getElementById(id + 'a'); }"
        + " var i = 0; while (el) { action(el); i++; el = document.getElementById(id + '+' + i); } }\n"
        + "function modifyClassOfElements(id, name, add) { parts(id, function(el) { if (add) { el.classList.add(name); } else { el.classList.remove(name); } }); }\n"
        + "function selectElements(id) { modifyClassOfElements(id, 'selected', true); }\n"
        + "function deselectElements(id) { modifyClassOfElements(id, 'selected', false); }\n"
        + "function highlightElements(id, color) { removeHighlightingFromElements(id); modifyClassOfElements(id, 'hl' + color, true); }\n"
        + "function removeHighlightingFromElements(id) { for (var c = 1; c <= 5; c++) { modifyClassOfElements(id, 'hl' + c, false); } }\n"
        + "function addBookmark(id, index) { var el = document.getElementById(id); if (el) { var a = document.createElement('a');"
        + " a.className = 'bookmark'; a.id = 'bookmark-' + index; a.href = 'B-' + index; a.innerHTML = '&#x1F516;'; el.insertBefore(a, el.firstChild); } }\n"
        + "function removeBookmark(index) { var a = document.getElementById('bookmark-' + index); if (a) { a.parentNode.removeChild(a); } }\n"
        + "function fade(el, step) { el.style.opacity = 1 - step / 10; }\n"
        + "function playVideoFile(id, path) { var el = document.getElementById(id); if (el) { el.innerHTML = '<video controls autoplay src=\"' + path + '\"></video>'; } }\n"
        + "function playOnlineVideo(id, url) { var el = document.getElementById(id); if (el) { el.innerHTML = '<iframe allowfullscreen src=\"' + url + '\"></iframe>'; } }\n"
        + "document.addEventListener('click', function(e) { var el = e.target; if (el.tagName == 'A') { return; }"
        + " while (el && !(el.className && (' ' + el.className + ' ').indexOf(' v ') >= 0)) { el = el.parentNode; }"
        + " if (el) { var id = el.id.replace(/\\+.*$/, ''); window.location.href = (el.classList.contains('selected') ? 'DESELECT-' : 'SELECT-') + id; } });";
}
