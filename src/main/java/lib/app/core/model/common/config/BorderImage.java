package lib.app.core.model.common.config;

/**
 * A border picture: its asset file.
 */
public class BorderImage {
    private final String filename;

    public BorderImage(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }
}
