/*
 * Looks colours up by exact name with a linear search over the list.
 */
package app.core.base.content.text.model.color;

import java.util.ArrayList;

/**
 * The app's named colours.
 */
public class ColorScheme extends ArrayList<ColorEntry> {

    public ColorEntry findColor(String name) {
        for (ColorEntry entry : this) {
            // First match wins; addColor does not check for duplicates, so a later entry with the
            // same name is never found.
            if (entry.getKey().equals(name)) {
                return entry;
            }
        }
        return null;
    }

    public boolean hasColor(String name) {
        return findColor(name) != null;
    }

    public ColorEntry addColor(String name) {
        ColorEntry entry = new ColorEntry(name);
        add(entry);
        return entry;
    }

    public String getColor(String name, String mode) {
        ColorEntry entry = findColor(name);
        // Null when no colour has the name; otherwise the theme's value, or the first theme's.
        return entry != null ? entry.resolve(mode) : null;
    }
}
