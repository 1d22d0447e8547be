package org.renvaren.app.android.scripture.chapter;

import android.widget.SeekBar;

import org.renvaren.app.android.scripture.audio.AudioState;

import app.book.model.BookModel;
import app.book.model.Passage;

class ReaderProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final ReaderFragment owner;

    ReaderProgressSeekBarListener(ReaderFragment o){
        owner = o;
    }

    @Override
    public void  onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            BookModel book = owner.getBook();
            Passage selectedPage = owner.getCurrentPassage();

            // Find the page they are trying to go to based on the slider value.
            Passage newPage = book.findPage(book.findPageIndex(book.getTotalDuration() * progress / seekBar.getMax()));
            if (newPage != selectedPage) {
                // The user points to a new page. Stop any audio that might be running,
                // move them to the new page, stop seeking
                // and show the paused state.
                owner.stopAudio();
                owner.goToPassage(newPage);
                owner.setSeeking(false);
                owner.setAudioState(AudioState.PAUSED);
            }

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
