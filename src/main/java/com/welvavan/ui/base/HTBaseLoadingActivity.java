/*
 * Activity base that wraps the screen's view in a BaseLoadingLayout so it can switch between
 * loading, error, empty and content views. setContentView adds the view as the layout's fourth
 * child, matching STATE_CONTENT, and shows content; the state methods then read or set the
 * layout's state. The frame's own loading overlay from HTBaseActivity is hidden whenever a status
 * view takes over, and request start and error callbacks only reach it while content is shown.
 */
package com.welvavan.ui.base;

import android.os.Bundle;
import android.view.View;

import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.welvavan.http.response.ResponseData;
import com.welvavan.resources.R;

public class HTBaseLoadingActivity extends HTBaseActivity {

    /**
     * Same values as the BaseLoadingLayout constants, since getState returns the layout's state.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_ERROR = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_CONTENT = 3;

    private BaseLoadingLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void setContentView(View view) {

        loadingLayout = new BaseLoadingLayout(this);
        // The layout already holds three status views, so this view becomes child 3.
        loadingLayout.addView(view);

        // Clicks on the view with id retry_view go to this activity's onRetry.
        loadingLayout.findViewById(R.id.retry_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onRetry();
            }
        });

        // Passes the wrapper to HTBaseActivity, which puts it in the frame's content container.
        super.setContentView(loadingLayout);
        loadingLayout.showContent();
    }

    public void showLoading() {
        if (getState() != STATE_LOADING) {
            // The frame overlay is hidden so only the layout's loading view indicates progress.
            setLoadingVisible(false);
            loadingLayout.showLoading();
        }
    }

    public void showError() {
        if (getState() != STATE_ERROR) {
            loadingLayout.showError();
            setLoadingVisible(false);
        }
    }

    public void showErrorMessage(String errMsg) {
        loadingLayout.showErrorMessage(errMsg);
    }

    public void showContent() {
        if (getState() == STATE_CONTENT) {
            return;
        }

        // Content is only shown when the layout holds its content child, i.e. three status views
        // plus one.
        if (loadingLayout.getChildCount() == 4) {
            loadingLayout.showContent();
            setLoadingVisible(false);
        }
    }

    public void showEmpty() {
        if (getState() != STATE_EMPTY) {
            // getEmptyView returns null by default; subclasses supply a custom view here.
            loadingLayout.setEmptyView(getEmptyView());
            loadingLayout.setState(STATE_EMPTY);
            setLoadingVisible(false);
        }
    }

    public int getState() {
        return loadingLayout.getState();
    }

    protected void onRetry() {
        showLoading();
    }

    protected View getEmptyView() {
        return null;
    }

    @Override
    public void onStart(ResponseData data) {

        // While a status view is shown, the frame's overlay and error notice stay off.
        if (getState() == STATE_CONTENT) {
            super.onStart(data);
        }
    }

    @Override
    public void onError(ResponseData data) {

        if (getState() == STATE_CONTENT) {
            super.onError(data);
        }
    }

    @Override
    protected void configureTheme(ThemeBuilder builder) {
        super.configureTheme(builder);
        builder.addAware(loadingLayout);
    }
}
