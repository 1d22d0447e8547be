/*
 * Packaged as a Runnable so the chapter fragment's selection-state reset can run later.
 */
package org.renvaren.app.android.scripture.chapter;

class ResetSelectionRunnable implements Runnable {
    final ChapterFragment owner;

    ResetSelectionRunnable(ChapterFragment o){
        owner = o;
    }
    @Override
    public void run() {
        owner.resetSelectionState();
    }
}
