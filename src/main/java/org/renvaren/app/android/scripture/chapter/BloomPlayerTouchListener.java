package org.renvaren.app.android.scripture.chapter;

import android.view.MotionEvent;
import android.view.View;

class BloomPlayerTouchListener  implements View.OnTouchListener {
  final ChapterFragment owner;
  BloomPlayerTouchListener(ChapterFragment o){
    owner = o;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (owner.scaleDetector != null)
      owner.scaleDetector.onTouchEvent(event);
    boolean touchConsumed = owner.gestureDetector.onTouchEvent(event);
    owner.lastScrollTime = System.currentTimeMillis();
    return touchConsumed;
  }
}
