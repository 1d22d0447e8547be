package app.book.config;

import app.book.render.LayoutMode;
import app.lib.reader.common.book.catalog.ViewConfig;

import java.util.EnumMap;
import java.util.Map;

/**
 * The view configuration of each layout mode (single pane, two panes, verse by verse).
 */
public class LayoutConfig {
    private final Map<LayoutMode, ViewConfig> configs = new EnumMap<>(LayoutMode.class);
    private LayoutMode defaultLayout = LayoutMode.SINGLE_PANE;

    public LayoutConfig() {
        for (LayoutMode mode : LayoutMode.values()) {
            configs.put(mode, new ViewConfig(mode));
        }
    }

    public ViewConfig forMode(LayoutMode mode) {
        return configs.get(mode);
    }

    public LayoutMode getDefaultLayout() {
        return defaultLayout;
    }

    public void setDefaultLayout(LayoutMode mode) {
        if (mode != null) {
            defaultLayout = mode;
        }
    }
}
