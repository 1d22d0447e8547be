/*
 * Touch listener that turns a press or drag on the picture into a seek position, taken from the
 * touch's x coordinate, then applies it and refreshes the view.
 */
package org.renvaren.app.android.scripture.chapter;

import android.view.MotionEvent;
import android.view.View;

/**
 * User touched the picture slider control
 */
class PictureSwipeTouchListener implements View.OnTouchListener {

    final PictureFragment owner;
    PictureSwipeTouchListener(PictureFragment p){
        owner = p;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN ||
                event.getAction() == MotionEvent.ACTION_MOVE) {
            // Map the touched position to a seek position.
            owner.seekPosition = owner.seekPositionFor((int)event.getX());

            owner.applySeek(owner.seekPosition);

            owner.updateViewport();
            owner.refreshDisplay();
            owner.notifyChanged();
            // Consuming the down event keeps the move events coming; other actions, such as
            // release, return false and are left to the view.
            return true;
        }
        return false;
    }

}
