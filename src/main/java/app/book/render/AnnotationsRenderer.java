/*
 * Builds one HTML page for annotations as a single string by appending lines to a buffer inherited
 * from MarkupConverter. render drives a fixed order: head metadata, then a style block, then the
 * body, then closing tags. The style block holds font faces, theme style rules, per-collection and
 * per-book styles for three annotation div classes, and fixed annotation and dropdown CSS. The
 * body holds one audio div per section that has audio, followed by an inline script that wires
 * item clicks and dropdown menus. The layout direction is read once in the constructor and sets
 * which side the dropdowns use.
 */
package app.book.render;

import app.book.config.RenderContext;
import app.book.model.BookCollection;
import app.book.model.BookModel;
import app.book.model.ReaderSession;
import app.book.model.Section;
import app.lib.reader.common.base.SettingsProvider;
import app.html.OutputFormat;
import app.language.Language;
import app.style.StyleLayout;
import app.style.StyleRule;
import text.model.AudioSource;
import app.core.base.content.text.model.color.ColorScheme;

import java.util.List;
import java.util.Locale;

public class AnnotationsRenderer extends MarkupConverter {

    private ReaderSession book;
    private Locale locale;
    /**
     * Read once from the catalog's user settings, with 0 as the default, so a later change to the
     * setting does not affect this renderer.
     */
    private final int layoutDirection;

    public AnnotationsRenderer(ReaderSession book) {
        this.book = book;
        this.locale = Locale.getDefault();
        // Get the layout direction.
        layoutDirection = book.getCatalog().getUserSettings().getInt("layout-direction", 0);
    }

    private String getFontFamily() {
        Language language = book.getSettingsProvider().getLanguage();
        // Falls back to "system" when the session's settings have no language.
        return (language != null) ? language.getFontFamily() : "system";
    }

    // A layout direction of 1 means right-to-left.
    private boolean isRightToLeft() {
        return layoutDirection == 1;
    }

    private void writeAnnotations() {
        SettingsProvider catalog = book.getCatalog();
        // Writes font-face declarations into the shared buffer, using the catalog's font config
        // and embed-fonts flag.
        appendFontFaces(catalog.getFontConfig(), getExtraClass(), catalog.isEmbedFonts(), getBuffer());

        ColorScheme colorScheme = catalog.getColorScheme();
        String baseClass = catalog.getThemeName();
        // HTML output gets multi-line rules, and every other format gets single-line rules.
        StyleLayout layout = (format == OutputFormat.HTML) ? StyleLayout.MULTI_LINE : StyleLayout.SINGLE_LINE;
        for (StyleRule rule : catalog.getStyleRules()) {
            // Only rules with no selector that are also not of UI kind are written here.
            if (!((rule.hasSelector()) || rule.isUiKind())) {
                appendLine(rule.renderInto(colorScheme, baseClass, layout, resetTemp()));
            }
        }
        for (BookCollection collection : book.getCollections()) {
            // The collection-level pass passes null for the book and uses the collection's render
            // context.
            RenderContext collectionRenderContext = collection.getRenderContext();
            String selector = "div.annotation-item-reference";
            addBookStyle(selector, colorScheme, baseClass, collection, null, collectionRenderContext);
            selector = "div.annotation-item-title";
            addBookStyle(selector, colorScheme, baseClass, collection, null, collectionRenderContext);
            selector = "div.annotation-item-text";
            addBookStyle(selector, colorScheme, baseClass, collection, null, collectionRenderContext);
            // Inside this loop, `book` is the BookModel loop variable, not the session field.
            for (BookModel book : collection.getBooks()) {
                RenderContext bookRenderContext = book.getRenderOptions();
                // Per-book styles are written only for books whose render options are non-empty,
                // and always after the collection's three styles.
                if (!bookRenderContext.isEmpty()) {
                    addBookStyle("div.annotation-item-reference", colorScheme, baseClass, collection, book, bookRenderContext);
                    addBookStyle("div.annotation-item-title", colorScheme, baseClass, collection, book, bookRenderContext);
                    addBookStyle("div.annotation-item-text", colorScheme, baseClass, collection, book, bookRenderContext);
                }
            }
        }
        // The fixed annotation classes come after all catalog, collection and book styles.
        writeAnnotationStyles();
    }

    private void writeAnnotationStyles() {
        appendLine(".annotation-float-left { float: left; overflow:hidden; }");
        appendLine(".annotation-float-right { float: right; overflow:hidden; }");
        appendLine(".annotation-align-left { text-align: left; }");
        appendLine(".annotation-align-right { text-align: right; }");
        appendLine(".annotation-item-content-block { overflow:hidden; margin-left: 4px; margin-right: 4px; }");
    }

    // Styles for the dropdown menus.
    private void writeDropdownStyles() {
        appendLine(".dropbtn { color: gray; border: none; cursor: pointer; }");
        appendLine(".dropbtn:hover, .dropbtn:focus { }");
        // With layoutDirection 1 (right-to-left) this emits "float: left"; any other value emits
        // "float: right".
        appendLine(".dropdown { float: " + (isRightToLeft() ? "left" : "right") + "; position: relative; display: inline-block; }");

        String fontFamily = getFontFamily();
        // The menu is anchored on the side opposite the float: "right: 12px" for left-to-right,
        // "left: 12px" for right-to-left.
        appendLine(".dropdown-content { display: none; position: absolute; " + ((!isRightToLeft()) ? "right" : "left")
                + ": 12px; font-family: " + fontFamily
                + "; background-color: #f9f9f9; min-width: 160px; box-shadow: 0px 8px 16px 0px rgba(0,0,0,0.2); z-index: 1; }");

        appendLine(".dropdown-content a { color: black; padding: 12px 16px; text-decoration: none; display: block; }");

        appendLine(".dropdown-content a:hover { background-color: #f1f1f1; }");

        // The script below toggles .show on menus, and hideAnnotation adds .hidden.
        appendLine(".show { display: block; }");
        appendLine(".hidden { display: none; }");
    }

    private void writeScript() {
        appendLine("function onClickItem(e) {");
        appendLine("    var target = e.target;");
        appendLine("    while (target.id == '') { target = target.parentNode; }"); // Walk up the DOM tree to find the root div of the item.
        // Navigates to 'I-' plus the id of the nearest element with a non-empty id, so an item div
        // with id "42" leads to "I-42".
        appendLine("    window.location.href = 'I-' + target.id;");
        appendLine("}");
        appendLine("");

        // The entire document must be scanned to set up the onClick listeners on all the items.
        appendLine("els = document.getElementsByTagName('div');");
        appendLine("");
        appendLine("for (var i = 0; i < els.length; i++) {");
        // Matching uses indexOf on the class string, so any class that contains one of the three
        // names gets the listener.
        appendLine("    if ((els[i].className.indexOf('annotation-item-text') >= 0) || (els[i].className.indexOf('annotation-item-title') >= 0) || (els[i].className.indexOf('annotation-item-reference') >= 0)) {");
        appendLine("        els[i].addEventListener('click', onClickItem, false);");
        appendLine("    }");
        appendLine("}");
        appendLine("");

        appendLine("function onShowDropdownMenu(id) {");
        // Expects an element whose id is "menu-" followed by the given id.
        appendLine("    var el = document.getElementById(\"menu-\" + id);");
        // The open state is recorded before all menus are closed, so clicking an open menu's
        // button leaves it closed instead of reopening it.
        appendLine("    var isShowing = el.className.indexOf('show') >= 0");
        appendLine("");
        appendLine("    closeDropdownMenus();");
        appendLine("");
        appendLine("    if (!isShowing) {");
        appendLine("        el.className = 'dropdown-content show';");
        appendLine("    };");
        appendLine("}");
        appendLine("");

        // Close the dropdown menu if the user clicks outside of it.
        appendLine("window.onclick = function(event) {");
        // Clicks on elements matching .dropbtn or .dropbtn-image leave the menus alone, and any
        // other click closes them.
        appendLine("    if (!event.target.matches('.dropbtn') && !event.target.matches('.dropbtn-image')) {");
        appendLine("        closeDropdownMenus();");
        appendLine("   }");
        appendLine("}");
        appendLine("");

        appendLine("function closeDropdownMenus() {");
        appendLine("    var dropdowns = document.getElementsByClassName(\"dropdown-content\");");
        appendLine("");
        appendLine("    for (var i = 0; i < dropdowns.length; i++) {");
        appendLine("        var openDropdown = dropdowns[i];");
        appendLine("        if (openDropdown.className.indexOf('show') > 0) {");
        // Resetting the class to plain 'dropdown-content' drops 'show', so the menu goes back to
        // display: none.
        appendLine("            openDropdown.className = 'dropdown-content';");
        appendLine("        }");
        appendLine("    }");
        appendLine("}");
        appendLine("");

        appendLine("function hideAnnotation(id) {");
        // Appends ' hidden' to the existing class list, which hides the element through the
        // .hidden rule.
        appendLine("    document.getElementById(id).className = document.getElementById(id).className + ' hidden';");
        appendLine("}");
    }

    /**
     * Each step writes into the same buffer, so the order matters: styles must be written between
     * openStyle and closeStyle, and the script comes after the body content so its element scan
     * finds the item divs. The parameter is the BookModel being rendered, not the session field.
     */
    public String render(BookModel book) {
        beginDocument();
        openHead();
        addCharsetMeta();
        addViewportMeta();
        openStyle();
        writeAnnotations();
        writeDropdownStyles();
        closeStyle();
        closeHead();
        openBody("downloads");

        List<Section> sections = book.getSections();
        for (Section section : sections) {
            // Sections without audio add nothing to the body.
            if (section.hasAudio()) {
                AudioSource audio = section.getAudio();
                writeAudio(section, audio);
            }
        }

        // Built-in scripts.
        appendLine("<script>");
        writeScript();
        appendLine("</script>");

        closeBody();
        closeHtml();
        return getOutput();
    }

    private void writeAudio(Section section, AudioSource audio) {
        appendLine(openDiv("audio"));
        // Writes the audio's folder value as a line of text inside the div.
        appendLine(audio.getFolder());
        appendLine(divEnd());
    }

}
