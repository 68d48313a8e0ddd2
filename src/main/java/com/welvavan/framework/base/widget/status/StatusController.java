package com.welvavan.framework.base.widget.status;

import android.view.View;

import com.welvavan.framework.base.widget.status.state.LoadingStatement;
import com.welvavan.framework.base.widget.status.state.NoDataStatement;
import com.welvavan.framework.base.widget.status.state.ReloadStatement;

/**
 * Status switching of a screen: loading, reload, no data, or its normal content.
 */
public interface StatusController {
    void clearStatus();

    void showLoading();

    void showLoadingStatement(LoadingStatement loadingStatement);

    void showReload();

    void showReloadStatement(ReloadStatement reloadStatement);

    void showNoData();

    void showNoDataStatement(NoDataStatement noDataStatement);

    void showNormal();

    View.OnClickListener getReloadClickListener();

    View.OnClickListener getNoDataClickListener();
}
