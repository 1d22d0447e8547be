/*
 * Gives a rectangle's width over height; zero height yields infinity or NaN.
 */
package widget.panzoom.animation;

import android.graphics.RectF;

public class RectMath {

    /**
     * Width over height.
     */
    public static float aspectRatio(RectF rect) {
        return rect.width() / rect.height();
    }
}
