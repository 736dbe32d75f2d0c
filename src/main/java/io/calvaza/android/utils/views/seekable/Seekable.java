/*
 * The calls a seek control must answer: maximum, progress and a change listener.
 */
package io.calvaza.android.utils.views.seekable;

import android.widget.SeekBar;

public interface Seekable {

    void setMax(int max);

    void setProgress(int progress);

    int getProgress();

    void setOnChangeListener(SeekBar.OnSeekBarChangeListener listener);
}
