/*
 * Footer view for swipe-to-load-more that shows either a loading state (tip text plus progress
 * bar) or a no-more-data state. Its swipe callbacks drive those two states: a drag or onLoadMore
 * shows loading, and onNoMore shows the end message. The other callbacks leave the current state
 * unchanged. The AppMethodBeat.i and AppMethodBeat.o calls bracket method bodies for tracing and
 * do not change the view.
 */
package com.welvavan.widget.swipetoload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class SwipeLoadMoreFooterLayout extends FrameLayout implements SwipeMoveTrigger, SwipeStateTrigger {

    private TextView tipText;
    private ProgressBar loadingBar;
    private TextView noMoreText;

    public SwipeLoadMoreFooterLayout(Context context) {
        this(context, null);
    }

    public SwipeLoadMoreFooterLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so init runs exactly once whichever constructor is
     * used.
     */
    public SwipeLoadMoreFooterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AppMethodBeat.i(38178);
        init(context);
        AppMethodBeat.o(38178);
    }

    private void init(Context context) {
        AppMethodBeat.i(38179);
        // Because the inflated layout is attached to this layout, the returned view is this
        // FrameLayout, and the lookups search its inflated children.
        View hView = LayoutInflater.from(context).inflate(R.layout.footer_swipe_load_more, this, true);
        tipText = (TextView) hView.findViewById(R.id.tv_tip);
        loadingBar = (ProgressBar) hView.findViewById(R.id.pb_loading);
        noMoreText = (TextView) hView.findViewById(R.id.tv_no_more);
        AppMethodBeat.o(38179);
    }

    @Override
    public void onLoadMore() {
        AppMethodBeat.i(38180);
        showLoading();
        AppMethodBeat.o(38180);
    }

    @Override
    public void onNoMore() {
        AppMethodBeat.i(38181);
        showNoMore();
        AppMethodBeat.o(38181);
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onMove(int yScrolled, boolean isComplete, boolean isAutoRefresh) {
        AppMethodBeat.i(38184);
        showLoading();
        AppMethodBeat.o(38184);
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onReset() {
    }

    private void showLoading() {
        AppMethodBeat.i(38182);
        tipText.setVisibility(VISIBLE);
        loadingBar.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps each hidden view's space, so the footer's size stays
        // the same between the two states.
        noMoreText.setVisibility(INVISIBLE);
        AppMethodBeat.o(38182);
    }

    private void showNoMore() {
        AppMethodBeat.i(38183);
        tipText.setVisibility(INVISIBLE);
        loadingBar.setVisibility(INVISIBLE);
        noMoreText.setVisibility(VISIBLE);
        AppMethodBeat.o(38183);
    }
}
