/*
 * Renders the session's search results as one HTML page. The head carries a style block built from
 * catalog fonts, selected style rules, and styles per collection and per book. The body holds one
 * link block per result, produced by renderResult, which pairs the formatted reference with the
 * result text, each in a div whose class comes from buildSelector with the collection id and, for
 * the text, the reference's book name. The page ends with a script defining addSearchResult, which
 * appends a div holding a given HTML string to the body.
 */
package app.book.render;

import app.lib.reader.common.book.catalog.Catalog;
import app.book.config.RenderContext;
import app.book.model.BookCollection;
import app.book.model.BookModel;
import app.book.model.SearchResult;
import app.book.model.ReaderSession;
import app.lib.reader.common.base.SettingsProvider;
import app.html.OutputFormat;
import app.style.StyleLayout;
import app.style.StyleRule;
import app.core.base.content.text.model.color.ColorScheme;

/**
 * Renders search results as HTML.
 */
public class SearchResultsRenderer extends MarkupConverter {
    /**
     * Supplies the catalog, the collections, the search results and reference formatting.
     */
    private ReaderSession book;

    public SearchResultsRenderer(ReaderSession book) {
        super(OutputFormat.APP);
        this.book = book;
    }

    private Catalog getSettings() { return book.getCatalog(); }

    /**
     * Writes font faces into the buffer, then the qualifying catalog rules, then a link reset
     * rule, then reference and context styles for each collection, followed by that collection's
     * book-level styles.
     */
    private void writeSearchStyles() {
        SettingsProvider catalog = getSettings();
        appendFontFaces(catalog.getFontConfig(), getExtraClass(), catalog.isEmbedFonts(), getBuffer());

        ColorScheme colorScheme = catalog.getColorScheme();
        String baseClass = catalog.getThemeName();

        StyleLayout layout = (format == OutputFormat.HTML) ? StyleLayout.MULTI_LINE : StyleLayout.SINGLE_LINE;
        for (StyleRule rule : catalog.getStyleRules()) {
            // Only rules that have neither a selector nor the UI kind are rendered here.
            if (!((rule.hasSelector()) || rule.isUiKind())) {
                appendLine(rule.renderInto(colorScheme, baseClass, layout, resetTemp()));
            }
        }

        appendLine("a.search-result-link { text-decoration: none; color: inherit; }");
        appendLine("");
        // Each collection's own styles are written before the styles of its books.
        for (BookCollection collection : book.getCollections()) {
            RenderContext collectionRenderContext = collection.getRenderContext();
            String selector = "div.search-result-reference";
            addBookStyle(selector, colorScheme, baseClass, collection, null, collectionRenderContext);
            selector = "div.search-result-context";
            addBookStyle(selector, colorScheme, baseClass, collection, null, collectionRenderContext);
            for (BookModel book : collection.getBooks()) {
                RenderContext bookRenderContext = book.getRenderOptions();
                // Books with empty render options get no rule of their own.
                if (!bookRenderContext.isEmpty()) {
                    addBookStyle("div.search-result-reference", colorScheme, baseClass, collection, book, bookRenderContext);
                    addBookStyle("div.search-result-context", colorScheme, baseClass, collection, book, bookRenderContext);
                }
            }
        }
    }

    /**
     * The collection argument is only passed on to renderResult; the results themselves come from
     * the session, indexed from zero in list order.
     */
    public String render(BookCollection collection) {
        beginDocument();
        openHead();
        addCharsetMeta();
        addViewportMeta();
        openStyle();
        writeSearchStyles();
        closeStyle();
        closeHead();
        openBody("search-results");
        int index = 0;
        for (SearchResult result : book.getSearchResults()) {
            String content = renderResult(result, collection, index);
            appendLine(content);
            ++index;
        }
        appendLine("");
        // Defines addSearchResult, which wraps the given HTML string in a new div and appends it
        // to the body.
        appendLine("<script>");
        appendLine("function addSearchResult(element) {");
        appendLine("    var div = document.createElement('div');");
        appendLine("    div.innerHTML = element;");
        appendLine("    document.body.appendChild(div);");
        appendLine("}");
        appendLine("</script>");
        closeBody();
        closeHtml();
        return getOutput();
    }

    /**
     * Builds one result as a link block; the href is "R-" plus the index, so index 4 gives R-4.
     * The reference selector always gets a null book name, while the context selector gets the
     * reference's book name when it has one.
     */
    public String renderResult(SearchResult result, BookCollection collection, int index) {
        StringBuilder sb = new StringBuilder();

        String resultId = "R-" + Integer.toString(index);
        sb.append("<a class=\"search-result-link\" href=\"" + resultId + "\">");
        sb.append(openDiv("search-result-block"));

        // Reference.
        String refName = buildSelector("search-result-reference", collection.getId(), null);
        String ref = book.formatReference(collection, result.getReference());
        ref = wrapInDiv(refName, ref);
        sb.append(ref);

        // Context, styled by the book name when the reference has one.
        String bookName = result.getReference().hasBookName() ? result.getReference().getBookName() : null;
        String name = buildSelector("search-result-context", collection.getId(), bookName);
        String context = result.getText();
        context = wrapInDiv(name, context);
        sb.append(context);

        sb.append(divEnd());
        sb.append("</a>");

        return sb.toString();
    }

}
