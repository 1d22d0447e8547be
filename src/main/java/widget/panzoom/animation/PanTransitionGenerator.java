package widget.panzoom.animation;

import android.graphics.RectF;

/**
 * Makes the pan and zoom transitions of a picture shown in a viewport.
 */
public interface PanTransitionGenerator {
    RectF startRect(RectF viewportRect, RectF bitmapRect);

    PanTransition nextTransition(RectF viewportRect, RectF bitmapRect);
}
