/*
 * Pairs a view with the Seekable that drives it, so callers can place the view in a layout and
 * control its progress through one object. Every Seekable method forwards to the paired Seekable.
 */
package io.calvaza.android.utils.views.seekable;

import android.view.View;
import android.widget.SeekBar;

public class SeekableView implements Seekable {

    private final View view;
    private final Seekable seekable;

    /**
     * A view that implements Seekable itself is checked first and used directly. A SeekBar is
     * wrapped. Any other view yields null, which callers must handle.
     */
    public static SeekableView seekableViewFrom(final View view) {
        if (view instanceof Seekable) {
            return new SeekableView(view, (Seekable)view);
        }
        if (view instanceof SeekBar) {
            return new SeekableView(view, SeekableFromSeekbar.fromSeekbar((SeekBar)view));
        }
        return null;
    }

    public SeekableView(final View view, final Seekable seekable) {
        this.view = view;
        this.seekable = seekable;
    }

    public View getView() {
        return view;
    }

    @Override
    public void setMax(final int max) {
        seekable.setMax(max);
    }

    @Override
    public void setProgress(final int progress) {
        seekable.setProgress(progress);
    }

    @Override
    public int getProgress() {
        return seekable.getProgress();
    }

    @Override
    public void setOnChangeListener(final SeekBar.OnSeekBarChangeListener listener) {
        seekable.setOnChangeListener(listener);
    }
}
