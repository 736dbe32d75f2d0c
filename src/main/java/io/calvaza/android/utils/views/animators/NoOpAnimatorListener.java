package io.calvaza.android.utils.views.animators;

import android.animation.Animator;

/**
 * Does nothing on every callback; subclasses override the ones they need.
 */
public class NoOpAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
