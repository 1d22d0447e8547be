/*
 * On a press or drag, the touch point goes through the fragment's hit test, and the resulting
 * position is stored in the settings; then the display is redrawn and a change is signalled.
 */
package org.renvaren.app.android.scripture.chapter;

import android.view.MotionEvent;
import android.view.View;

/**
 * User touched/dragged the picture area
 */
class PictureTouchListener implements View.OnTouchListener {
    final PictureFragment owner;
    PictureTouchListener(PictureFragment p){
        owner = p;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN ||
                event.getAction() == MotionEvent.ACTION_MOVE) {
            // Casting drops the fraction, so an x of 12.7 becomes 12.
            int x = (int)event.getX();
            int y = (int)event.getY();
            int top = owner.hitTestPicture(x, y);
            owner.getSettings().setPosition(top);
            owner.refreshDisplay();
            owner.notifyChanged();
            return true;
        }
        // Other actions, such as lifting the finger, are not consumed.
        return false;
    }
}
