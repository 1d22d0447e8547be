/*
 * Enumerates field kinds, each carrying a fixed string value. A static map from that string to its
 * constant is filled once when the class loads.
 */
package app.field;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum FieldType {
    LIST("list"),
    CHECKBOX("checkbox"),
    TIME("time");

    private static final Map<String, FieldType> byValue = new HashMap<>();
    static {
        for (FieldType fieldType : EnumSet.allOf(FieldType.class)) {
            byValue.put(fieldType.getValue(), fieldType);
        }
    }

    private String value;

    FieldType(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }
}
