package org.renvaren.app.android.scripture.chapter;

class ReaderBloomRefreshRunnable implements Runnable {
    final ReaderFragment owner;

    ReaderBloomRefreshRunnable(ReaderFragment o){
        owner = o;
    }
    @Override
    public void run() {
        ChapterFragment chapter = owner.getCurrentChapter();
        if (chapter != null)
            chapter.pauseImageTransition();
    }
}
