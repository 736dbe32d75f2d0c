/*
 * Small view-animation helpers: range clamping and fraction math for scroll- or progress-driven
 * effects, alpha applied to a color, wrapping a view so it gets a foreground drawable, and a
 * cross-fade. The methods are independent static calls. Only crossFade combines an alpha
 * AnimatorSet with the visibility and enabled listeners from the animators package.
 */
package io.calvaza.android.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import io.calvaza.android.utils.views.animators.SetEnabledAnimatorListener;
import io.calvaza.android.utils.views.animators.SetVisibilityAnimatorListener;

public class AnimUtils {

    /**
     * Clamps value into [start, end], so clip(5f, 0f, 3f) gives 3f and clip(-1f, 0f, 3f) gives 0f;
     * an inverted range throws rather than returning a meaningless bound.
     */
    public static float clip(final float value, final float start, final float end) {
        if (start > end) {
            throw new IllegalArgumentException("Range is inverted");
        }
        return Math.min(Math.max(value, start), end);
    }

    /**
     * Goes through the float overload, so it shares that overload's inverted-range check.
     */
    public static int clip(final int value, final int start, final int end) {
        return (int)clip((float)value, (float)start, (float)end);
    }

    /**
     * Maps value to its fraction of the way from start to end, clamped to [0, 1]; for value 15,
     * start 10 and end 30 the range is 20 and the result is 5/20 = 0.25. A zero-width range
     * returns 0 instead of dividing by zero.
     */
    public static float percentageFor(final int value, final int start, final int end) {
        final float range = end - start;
        if (range == 0f) {
            return 0f;
        } else {
            return clip(((float)(value - start))/range, 0f, 1f);
        }
    }

    /**
     * v is the opacity fraction: 0.5 gives (int)127.5 = 127 as the alpha. Red, green and blue come
     * from color, and its own alpha is discarded.
     */
    public static int alphaOn(final float v, final int color) {
        return Color.argb((int)(v*255), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static FrameLayout wrapWithForeground(final View view, @DrawableRes final int foregroundResId) {
        final FrameLayout frameLayout = new FrameLayout(view.getContext());
        // The view must not already have a parent, since ViewGroup.addView throws for a child
        // attached elsewhere.
        frameLayout.addView(view);
        frameLayout.setForeground(ContextCompat.getDrawable(view.getContext(), foregroundResId));
        frameLayout.setClickable(true);
        return frameLayout;
    }

    public static void crossFade(final View showView, final View hideView, final int duration) {
        final AnimatorSet set = new AnimatorSet();
        // While the fade runs both views are visible and disabled, so neither takes input. At the
        // end hideView becomes INVISIBLE and stays disabled, while showView is enabled again.
        set.addListener(SetVisibilityAnimatorListener.setVisibilityAnimatorListener(showView, View.VISIBLE, View.VISIBLE));
        set.addListener(SetVisibilityAnimatorListener.setVisibilityAnimatorListener(hideView, View.VISIBLE, View.INVISIBLE));
        set.addListener(SetEnabledAnimatorListener.setEnabledAnimatorListener(showView, false, true));
        set.addListener(SetEnabledAnimatorListener.setEnabledAnimatorListener(hideView, false, false));
        set.playTogether(
                ObjectAnimator.ofFloat(showView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(hideView, "alpha", 1f, 0f)
        );
        set.setDuration(duration).start();
    }
}
