package com.welvavan.framework.base.widget.status;

import android.view.View;

import com.welvavan.framework.base.widget.status.state.LoadingStatement;
import com.welvavan.framework.base.widget.status.state.NoDataStatement;
import com.welvavan.framework.base.widget.status.state.ReloadStatement;

/**
 * Status switching of a StatusBaseActivty: draws into the status area of its wrapped content, with
 * the activity's reload and no-data click listeners.
 */
public class StatusHelper {
    private final StatusPage<StatusBaseActivty> page;

    private StatusHelper(final StatusBaseActivty activity) {
        page = new StatusPage<StatusBaseActivty>() {
            @Override
            Object getHost() {
                return activity;
            }

            @Override
            public void setBoundedViewId(int boundedViewId) {
                activity.setAnchorViewId(boundedViewId);
            }

            @Override
            public View.OnClickListener getRetryListener() {
                return activity.getReloadClickListener();
            }

            @Override
            public View.OnClickListener getEmptyListener() {
                return activity.getNoDataClickListener();
            }
        };
    }

    public void setContentInsets(int left, int top, int right, int bottom) {
        page.setMargins(left, top, right, bottom);
    }

    public void restore() {
        page.restore();
    }

    /** Back to the content, forgetting the status. */
    public void clearStatus() {
        page.hideStatus(page.getContentView());
        page.release();
    }

    public void showLoading(View content) {
        page.showLoadingView(content);
    }

    public void showLoadingStatement(View content, LoadingStatement statement) {
        page.showLoading(content, statement);
    }

    public void showReload(View content) {
        page.showReloadView(content);
    }

    public void showReloadStatement(View content, ReloadStatement statement) {
        page.showReload(content, statement);
    }

    public void showNoData(View content) {
        page.showNoDataView(content);
    }

    public void showNoDataStatement(View content, NoDataStatement statement) {
        page.showNoData(content, statement);
    }

    public void showNormal(View content) {
        page.hideStatus(content);
    }

    public static class Builder {
        private final StatusBaseActivty activity;

        public Builder(StatusBaseActivty activity) {
            this.activity = activity;
        }

        public StatusHelper build() {
            return new StatusHelper(activity);
        }
    }
}
