/*
 * Animator listener that sets a view's visibility to one value when the animation starts and
 * another when it ends. An example is VISIBLE at the start so a fade-out can be seen, then
 * INVISIBLE or GONE at the end.
 */
package io.calvaza.android.utils.views.animators;

import android.animation.Animator;
import android.view.View;

public class SetVisibilityAnimatorListener extends NoOpAnimatorListener {

    private final View view;
    private final int startVisible;
    private final int endVisible;

    public SetVisibilityAnimatorListener(final View view, final int startVisible, final int endVisible) {
        this.view = view;
        this.startVisible = startVisible;
        this.endVisible = endVisible;
    }

    public static Animator.AnimatorListener setVisibilityAnimatorListener(final View view, final int startVisible, final int endVisible) {
        return new SetVisibilityAnimatorListener(view, startVisible, endVisible);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        view.setVisibility(startVisible);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Also runs after a cancel, since Android ends a cancelled animation with onAnimationEnd.
        view.setVisibility(endVisible);
    }
}
