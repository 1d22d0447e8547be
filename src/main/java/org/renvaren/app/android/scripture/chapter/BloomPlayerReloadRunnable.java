package org.renvaren.app.android.scripture.chapter;

class BloomPlayerReloadRunnable implements Runnable{
  final ChapterFragment owner;

  BloomPlayerReloadRunnable(ChapterFragment o){
    owner = o;
  }
  @Override
  public void run() {
    owner.scrollToVerse(owner.pendingScrollTarget);
  }
}
