/*
 * Status operations a screen exposes: showing loading, no-data and reload states with or without a
 * statement, hiding them, supplying retry and empty listeners, and releasing what is held.
 */
package com.welvavan.framework.base.widget.status;

import android.view.View;

import com.welvavan.framework.base.widget.status.state.LoadingStatement;
import com.welvavan.framework.base.widget.status.state.NoDataStatement;
import com.welvavan.framework.base.widget.status.state.ReloadStatement;

public interface StatusHandler {
    void showLoading(LoadingStatement loading);
    void showNoData(NoDataStatement noData);
    void showReload(ReloadStatement reload);

    View.OnClickListener getRetryListener();
    View.OnClickListener getEmptyListener();

    void hideStatus();
    void showLoadingView();
    void showReloadView();
    void showNoDataView();

    void release();
}
