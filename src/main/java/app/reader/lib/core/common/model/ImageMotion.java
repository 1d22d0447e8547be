package app.reader.lib.core.common.model;

/**
 * The pan and zoom of a page's picture: the scale at its start and at its end.
 */
public class ImageMotion {
    private final String startScale;
    private final String endScale;

    public ImageMotion(String startScale, String endScale) {
        this.startScale = startScale;
        this.endScale = endScale;
    }
}
