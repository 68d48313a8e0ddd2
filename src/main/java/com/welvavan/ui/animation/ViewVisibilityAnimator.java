package com.welvavan.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Fades a view in or out, e.g. the back-to-top button of a list. animateIn makes the view
 * visible and fades it to full alpha; animateOut fades it and leaves it INVISIBLE (it keeps its
 * place in the layout). A new call cancels the animation still running on the view.
 */
public class ViewVisibilityAnimator {

    public void animateIn(final View view, long duration, long delay) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(duration).setStartDelay(delay).setListener(null).start();
    }

    public void animateOut(final View view, long duration, long delay) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(duration).setStartDelay(delay)
                .setListener(new AnimatorListenerAdapter() {
                    private boolean cancelled;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        if (!cancelled) {
                            view.setVisibility(View.INVISIBLE);
                        }
                        view.setAlpha(1f);
                    }
                }).start();
    }
}
