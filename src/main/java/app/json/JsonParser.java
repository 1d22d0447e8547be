package app.json;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads JSON one character at a time using flags rather than a tokenizer. Every scalar, quoted or
 * not, is stored as its raw String text, so 12 and true arrive as "12" and "true".
 */
public class JsonParser {

    private JsonObject root;
    private List<JsonObject> stack = new ArrayList<>();

    /**
     * Returns null when no object is open, which makes addValue drop the value.
     */
    private JsonObject peekStack() {
        return stack.size() > 0
                ? stack.get(stack.size() - 1)
                : null;
    }

    /**
     * Goes into the innermost object's open array if it has one, ignoring the key, and otherwise
     * under the key. With no open object the value is lost, so a top-level array yields nothing.
     */
    private void addValue(String key, Object value) {
        JsonObject parent = peekStack();
        if (parent != null) {

            // Add to the current array
            if (parent.hasCurrentArray()) {
                parent.getCurrentArray().add(value);
            }
            // Add normally
            else {
                parent.put(key, value);
            }

        }
    }

    private boolean isWhitespace(char ch) {
        return ch == ' '
            || ch == '\n'
            || ch == '\t'
            || ch == '\r'
            || ch == '\f';
    }

    /**
     * True when the character at the index follows an odd number of backslashes.
     */
    private boolean isEscaped(String raw, int index) {
        // Walks left until a non-backslash or the start of the text. With \" the count is 1 and
        // the quote is escaped; with \\" the count is 2 and the quote closes the string.
        int backslashes = 0;
        while (index - backslashes > 0 && raw.charAt(index - backslashes - 1) == '\\') {
            backslashes++;
        }
        return backslashes % 2 == 1;
    }

    /**
     * Resets root and stack so one parser can be reused. Null input returns null, as does text
     * with no '{'. Escape sequences stay in keys and values as written, backslashes included.
     */
    public JsonObject parse(String raw) {

        String key = "";
        boolean inKey = false;
        boolean inValue = false;
        boolean expectsValue = false;
        boolean inString = false;
        root = null;
        stack.clear();

        if (raw != null) {

            // For storing text that is a key or value
            StringBuilder buffer = new StringBuilder();

            // Iterate over each character in the text
            for (int i = 0;i < raw.length();i++) {
                char ch = raw.charAt(i);

                // Handle a quote, unless it is escaped inside a string
                if (ch == '\"' && !(inString && isEscaped(raw, i))) {

                    // We were parsing a key, now the key is complete
                    if (inKey) {
                        key = buffer.toString();
                        inKey = false;
                        inString = false;
                    }
                    // We were parsing a value, now the value is complete
                    else if (inValue) {
                        addValue(key, buffer.toString());
                        inValue = false;
                        inString = false;
                    }
                    // We are not parsing anything and will now start a key
                    // or value depending on if the previous symbol was a colon
                    else {
                        buffer.setLength(0);
                        if (expectsValue) {
                            inValue = true;
                            expectsValue = false;
                        }
                        else {
                            inKey = true;
                        }
                        inString = true;
                    }
                }

                else if (ch == ':' && !inKey && !inValue) {
                    // Only a colon outside a key or value marks the next token as a value. A colon
                    // inside one falls through to the last branch and is appended.
                    expectsValue = true;
                }

                else if (ch == ',') {
                    // Add non-quoted values like booleans, integers, etc.
                    // If there is not a quote, then also treat whitespace as a
                    // comma to allow for texts without commas.
                    if (inValue && !inString) {
                        addValue(key, buffer.toString());
                        inValue = false;
                    }
                    // Write the comma if a value is being parsed
                    else if (inKey || inValue) {
                        buffer.append(',');
                    }
                    // The next element of an array is a value too
                    JsonObject parent = peekStack();
                    // Inside an array a comma re-arms expectsValue, so the next element starts as
                    // a value rather than a key.
                    if (!inKey && !inValue && parent != null && parent.hasCurrentArray()) {
                        expectsValue = true;
                    }
                }

                else if (inValue && !inString && isWhitespace(ch)) {
                    // Whitespace also ends an unquoted value, so in "a": 1 } the "1" is stored
                    // before the brace is seen.
                    addValue(key, buffer.toString());
                    inValue = false;
                }

                else if (ch == '{' && !inString) {
                    // The first object becomes root. Later ones go under the current key or into
                    // the open array, and are pushed so their members land in them.
                    JsonObject object = new JsonObject();
                    if (root == null) {
                        root = object;
                    }
                    else {
                        addValue(key, object);
                    }
                    stack.add(object);
                    expectsValue = false;
                }

                else if (ch == '}' && !inString) {
                    if (inValue && !inString) {
                        addValue(key, buffer.toString());
                        inValue = false;
                    }
                    if (!inValue) {
                        // An unmatched '}' on an empty stack throws IndexOutOfBoundsException.
                        stack.remove(stack.size() - 1);
                    }
                    // Write the brace if a value is being parsed
                    else {
                        buffer.append('}');
                    }
                }

                else if (ch == '[' && !inString) {
                    JsonObject parent = peekStack();
                    if (parent != null) {
                        // The array belongs to the innermost object under the current key. With no
                        // open object the bracket is ignored and its values are dropped.
                        parent.putArray(key);
                    }
                    // Set so that the first element is read as a value.
                    expectsValue = true;
                }

                else if (ch == ']' && !inString) {
                    if (inValue && !inString) {
                        addValue(key, buffer.toString());
                        inValue = false;
                    }
                    JsonObject parent = peekStack();
                    if (parent != null) {
                        // After the array closes, values go back under keys of this object.
                        parent.clearCurrentArray();
                    }
                    expectsValue = false;
                }

                else {
                    // Start an integer, boolean or null value if expecting a value
                    if (expectsValue && ((ch >= '0' && ch <= '9') || ch == '-' || ch == 't' || ch == 'f' || ch == 'n')) {
                        buffer.setLength(0);
                        buffer.append(ch);
                        inValue = true;
                        expectsValue = false;
                    }
                    // Append to the key or value being parsed
                    else if (inKey || inValue) {
                        buffer.append(ch);
                    }
                }
            }

        }

        return root;
    }

}
