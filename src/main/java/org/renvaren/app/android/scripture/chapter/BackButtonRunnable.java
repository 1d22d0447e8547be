/*
 * Packaged as a Runnable so the chapter fragment can trigger its host activity's back-press
 * handling.
 */
package org.renvaren.app.android.scripture.chapter;

class BackButtonRunnable implements Runnable {

  final ChapterFragment owner;

  BackButtonRunnable( ChapterFragment o){
    owner = o;
  }


  @Override
  public void run() {
     owner.getHostActivity().onBackPressed();
  }
}
