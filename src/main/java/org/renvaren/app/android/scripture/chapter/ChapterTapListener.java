package org.renvaren.app.android.scripture.chapter;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * User tapped the chapter
 */
class ChapterTapListener implements GestureDetector.OnDoubleTapListener {

    final ChapterFragment owner;
    ChapterTapListener (ChapterFragment  c){
        owner = c;
    }
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // A tap already handled as a link is not passed on as a single tap.
        if (!owner.linkHandled)
            owner.tapListener.handleSingleTap();
        owner.linkHandled = false;
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        owner.tapListener.handleDoubleTap();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
};
