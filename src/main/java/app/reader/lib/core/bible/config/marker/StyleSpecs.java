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
        return StyleSpec.flagsOf(get(name)).contains(type);
    }

    public StyleSpec createSpec(String name, StyleType type) {
        StyleSpec spec = new StyleSpec(name);
        spec.setType(type);
        specs.put(name, spec);
        return spec;
    }

    public StyleSpec addSpec(String name, StyleType type, EnumSet<ElementType> flags) {
        StyleSpec spec = createSpec(name, type);
        spec.setFlags(flags);
        return spec;
    }
}
