package app.lib.reader.common.book.catalog;

import app.book.render.LayoutMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The collections shown by one layout mode.
 */
public class ViewConfig {
    private final LayoutMode layoutMode;
    private final List<ViewItem> items = new ArrayList<>();

    public ViewConfig(LayoutMode layoutMode) {
        this.layoutMode = layoutMode;
    }

    public LayoutMode getLayoutMode() {
        return layoutMode;
    }

    public List<ViewItem> getItems() {
        return items;
    }
}
