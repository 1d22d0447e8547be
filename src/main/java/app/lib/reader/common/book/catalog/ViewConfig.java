package app.lib.reader.common.book.catalog;

import app.book.render.LayoutMode;
import app.reader.lib.core.bible.layout.ViewType;
import text.model.PreferenceStore;

import java.util.ArrayList;

/**
 * The collections shown by one layout mode, and its settings.
 */
public class ViewConfig {
    private final LayoutMode layoutMode;
    private final Items items = new Items();
    private final PreferenceStore settings = new PreferenceStore();
    private boolean enabled = true;

    public ViewConfig(LayoutMode layoutMode) {
        this.layoutMode = layoutMode;
    }

    public LayoutMode getLayoutMode() {
        return layoutMode;
    }

    public Items getItems() {
        return items;
    }

    public PreferenceStore getSettings() {
        return settings;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * True when the layout can be chosen: it is enabled and has its collections.
     */
    public boolean isAvailable() {
        return enabled && !items.isEmpty();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The panes of the layout.
     */
    public static class Items extends ArrayList<ViewItem> {

        public ViewItem addItem(ViewType type, String collection) {
            ViewItem item = new ViewItem(type, collection);
            add(item);
            return item;
        }
    }
}
