/*
 * Animator listener that sets a view's enabled state to one value when the animation starts and
 * another when it ends, letting an animation block input on a view while it runs. Only these two
 * callbacks are overridden.
 */
package io.calvaza.android.utils.views.animators;

import android.animation.Animator;
import android.view.View;

public class SetEnabledAnimatorListener extends NoOpAnimatorListener {

    private final View view;
    private final boolean startEnabled;
    private final boolean endEnabled;

    public SetEnabledAnimatorListener(final View view, final boolean startEnabled, final boolean endEnabled) {
        this.view = view;
        this.startEnabled = startEnabled;
        this.endEnabled = endEnabled;
    }

    public static Animator.AnimatorListener setEnabledAnimatorListener(final View view, final boolean startEnabled, final boolean endEnabled) {
        return new SetEnabledAnimatorListener(view, startEnabled, endEnabled);
    }


    @Override
    public void onAnimationStart(Animator animation) {
        view.setEnabled(startEnabled);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Android calls onAnimationEnd after a cancel too, so the end state is also applied when
        // the animation is cut short.
        view.setEnabled(endEnabled);
    }
}
