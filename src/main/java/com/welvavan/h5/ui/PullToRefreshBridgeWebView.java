/*
 * Wraps a BridgeWebView in the pull-to-refresh container so that a vertical pull reloads the page.
 * Each constructor installs a shared static refresh listener and an instance chrome client. The
 * listener calls reload on the inner view, and the chrome client ends the refresh once loading
 * reports progress 100, so one pull runs through one page load. The base class calls
 * isReadyForPullStart and isReadyForPullEnd to learn whether the inner view sits at its top or
 * bottom edge. Saved state carries both the container's own state and the web view's state in the
 * same bundle.
 */
package com.welvavan.h5.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.briveno.R;
import com.welvavan.h5.jsbridge.BridgeWebView;

public class PullToRefreshBridgeWebView extends PullToRefreshBase<BridgeWebView> {

    // ===========================================================
    // Constants
    // ===========================================================

    private static final PullToRefreshBase.OnRefreshListener<BridgeWebView> defaultOnRefreshListener = new OnRefreshListener<BridgeWebView>() {

        @Override
        public void onRefresh(PullToRefreshBase<BridgeWebView> refreshView) {
            // The listener is static and keeps no state, so one instance serves every container;
            // it reaches the page through the refreshView argument rather than through a field.
            refreshView.getRefreshableView().reload();
        }

    };

    // ===========================================================
    // Fields
    // ===========================================================

    private final WebChromeClient defaultWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Progress runs from 0 to 100 and only the final value ends the refresh, so a load
            // that never reaches 100 leaves the refresh state open.
            if (progress == 100) {
                onRefreshComplete();
            }
        }
    };

    // ===========================================================
    // Constructors
    // ===========================================================
    public PullToRefreshBridgeWebView(Context context) {
        super(context);
        setOnRefreshListener(defaultOnRefreshListener);
        // This has to follow super because mRefreshableView only exists once the base constructor
        // has run; calling setWebChromeClient again later replaces this client, and refreshes
        // would then no longer be completed.
        mRefreshableView.setWebChromeClient(defaultWebChromeClient);
    }

    public PullToRefreshBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(defaultOnRefreshListener);
        mRefreshableView.setWebChromeClient(defaultWebChromeClient);
    }

    public PullToRefreshBridgeWebView(Context context, Mode mode) {
        super(context, mode);
        setOnRefreshListener(defaultOnRefreshListener);
        mRefreshableView.setWebChromeClient(defaultWebChromeClient);
    }

    public PullToRefreshBridgeWebView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        setOnRefreshListener(defaultOnRefreshListener);
        mRefreshableView.setWebChromeClient(defaultWebChromeClient);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        // Fixed to vertical so pulls are tracked along the Y axis; final keeps subclasses from
        // changing it.
        return Orientation.VERTICAL;
    }

    // ===========================================================
    // Methods from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected BridgeWebView createRefreshableView(Context context, AttributeSet attrs) {
        // Delegates to createWebView so a subclass can supply a different BridgeWebView without
        // overriding the base-class hook.
        return createWebView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // A pull from the top is allowed only when the page is scrolled all the way up.
        return mRefreshableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // getContentHeight is in unscaled page units, so it is multiplied by the zoom scale and
        // floored before being compared with pixel scroll offsets. Example: content 1000 at scale
        // 2.0 gives 2000; with a view height of 800, a pull from the bottom becomes possible once
        // scrollY is at least 1200.
        float exactContentHeight = mRefreshableView.getContentHeight();
        double contentHeight = Math.floor(exactContentHeight * mRefreshableView.getScale());
        return mRefreshableView.getScrollY() >= (contentHeight - mRefreshableView.getHeight());
    }

    @Override
    protected void onPtrRestoreInstanceState(Bundle savedInstanceState) {
        // The container state is restored first and then the web view's state from the same
        // bundle, mirroring onPtrSaveInstanceState, which writes both into one bundle.
        super.onPtrRestoreInstanceState(savedInstanceState);
        mRefreshableView.restoreState(savedInstanceState);
    }

    @Override
    protected void onPtrSaveInstanceState(Bundle saveState) {
        super.onPtrSaveInstanceState(saveState);
        mRefreshableView.saveState(saveState);
    }

    // ===========================================================
    // Methods
    // ===========================================================

    protected BridgeWebView createWebView(Context context, AttributeSet attrs) {
        BridgeWebView webView = new BridgeWebView(context, attrs);
        // Gives the inner view a fixed id, which Android view state saving uses as its key.
        webView.setId(R.id.webview);
        return webView;
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    @TargetApi(9)
    final class InternalWebViewSDK9 extends BridgeWebView {

        public InternalWebViewSDK9(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Passes every over-scroll on to the pull-to-refresh helper after letting the web view handle it.
         */
        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                       int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            // super runs first, so the web view performs its own scroll and its return value is
            // kept unchanged.
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                    scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

            // The helper takes its arguments interleaved, each delta before its scroll position,
            // which is not the order overScrollBy received them in.
            OverscrollHelper.overScrollBy(PullToRefreshBridgeWebView.this, deltaX, scrollX, deltaY, scrollY, getScrollRange(),
                    OVERSCROLL_FUZZY_THRESHOLD, OVERSCROLL_SCALE_FACTOR, isTouchEvent);

            return returnValue;
        }

        /**
         * Passed to OverscrollHelper as its fuzzy threshold and scale factor; how they are applied
         * is decided inside the helper.
         */
        static final int OVERSCROLL_FUZZY_THRESHOLD = 2;
        static final float OVERSCROLL_SCALE_FACTOR = 1.5f;

        private int getScrollRange() {
            float exactContentHeight = mRefreshableView.getContentHeight();
            double contentHeight = Math.floor(exactContentHeight * mRefreshableView.getScale());
            // The range is the scaled content height minus the height inside the padding, clamped
            // at zero. Content height comes from the container's mRefreshableView, while height
            // and padding come from this view. Example: content 1000 at scale 1.5 is 1500; a
            // height of 900 with 50 padding top and bottom leaves 800, giving 700. Content shorter
            // than that inner area yields 0.
            return (int) Math.max(0.0, contentHeight - (getHeight() - getPaddingBottom() - getPaddingTop()));
        }
    }
}
