package app.xml.parse;

import app.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Utility class for parsing HTML
 *
 */
public class HtmlUtils {

    // Static fields
    private final static String [] ALLOWED_TAGS = new String [] {
        "a", "audio", "b", "blockquote", "body", "br", "div", "em", "h1", "h2", "h3", "h4", "h5", "h6",
        "head", "header", "hr", "html", "form", "i", "img", "input", "li", "meta", "ol", "p", "param",
        "q", "s", "span", "strike", "strong", "style", "sub", "sup", "table", "td", "th", "title",
        "tr", "u", "ul", "wbr"
    };

    /**
     * Scan an HTML string starting at the given index for an HTML tag
     */
    public static String extractTag(String html, int i) {
        StringBuilder buffer = new StringBuilder();
        boolean foundTag = false;
        boolean started = false;

        // Keep scanning until we find a tag or get to the end of the string
        while ( !foundTag && (i < html.length()) ) {
            char ch = html.charAt (i);

            // Buffer everything from an opening bracket until we find the closing bracket
            if (ch == '<') {
                // A second '<' before the closing '>' is kept, so "<a<b>" returns "<a<b>".
                buffer.append (ch);
                started = true;
            }
            else if (ch == '>' && started) {
                buffer.append (ch);
                foundTag = true;
            }
            else if (started) {
                buffer.append (ch);
            }

            ++i;
        }

        // Return the tag if found
        return (foundTag) ? buffer.toString() : "";
    }

    /**
     * Return a compiled regular expression to use for finding and validating tags
     */
    public static Pattern tagPattern() {
        // Only lowercase tag names match. The greedy ".*" in attribute values lets one group run
        // across several attributes. A new Pattern is compiled on every call.
        return Pattern.compile ("</?([a-z][a-z0-9]*)(\\s*[a-z:-]+=\".*\")*\\s*/?>");
    }

    /**
     * Parse a string splitting it into name value pairs
     * @param string    a string of the format name="value"(\s+name="value")*
     * @return          an AttributesImpl object populated from the string
     */
    public static Attributes parseAttributes (String string) {
        AttributesImpl attributes = new AttributesImpl();

        if (TextUtils.isNotBlank(string)) {
            // The lazy ".*?" ends each value at the next double quote, so a value cannot contain
            // one. Unquoted and single-quoted attributes are skipped.
            Pattern p = Pattern.compile ("\\s*([a-z:-]+)=\"(.*?)\"");    // html has dashes "-" in attributes
            Matcher m = p.matcher (string.trim());

            while (m.find()) {

                // Add the name value pair to the attributes object
                String name = m.group (1);
                // Namespace URI and type are left empty; the local and qualified names are the
                // same.
                attributes.addAttribute ("", name, name, "", m.group (2));
            }
        }

        return attributes;
    }

    /**
     * Test whether a string is an HTML tag
     */
    public static boolean isTag (String s) {
        // A blank string is never a tag. matches() requires the whole string to be a single tag.
        return (TextUtils.isNotBlank(s)) ? tagPattern().matcher (s).matches() : false;
    }
}
