/*
 * Builds HTML pages for a book picker. render lays out the visible books of a collection as a
 * table of linked cells, either as a one-column list or as a grid. renderBookRow builds a single
 * bar showing the current book and an optional chapter, each with drop-down arrows. Each public
 * method starts a new document with the inherited HtmlBuilder calls, writes the head and style
 * rules, then the body, and returns getOutput. The constructor fixes the glossary, group-title and
 * list-mode flags from the catalog options. render records the view width and computes the pixel
 * heights that getContentHeight and getGroupHeight later report.
 */
package app.book.render;

import app.lib.reader.common.base.SettingsProvider;
import app.lib.reader.common.book.catalog.Catalog;
import app.book.model.BookCollection;
import app.book.model.BookModel;
import app.book.model.ReaderSession;
import app.html.HtmlBuilder;
import app.style.StyleHolder;
import app.style.StyleLayout;
import app.style.StyleRule;
import app.text.TextUtils;
import app.core.base.content.text.model.color.ColorScheme;

public class BookPageRenderer extends HtmlBuilder {

    // =========================================================================
    // === Layout Constants ===
    // =========================================================================

    private final int defaultWidth = 50;
    private final int defaultHeight = 50;

    /**
     * Fallback pixel height added to contentHeight for each group title when the title style gives
     * no positive height.
     */
    private final int groupTitleHeight = 30;
    private final int columnCount = 2;
    private final int rowCount = 3;

    // =========================================================================
    // === Dependencies ===
    // =========================================================================

    private ReaderSession document;

    // =========================================================================
    // === Render State ===
    // =========================================================================

    private boolean showGlossary;
    private boolean showGroupTitles;
    private boolean listMode;

    // Populated during rendering:

    private int viewWidth;
    private int groupHeight;
    private int contentHeight;

    // =========================================================================
    // === Constructor ===
    // =========================================================================

    public BookPageRenderer(ReaderSession document) {
        this.document = document;

        showGlossary = getSettings().isOptionSet("book-show-glossary");
        showGroupTitles = getSettings().isOptionSet("book-group-titles");

        String selectMode = getSettings().getSettings().getString("book-select");
        // A missing or blank book-select option counts as list mode. Any value other than "list",
        // in any letter case, selects the grid.
        listMode = TextUtils.isBlank(selectMode) || selectMode.equalsIgnoreCase("list");
    }

    // =========================================================================
    // === Layout Direction ===
    // =========================================================================

    private boolean isRightToLeft() {
        // Only the value 1 means right to left, and a missing setting defaults to 0. The setting
        // is read fresh on each call.
        return getSettings().getUserSettings().getInt("layout-direction", 0) == 1;
    }

    // =========================================================================
    // === Style Dimension Helpers ===
    // =========================================================================

    private int readSizeAttribute(StyleRule rule, String attributeName, int fallback) {
        // Any parsed result of zero or below is replaced by the fallback, so a property parsing to
        // 0 with fallback defaultHeight yields 50.
        int attributeValue = TextUtils.parseLeadingInt(rule.getProperty(attributeName));

        if (attributeValue <= 0) {
            attributeValue = fallback;
        }

        return attributeValue;
    }

    // =========================================================================
    // === Text Transforms ===
    // =========================================================================

    private String bookGroupLabel(BookModel book) {
        String result = "";
        // The group name is built from the book's subtitle and HTML-escaped. A blank name yields
        // an empty label rather than null.
        String groupName = book.buildBookGroupName(book.getSubtitle());

        if (TextUtils.isNotBlank(groupName)) {
            result = HtmlBuilder.escapeText(groupName);
        }

        return result;
    }

    // =========================================================================
    // === Cell Rendering ===
    // =========================================================================

    private String joinOrdered(String left, String right, boolean swap) {
        // With swap set, right goes first. Callers pass the accumulated row as left, so in a
        // right-to-left collection each new cell is prepended and the first book ends up
        // rightmost.
        return swap? (right + left) : (left + right);
    }

    private String wrapInCell(String content, boolean swapOrder) {
        // Pads a row with one empty cell, placed on the side that new cells are added to.
        return joinOrdered(content, "<td></td>", swapOrder);
    }

    // =========================================================================
    // === Group Rendering ===
    // =========================================================================

    private void renderGroupBooks(BookCollection bookCollection) {
        // The theme name selects the publisher background colours for grid cells.
        String themeName = getSettings().getThemeName();
        // Cell order here follows the collection's direction, not the user layout setting read by
        // isRightToLeft.
        boolean swapOrder = bookCollection.isRightToLeft();
        StyleRule buttonRule = buttonSelector(bookCollection);

        int columns;
        int buttonWidth;
        int buttonHeight;

        if (listMode) {
            // In list mode there is one full-width column: the view width minus 10 pixels of
            // margin on each side.
            buttonWidth = viewWidth - 10 * 2;
            buttonHeight = readSizeAttribute(buttonRule, "height", defaultHeight);
            columns = 1;
        }
        else {
            buttonWidth = readSizeAttribute(buttonRule, "width", defaultWidth);
            buttonHeight = readSizeAttribute(buttonRule, "height", defaultHeight);
            // Grid mode adds 2 pixels on each side to the styled width. For example, viewWidth 320
            // and width 50 give 54 per button, and 300 / 54 gives 5 columns because integer
            // division drops the remainder.
            buttonWidth += 2 * 2;
            columns = (int) Math.floor((viewWidth - 10 * 2) / buttonWidth);
        }

        StyleRule titleRule = getSettings().getStyleFor("ui.text.book-group-title", bookCollection, null);
        int titleHeight = readSizeAttribute(titleRule, "height", groupTitleHeight);

        // groupHeight is the total button width of one row plus 20 pixels. contentHeight starts at
        // 48 and grows with each title and row emitted below.
        groupHeight = buttonWidth * columns + 10 * 2;
        contentHeight = 24 * 2;

        // The loop tracks an open table, an open row and the row's cells as a string, because a
        // row is only written once it is full or must be closed.
        boolean insideTable = false;
        boolean insideRow = false;
        String lastSubtitle = "";

        String rowCells = "";
        int cellCount = 0;
        // The index counts every book, hidden ones included, so each link's B-n number is the
        // book's position in getBooks().
        int bookIndex = 0;

        for (BookModel book : bookCollection.getBooks()) {
            if (isVisibleBook(book)) {

                // Emit group subtitle if changed:

                if (showGroupTitles && (book.hasSubtitle() && !lastSubtitle.equals(book.getSubtitle()) ||
                    !book.hasSubtitle() && TextUtils.isNotBlank(lastSubtitle))) {
                    // A title is emitted when the subtitle differs from the previous one, or when
                    // a book without a subtitle follows a titled group. Before it, a partly filled
                    // row is padded with empty cells up to columns and the table is closed, so the
                    // title sits between tables.
                    if (insideTable) {
                        if (insideRow) {
                            while (cellCount < columns) {
                                rowCells = wrapInCell(rowCells, swapOrder);
                                cellCount++;
                            }
                            appendLine(rowCells);
                            appendLine("</tr>");
                            insideRow = false;
                        }
                        appendLine("</table>");
                        insideTable = false;
                    }
                    // Records the subtitle just shown for comparison with later books. It starts
                    // as an empty string.
                    lastSubtitle = book.getSubtitle();
                    appendLine(wrapInDiv("book-group", bookGroupLabel(book)));
                    contentHeight += titleHeight;
                }

                // Open table if needed:

                if (!insideTable) {
                    appendLine("<table>");
                    insideTable = true;
                    insideRow = false;
                }

                // Open row if needed:

                if (!insideRow) {
                    appendLine("<tr class='book-row'>");
                    // Each row adds the button height plus 4 pixels of border to contentHeight.
                    contentHeight += buttonHeight + 2 * 2;
                    rowCells = "";
                    cellCount = 0;
                    insideRow = true;
                }

                // Build cell content:

                String cellContent;

                if (listMode) {
                    // List cells show the language and grid cells show the title, and both fall
                    // back to the source id when blank.
                    cellContent = book.getLanguage();

                    if (TextUtils.isBlank(cellContent)) {
                        cellContent = book.getSourceId();
                    }
                }
                else {
                    cellContent = book.getTitle();

                    if (TextUtils.isBlank(cellContent)) {
                        cellContent = book.getSourceId();
                    }
                }

                // Build inline style:

                String cellStyle = "direction: ";
                // Each cell takes its own text direction from the book's render context.
                cellStyle += bookCollection.getRenderContext(book).isRightToLeft() ? "rtl" : "ltr";
                cellStyle += "; ";

                if (!listMode && TextUtils.isNotBlank(book.getPublisher())) {
                    String publisherColor = getSettings().getBooksScheme().getColor(book.getPublisher(), themeName);
                    cellStyle += "background-color: " + publisherColor + "; ";
                }

                // cellStyle always begins with "direction: ", so this check always passes and
                // every cell gets a style attribute.
                if (TextUtils.isNotBlank(cellStyle)) {
                    cellStyle = " style='" + cellStyle + "'";
                }

                // Append cell to row:

                String cellAttr = "book-item";
                // The cell text is HTML-escaped, and the href carries only the book index.
                String anchorTag = "<a href=\"B-" + Integer.toString(bookIndex) + "\">" + HtmlBuilder.escapeText(cellContent) + "</a>";
                rowCells = joinOrdered(rowCells, "<td class='" + cellAttr + "'" + cellStyle + ">" + anchorTag + "</td>", swapOrder);
                cellCount++;

                // Close row when full:

                if (cellCount == columns) {
                    // A full row is written out, and the next visible book opens a new one.
                    appendLine(rowCells);
                    appendLine("</tr>");
                    insideRow = false;
                }

            }

            bookIndex++;
        }

        // Close any open table:

        if (insideTable) {
            // After the loop, the last partial row is padded to the column count and the table is
            // closed, the same way as on a title change.
            if (insideRow) {
                while (cellCount < columns) {
                    rowCells = wrapInCell(rowCells, swapOrder);
                    cellCount++;
                }
                appendLine(rowCells);
                appendLine("</tr>");
            }
            appendLine("</table>");
        }
    }

    // =========================================================================
    // === Book Button Rendering ===
    // =========================================================================

    private void writeBookStyles(BookCollection bookCollection, BookModel book) {
        // This local name shadows the session field. Here it is the catalog, used for fonts, font
        // embedding and the action-bar colour.
        SettingsProvider document = this.document.getCatalog();

        // Font definitions:

        appendFontFaces(document.getFontConfig(), getExtraClass(), document.isEmbedFonts(), getBuffer());

        // CSS-Rules:

        String actionBarColor = document.getStyleValue("ui.bar.action", "background-color");
        StyleHolder bookStyle = getSettings().getStyleFor("ui.selector.book", bookCollection, book);
        StyleHolder chapterStyle = getSettings().getStyleFor("ui.selector.chapter", bookCollection, book);

        // Alignment follows the user layout direction, and only right to left adds a float to the
        // table.
        String alignDirection = isRightToLeft() ? "right" : "left";
        String alignBlocks = "text-align: " + alignDirection + "; ";
        String alignDirBlocks = "";

        if (isRightToLeft()) {
            alignDirBlocks = "float: " + alignDirection + "; ";
        }

        appendLine("body, html {height: 100%;}");
        appendLine("body {overflow: hidden; background-color: " + actionBarColor + "; margin: 0px; }");
        // The body has full height and hidden overflow, so the single bar fills its view. Sizes
        // from the book and chapter selector styles are converted from sp to px.
        appendLine("table.book-table { height: 100%; margin: 0px; table-layout: fixed; border-collapse: collapse; " + alignDirBlocks + "}");
        appendLine("tr.book-row { height: 100%; }");
        appendLine("td.book-name { white-space: nowrap; text-overflow: ellipsis; vertical-align: middle; " + alignBlocks + spToPx(bookStyle.renderMode(StyleLayout.SINGLE_LINE)) + "}");
        appendLine("td.chapter-number { white-space: nowrap; vertical-align: middle; " + alignBlocks + spToPx(chapterStyle.renderMode(StyleLayout.SINGLE_LINE)) + "}");
        appendLine("a { text-decoration: none; color: inherit; background-color: inherit; }");
        appendLine("* { -webkit-tap-highlight-color: rgba(0, 0, 0, 0); }");
    }

    // =========================================================================
    // === Book List Rendering ===
    // =========================================================================

    private StyleRule buttonSelector(BookCollection bookCollection) {
        // List and grid modes read separate button styles.
        String selectorName = listMode ? "ui.button.book-list" : "ui.button.book-grid";
        StyleRule buttonRule = getSettings().getStyleFor(selectorName, bookCollection, null);

        return buttonRule;
    }

    private boolean isVisibleBook(BookModel book) {
        // Glossary books appear only when the book-show-glossary option is set, and all other
        // books are always visible.
        return book.isGlossary() ? showGlossary : true;
    }

    private void writeListStyles(BookCollection bookCollection) {
        SettingsProvider document = this.document.getCatalog();
        ColorScheme colorScheme = document.getColorScheme();
        String themeName = document.getThemeName();

        // Font definitions:

        appendFontFaces(document.getFontConfig(), getExtraClass(), document.isEmbedFonts(), getBuffer());

        // Group title:

        StyleRule buttonRule = buttonSelector(bookCollection);
        StyleHolder titleRule = getSettings().getStyleFor("ui.text.book-group-title", bookCollection, null);

        // In list mode, cell text aligns to the collection's reading side; in the grid it is
        // centred.
        String horizontalAlign = listMode ? (bookCollection.isRightToLeft() ? "right" : "left") : "center";
        buttonRule.setProperty("text-align", horizontalAlign);

        // CSS-Rules:

        int buttonHeight = readSizeAttribute(buttonRule, "height", defaultHeight);
        buttonRule.removeProperty("height");

        readSizeAttribute(buttonRule, "width", defaultWidth);
        String tableWidth = listMode ? "width: 100%; " : "";
        buttonRule.removeProperty("width");

        // Padding is 6 pixels in list mode and 3 in the grid, and both buttons and group titles
        // use it.
        int buttonSpacing = listMode ? 3 * 2 : 3;
        buttonRule.setProperty("padding", Integer.toString(buttonSpacing) + "px");
        titleRule.setProperty("padding", Integer.toString(buttonSpacing) + "px");

        String popupBackground = colorScheme.getColor("PopupBackgroundColor", getSettings().getThemeName());

        appendLine("body { background-color: " + popupBackground + "; }");
        appendLine("div.book-group { " + spToPx(titleRule.render(colorScheme, themeName, StyleLayout.SINGLE_LINE)) + "}");
        appendLine("table { width: 100%; border-collapse: collapse; table-layout: fixed; }");
        // A 4-pixel border in the popup background colour draws the gaps between cells.
        appendLine("table, th, td { border: " + Integer.toString(2 * 2) + "px solid " + popupBackground + "; }");
        appendLine("tr.book-row { height: " + Integer.toString(buttonHeight) + "px; }");
        appendLine("td.book-item { " + tableWidth + "vertical-align: middle; white-space: nowrap; text-overflow: ellipsis; " + spToPx(buttonRule.render(colorScheme, themeName, StyleLayout.SINGLE_LINE)) + "}");
        appendLine("td.book-item a { display: block; width: 100%; text-decoration: none; color: inherit; background-color: inherit; }");
        appendLine("* { -webkit-tap-highlight-color: rgba(0, 0, 0, 0); }");
    }

    // =========================================================================
    // === Page Rendering ===
    // =========================================================================

    private String spToPx(String spValue) {
        // String.replace swaps every occurrence of these two letters anywhere in the text, not
        // only unit suffixes.
        return spValue.replace("sp", "px");
    }

    public String render(BookCollection bookCollection, int viewWidth) {
        // This must be stored first, because renderGroupBooks computes widths and heights from it.
        this.viewWidth = viewWidth;
        getSettings().getThemeName();
        document.buildTranslations();

        // Collect elements:

        beginDocument();
        openHead();
        addCharsetMeta();
        addViewportMeta();

        // Define styles:

        openStyle();
        // Styles go into the head before the body, so the classes that renderGroupBooks writes are
        // already defined.
        writeListStyles(bookCollection);
        closeStyle();
        closeHead();

        // Render main:

        openPlainBody();
        renderGroupBooks(bookCollection);
        closeBody();
        closeHtml();

        return getOutput();
    }

    public String renderBookRow(BookCollection bookCollection, BookModel book, String chapterLabel) {

        // Collect elements:

        beginDocument();
        openHead();
        addCharsetMeta();
        addViewportMeta();

        // Define styles:

        openStyle();
        writeBookStyles(bookCollection, book);
        closeStyle();
        closeHead();

        // Render main:

        openPlainBody();
        appendLine("<table class=\"book-table\">");
        appendLine("<tr class=\"book-row\">");

        // One arrow image serves both drop-downs. The hrefs B and C distinguish the book selector
        // from the chapter selector.
        final String arrowImg = "<img src=\"" + getArrowIconFile() + "\" />";

        // As in list cells, the name is the language, with the source id as fallback.
        String bookName = book.getLanguage();
        if (TextUtils.isBlank(bookName)) {
            bookName = book.getSourceId();
        }
        final String bookCell = "<td class='book-name'><a href='B'>" + HtmlBuilder.escapeText(bookName) + "</a></td>";

        final String bookArrow = "<td class='book-drop-down'><a href='B'>" + arrowImg + "</a></td>";

        String chapterCell = "";
        String chapterArrow = "";

        if (TextUtils.isNotBlank(chapterLabel)) {
            // The chapter cell appears only when the label is non-blank. Its arrow also needs the
            // show-chapter-selector option.
            chapterCell = "<td class='chapter-number'><a href='C'>" + chapterLabel + "</a></td>";

            if (getSettings().isOptionSet("show-chapter-selector")) {
                chapterArrow = "<td class='book-drop-down'><a href='C'>" + arrowImg + "</a></td>";
            }
        }

        // Right to left mirrors the cell order: chapter arrow, chapter, book arrow, book.
        // Otherwise the order is book, book arrow, chapter, chapter arrow.
        if (isRightToLeft()) {
            if (TextUtils.isNotBlank(chapterCell)) {
                appendLine(chapterArrow);
                appendLine(chapterCell);
            }

            appendLine(bookArrow);
            appendLine(bookCell);
        }
        else {
            appendLine(bookCell);
            appendLine(bookArrow);

            if (TextUtils.isNotBlank(chapterCell)) {
                appendLine(chapterCell);
                appendLine(chapterArrow);
            }
        }

        appendLine("</tr>");
        appendLine("</table>");
        closeBody();
        closeHtml();

        return getOutput();
    }

    // =========================================================================
    // === Accessors ===
    // =========================================================================

    private Catalog getSettings() {
        // The catalog is looked up on each call, never cached.
        return document.getCatalog();
    }

    private String getArrowIconFile() {
        return "ic_arrow_drop_down_24_white.png";
    }

    /**
     * Pixel height of the list content from the last render; it is zero before any render.
     */
    public int getContentHeight() {
        return contentHeight;
    }

    /**
     * Button width times columns plus 20 pixels, from the last render; it is zero before any
     * render.
     */
    public int getGroupHeight() {
        return groupHeight;
    }

}
