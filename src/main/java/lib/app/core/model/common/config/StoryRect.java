package lib.app.core.model.common.config;

/**
 * A rectangle of a story picture: values from 0 to 2 are fractions of the picture's size, others pixels.
 */
public class StoryRect {
    public float x;
    public float y;
    public float width;
    public float height;

    public StoryRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
