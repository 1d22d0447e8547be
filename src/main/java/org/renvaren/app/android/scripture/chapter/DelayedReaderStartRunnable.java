/*
 * Runnable that, when run, asks the reader fragment to start after a fixed delay value of 2000.
 */
package org.renvaren.app.android.scripture.chapter;

class DelayedReaderStartRunnable implements Runnable {
    final ReaderFragment owner;

    DelayedReaderStartRunnable(ReaderFragment o){
        owner = o;
    }
    @Override
    public void run() {
        owner.startAfterDelay(2000);
    }
}
