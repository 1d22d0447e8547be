/*
 * Turns marked-up verse text into plain display text and writes per-collection CSS rules.
 * convertMarkup runs a fixed chain: it deletes footnotes and hidden text with their contents,
 * keeps only the word of word blocks, and expands glossary annotations. It then drops figures and
 * requirement blocks, and finally unwraps every remaining backslash tag pair to its content. Each
 * regex is compiled lazily once per instance and kept in a field, and processTags reuses one
 * cached Matcher, so an instance carries matcher state between calls. The style helpers append
 * lines to the inherited HtmlBuilder output.
 */
package app.book.render;

import app.book.config.RenderContext;
import app.book.model.BookCollection;
import app.book.model.BookModel;
import app.html.HtmlBuilder;
import app.html.OutputFormat;
import app.style.StyleHolder;
import app.style.StyleLayout;
import app.text.TextUtils;
import app.core.base.content.text.model.color.ColorScheme;
import app.text.style.AttributeMap;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarkupConverter extends HtmlBuilder {

    // =========================================================================
    // === Pattern State ===
    // =========================================================================

    private Pattern hiddenTextPattern = null;
    private Pattern footnotePattern = null;
    private Pattern wordBlockPattern = null;
    private Pattern glossaryPattern = null;
    private Pattern extraTextPattern = null;
    private Pattern figurePattern = null;
    private Pattern referencePattern = null;

    // =========================================================================
    // === Cached State ===
    // =========================================================================

    private Matcher sharedMatcher;

    // =========================================================================
    // === Constructors ===
    // =========================================================================

    public MarkupConverter() {
        super();
    }

    public MarkupConverter(OutputFormat format) {
        super(format);
    }

    // =========================================================================
    // === Tag Patterns ===
    // =========================================================================

    public static String replaceRepeatedly(String text, Matcher matcher) {
        // Each of the two passes unwraps one level of nesting. "\bd \it x\it*\bd*" becomes "\it
        // x\it*" after the first pass and "x" after the second. Tags nested three deep keep their
        // innermost markers.
        String result = text;

        for (int passIndex = 0; passIndex < 2; passIndex++) {
            matcher.reset(result);

            // The buffer is sized from the original text only as a starting capacity.
            StringBuffer replacementBuffer = new StringBuffer(text.length());

            while (matcher.find()) {
                // Each whole tag pair is replaced by its inner content, group 3. quoteReplacement
                // keeps any $ signs and backslashes in that content literal.
                String replacement = matcher.group(3);
                matcher.appendReplacement(replacementBuffer, Matcher.quoteReplacement(replacement));
            }

            matcher.appendTail(replacementBuffer);

            result = replacementBuffer.toString();
        }

        return result;
    }

    /**
     * A tag opens with a backslash, an optional plus and a name starting with a lower-case letter,
     * followed by a space or no-break space. The closing marker must repeat the same plus and name
     * and end with an asterisk, as in "\+nd x\+nd*".
     */
    public static Matcher createTagMatcher() {
        // group(1): plus-sign ("+" or empty), group(2): tag name, group(3): tag content

        String regex = "\\\\(\\+?)([a-z][a-zA-Z0-9_]*)[ \\xA0]([\\s\\S]*?)?(?:\\\\\\1\\2\\*)";

        // The matcher is bound to empty input here; replaceRepeatedly resets it onto the real
        // text.
        return Pattern.compile(regex).matcher("");
    }

    protected Pattern getWordBlockPattern() {
        if (wordBlockPattern == null) {
            // Group 3 is the word, group 5 is the text after the bar, and group 2 is the optional
            // plus that the closing marker must repeat.
            wordBlockPattern = compilePattern(
                "(\\\\(\\+?)w )([\\s\\S]*?)(\\|([\\s\\S]*?))?(\\\\\\2w\\*)"
            );
        }

        return wordBlockPattern;
    }

    protected Pattern getFigurePattern() {
        if (figurePattern == null) {
            figurePattern = compilePattern("\\\\fig (.*?)\\\\fig\\*");
        }

        return figurePattern;
    }

    protected Pattern getExtraTextPattern() {
        if (extraTextPattern == null) {
            // The optional plus of the opening marker, group 1, must recur in the closing marker.
            extraTextPattern = compilePattern("\\\\(\\+?)xt[ \\xA0]([\\s\\S\\xA0]*?)\\\\\\1xt\\*");
        }

        return extraTextPattern;
    }

    protected Pattern getGlossaryPattern() {
        if (glossaryPattern == null) {
            // Same layout as the word-block pattern, but for rb: group 3 is the base text and
            // group 5 is the annotation after the bar.
            glossaryPattern = compilePattern(
                "(\\\\(\\+?)rb )([\\s\\S]*?)(\\|([\\s\\S]*?))?(\\\\\\2rb\\*)"
            );
        }

        return glossaryPattern;
    }

    // =========================================================================
    // === Style Collection ===
    // =========================================================================

    protected void addBookStyle(String styleTagName, ColorScheme colorScheme, String themeName, BookCollection bookCollection, BookModel book, RenderContext renderContext) {
        // Retrieve style:

        StyleHolder bookStyle = renderContext.getStyleRules().findRule(styleTagName);
        // The selector joins the tag name, the collection id and, when a book is given, its source
        // id. For tag p, collection 7 and book X, this gives "p-bc7-bkX".
        String cssSelector = styleTagName + "-bc" + bookCollection.getId();

        if (book != null) {
            cssSelector += "-bk" + book.getSourceId();
        }

        // Render style:

        String cssDefinitions;

        // Without a matching rule, only the context font and a text alignment based on its
        // direction are written.
        if (bookStyle != null) {
            cssDefinitions = bookStyle.render(colorScheme, themeName, StyleLayout.SINGLE_LINE);
        }
        else {
            cssDefinitions = "font-family: " + renderContext.getFontFamily() + ";";
            cssDefinitions += renderContext.isRightToLeft() ? " text-align: right;" : " text-align: left;";
        }

        // Append style:

        appendLine(cssSelector + " { " + cssDefinitions + " }");
    }

    protected String buildSelector(String tagName, String bookCollectionId, String bookId) {
        // Builds a space-separated list of increasingly specific names. Tag "p", collection "7"
        // and book "X" give "p p-bc7 p-bc7-bkX".
        String cssSelector = tagName;

        if (TextUtils.isNotBlank(bookCollectionId)) {
            cssSelector += " " + tagName + "-bc" + bookCollectionId;
        }

        if (TextUtils.isNotBlank(bookId)) {
            cssSelector += " " + tagName + "-bc" + bookCollectionId + "-bk" + bookId;
        }

        return cssSelector;
    }

    // =========================================================================
    // === Tag Processing ===
    // =========================================================================

    public String convertMarkup(String text) {
        String result = text;

        // Order matters because processTags unwraps any tag pair to its content. Footnotes and
        // hidden text must be deleted first, and word and glossary blocks reduced first, or their
        // notes and attribute text would remain.
        result = removeFootnotes(result);
        result = removeHiddenText(result);
        result = replaceWordBlocks(result);
        result = expandGlossary(result);
        result = removeFigures(result);
        result = removeRequirementBlocks(result);
        result = processTags(result);

        // Each tilde becomes a plain space once all tags are handled.
        result = result.replace("~", " ");

        return result;
    }

    public String processTags(String text) {
        return replaceRepeatedly(text, getSharedMatcher());
    }

    public String removeHiddenText(String text) {
        String result = text;

        // The contains check skips the regex when no marker can match. The pattern needs the name
        // x or ex, a space, a caller token and the matching closing marker, and the whole span is
        // deleted.
        if (result.contains("\\x") || result.contains("\\ex")) {
            Pattern frmPattern = getHiddenTextPattern();
            Matcher frmMatcher = frmPattern.matcher(result);

            StringBuffer buffer = new StringBuffer(result.length());

            while (frmMatcher.find()) {
                String replacement = "";
                frmMatcher.appendReplacement(buffer, Matcher.quoteReplacement(replacement));
            }

            frmMatcher.appendTail(buffer);

            result = buffer.toString();
        }

        return result;
    }

    public String removeFootnotes(String text) {
        String result = text;

        // Works like removeHiddenText but for f and ef markers. The check also passes for other
        // tags starting with f, which then find no match because f must be followed by a space.
        if (text.contains("\\f") || text.contains("\\ef")) {
            Pattern fntPattern = getFootnotePattern();
            Matcher fntMatcher = fntPattern.matcher(result);

            StringBuffer buffer = new StringBuffer(result.length());

            while (fntMatcher.find()) {
                String replacement = "";
                fntMatcher.appendReplacement(buffer, Matcher.quoteReplacement(replacement));
            }

            fntMatcher.appendTail(buffer);

            result = buffer.toString();
        }

        return result;
    }

    public String replaceWordBlocks(String text) {
        String result = text;

        if (result.contains("\\w") || result.contains("\\+w")) {
            Pattern wPattern = getWordBlockPattern();
            Matcher wMatcher = wPattern.matcher(result);
            StringBuffer wBuffer = new StringBuffer(result.length());

            while (wMatcher.find()) {
                // Only the word is kept and the part after the bar is dropped, so "\w grace|x\w*"
                // becomes "grace".
                String replacement = wMatcher.group(3) != null ? wMatcher.group(3) : "";
                wMatcher.appendReplacement(wBuffer, Matcher.quoteReplacement(replacement));
            }

            wMatcher.appendTail(wBuffer);

            result = wBuffer.toString();
        }

        return result;
    }

    public String removeFigures(String text) {
        String result = text;

        if (result.contains("\\fig")) {
            // The whole figure, marker and content, is removed. The lazy match stops at the first
            // "\fig*".
            result = result.replaceAll("\\\\fig[\\s\\S]*?\\\\fig\\*", "");
        }

        return result;
    }

    protected String removeRequirementBlocks(String text) {
        String result = text;

        if (result.contains("\\rq")) {
            // Removes each requirement block with its content, up to the first closing "\rq*".
            result = result.replaceAll("\\\\rq[\\s\\S]*?\\\\rq\\*", "");
        }

        return result;
    }

    public String removeExtraText(String text) {
        String result = text;

        // Deletes each extra-text span with its content. An opening with a plus must close with
        // "\+xt*".
        if (result.contains("\\xt") || result.contains("\\+xt")) {
            Pattern pattern = getExtraTextPattern();
            Matcher matcher = pattern.matcher(result);
            StringBuffer buffer = new StringBuffer(result.length());

            while (matcher.find()) {
                String replacement = "";
                matcher.appendReplacement(buffer, Matcher.quoteReplacement(replacement));
            }

            matcher.appendTail(buffer);

            result = buffer.toString();
        }

        return result;
    }

    public String expandGlossary(String text) {
        String result = text;

        if (result.contains("\\rb") || result.contains("\\+rb")) {
            Pattern glossaryPattern = getGlossaryPattern();
            Matcher glossaryMatcher = glossaryPattern.matcher(result);

            StringBuffer replacementBuffer = new StringBuffer(result.length());

            while (glossaryMatcher.find()) {
                String replacement = glossaryMatcher.group(3) != null ? glossaryMatcher.group(3) : "";
                // Group 5 is null when there is no bar. Without a gloss attribute, only the base
                // text replaces the block.
                AttributeMap attributes = new AttributeMap(glossaryMatcher.group(5), "gloss");

                if (attributes.hasAttribute("gloss")) {
                    String glossValue = attributes.getAttribute("gloss");
                    StringBuilder buffer = new StringBuilder();

                    // A gloss without colons follows the whole base text, so base "AB" with gloss
                    // "xy" gives "AB(xy)".
                    if (!glossValue.contains(":")) {
                        buffer.append(replacement);
                        buffer.append("(");
                        buffer.append(glossValue);
                        buffer.append(")");
                    }
                    else {
                        // With colons, base character i is followed by split piece i in brackets.
                        // If the split yields two pieces for base "ABC", only A and B get a piece,
                        // and extra pieces are dropped. Characters are UTF-16 units, so a
                        // surrogate pair counts as two.
                        List<String> glossValues = TextUtils.split(glossValue, ':');

                        for (int i = 0; i < replacement.length(); i++) {
                            char currentAlpha = replacement.charAt(i);

                            buffer.append(currentAlpha);

                            if (i < glossValues.size()) {
                                String currentNum = glossValues.get(i);

                                buffer.append("(");
                                buffer.append(currentNum);
                                buffer.append(")");
                            }

                        }
                    }

                    replacement = buffer.toString();
                }

                glossaryMatcher.appendReplacement(replacementBuffer, Matcher.quoteReplacement(replacement));
            }

            glossaryMatcher.appendTail(replacementBuffer);
            result = replacementBuffer.toString();
        }

        return result;
    }

    // =========================================================================
    // === Pattern Construction ===
    // =========================================================================

    protected Pattern getHiddenTextPattern() {
        if (hiddenTextPattern == null) {
            // Group 2 is x or ex, and the closing marker must repeat it. Group 3 is the first
            // non-space token after the marker, followed by a space.
            hiddenTextPattern = compilePattern(
                "(\\\\(x|ex)[ \\xA0])(\\S+[ \\xA0])([\\s\\S\\xA0]*?)(\\\\\\2\\*)"
            );
        }

        return hiddenTextPattern;
    }

    protected Pattern getFootnotePattern() {
        if (footnotePattern == null) {
            footnotePattern = compilePattern(
                "(\\\\(f|ef)[ \\xA0])(\\S+[ \\xA0])([\\s\\S\\xA0]*?)(\\\\\\2\\*)"
            );
        }

        return footnotePattern;
    }

    // =========================================================================
    // === Matcher Caching ===
    // =========================================================================

    protected Matcher getSharedMatcher() {
        // Created on first use and kept, so all processTags calls on one instance share and reset
        // the same Matcher.
        if (this.sharedMatcher == null) {
            sharedMatcher = createTagMatcher();
        }

        return this.sharedMatcher;
    }

}
