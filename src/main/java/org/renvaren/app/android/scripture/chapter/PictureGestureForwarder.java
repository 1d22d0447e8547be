package org.renvaren.app.android.scripture.chapter;

import android.view.MotionEvent;
import android.view.View;

class PictureGestureForwarder implements View.OnTouchListener {
    final PictureFragment owner;

    PictureGestureForwarder(PictureFragment o){
        owner = o;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Forward all motion events to the gesture and scale detectors.
        // Return true to indicate that the touch event is handled.
        owner.gestureDetector.onTouchEvent(event);
        owner.scaleDetector.onTouchEvent(event);
        return true;
    }
};
