package org.renvaren.app.android.scripture.chapter;

import android.view.View;

class BloomPlayerMenuClickListener implements View.OnClickListener {
  final ChapterFragment owner;

  BloomPlayerMenuClickListener (ChapterFragment o){
    owner = o;
  }
  @Override
  public void onClick(View v) {
    owner.layoutListener.onLayoutRequested();
  }
}
