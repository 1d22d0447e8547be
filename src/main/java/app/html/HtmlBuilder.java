/*
 * Builds HTML markup for one of three output formats (APP, HTML, EPUB) by appending lines to a
 * shared output buffer, while div helpers return ready-made fragments built in a reused scratch
 * builder. setFormat picks the space entity and plain-spaces flag, and beginDocument then clears
 * the buffer and audio list and writes the format-specific prologue. After that, the open/close
 * helpers add head, style, body and html lines in whatever order the caller needs. linkifyText
 * rewrites Markdown-style [name](target) links into audio, image, web, mail, tel or generic
 * markup, and resolveLink is a hook for the generic case.
 */
package app.html;

import app.lib.base.common.core.model.FileTypes;
import app.lib.base.common.core.model.fonts.FontFace;
import app.lib.base.common.core.model.fonts.FontFaces;
import app.style.StyleLayout;
import app.style.StyleRule;
import app.style.StyleSheet;
import app.text.Localizer;
import app.text.TextUtils;
import text.model.LengthUnit;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlBuilder {

    /**
     * Taken from the platform, so generated line endings differ by operating system (for example
     * "\r\n" on Windows).
     */
    protected static String lineSeparator = System.getProperty("line.separator");

    /**
     * Main document buffer; appendLine and the open/close helpers write here, beginDocument
     * empties it, and getBuffer hands out the live instance.
     */
    protected StringBuilder output;
    protected OutputFormat format;

    /**
     * Scratch builder shared by every resetTemp caller; each fragment helper copies it out with
     * toString before the next helper clears it.
     */
    private StringBuilder tempBuilder;
    private String extraClass = "";
    /**
     * True only for the APP format, as set by setFormat.
     */
    private boolean plainSpaces = true;
    /**
     * EPUB content is XML, which predefines no nbsp entity, so setFormat switches to the numeric
     * form there.
     */
    protected String spaceEntity = "&nbsp;";
    /**
     * Class of the most recently opened div, updated by openDivTag, wrapInDiv and openDivInto.
     */
    protected String currentClass = "";
    /**
     * When false, linkifyText strips link markup down to the link names instead of converting it.
     */
    private boolean linkify = true;
    /**
     * Compiled lazily on first use with the flags of the format current at that moment; a later
     * setFormat does not recompile it.
     */
    private Pattern linkPattern = null;
    /**
     * File names of audio links seen in non-APP output; its size numbers each generated audio
     * element id, and beginDocument empties it.
     */
    private List<String> audioFiles = null;
    private boolean visible = true;

    /**
     * Defaults to the APP format.
     */
    public HtmlBuilder() {
        init(OutputFormat.APP);
    }

    public HtmlBuilder(OutputFormat format) {
        init(format);
    }

    /**
     * Class name and text go in verbatim, so callers supply markup that is already escaped.
     */
    protected static void appendSpan(StringBuilder output, String className, String text) {
        output.append("<span class=\"")
                .append(className)
                .append("\">")
                .append(text)
                .append("</span>");
    }

    private void init(OutputFormat format) {
        output = new StringBuilder();
        output.setLength(0);
        tempBuilder = new StringBuilder();
        setFormat(format);
        audioFiles = new ArrayList<>();
    }

    /**
     * Passes text through the shared Localizer instance and returns whatever its translate call
     * yields.
     */
    protected static String escapeText(String text) {
        return Localizer.INSTANCE.translate(text);
    }

    /**
     * Ampersands are replaced first so the entities added by the later replacements are not
     * escaped again: a"b& becomes a&quot;b&amp;. Null yields an empty string.
     */
    private static String escapeAttribute(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("&", "&amp;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }

    /**
     * Keeps only digits and dots, dropping any sign and unit, then parses: "1.5em" gives 1.5.
     * Null, a value with no digits (empty string) or one with two dots such as "1.2.3" makes
     * parsing fail and returns 0.
     */
    private float parseNumber(String value) {
        if (value != null) {
            StringBuilder sb = new StringBuilder(value.length());
            for (int i = 0; i < value.length(); i++) {
                char ch = value.charAt(i);
                if (Character.isDigit(ch) || (ch == '.')) {
                    sb.append(ch);
                }
            }
            try {
                return Float.parseFloat(sb.toString());
            }
            catch (NumberFormatException e) {
            }
        }
        return 0f;
    }

    /**
     * Multiplies the numeric part by percent/100 and reattaches the unit taken from the non-digit,
     * non-dot remainder. Pixel, point and percent results are rounded to an integer: 12px at 150
     * gives 18.0, then "18" plus the unit suffix. Relative units keep up to two decimals with no
     * trailing zeros: 2em at 75 gives "1.5em". Any other unit returns the input unchanged.
     */
    protected String scaleValue(String value, int percent) {
        float num = parseNumber(value);
        String suffix = TextUtils.removeDigits(value).replace(".", "").trim();
        LengthUnit req = LengthUnit.fromValue(suffix);

        float scaledNum = (num * percent) / 100f;

        switch (req) {
            case PIXELS:
            case POINTS:
            case PERCENT:
                return String.valueOf(Math.round(scaledNum)) + req.getSuffix();

            case RELATIVE_EM:
            case RELATIVE_REM:
            case RELATIVE_VW:
            case RELATIVE_VH:
                DecimalFormat df = new DecimalFormat("#.##");
                return df.format(scaledNum) + req.getSuffix();

            default:
                // Do nothing - return original value
                return value;
        }
    }

    protected String wrapInDiv(String className, String text) {
        return wrapInDiv(className, null, text);
    }

    /**
     * Fragment starts with a line separator and leaves out the id attribute when id is null or
     * blank. Neither class nor id is escaped.
     */
    protected String wrapInDiv(String className, String id, String text) {
        StringBuilder sb = resetTemp();
        sb.append(lineSeparator);
        sb.append("<div class=\"").append(className).append("\"");
        if (TextUtils.isNotBlank(id)) {
            sb.append(" id=\"").append(id).append("\"");
        }
        sb.append(">").append(text).append("</div>");
        currentClass = className;
        return sb.toString();
    }

    protected void addCharsetMeta() {
        appendLine("<meta charset=\"utf-8\" />");
    }

    public void appendFontFaces(FontFaces fontFaces, String visClass, boolean embed, StringBuilder builder) {
        appendFontFaces(fontFaces, visClass, embed, builder, false);
    }

    public void appendFontFaces(FontFaces fontFaces, String visClass, boolean embed, StringBuilder builder, boolean useFullPaths) {
        if (!embed) {
            for (FontFace fontFace: fontFaces) {
                appendWithNewline(builder, "@font-face {");
                String fontFamily = fontFace.getFamily();
                // Families containing a space are quoted, so Book Serif becomes 'Book Serif'.
                if (fontFamily.contains(" ")) {
                    fontFamily = "'" + fontFamily + "'";
                }
                appendWithNewline(builder, "    font-family: " + fontFamily + ";");
                String src = useFullPaths ? fontFace.getPath(true) : fontFace.getPath();
                if (TextUtils.isNotBlank(visClass)) {
                    src = visClass + "/" + src;
                }
                String format = "";
                if (fontFace.hasFormat()) {
                    format = "  format('" + fontFace.getFormat() + "')";
                }
                appendWithNewline(builder, "    src: url('" + src + "')" + format + ";");
                // The face's feature properties are rendered on a single line, minus font-language
                // and font-features, which are removed so they do not appear inside the rule.
                StyleSheet sheet = new StyleSheet(fontFace.getFeatures());
                sheet.removeProperty("font-language");
                sheet.removeProperty("font-features");
                String props = sheet.renderMode(StyleLayout.SINGLE_LINE);
                if (TextUtils.isNotBlank(props)) {
                    appendWithNewline(builder, "    " + props);
                }
                appendWithNewline(builder, "}");
            }
            // Written even when fontFaces is empty, as long as embed is false.
            appendWithNewline(builder, "");
        }
    }

    /**
     * Skipping 100 leaves the value untouched; scaleValue would otherwise round it, turning
     * "12.4px" into "12px".
     */
    protected void scaleFontSize(StyleRule rule, int percent) {
        if (percent != 100) {
            String fontSize = rule.getProperty("font-size");
            if (TextUtils.isNotBlank(fontSize)) {
                String newSize = scaleValue(fontSize, percent);
                rule.setProperty("font-size", newSize);
            }
        }
    }

    /**
     * A null format throws NullPointerException at the switch. The format also controls image
     * directories, link-pattern flags and the prologue written by beginDocument.
     */
    public void setFormat(OutputFormat format) {
        this.format = format;
        switch (format) {
            case APP:
                spaceEntity = "&nbsp;";
                plainSpaces = true;
                break;
            case HTML:
                spaceEntity = "&nbsp;";
                plainSpaces = false;
                break;
            case EPUB:
                spaceEntity = "&#160;";
                plainSpaces = false;
                break;
        }
    }

    protected void appendLine(String value) {
        output.append(value).append(lineSeparator);
    }

    /**
     * Writes to the given builder; the parameter shadows the output field.
     */
    protected void closeDiv(StringBuilder output) {
        output.append("</div>");
    }

    protected void appendWithNewline(StringBuilder output, String value) {
        output.append(value).append(lineSeparator);
    }

    public void setVisible(boolean value) {
        visible = value;
    }

    /**
     * Hook for targets that match no other link kind; a non-null return replaces the whole link,
     * and null falls back to a plain anchor with class "link".
     */
    protected String resolveLink(String name, String link) {
        // do nothing
        return null;
    }

    /**
     * Non-APP formats make \w, \d and similar classes match Unicode letters and digits; APP uses
     * the default ASCII-only classes.
     */
    protected Pattern compilePattern(String regex) {
        return Pattern.compile(regex, isAppFormat() ? 0 : Pattern.UNICODE_CHARACTER_CLASS);
    }

    protected void addViewportMeta() {
        appendLine("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, " +
                "maximum-scale=1.0, user-scalable=0\" />");
    }

    /**
     * Leaves the div open; the caller closes it later, for example with closeDiv on the same
     * builder.
     */
    protected void openDivInto(StringBuilder buf, String className) {
        buf.append(lineSeparator);
        buf.append("<div class=\"").append(className).append("\">");
        currentClass = className;
    }

    /**
     * Groups are 1 = optional "!", 2 = link name, 3 = target. Checks run in a fixed order: audio,
     * then image (only with "!"), web, mail, tel, and finally the resolveLink hook. The link name
     * is inserted without escaping.
     */
    protected String linkifyText(String context, String visClass) {
        if (!linkify) {
            return stripLinks(context);
        }

        Matcher m = getLinkPattern().matcher(context);
        // StringBuffer is used because Matcher.appendReplacement accepts it on every Java version.
        StringBuffer sb = new StringBuffer(context.length());
        while (m.find()) {
            String imgLink = m.group(1);
            String linkName = m.group(2);
            String link = m.group(3);

            // A blank target replaces the whole link with just its name text.
            if (!TextUtils.isBlank(link)) {
                if (isAudioLink(link)) {
                    String idAttr = "";
                    String clickAttr = "";
                    String linkTag = "";
                    // APP output gets only an anchor whose href is "A-" plus the file name. Other
                    // formats register the file and emit an audio element that the anchor's
                    // onClick plays.
                    if (format == OutputFormat.APP) {
                        idAttr = escapeAttribute("A-" + TextUtils.getFileName(link));
                    }
                    else {
                        audioFiles.add(TextUtils.getFileName(link));
                        String id = "audio" + TextUtils.padNumber(audioFiles.size(), 3);
                        String fileName = escapeAttribute("audio/" + TextUtils.getFileName(link));
                        linkTag = "<audio id=\"" + id + "\" src=\"" + fileName + "\" preload=\"auto\"></audio>";
                        idAttr = "#";
                        clickAttr = " onClick=\"document.getElementById('" + id + "').play();\"";
                    }
                    linkName = linkTag + "<a href=\"" + idAttr + "\"" + clickAttr + " class=\"audio-link\">" + linkName + "</a>";
                }
                else if (FileTypes.isImageFile(link) && imgLink != null && imgLink.equals("!")) {
                    if (!link.contains("/")) {
                        link = "illustrations/" + link;
                    }
                    String blockClass = visClass + "image-block";
                    String imgClass = visClass + "image";
                    linkName = "<div class=\"" + blockClass + "\"><img class=\"" + imgClass + "\" src=\"" + escapeAttribute(link) + "\"/></div>";
                }
                else if (isWebLink(link)) {
                    linkName = "<a href=\"" + escapeAttribute(link) + "\"" + " class=\"web-link\">" + linkName + "</a>";
                }
                else if (isMailLink(link)) {
                    linkName = "<a href=\"" + escapeAttribute(link) + "\"" + " class=\"email-link\">" + linkName + "</a>";
                }
                else if (isTelLink(link)) {
                    linkName = "<a href=\"" + escapeAttribute(link) + "\"" + " class=\"tel-link\">" + linkName + "</a>";
                }
                else {
                    String result = resolveLink(linkName, link);
                    if (result != null) {
                        linkName = result;
                    }
                    else {
                        linkName = "<a href=\"" + escapeAttribute(link) + "\"" + " class=\"link\">" + linkName + "</a>";
                    }
                }
            }
            // quoteReplacement keeps "$" and "\" in the generated markup from being read as group
            // references.
            m.appendReplacement(sb, Matcher.quoteReplacement(linkName));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    protected void closeBody() {
        appendLine("</body>");
    }

    protected String divEnd() {
        return "</div>";
    }

    /**
     * Unlike wrapInDiv, this adds no leading line separator.
     */
    protected String buildDiv(String className, String text) {
        return openDiv(className) + text + divEnd();
    }

    protected boolean isMailLink(String text) {
        return text.toLowerCase().startsWith("mailto:");
    }

    /**
     * Built in the shared scratch builder, then copied out with toString.
     */
    protected String openDivTag(String className, String id) {
        StringBuilder sb = resetTemp();
        sb.append("<div class=\"").append(className).append("\"");
        if (TextUtils.isNotBlank(id)) {
            sb.append(" id=\"").append(id).append("\"");
        }
        sb.append(">");
        currentClass = className;
        return sb.toString();
    }

    protected void closeHead() {
        appendLine("</head>");
    }

    protected boolean isAudioLink(String text) {
        String path = text.toLowerCase();
        if (!path.startsWith("http")) {
            String ext = TextUtils.getExtension(path);
            if ((ext != null)
                    && (ext.equals("mp3") || ext.equals("ogg") || ext.equals("wav"))) {
                return true;
            }
        }
        return false;
    }

    protected void closeHtml() {
        appendLine("</html>");
    }

    protected boolean isTelLink(String text) {
        return text.toLowerCase().startsWith("tel:");
    }

    protected void closeStyle() {
        appendLine("</style>");
    }

    protected boolean isWebLink(String text) {
        String link = text.toLowerCase();
        return link.startsWith("http");
    }

    public OutputFormat getFormat() {
        return format;
    }

    /**
     * Each link becomes its name group, dropping any "!" marker as well: "see [map](m.png)"
     * becomes "see map".
     */
    protected String stripLinks(String context) {
        Matcher m = getLinkPattern().matcher(context);
        StringBuffer sb = new StringBuffer(context.length());
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(2)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public String getExtraClass() {
        return extraClass;
    }

    protected void openBody(String bodyClass) {
        appendLine("<body class=\"" + bodyClass + "\">");
    }

    protected String getOutput() {
        return output.toString();
    }

    protected String openDiv(String className) {
        return openDivTag(className, null);
    }

    /**
     * Returns the live buffer, so writes through it show up in getOutput.
     */
    protected StringBuilder getBuffer() {
        return output;
    }

    /**
     * EPUB images sit one directory up from the content files, hence the relative path.
     */
    protected String getImageDir() {
        switch (format) {
            case APP:
                return "illustrations";
            case HTML:
                return "images";
            case EPUB:
                return "../Images";
        }
        return "";
    }

    /**
     * The name may not contain "[", and the target ends lazily at the first ")", so
     * "[a](x(1).mp3)" takes "x(1" as its target.
     */
    protected Pattern getLinkPattern() {
        if (linkPattern == null) {
            // Markdown-style links: optional '!' for images, then [name](target)
            linkPattern = compilePattern("(!?)\\[([^\\[]*?)\\]\\((.*?)\\)");
        }
        return linkPattern;
    }

    /**
     * Empties and returns the single shared builder. Strings already taken from it stay intact,
     * but any caller still holding the builder sees it cleared.
     */
    protected StringBuilder resetTemp() {
        tempBuilder.delete(0, tempBuilder.length());
        return tempBuilder;
    }

    public boolean isVisible() {
        return visible;
    }

    protected boolean isAppFormat() {
        return format == OutputFormat.APP;
    }

    protected boolean isEpubFormat() {
        return format == OutputFormat.EPUB;
    }

    protected boolean isPlainSpaces() {
        return plainSpaces;
    }

    protected void openPlainBody() {
        appendLine("<body>");
    }

    protected void openHead() {
        appendLine("<head>");
    }

    /**
     * Call this before the head/body helpers. It resets the buffer and the audio list so audio ids
     * restart with each document. HTML deliberately falls through to write <html> after the
     * doctype, while EPUB writes an XML declaration and an XHTML root with the EPUB namespace and
     * English language attributes.
     */
    protected void beginDocument() {
        output.setLength(0);
        audioFiles.clear();
        switch (format) {
            case HTML:
                appendLine("<!DOCTYPE html>");
                // falls through to open the <html> element as well
            case APP:
                appendLine("<html>");
                break;
            case EPUB:
                appendLine("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                appendLine("<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\" xml:lang=\"en\" lang=\"en\">");
                break;
        }
    }

    protected void openStyle() {
        appendLine("<style type=\"text/css\">");
    }
}
