/*
 * Seek bar listener that moves reading to a new position when the user drags the bar; touch start
 * and stop need no action.
 */
package org.renvaren.app.android.scripture.chapter;

import android.widget.SeekBar;

/**
 * Progress seek bar while reading book
 */
class ReaderSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ReaderFragment owner;

    ReaderSeekBarListener (ReaderFragment o){
        owner = o;
    }
    @Override
    public void  onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes seek, so progress set from code does not cause a seek.
        if (fromUser) {
            owner.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }
}
