package org.renvaren.app.android.common.components;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.flaviofaria.kenburnsview.KenBurnsView;

/**
 * A story picture that pans and zooms, can be paused and started again, and tells of taps.
 */
public class AnimatedImageView extends KenBurnsView {
    private OnScreenTapListener tapListener;
    private final GestureDetector detector;

    public AnimatedImageView(Context context) {
        super(context);
        // The lambda reads the field each time it is called, so a listener set after this still
        // gets the taps.
        detector = TappableImageView.tapDetector(context, () -> tapListener);
    }

    public void setOnScreenTapListener(OnScreenTapListener listener) {
        this.tapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tap detector sees each event first; only what it does not consume reaches the pan
        // and zoom.
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void pauseTransition() {
        pause();
    }

    public void startTransition() {
        resume();
    }

    /**
     * Goes back to the start of the transition and holds there until startTransition.
     */
    public void stopTransition() {
        restart();
        pause();
    }
}
