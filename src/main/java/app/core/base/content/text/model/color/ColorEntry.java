package app.core.base.content.text.model.color;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named colour of the app (such as "TitlesColor") with its value in each colour theme.
 */
public class ColorEntry {
    private final String key;
    private final Map<String, String> values = new LinkedHashMap<>();

    public ColorEntry(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setValue(String mode, String color) {
        values.put(mode, color);
    }

    /**
     * The CSS colour for the theme, or for the first theme when this one has none.
     */
    public String resolve(String mode) {
        String value = values.get(mode);
        if (value == null && !values.isEmpty()) {
            value = values.values().iterator().next();
        }
        return value;
    }
}
