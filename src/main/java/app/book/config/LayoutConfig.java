/*
 * Keeps one ViewConfig per layout mode plus the default mode. The constructors fill every mode up
 * front, so forMode never returns null for a mode, and equality looks only at the collection ids
 * of each mode's panes.
 */
package app.book.config;

import app.book.render.LayoutMode;
import app.lib.reader.common.book.catalog.ViewConfig;

import app.lib.reader.common.book.catalog.ViewItem;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The view configuration of each layout mode (single pane, two panes, verse by verse).
 */
public class LayoutConfig {
    /**
     * EnumMap iterates in LayoutMode declaration order, which keeps the list order of getPanes
     * stable for equals and hashCode.
     */
    private final Map<LayoutMode, ViewConfig> configs = new EnumMap<>(LayoutMode.class);
    private LayoutMode defaultLayout = LayoutMode.SINGLE_PANE;

    public LayoutConfig() {
        for (LayoutMode mode : LayoutMode.values()) {
            configs.put(mode, new ViewConfig(mode));
        }
    }

    /**
     * A copy: the collections and the state of each layout mode.
     */
    public LayoutConfig(LayoutConfig other) {
        // Fresh configs come first, then the other's panes are appended, so both lists hold the
        // same ViewItem objects; settings stores are not copied.
        this();
        defaultLayout = other.defaultLayout;
        for (LayoutMode mode : LayoutMode.values()) {
            forMode(mode).getItems().addAll(other.forMode(mode).getItems());
            forMode(mode).setEnabled(other.forMode(mode).isEnabled());
        }
    }

    /**
     * The collection ids of each layout mode's panes.
     */
    private List<List<String>> getPanes() {
        List<List<String>> panes = new ArrayList<>();
        for (ViewConfig config : configs.values()) {
            List<String> ids = new ArrayList<>();
            for (ViewItem item : config.getItems()) {
                ids.add(item.getCollectionId());
            }
            panes.add(ids);
        }
        return panes;
    }

    @Override
    public boolean equals(Object other) {
        // The default layout and the enabled flags are not compared, so two configs that differ
        // only in those are equal.
        return other instanceof LayoutConfig && getPanes().equals(((LayoutConfig) other).getPanes());
    }

    @Override
    public int hashCode() {
        return getPanes().hashCode();
    }

    public ViewConfig forMode(LayoutMode mode) {
        return configs.get(mode);
    }

    public LayoutMode getDefaultLayout() {
        return defaultLayout;
    }

    public void setDefaultLayout(LayoutMode mode) {
        // Null is ignored, so defaultLayout is never null.
        if (mode != null) {
            defaultLayout = mode;
        }
    }
}
