/*
 * Converts density-independent pixels to pixels with the app's display metrics, dropping the
 * fraction, so ApplicationReference must already be set.
 */
package io.calvaza.android.utils;

import android.util.TypedValue;

import io.calvaza.android.utils.injectors.ApplicationInjector;

public class DimensionUtils {

    public static int dpToPx(final int dp) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ApplicationInjector.resources().getDisplayMetrics());
    }
}
