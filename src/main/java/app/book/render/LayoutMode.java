/*
 * Defines three layout modes, each with a string key, and a static map filled when the class loads
 * turns a key back into its mode.
 */
package app.book.render;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Layout modes, looked up by key.
 */
public enum LayoutMode {
    SINGLE_PANE("single"),
    TWO_PANE("two"),
    VERSE_BY_VERSE("verse-by-verse");

    private String key;
    private static final Map<String, LayoutMode> byKey= new HashMap<String, LayoutMode>();
    static {
        for(LayoutMode layout : EnumSet.allOf(LayoutMode.class))
            byKey.put(layout.getKey(), layout);
    }
    LayoutMode(String key) { this.key = key; }

    public static LayoutMode fromKey(String key) {
        // Returns null for a null key or an unknown one, such as "three".
        return (key != null) ? byKey.get(key) : null;
    }

    public String getKey() { return key; }
}
