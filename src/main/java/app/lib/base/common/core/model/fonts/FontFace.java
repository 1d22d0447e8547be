package app.lib.base.common.core.model.fonts;

/**
 * A font file of the app, written into the pages as an @font-face rule.
 */
public class FontFace {
    private final String name;
    private final String family;
    private final String path;
    private final String format;
    private final String features;

    public FontFace(String name, String family, String path, String format, String features) {
        this.name = name;
        this.family = family;
        this.path = path;
        this.format = format;
        this.features = features;
    }

    public String getName() {
        return name;
    }

    public String getFamily() {
        return family;
    }

    public String getPath() {
        return path;
    }

    /**
     * The font's path; a full path is an asset URL the web view can load from any page.
     */
    public String getPath(boolean fullPath) {
        return fullPath ? "file:///android_asset/" + path : path;
    }

    public boolean hasFormat() {
        return format != null && !format.isEmpty();
    }

    public String getFormat() {
        return format;
    }

    public String getFeatures() {
        return features;
    }
}
