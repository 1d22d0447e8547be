/*
 * When run, tries again to scroll the chapter to its stored pending verse target.
 */
package org.renvaren.app.android.scripture.chapter;

class RetryScrollRunnable implements Runnable{
  final ChapterFragment owner;

  RetryScrollRunnable(ChapterFragment o){
    owner = o;
  }
  @Override
  public void run() {
    owner.scrollToVerse(owner.pendingScrollTarget);
  }
}
