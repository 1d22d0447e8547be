/*
 * Wraps a style sheet and gives access to properties by name, rendering and a full reset from
 * text. Reads go through findStyle, which hands the lookup to the sheet. Rendering passes the
 * colour scheme, mode and layout straight through to the sheet. The modified flag is kept here
 * only as a settable value.
 */
package app.style;

import app.core.base.content.text.model.color.ColorScheme;

public class StyleHolder {
    private boolean modified;
    private StyleSheet styles;

    public StyleHolder() {
        modified = false;
        styles = new StyleSheet();
    }

    public StyleProperty findStyle(String name) {
        return styles.findProperty(name);
    }
    public StyleSheet getStyles() {
        return styles;
    }

    public String render(ColorScheme colorScheme, String mode, StyleLayout layout) {
        return getStyles().render(colorScheme, mode, layout);
    }
    public String renderMode(StyleLayout layout) {
        return getStyles().renderMode(layout);
    }

    public void setProperty(String key, String value) {
        styles.setProperty(key, value);
    }

    public void setModified(boolean value) {
        modified = value;
    }

    /**
     * A missing property yields 0, the same as a property whose value gives no parseable number.
     */
    public int getIntProperty(String key) {
        StyleProperty property = findStyle(key);

        int retVal = 0;
        if (property != null)
            retVal = property.getIntValue();
        return retVal;
    }
    public String getProperty(String key) {
        return styles.getPropertyValue(key);
    }
    public boolean hasProperty(String key) {
        return findStyle(key) != null;
    }
    public void removeProperty(String key) {
        StyleProperty property = findStyle(key);
        if (property != null)
            styles.remove(property);
    }
    /**
     * Clears before parsing so the new content replaces all properties instead of merging with the
     * old ones.
     */
    public void resetWith(String updatedContent) {
        styles.clear();
        styles.parse(updatedContent);
    }
}
