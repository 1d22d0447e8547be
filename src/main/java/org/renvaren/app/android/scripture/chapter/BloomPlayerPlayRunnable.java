package org.renvaren.app.android.scripture.chapter;

class BloomPlayerPlayRunnable implements Runnable {

  final ChapterFragment owner;

  BloomPlayerPlayRunnable( ChapterFragment o){
    owner = o;
  }


  @Override
  public void run() {
     owner.getHostActivity().onBackPressed();
  }
}
