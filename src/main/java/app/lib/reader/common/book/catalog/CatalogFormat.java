package app.lib.reader.common.book.catalog;

import java.util.List;
import java.util.Map;

public class CatalogFormat {

    /**
     * The palette colour of a theme for the collection at the index; the palette of the first theme
     * serves a theme that has none.
     */
    public static String buildColor(Map<String, List<String>> palette, String themeName, int index) {
        List<String> colors = palette.get(themeName);
        if ((colors == null || colors.isEmpty()) && !palette.isEmpty()) {
            colors = palette.values().iterator().next();
        }
        return (colors == null || colors.isEmpty()) ? "#000000" : colors.get(index % colors.size());
    }
}
