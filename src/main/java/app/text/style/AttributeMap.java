/*
 * Reads a marker's attribute text into a map looked up by name.
 */
package app.text.style;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The attributes of a USFM marker, such as gloss="a:b" lemma="x"; a value without a name belongs to the default attribute.
 */
public class AttributeMap {
    /**
     * Names may hold letters, digits, underscores and hyphens, and spaces may surround the equals
     * sign; values cannot contain a double quote.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*\"([^\"]*)\"");
    private final Map<String, String> attributes = new HashMap<>();

    public AttributeMap(String text, String defaultName) {
        if (text != null) {
            Matcher matcher = ATTRIBUTE.matcher(text);
            boolean named = false;
            while (matcher.find()) {
                // A repeated name keeps its last value.
                attributes.put(matcher.group(1), matcher.group(2));
                named = true;
            }
            // A bare value is kept only when no named pair matched, so 'x lemma="y"' keeps just
            // lemma; 'grace' with default name lemma maps lemma to grace.
            if (!named && !text.trim().isEmpty()) {
                attributes.put(defaultName, text.trim());
            }
        }
    }

    public boolean hasAttribute(String name) {
        return attributes.containsKey(name);
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }
}
