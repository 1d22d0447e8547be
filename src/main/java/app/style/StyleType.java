/*
 * Names style kinds by string value, with NONE as the fallback for unknown input.
 */
package app.style;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum StyleType {
    NONE("none"), PARAGRAPH_STYLE("paragraph"), CHARACTER_STYLE("character");

    private static final Map<String, StyleType> byValue = new HashMap<>();
    static {
        for (StyleType styleType : EnumSet.allOf(StyleType.class)) {
            byValue.put(styleType.getValue(), styleType);
        }
    }

    private String value;

    StyleType(String value) {
        this.value = value;
    }
    /**
     * Never returns null. Null or unmatched strings, including a different case such as
     * "Paragraph", give NONE, while "paragraph" gives PARAGRAPH_STYLE.
     */
    public static StyleType fromValue(String value) {
        StyleType retVal = null;
        if (value != null)
            retVal = byValue.get(value);
        if (retVal == null)
            retVal = NONE;
        return retVal;
    }
    public String getValue() {
        return value;
    }
}
