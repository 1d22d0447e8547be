/*
 * Turns touches on an image into single and double taps for a listener. The constructor builds a
 * gesture detector that reads the current listener through a supplier, and onTouchEvent hands
 * every touch to that detector first.
 */
package org.renvaren.app.android.common.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.function.Supplier;

/**
 * A picture that tells its listener of single and double taps.
 */
public class TappableImageView extends AppCompatImageView {
    private OnScreenTapListener tapListener;
    private final GestureDetector detector;

    public TappableImageView(Context context, AttributeSet attributes) {
        super(context, attributes);
        // The lambda reads the field at each tap, so a listener set later through
        // setOnScreenTapListener is still reached.
        detector = tapDetector(context, () -> tapListener);
    }

    /**
     * Tells the listener the view has at the time of single and double taps.
     */
    static GestureDetector tapDetector(Context context, final Supplier<OnScreenTapListener> listener) {
        return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener.get() != null) {
                    listener.get().handleSingleTap();
                }
                // Returning true marks the tap as handled even when there is no listener.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener.get() != null) {
                    listener.get().handleDoubleTap();
                }
                return true;
            }
        });
    }

    public void setOnScreenTapListener(OnScreenTapListener listener) {
        this.tapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The view's own touch handling runs only when the detector did not consume the event.
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
