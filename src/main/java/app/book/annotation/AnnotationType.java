package app.book.annotation;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of annotation types
 *
 */
public enum AnnotationType {

    // Values
    NONE ("none"),
    HIGHLIGHT ("highlight"),
    NOTE ("note"),
    BOOKMARK ("bookmark");

    private static final Map<String, AnnotationType> LOOKUP = new HashMap<String, AnnotationType> ();

    static {
        for (AnnotationType a : EnumSet.allOf (AnnotationType.class))
            LOOKUP.put (a.getLabel(), a);
    }

    // String identifier
    private String label;

    /**
     * Private constructor
     */
    private AnnotationType (String label) {
        this.label = label;
    }

    /**
     * Get the AnnotationType object associated with a label
     */
    public static AnnotationType fromLabel (String label) {
        return (label != null) ? LOOKUP.get (label) : null;
    }

    /**
     * Get the string identifier
     */
    public String getLabel() {
        return label;
    }
}
