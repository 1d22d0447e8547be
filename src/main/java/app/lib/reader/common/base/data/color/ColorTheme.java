package app.lib.reader.common.base.data.color;

/**
 * A colour theme of the app, such as "Normal" or "Night".
 */
public class ColorTheme {
    private final String name;

    /**
     * The name is the key under which colours are looked up per theme.
     */
    public ColorTheme(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
