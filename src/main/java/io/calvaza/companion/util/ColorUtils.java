package io.calvaza.companion.util;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.cardview.widget.CardView;

public class ColorUtils {

    /**
     * Animates the view's background from one colour to the other; a CardView takes it as its
     * card colour, so its corners and shadow stay.
     */
    public static ValueAnimator bgColorAnimator(final View view, int fromColor, int toColor) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (int) animation.getAnimatedValue();
                if (view instanceof CardView) {
                    ((CardView) view).setCardBackgroundColor(color);
                } else {
                    view.setBackgroundColor(color);
                }
            }
        });
        return animator;
    }
}
