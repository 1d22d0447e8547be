/*
 * Slider listener that hands each new slider value to the picture fragment, then has the fragment
 * announce the change.
 */
package org.renvaren.app.android.scripture.chapter;

import org.renvaren.app.android.common.components.Slider;

class PictureSeekListener implements Slider.OnValueChangeListener {
    final PictureFragment owner;
    PictureSeekListener (PictureFragment p){
        owner = p;
    }

    @Override
    public void onValueChanged(Slider seekBar, int progress) {
        owner.applySliderValue(seekBar, progress);
        owner.notifyChanged();
    }
}
