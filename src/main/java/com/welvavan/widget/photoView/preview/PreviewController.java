package com.welvavan.widget.photoView.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the open and close animations of a preview: the pager grows out of the thumbnail of the
 * shown page (or fades in when there is none) while the background fades in, and shrinks back into
 * it on exit, after which the preview is dismissed. Listeners hear each phase.
 */
public class PreviewController {

    public interface OpenAnimListener {
        void onPrepare();

        void onStart();

        void onEnd();
    }

    public interface CloseAnimListener {
        void onPrepare();

        void onStart();

        void onExit();
    }

    private static final long DEFAULT_DURATION = 250;

    private final PreviewDialogFragment fragment;
    private final List<OpenAnimListener> openListeners = new ArrayList<>();
    private final List<CloseAnimListener> closeListeners = new ArrayList<>();
    private int position;
    private boolean transitionFinished;
    private boolean exiting;

    public PreviewController(PreviewDialogFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
        fragment.viewPager.post(new Runnable() {
            @Override
            public void run() {
                open();
            }
        });
    }

    public void addOpenAnimListener(OpenAnimListener listener) {
        openListeners.add(listener);
    }

    public void removeOpenAnimListener(OpenAnimListener listener) {
        openListeners.remove(listener);
    }

    public void addCloseAnimListener(CloseAnimListener listener) {
        closeListeners.add(listener);
    }

    public void removeCloseAnimListener(CloseAnimListener listener) {
        closeListeners.remove(listener);
    }

    public boolean isTransitionFinished() {
        return transitionFinished;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * True while the close animation runs: it ends the preview itself.
     */
    public boolean handleBackPress() {
        return exiting;
    }

    private List<OpenAnimListener> openListeners() {
        List<OpenAnimListener> all = new ArrayList<>(openListeners);
        if (fragment.state.scaleListener != null) {
            all.add(fragment.state.scaleListener);
        }
        return all;
    }

    private List<CloseAnimListener> closeListeners() {
        List<CloseAnimListener> all = new ArrayList<>(closeListeners);
        if (fragment.state.pageIndicator != null) {
            all.add(fragment.state.pageIndicator);
        }
        return all;
    }

    /**
     * The thumbnail's place on screen, or null when there is none to animate from.
     */
    private Rect thumbnailRect() {
        PreviewState state = fragment.state;
        View thumbnail = state.thumbnailView;
        if (thumbnail == null && state.findThumbnailView != null) {
            thumbnail = state.findThumbnailView.getImageView(position);
        }
        if (!state.enableAnimation || thumbnail == null || thumbnail.getWidth() == 0 || thumbnail.getHeight() == 0) {
            return null;
        }
        int[] location = new int[2];
        thumbnail.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + thumbnail.getWidth(), location[1] + thumbnail.getHeight());
    }

    private long duration() {
        Long duration = fragment.state.config.animDuration;
        return duration != null && duration >= 0 ? duration : DEFAULT_DURATION;
    }

    /**
     * t from 0 (at the thumbnail, or hidden) to 1 (full screen).
     */
    private void apply(Rect thumbnail, float t) {
        View pager = fragment.viewPager;
        if (thumbnail != null && pager.getWidth() > 0) {
            int[] location = new int[2];
            pager.setScaleX(1f);
            pager.setScaleY(1f);
            pager.setTranslationX(0f);
            pager.setTranslationY(0f);
            pager.getLocationOnScreen(location);
            float scale = thumbnail.width() / (float) pager.getWidth();
            pager.setPivotX(pager.getWidth() / 2f);
            pager.setPivotY(pager.getHeight() / 2f);
            pager.setScaleX(scale + (1 - scale) * t);
            pager.setScaleY(scale + (1 - scale) * t);
            pager.setTranslationX((thumbnail.exactCenterX() - location[0] - pager.getWidth() / 2f) * (1 - t));
            pager.setTranslationY((thumbnail.exactCenterY() - location[1] - pager.getHeight() / 2f) * (1 - t));
        } else {
            pager.setAlpha(t);
        }
        Drawable background = fragment.rootView == null ? null : fragment.rootView.getBackground();
        if (background != null) {
            background.mutate().setAlpha((int) (255 * t));
        }
    }

    private void animate(final Rect thumbnail, final boolean opening, final Runnable end) {
        ValueAnimator animator = ValueAnimator.ofFloat(opening ? 0f : 1f, opening ? 1f : 0f);
        animator.setDuration(fragment.state.animating || !opening ? duration() : 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                apply(thumbnail, (Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                end.run();
            }
        });
        animator.start();
    }

    private void open() {
        for (OpenAnimListener l : openListeners()) {
            l.onPrepare();
        }
        for (OpenAnimListener l : openListeners()) {
            l.onStart();
        }
        animate(thumbnailRect(), true, new Runnable() {
            @Override
            public void run() {
                fragment.state.animating = false;
                transitionFinished = true;
                for (OpenAnimListener l : openListeners()) {
                    l.onEnd();
                }
            }
        });
    }

    /**
     * Closes the preview with the close animation; the preview is dismissed at its end.
     */
    public void exit() {
        if (exiting) {
            return;
        }
        exiting = true;
        transitionFinished = false;
        for (CloseAnimListener l : closeListeners()) {
            l.onPrepare();
        }
        for (CloseAnimListener l : closeListeners()) {
            l.onStart();
        }
        animate(thumbnailRect(), false, new Runnable() {
            @Override
            public void run() {
                for (CloseAnimListener l : closeListeners()) {
                    l.onExit();
                }
                if (fragment.isAdded()) {
                    fragment.dismissAllowingStateLoss();
                }
            }
        });
    }
}
