/*
 * Wraps a seek bar so that one listener hears only the values the user sets by dragging or
 * tapping, and not changes made in code.
 */
package org.renvaren.app.android.common.components;

import android.content.Context;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar that tells its listener the values the user chooses.
 */
public class Slider extends AppCompatSeekBar {

    public Slider(Context context) {
        super(context);
    }

    /**
     * Replaces any seek bar listener set before; the listener is called at every progress step
     * while the user moves the thumb.
     */
    public void setOnValueChangeListener(OnValueChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set in code, such as by setProgress, arrives with fromUser false and is
                // dropped here.
                if (fromUser) {
                    listener.onValueChanged(Slider.this, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Told of the value the user chose.
     */
    public interface OnValueChangeListener {
        void onValueChanged(Slider slider, int value);
    }
}
