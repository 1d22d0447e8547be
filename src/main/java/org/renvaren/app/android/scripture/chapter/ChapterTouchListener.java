/*
 * Hands each chapter touch to the scale detector, if present, and then to the gesture detector,
 * and records the touch time.
 */
package org.renvaren.app.android.scripture.chapter;

import android.view.MotionEvent;
import android.view.View;

class ChapterTouchListener  implements View.OnTouchListener {
  final ChapterFragment owner;
  ChapterTouchListener(ChapterFragment o){
    owner = o;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (owner.scaleDetector != null)
      owner.scaleDetector.onTouchEvent(event);
    boolean touchConsumed = owner.gestureDetector.onTouchEvent(event);
    // Set on every touch, whether or not the gesture detector consumed it.
    owner.lastScrollTime = System.currentTimeMillis();
    return touchConsumed;
  }
}
