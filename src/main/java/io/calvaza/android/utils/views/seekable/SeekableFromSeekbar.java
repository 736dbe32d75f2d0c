/*
 * Adapts a plain SeekBar to the Seekable interface: each method forwards straight to the wrapped
 * SeekBar, so max, progress and listener live only in that widget.
 */
package io.calvaza.android.utils.views.seekable;

import android.widget.SeekBar;

public class SeekableFromSeekbar implements Seekable {

    private final SeekBar seekBar;

    public static Seekable fromSeekbar(final SeekBar seekBar) {
        return new SeekableFromSeekbar(seekBar);
    }


    public SeekableFromSeekbar(final SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public void setMax(final int max) {
        seekBar.setMax(max);
    }

    @Override
    public void setProgress(final int progress) {
        seekBar.setProgress(progress);
    }

    @Override
    public int getProgress() {
        return seekBar.getProgress();
    }

    /**
     * Replaces any listener the SeekBar already had, as SeekBar keeps only one.
     */
    @Override
    public void setOnChangeListener(final SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }
}
