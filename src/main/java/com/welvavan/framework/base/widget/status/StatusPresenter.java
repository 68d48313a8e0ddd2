/*
 * Draws status states onto a given content view: each show call takes the view to cover,
 * optionally with a statement, hideStatus clears them from a view, and release frees whatever the
 * presenter holds.
 */
package com.welvavan.framework.base.widget.status;

import android.view.View;

import com.welvavan.framework.base.widget.status.state.LoadingStatement;
import com.welvavan.framework.base.widget.status.state.NoDataStatement;
import com.welvavan.framework.base.widget.status.state.ReloadStatement;

public interface StatusPresenter {
    void showLoadingView(View content);
    void showReloadView(View content);
    void showNoDataView(View content);
    void showLoading(View content, LoadingStatement loading);
    void showNoData(View view, NoDataStatement noData);
    void showReload(View content, ReloadStatement reload);

    View.OnClickListener getRetryListener();
    View.OnClickListener getEmptyListener();

    void release();
    void hideStatus(View contentView);
}
