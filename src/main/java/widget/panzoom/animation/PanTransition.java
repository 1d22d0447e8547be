package widget.panzoom.animation;

import android.graphics.RectF;
import android.view.animation.Interpolator;

import com.flaviofaria.kenburnsview.Transition;

/**
 * A pan and zoom from one rectangle of a picture to another (KenBurnsView's transition).
 */
public class PanTransition extends Transition {

    public PanTransition(RectF startRect, RectF endRect, long duration, Interpolator interpolator) {
        super(startRect, endRect, duration, interpolator);
    }
}
