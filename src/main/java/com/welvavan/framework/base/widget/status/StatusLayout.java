/*
 * A RelativeLayout that puts status views over wrapped content: after its content child it adds a
 * bottom-aligned loading-more bar, hidden at first, and then a full-size status container on top.
 * Views built from XML run this setup in onFinishInflate, while wrap moves an existing view into a
 * new instance and runs the same setup after adding it, so in both cases the overlays come after
 * the content in drawing order.
 */
package com.welvavan.framework.base.widget.status;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.ui.component.R;

public class StatusLayout extends RelativeLayout {
    private TextView statusText;
    private View progressView;

    private View loadingMoreView;

    public StatusLayout(Context context) {
        super(context);

    }

    public StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    private void init() {
        initLoadingViews();
        initStatusContainer();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void initLoadingViews() {
        View status = LayoutInflater.from(getContext()).inflate(R.layout.layout_loading_more, this,
            false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        status.setVisibility(View.GONE);
        addView(status, getChildCount(), params);

        // These lookups search the whole tree, including the content, and must run before
        // showLoading or hideLoadingMore uses the fields.
        statusText = (TextView) findViewById(R.id.loading_text);
        loadingMoreView = findViewById(R.id.loading_more);
        progressView = findViewById(R.id.loading_progress);
    }

    private void initStatusContainer() {
        RelativeLayout status = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.layout_status_container, this, false);
        addView(status, getChildCount(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showTips(int tips, OnClickListener listener) {
        if (statusText != null) {
            // A tip id of zero or less falls back to the default click-or-pull text.
            if (tips <= 0) {
                tips = R.string.click_or_pull_refresh;
            }
            String text = getContext().getString(tips);
            statusText.setText(text);
            loadingMoreView.setOnClickListener(listener);
            // Tips mode hides the spinner and makes the bar clickable; showLoading does the
            // reverse and clears the listener, so taps do nothing while loading.
            progressView.setVisibility(View.GONE);
            loadingMoreView.setVisibility(VISIBLE);
        }
    }

    public void showLoading() {
        statusText.setText(getContext().getString(R.string.loading));
        progressView.setVisibility(View.VISIBLE);
        loadingMoreView.setOnClickListener(null);
        loadingMoreView.setVisibility(VISIBLE);
    }

    public void hideLoadingMore() {
        loadingMoreView.setVisibility(View.GONE);
    }

    static ViewGroup wrapFullScreen(View child) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        return wrap(child, lp);
    }

    static ViewGroup wrap(View child) {
        return wrapFullScreen(child);
    }

    static ViewGroup wrapWithParams(View child, ViewGroup.LayoutParams lp) {
        return wrap(child, lp);
    }

    static ViewGroup wrap(View child, ViewGroup.LayoutParams lp) {
        StatusLayout wrapper = new StatusLayout(child.getContext());
        // The child's old params move to the wrapper so it can take the child's place in a parent,
        // and the child itself gets the given params inside the wrapper.
        ViewGroup.LayoutParams childParams = child.getLayoutParams();
        if (childParams != null) {
            wrapper.setLayoutParams(childParams);
        }
        child.setLayoutParams(lp);
        wrapper.addView(child);
        wrapper.init();
        return wrapper;
    }
}
