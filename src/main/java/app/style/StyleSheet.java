/*
 * Holds a rule's CSS properties in order, with names kept unique when compared ignoring case.
 * Declaration text is parsed by first masking separators inside quoted text, then matching
 * name:value pairs and unmasking the values. Rendering writes the properties back as CSS; when a
 * color scheme is given, it swaps scheme names for the value resolved for a mode.
 */
package app.style;

import app.core.base.content.text.model.color.ColorEntry;
import app.core.base.content.text.model.color.ColorScheme;
import app.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StyleSheet extends ArrayList<StyleProperty> {
    public StyleSheet() {
        super();
    }
    public StyleSheet(StyleSheet source) {
        super();
        for (StyleProperty property: source) {
            setProperty(property.getName(), property.getValue());
        }
    }
    public StyleSheet(String textContent) {
        parse(textContent);
    }

    /**
     * Group 1 is quoted text up to its first ';' or ':', group 2 is that separator, and group 3 is
     * the rest. The second alternative matches quoted text that has no separator, which leaves
     * group 2 null.
     */
    protected static Pattern quotedPattern() {
        return Pattern.compile("'([^';:]*)(;|:)([^']*)'|'[^']*'", Pattern.DOTALL);
    }

    /**
     * Group 1 is a name of letters and hyphens, and group 2 is the lazy value up to the next ';'
     * or the end of input, keeping leading spaces. For example, "color: red" gives "color" and "
     * red".
     */
    protected static Pattern declarationPattern() {
        return Pattern.compile("((?:[a-zA-Z]|-)+):(.*?)(?:;|$)");
    }

    public String render(ColorScheme colorScheme, String mode, StyleLayout layout) {
        StringBuilder sb = new StringBuilder(); sb.setLength(0);
        for (StyleProperty property: this) {
            String key = property.getName();
            String value = property.getValue();
            if (colorScheme != null) {
                // For a key containing "color", the whole value is looked up with findColor and,
                // if found, replaced by the entry resolved for the mode. Other keys pass unchanged
                // unless they are one of the three below.
                if (key.contains("color")) {
                    ColorEntry entry = colorScheme.findColor(value);
                    if (entry != null)
                        value = entry.resolve(mode);
                } else {
                    if (key.equals("box-shadow") || key.equals("border-top") ||
                            key.equals("border-bottom")) {
                        // Here entry keys are replaced as substrings, so in "0 1px accent" only
                        // the part matching an entry key such as accent is swapped.
                        for (ColorEntry entry : colorScheme) {
                            String entryKey = entry.getKey();
                            if (TextUtils.isNotBlank(entryKey) && value.contains(entryKey))
                                value = value.replace(entryKey, entry.resolve(mode));
                        }
                    }
                }
            }
            // Turns each backslash-quote into a quote, so a\\'b (two backslashes) becomes a\'b.
            if (key.equals("content") && value.contains("\\\\'"))
                value = value.replaceAll("\\\\'", "\\'");
            switch (layout) {
                case SINGLE_LINE:
                    sb.append(key);
                    sb.append(": ");
                    sb.append(value);
                    sb.append("; ");
                    break;
                case MULTI_LINE:
                    sb.append("    ");
                    sb.append(key);
                    sb.append(": ");
                    sb.append(value);
                    sb.append(";");
                    sb.append("\r\n");
                    break;
            }
        }
        return sb.toString();
    }
    /**
     * No scheme is given, so values are written exactly as stored.
     */
    public String renderMode(StyleLayout layout) {
        return render(null, "", layout);
    }

    public void parse(String textContent) {
        Pattern declarationPattern = declarationPattern();
        Pattern quotedPattern = quotedPattern();
        parseDeclarations(textContent, declarationPattern, quotedPattern);
    }

    /**
     * A name that already exists, matched ignoring case, keeps its spelling and position and only
     * gets the new value. Setting "Color" and then "color" leaves one property named "Color".
     */
    public void setProperty(String key, String value) {
        StyleProperty property = findProperty(key);
        if (property == null) {
            property = new StyleProperty();
            property.setName(key);
            add(property);
        }
        property.setValue(value);
    }

    protected void parseDeclarations(String textContent, Pattern declarationPattern, Pattern quotedPattern) {
        boolean replaced = false;
        if (TextUtils.isNotBlank(textContent)) {
            // This pattern is used to support data strings that include a semi-colon
            // inside them (such as base64-encoded fonts, in css).
            Matcher matcherQuoted = quotedPattern.matcher(textContent);
            // Approximation of the final result string is the length of the original string.
            StringBuffer sb = new StringBuffer(textContent.length());
            // Example: 'a;b:c' gives group 1 a, separator ';' and rest b:c. It is rewritten as a,
            // the semicolon mask, b, the colon mask, c, all inside the quotes.
            while (matcherQuoted.find()) {
                // a quoted text without a separator stays as it is
                if (matcherQuoted.group(2) == null) {
                    continue;
                }
                // mask each ';' or ':' inside the quoted text so the declaration pattern skips it
                String replacer = matcherQuoted.group(2).equals(";") ? "Â£Â£Â£" : "@@@";
                replaced = true;
                matcherQuoted.appendReplacement(sb, Matcher.quoteReplacement("'" + matcherQuoted.group(1) + replacer
                        + matcherQuoted.group(3).replace(";", "Â£Â£Â£").replace(":", "@@@") + "'"));
            }
            // Copies the text after the last rewritten quote, including any quoted text that was
            // skipped above.
            matcherQuoted.appendTail(sb);

            String parseData = sb.toString();
            Matcher match = declarationPattern.matcher(parseData);

            while(match.find()) {
                String key = match.group(1);
                String str2 = match.group(2);
                if (key != null && str2 != null) {
                    // The masks are undone only when some quoted text was rewritten, so plain
                    // input skips the two regex passes.
                    if (replaced) {
                        str2 = str2.replaceAll("Â£Â£Â£",";");
                        str2 = str2.replaceAll("@@@", ":");
                    }
                    setProperty(key, str2);
                }
            }
        }
    }

    public StyleProperty findProperty(String key) {
        StyleProperty retVal = null;
        for (StyleProperty property: this) {
            if (property.getName().equalsIgnoreCase(key)) {
                retVal = property;
                break;
            }
        }
        return retVal;
    }
    public String getPropertyValue(String key) {
        String retVal = null;
        StyleProperty property = findProperty(key);
        if (property != null)
            retVal = property.getValue();
        return retVal;
    }
    public void removeProperty(String key) {
        StyleProperty property = findProperty(key);
        if (property != null)
            remove(property);
    }
}
