package widget.panzoom.animation;

import android.content.Context;
import android.graphics.RectF;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.Transition;

/**
 * A picture that pans and zooms (KenBurnsView) with the transitions of a PanTransitionGenerator.
 */
public class PanZoomView extends KenBurnsView {

    public PanZoomView(Context context) {
        super(context);
    }

    public void setTransitionGenerator(final PanTransitionGenerator generator) {
        super.setTransitionGenerator((drawableBounds, viewport) -> generator.nextTransition(viewport, drawableBounds));
    }

    public void setTransitionListener(final PanZoomListener listener) {
        super.setTransitionListener(new TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                listener.onTransitionStart((PanTransition) transition);
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                listener.onTransitionEnd((PanTransition) transition);
            }
        });
    }

    /**
     * Told when a transition starts and ends.
     */
    public interface PanZoomListener {
        void onTransitionStart(PanTransition transition);

        void onTransitionEnd(PanTransition transition);
    }
}
