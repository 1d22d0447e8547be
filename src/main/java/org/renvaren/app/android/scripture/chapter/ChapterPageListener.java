/*
 * Routes web page events to the chapter fragment: load completion, link messages, scroll updates,
 * and a readiness signal that carries out any verse scroll still pending.
 */
package org.renvaren.app.android.scripture.chapter;

import org.renvaren.app.android.common.components.WebPageListener;

class ChapterPageListener extends WebPageListener {
  final ChapterFragment owner;

  ChapterPageListener (ChapterFragment o){
    owner = o;
  }

  @Override
  public void onComplete() {
    owner.handlePageLoaded();
  }

  @Override
  public void onMessage(String message) {
    owner.handleLink(message);
  }

  @Override
  public void onReady() {
    // If we have a pending scroll operation, perform it now.
    if (owner.hasPendingScroll()) {
      // The target is the one stored on the fragment before the page was ready.
      owner.scrollToVerse(owner.pendingScrollTarget);
    }
  }

  @Override
  public void onUpdate() {
    owner.handleScrollChanged();
  }
}
