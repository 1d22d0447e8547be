/*
 * Holds a story picture's pan-and-zoom start and end rectangles and its animation kind, all fixed
 * at construction, plus the picture's pixel size, which is set afterwards.
 */
package lib.app.core.model.common.config;

/**
 * The layout of a story page's picture: where its pan and zoom starts and ends, and the picture's size.
 */
public class StoryLayout {
    private final StoryRect startRect;
    private final StoryRect endRect;
    private final AnimationType animationType;
    /**
     * These are zero until the setters run, so read the size only after it is set.
     */
    private int imageWidth;
    private int imageHeight;

    public StoryLayout(StoryRect startRect, StoryRect endRect, AnimationType animationType) {
        this.startRect = startRect;
        this.endRect = endRect;
        this.animationType = animationType;
    }

    public StoryRect getStartRect() {
        return startRect;
    }

    public StoryRect getEndRect() {
        return endRect;
    }

    public AnimationType getAnimationType() {
        return animationType;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }
}
