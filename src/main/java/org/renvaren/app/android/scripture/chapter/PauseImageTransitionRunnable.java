/*
 * When run, pauses the image transition of the reader's current chapter, or does nothing if no
 * chapter is current.
 */
package org.renvaren.app.android.scripture.chapter;

class PauseImageTransitionRunnable implements Runnable {
    final ReaderFragment owner;

    PauseImageTransitionRunnable(ReaderFragment o){
        owner = o;
    }
    @Override
    public void run() {
        ChapterFragment chapter = owner.getCurrentChapter();
        if (chapter != null)
            chapter.pauseImageTransition();
    }
}
