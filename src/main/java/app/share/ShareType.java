/*
 * Lists share channels, each with a fixed string value. Strings map back to constants through a
 * lookup table built when the class loads.
 */
package app.share;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ShareType {
    DEFAULT("default"),
    APP_RATING("app-rating"),
    FACEBOOK("facebook"),
    PHONE("phone"),
    EMAIL("email"),
    WEBSITE("website"),
    WHATSAPP("whatsapp");

    private static final Map<String, ShareType> byValue = new HashMap<>();
    static {
        for (ShareType shareType : EnumSet.allOf(ShareType.class)) {
            byValue.put(shareType.getValue(), shareType);
        }
    }

    private String value;

    ShareType(String value) {
        this.value = value;
    }
    /**
     * The match is exact and case-sensitive, so "app-rating" gives APP_RATING. Null or an unknown
     * string returns null.
     */
    public static ShareType fromValue(String value) {
        ShareType retVal = null;
        if (value != null)
            retVal = byValue.get(value);
        return retVal;
    }
    public String getValue() {
        return value;
    }
}
