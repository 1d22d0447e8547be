/*
 * Maps each input-field type to its short string code, and maps back from a code to its constant
 * through a table filled once when the enum loads.
 */
package app.access.user;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum InputType {
    TEXT("text"),
    NUMBER("number"),
    EMAIL_ADDRESS("email"),
    TELEPHONE_NUMBER("tel"),
    URL("url"),
    DROPDOWN_LIST("list");

    private String value;

    private InputType(String value) {
        this.value = value;
    }

    private static final Map<String, InputType> typesByValue = new HashMap<String, InputType>();
    static {
        for (InputType current : EnumSet.allOf(InputType.class))
            typesByValue.put(current.getValue(), current);
    }

    /**
     * Null and unknown codes give null; matching is exact, so "Text" finds nothing.
     */
    public static InputType fromValue(String value) {
        if (value == null)
            return null;
        return typesByValue.get(value);
    }

    public String getValue() { return value; }
}
