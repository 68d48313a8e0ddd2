/*
 * Switches a frame between a loading, error, empty and content view by keeping one integer state
 * and mapping it to child positions. The constructor adds the three status views from LoadingView,
 * RetryView and EmptyView at indices 0 to 2, all hidden, so the one content child added later
 * lands at index 3 and matches STATE_CONTENT. Each show method changes the state only when it
 * differs and then calls updateVisibility, which walks the children and shows only the one whose
 * index equals the state. Clicking the error view runs onRetry and then the optional
 * OnRetryListener.
 */
package com.welvavan.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.skin.theme.ThemeAware;
import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.welvavan.ui.base.status.EmptyView;
import com.welvavan.ui.base.status.LoadingView;
import com.welvavan.ui.base.status.RetryView;

/**
 * An extension {@code FrameLayout} which sub class should have one and only one
 * child.<br>
 * Contains four base states as: {@link BaseLoadingLayout#STATE_LOADING}
 * {@link BaseLoadingLayout#STATE_ERROR} {@link BaseLoadingLayout#STATE_EMPTY}
 * {@link BaseLoadingLayout#STATE_CONTENT}<br>
 * Each state is associated with different child, user can change current state
 * by {@link BaseLoadingLayout#setState(int)}.
 */
public class BaseLoadingLayout extends FrameLayout implements ThemeAware {

    /**
     * The values double as child indices: 0 to 2 are the status views added in init and 3 is the
     * content child, so their order must match the addView order.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_ERROR = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_CONTENT = 3;

    private LoadingView loadingView;
    private RetryView errorView;
    private EmptyView emptyView;

    /**
     * Starts at content, so until a show call the content child is visible and the status views
     * are gone.
     */
    private int state = STATE_CONTENT;

    /**
     * May stay null; the error click then only runs onRetry.
     */
    private OnRetryListener retryListener;

    public void setRetryListener(OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public BaseLoadingLayout(Context context) {
        this(context, null);
    }

    public BaseLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // Each helper gets this layout as its parent; the order of the three addView calls below
        // fixes their indices at 0, 1 and 2.
        loadingView = new LoadingView(context, this);
        errorView = new RetryView(context, this);
        emptyView = new EmptyView(context, this);

        loadingView.getView().setVisibility(GONE);
        errorView.getView().setVisibility(GONE);
        emptyView.getView().setVisibility(GONE);

        addView(loadingView.getView());
        addView(errorView.getView());
        addView(emptyView.getView());

        // Runs after the status views exist; a subclass override that skips the super call also
        // skips binding the error click.
        initAttributes(context, attrs);
    }

    protected void initAttributes(Context context, AttributeSet attrs) {
        bindErrorClick();
    }

    private void bindErrorClick() {
        errorView.getView().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // onRetry runs before the listener, so by default the layout has already switched
                // to loading when the listener hears of the click.
                onRetry();
                if (retryListener != null) {
                    retryListener.onRetryClick(v);
                }
            }
        });
    }

    protected void onRetry() {
        showLoading();
    }

    protected View getEmptyView() {
        return emptyView.createDefaultView();
    }

    public void showLoading() {
        if (getState() != STATE_LOADING) {
            state = STATE_LOADING;
            updateVisibility();
        }
    }

    public void showEmpty() {
        if (getState() != STATE_EMPTY) {
            // The default empty view is attached before the state changes, so it is in place when
            // child 2 is made visible.
            emptyView.attachDefaultView();
            state = STATE_EMPTY;
            updateVisibility();
        }
    }

    public void showError() {
        if (getState() != STATE_ERROR) {
            state = STATE_ERROR;
            updateVisibility();
        }
    }

    public void showErrorMessage(String errMsg) {
        errorView.setErrorMessage(errMsg);
    }

    public void showContent() {
        if (getState() != STATE_CONTENT) {
            state = STATE_CONTENT;
            updateVisibility();
        }
    }

    /**
     * Sets a custom empty view.
     */
    public void setEmptyView(View view) {
        emptyView.setEmptyView(view);
    }

    public int getState() {
        return state;
    }

    public void setState(int newState) {
        // Values outside 0 to 3 are ignored, e.g. setState(4) returns with the state unchanged.
        // Unlike the show methods it re-runs updateVisibility even for the current state and does
        // not attach the default empty view.
        if (newState < STATE_LOADING || newState > STATE_CONTENT) {
            return;
        }

        state = newState;
        updateVisibility();
    }

    // The child index equals the state it belongs to; a hidden content child stays INVISIBLE.
    private void updateVisibility() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Example: with state 2, child 2 becomes VISIBLE, child 3 INVISIBLE and children 0 and
            // 1 GONE.
            if (i == state) {
                child.setVisibility(VISIBLE);
                if (i == STATE_ERROR) {
                    // Runs on each switch into the error state and again whenever visibility is
                    // reapplied while in it, such as on attach.
                    errorView.showErrorState();
                }
            } else {
                if (i == STATE_CONTENT) {
                    child.setVisibility(View.INVISIBLE);
                } else {
                    child.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Three status children plus one content child make four; a fifth child means more than
        // one content view, so attaching fails.
        if (getChildCount() > 4) {
            throw new IllegalStateException("BaseLoadingLayout必须且只能含有一个内容子视图");
        }

        // Reapplies visibility so a content child added after construction gets the visibility the
        // current state calls for.
        updateVisibility();
    }

    @Override
    public ThemeBuilder buildTheme(ThemeBuilder builder) {
        return builder;
    }

    @Override
    public void onThemeChanged() {

    }

    public interface OnRetryListener {
        /**
         * Notified when retry event is fired
         */
        void onRetryClick(View retryView);
    }
}
