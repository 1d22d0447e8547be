package app.reader.lib.core.common.model;

import app.text.TextUtils;
import lib.app.core.model.common.config.StoryRect;

/**
 * The pan and zoom of a page's picture: its start and end rectangles, each written "x y width height".
 */
public class ImageMotion {
    private final String startScale;
    private final String endScale;

    public ImageMotion(String startScale, String endScale) {
        this.startScale = startScale;
        this.endScale = endScale;
    }

    public StoryRect getStartRect() {
        return toRect(startScale);
    }

    public StoryRect getEndRect() {
        return toRect(endScale);
    }

    private static StoryRect toRect(String text) {
        float[] values = new float[4];
        int i = 0;
        for (String part : TextUtils.split(text.trim().replace(',', ' '), ' ')) {
            if (i < 4 && TextUtils.isNotBlank(part)) {
                values[i++] = Float.parseFloat(part);
            }
        }
        return new StoryRect(values[0], values[1], values[2], values[3]);
    }
}
