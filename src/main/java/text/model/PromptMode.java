/*
 * Maps configuration strings to prompt modes through a static table built from each constant's
 * key, plus true and false as aliases for automatic and always-prompt.
 */
package text.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum PromptMode {
    ALWAYS_PROMPT("prompt"),
    AUTOMATIC("auto"),
    AUTOMATIC_IF_WIFI("auto-wifi");
    
    private String key;
    
    PromptMode(String k) {
        key = k;
    }
    
    public static PromptMode fromKey(String key) {
        // Null and unknown keys both yield null; matching is case-sensitive, so TRUE is not
        // accepted.
        return (key != null) ? lookup.get(key) : null;
    }
    
    private static final Map<String, PromptMode> lookup = new HashMap<>();
    
    static {
        for (PromptMode s : EnumSet.allOf(PromptMode.class)) {
            lookup.put(s.getKey(), s);
        }
        
        // Boolean values are accepted as well
        lookup.put("true", PromptMode.AUTOMATIC);
        lookup.put("false", PromptMode.ALWAYS_PROMPT);
    }
    
    public String getKey() {
        return key;
    }
}
