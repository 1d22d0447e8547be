package org.renvaren.app.android.scripture.chapter;

class BloomPlayerRefreshRunnable implements Runnable {
    final ChapterFragment owner;

    BloomPlayerRefreshRunnable(ChapterFragment o){
        owner = o;
    }
    @Override
    public void run() {
        owner.resetSelectionState();
    }
}
