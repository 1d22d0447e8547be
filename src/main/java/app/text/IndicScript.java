/*
 * Lists scripts with display labels and maps a label back to its constant, falling back to
 * DEFAULT.
 */
package app.text;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IndicScript {
    DEFAULT("Default"),
    BENGALI("Bengali"),
    DEVANAGARI("Devanagari"),
    EASTERN_ARABIC("Arabic"),
    GUJARARTI("Gujararti"),
    GURMUKHI("Gurmukhi"),
    KANNADA("Kannada"),
    KHMER("Khmer"),
    LAO("Lao"),
    LIMBU("Limbu"),
    MALAYALAM("Malayalam"),
    MONGOLIAN("Mongolian"),
    MYANMAR("Myanmar"),
    NKO("N'Ko"),
    ORIYA("Oriya"),
    PERSIAN("Persian"),
    TAMIL("Tamil"),
    TELUGU("Telugu"),
    THAI("Thai"),
    TIBETAN("Tibetan");

    private String label;

    /**
     * Keyed by label, not by constant name, so fromLabel("EASTERN_ARABIC") misses while "Arabic"
     * hits.
     */
    private static final Map<String, IndicScript> lookup = new HashMap<String, IndicScript>();
    static
    {
        // Filled once at class initialisation, and every label is distinct, so no entry overwrites
        // another.
        for (final IndicScript s : EnumSet.allOf(IndicScript.class))
            lookup.put(s.getLabel(), s);
    }

    IndicScript(final String label) {
        this.label = label;
    }

    public static IndicScript fromLabel(final String name) {
        // The match is exact and case-sensitive; null, or "bengali", yields DEFAULT.
        IndicScript result = name != null ? lookup.get(name) : null;
        if (result == null) {
            result = DEFAULT;
        }
        return result;
    }

    public String getLabel() {
        return label;
    }

}
