/*
 * Header view for pull-to-refresh that shows an arrow and a prompt while the user drags, and a
 * progress bar with loading text while refreshing. onMove chooses between the pull and release
 * prompts by comparing the drag distance with the header's own height. onRefresh, or a move
 * flagged complete, switches to the loading state. The other callbacks are empty, so the last
 * state stays until the next onMove or onRefresh.
 */
package com.welvavan.widget.swipetoload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class SwipeRefreshHeaderLayout extends FrameLayout implements SwipeRefreshTrigger, SwipeStateTrigger {

    /**
     * Prompt texts for the pulling, releasing and loading states.
     */
    private static final String PULL_TEXT = "下拉刷新";
    private static final String RELEASE_TEXT = "释放更新";
    private static final String LOADING_TEXT = "加载中……";

    private TextView tipText;
    private ProgressBar loadingBar;
    private ImageView arrowIcon;

    public SwipeRefreshHeaderLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AppMethodBeat.i(38185);
        init(context);
        AppMethodBeat.o(38185);
    }

    private void init(Context context) {
        AppMethodBeat.i(38186);
        View hView = LayoutInflater.from(context).inflate(R.layout.header_swipe_refresh, this, true);
        arrowIcon = (ImageView) hView.findViewById(R.id.iv_tip);
        tipText = (TextView) hView.findViewById(R.id.tv_tip);
        loadingBar = (ProgressBar) hView.findViewById(R.id.pb_loading);
        AppMethodBeat.o(38186);
    }

    @Override
    public void onRefresh() {
        AppMethodBeat.i(38187);
        loadingBar.setVisibility(VISIBLE);
        arrowIcon.setVisibility(INVISIBLE);
        tipText.setText(LOADING_TEXT);
        AppMethodBeat.o(38187);
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onMove(int yScrolled, boolean isComplete, boolean automatic) {
        AppMethodBeat.i(38188);
        // A completed move shows the same loading state as onRefresh.
        if (isComplete) {
            loadingBar.setVisibility(VISIBLE);
            arrowIcon.setVisibility(INVISIBLE);
            tipText.setText(LOADING_TEXT);
        } else {
            loadingBar.setVisibility(INVISIBLE);
            arrowIcon.setVisibility(VISIBLE);
            // The threshold is the header's measured height. With a 120 px header, a drag of 130
            // gives the release prompt and up arrow, 80 gives the pull prompt and down arrow, and
            // exactly 120 already counts as release.
            String text = yScrolled >= getHeight() ? RELEASE_TEXT : PULL_TEXT;
            int drawableId = yScrolled >= getHeight() ? R.drawable.swipe_refresh_icon_up : R.drawable.swipe_refresh_icon_down;
            arrowIcon.setImageResource(drawableId);
            tipText.setText(text);
        }
        AppMethodBeat.o(38188);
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
}
