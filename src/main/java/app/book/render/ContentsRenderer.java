/*
 * Builds a complete HTML contents page for a reader session. The head gets a style block drawn
 * from the catalog's fonts, style rules, theme name and colour scheme. The body gets one link
 * block per contents item, holding an optional image, title, subtitle and formatted reference.
 * Which text lines appear is set by the show-titles, show-subtitles and show-references
 * preferences in the session's contents store. Image paths are rewritten only when a
 * ResourceChecker has been given through setResourceChecker before render. Output accumulates in
 * the inherited builder and is returned by getOutput.
 */
package app.book.render;

import app.lib.reader.common.book.catalog.Catalog;
import app.book.contents.ContentsItem;
import app.book.contents.ContentsModel;
import app.lib.reader.common.book.history.ContentsStore;
import app.book.model.BookCollection;
import app.book.model.BookModel;
import app.book.model.ReaderSession;
import app.book.model.Reference;
import app.html.HtmlBuilder;
import app.html.OutputFormat;
import app.style.StyleLayout;
import app.style.StyleRule;
import app.text.TextUtils;
import text.model.KindChecks;
import text.model.PreferenceStore;
import text.model.TranslationList;
import app.core.base.content.text.model.color.ColorScheme;

/**
 * Turns a contents model into an HTML document.
 */
public class ContentsRenderer extends HtmlBuilder {
    /**
     * Supplies the catalog (language, fonts, style rules, theme, colours), the contents store, the
     * default collection and reference formatting; set once in the constructor.
     */
    private ReaderSession book;  // for title, references, styles, config info
    /**
     * Null until setResourceChecker is called; while null, resolveImagePath returns the item's
     * relative path untouched.
     */
    private ResourceChecker resourceChecker;

    public ContentsRenderer(ReaderSession book, OutputFormat format) {
        super(format);
        this.book = book;
    }

    /**
     * Picks one string from a list of translations. Example: with catalog language code "fr" and a
     * blank French entry, the value under defaultKey is used; if that is blank too,
     * getFirstNonEmptyValue decides.
     */
    private String chooseTitle(TranslationList titles) {
        // Try the catalog locale first, then the default key, then the first non-empty value.
        String selectedTitle;

        // First, try the preferred language.
        selectedTitle = titles.getValue(book.getCatalog().getLanguage().getCode());
        if (TextUtils.isBlank(selectedTitle)) {
            // Next, use the default key.
            selectedTitle = titles.getValue(TranslationList.defaultKey);
            if (TextUtils.isBlank(selectedTitle)) {
                // Finally, use the first non-empty value.
                selectedTitle = titles.getFirstNonEmptyValue();
            }
        }
        return selectedTitle;
    }

    /**
     * Probes the checker in a fixed order: the images dir plus the collection/book id prefix, then
     * the images dir alone, then, only for Bloom player books, the books/collection/sourceId
     * folder, plain and then with the prefix. The first candidate that exists is returned; when
     * none does, the bare relative path is. The book parameter shadows the session field of the
     * same name.
     */
    private String resolveImagePath(String relativePath, BookCollection collection, BookModel book) {
        String path = relativePath;
        if (resourceChecker != null) {
            // Without both a collection and a book no id prefix can be built, so the else branch
            // uses the images dir with no existence check.
            if ((collection != null) && (book != null)) {
                String idPrefix = ReaderSession.idPrefix(collection, book);
                path = getImageDir() + "/" + idPrefix + relativePath; // books/chr/chr-john/fancy.gif
                String fullPath = getImageDir() + "/" + relativePath; // images/fancy.gif
                // If the prefixed path exists it reaches the final return unchanged.
                if (!resourceChecker.exists(path)) {
                    if (resourceChecker.exists(fullPath)) {
                        return fullPath; // try again without full ID prefix
                    }
                    // Books not played by the Bloom player stop here with the bare relative path.
                    if (!book.isBloomPlayer()) {
                        return relativePath;
                    }
                    // In this case, the images are stored under the BloomPub folder
                    path = "books/" + collection.getId() + "/" + book.getSourceId() + "/" + relativePath; // books/read-bible/34F6CC01/fancy.gif
                    // If the plain BloomPub path exists it falls through to the final return.
                    if (!resourceChecker.exists(path)) {
                        String prefixedPath = "books/" + collection.getId() + "/" + book.getSourceId() + "/" + idPrefix + relativePath;
                        return resourceChecker.exists(prefixedPath) ? prefixedPath : relativePath;
                    }
                }
            } else {
                path = getImageDir() + "/" + relativePath; // images/fancy.gif
            }
        }
        return path;
    }

    /**
     * Writes the head in document order: meta tags, a title built from the contents header, then
     * the inline style block.
     */
    private void writeHead(ContentsModel contents) {
        openHead();
        addCharsetMeta();
        addViewportMeta();
        appendLine("<title>Contents - " + contents.getHeader().getTitle() + "</title>");
        // style element:
        writeStyleBlock();
        closeHead();
        appendLine("");
    }

    /**
     * Each tilde becomes the inherited spaceEntity. replaceAll takes a regex, but a tilde has no
     * special meaning there, so every tilde is replaced literally. Example: "Good~News" becomes
     * "Good", spaceEntity, "News".
     */
    private String replaceTildes(String text) {
        // A tilde in the text stands for the space entity.
        String replaced = text;
        if (replaced.contains("~")) {
            replaced = replaced.replaceAll("~", spaceEntity);
        }
        return replaced;
    }

    private ContentsStore getContentsStore() { return book.getContentsStore(); }

    /**
     * Font faces are written straight into output, then the body size is applied to the catalog
     * rule, then all rules are rendered, then the #content rule.
     */
    private void writeContentsStyles() {
        Catalog catalog = book.getCatalog();
        String extraClass = getExtraClass();

        // Font faces.
        appendFontFaces(catalog.getFontConfig(), extraClass, catalog.isEmbedFonts(), this.output);

        // Body font size.
        int bodyFontSize = catalog.getBodyFontSize();
        // A size of zero or less means no override; the body.contents rule is changed before the
        // loop below renders the catalog's rules, so it carries the new size.
        if (bodyFontSize > 0) {
            StyleRule bodyRule = catalog.getStyleRules().findRule("body.contents");
            bodyRule.setProperty("font-size", bodyFontSize + "px");
        }

        // Stylesheet.
        ColorScheme colorScheme = catalog.getColorScheme();
        String baseClass = catalog.getThemeName();
        // Full HTML output gets multi-line rules; any other format gets single-line rules.
        StyleLayout layout = (format == OutputFormat.HTML) ? StyleLayout.MULTI_LINE : StyleLayout.SINGLE_LINE;
        for (StyleRule rule : catalog.getStyleRules()) {
            // Reserved selectors and blank selectors are skipped.
            if (!KindChecks.isReserved(rule.getSelector()) && TextUtils.isNotBlank(rule.getSelector())) {
                appendLine(rule.renderInto(colorScheme, baseClass, layout, resetTemp()));
            }
        }

        appendLine("#content {");
        // HTML output caps the content width; other formats disable the WebKit tap highlight, with
        // the transparent keyword after the rgba value so engines that reject the keyword keep the
        // rgba one.
        if (getFormat() == OutputFormat.HTML) {
            appendLine("    max-width: 500px;");
        } else {
            appendLine("    -webkit-tap-highlight-color: rgba(0,0,0,0);");
            appendLine("    -webkit-tap-highlight-color: transparent;");
        }
        appendLine("}");
    }

    private void writeStyleBlock() {
        appendLine("<style type=\"text/css\">");
        writeContentsStyles();
        appendLine("</style>");
    }

    /**
     * The builder only appends, so the order head, body, content div, items, closing tags must
     * hold. Each item is an anchor whose href is "I-" plus its zero-based position, so the third
     * item links to I-2; the item's own id goes on the inner block div.
     */
    public String render(ContentsModel source) {
        beginDocument();
        writeHead(source);
        openBody("contents");

        appendLine("<div id=\"content\">");

        // Preferences are read once per render, so a change applies from the next call.
        PreferenceStore settings = getContentsStore().getPreferences();
        boolean showTitle = settings.getBoolean("show-titles");
        boolean showSubtitle = settings.getBoolean("show-subtitles");
        boolean showRef = settings.getBoolean("show-references");

        // On touch, the item background changes to the touch color.
        String baseClass = book.getCatalog().getThemeName();
        // The touch colour is looked up once against the theme name and baked into one inline
        // onclick handler shared by every item link.
        final String touchBackgroundColor = book.getCatalog().getColorScheme().getColor("ContentsItemTouchColor", baseClass);
        String touchHandler = "onclick=\"javascript:this.style.background='" + touchBackgroundColor + "';" + "\"";
        int itemNumber = 0;
        for (ContentsItem section : source.getItems()) {
            String id = "I-" + itemNumber;
            // Items with a reference get the contents-link-ref class, all others
            // contents-link-screen.
            String linkClass = section.hasReference() ? "contents-link contents-link-ref" : "contents-link contents-link-screen";
            appendLine("<a href=\"" + id + "\" class=\"" + linkClass + "\" " + touchHandler + ">");
            appendLine("<div class=\"contents-item-block\" id=\"" + section.getId() + "\">");

            // Picture.
            if (section.hasImage()) {
                BookCollection collection = book.getDefaultCollection();
                // The book is looked up only when the item has a reference; otherwise it stays
                // null and resolveImagePath takes its no-prefix branch.
                BookModel bookState = null;
                if (section.hasReference()) {
                    bookState = collection.findBook(section.getReference().getBookName());
                }
                String imagePath = resolveImagePath(section.getImagePath(), collection, bookState);
                appendLine(openDiv("contents-image-block"));
                appendLine("<img class=\"contents-image\" src=\"" + imagePath + "\"/>");
                appendLine(divEnd());
            }

            // Title block.
            appendLine("<div class=\"contents-text-block\">");
            // A line is shown only when the item has the text and its preference is on; the chosen
            // translation then has its tildes replaced.
            if (section.hasTitle() && showTitle) {
                String selectedTitle = chooseTitle(section.getTitles());
                String title = replaceTildes(selectedTitle);
                appendLine("<div class=\"contents-title\">" + title + "</div>");
            }
            if (section.hasSubtitle() && showSubtitle) {
                String selectedSubtitle = chooseTitle(section.getSubtitles());
                String subtitle = replaceTildes(selectedSubtitle);
                appendLine("<div class=\"contents-subtitle\">" + subtitle + "</div>");
            }
            if (section.hasReference() && showRef) {
                Reference reference = section.getReference();
                // A null reference or a blank formatted result writes no reference line.
                if (reference != null) {
                    BookCollection bibleCollection = book.getDefaultCollection();
                    String ref = book.formatReference(bibleCollection, reference);
                    if (TextUtils.isNotBlank(ref)) {
                        appendLine("<div class=\"contents-ref\">" + ref + "</div>");
                    }
                }
            }
            appendLine(divEnd()); // contents-text-block
            appendLine("</div>"); // contents-item-block

            appendLine("</a>");  // contents-link

            // Incremented after each item so the I- ids follow list order.
            ++itemNumber;
        }
        appendLine(divEnd()); // content

        closeBody();
        closeHtml();
        return getOutput();
    }

    /**
     * Answers whether a candidate image path exists; resolveImagePath keeps the first candidate
     * for which this returns true.
     */
    public interface ResourceChecker {
        boolean exists(String path);
    }

    /**
     * Call before render; a checker set later affects only later renders.
     */
    public void setResourceChecker(ResourceChecker resourceChecker) {
        this.resourceChecker = resourceChecker;
    }
}
