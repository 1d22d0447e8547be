package app.book.annotation;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumerate annotation sort types
 *
 */
public enum SortMode {

    // Values
    NONE ("none"),                  // No sorting
    REFERENCE ("book"),             // Sort by reference
    DATE_MODIFIED ("date-modified"),// Sort by most recently updated first
    COLOR ("color");                // Sort by color code

    private static final Map<String, SortMode> LOOKUP = new HashMap<String, SortMode> ();

    static {
        for (SortMode m : EnumSet.allOf (SortMode.class)) {
            LOOKUP.put (m.getLabel(), m);
        }
    }

    // String identifier
    private String label;

    /**
     * Private constructor
     */
    private SortMode (String label) {
        this.label = label;
    }

    /**
     * Get the string identifier
     */
    public String getLabel() {
        return label;
    }
}
