/*
 * Registers standard USFM markers at construction and answers lookups by marker name. Every spec
 * goes through createSpec, which puts it in one map keyed by name.
 */
package app.reader.lib.core.bible.config.marker;

import app.style.StyleType;
import app.text.style.ElementType;
import app.text.style.StyleSpec;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The style markers of the app, by marker name.
 */
public class StyleSpecs {
    private final Map<String, StyleSpec> specs = new HashMap<>();

    /**
     * The markers of standard USFM, with their element types.
     */
    public StyleSpecs() {
        // Each name here becomes a paragraph style with the single element type given; for example
        // "q1" gets POETRY.
        addAll(ElementType.BOOK_HEADER, "h", "toc1", "toc2", "toc3");
        addAll(ElementType.MAJOR_TITLE, "mt", "mt1", "mt2", "mt3");
        addAll(ElementType.INTRODUCTION, "imt", "imt1", "imt2", "is", "is1", "is2", "ip", "ipi", "im", "io", "io1", "io2", "iot", "ili");
        addAll(ElementType.COMMENT, "rem");
        addAll(ElementType.SECTION_HEADING, "s", "s1", "s2", "s3", "ms", "ms1", "ms2");
        addAll(ElementType.REFERENCE, "r", "mr", "sr");
        addAll(ElementType.PARAGRAPH, "p", "m", "pi", "pi1", "pi2", "mi", "nb", "pc", "cls", "pmo", "b");
        addAll(ElementType.POETRY, "q", "q1", "q2", "q3", "qc", "qr", "qa", "qm1", "qm2");
        addAll(ElementType.LIST, "li", "li1", "li2");
        // fig is the only character style registered here and has two flags, so it matches both
        // ILLUSTRATION and INLINE.
        addSpec("fig", StyleType.CHARACTER_STYLE, EnumSet.of(ElementType.ILLUSTRATION, ElementType.INLINE));
        addSpec("video", StyleType.PARAGRAPH_STYLE, EnumSet.of(ElementType.VIDEO));
    }

    private void addAll(ElementType type, String... names) {
        for (String name : names) {
            addSpec(name, StyleType.PARAGRAPH_STYLE, EnumSet.of(type));
        }
    }

    public StyleSpec get(String name) {
        return specs.get(name);
    }

    public boolean hasSpec(String name) {
        return specs.containsKey(name);
    }

    /**
     * True when the marker has the element type among its flags.
     */
    public boolean matches(String name, ElementType type) {
        // Goes through get, so an unknown name hands null to StyleSpec.flagsOf.
        return StyleSpec.flagsOf(get(name)).contains(type);
    }

    public StyleSpec createSpec(String name, StyleType type) {
        StyleSpec spec = new StyleSpec(name);
        spec.setType(type);
        // Replaces any spec of the same name, so the later registration wins.
        specs.put(name, spec);
        return spec;
    }

    public StyleSpec addSpec(String name, StyleType type, EnumSet<ElementType> flags) {
        StyleSpec spec = createSpec(name, type);
        // Flags are set after the spec is already in the map; because it is the same object, the
        // stored spec gets them.
        spec.setFlags(flags);
        return spec;
    }
}
