/*
 * Scroll listener for AbsListView that asks a PageExposureHelper to collect the exposures of
 * visible rows each time scrolling comes to rest, and ignores scroll events while the list is
 * moving.
 */
package com.welvavan.statistics.gameexposure;

import android.support.annotation.NonNull;
import android.widget.AbsListView;

import com.welvavan.framework.base.utils.Preconditions;

/**
 * 列表滚动时收集曝光信息的监听器
 */
public class ListViewExposureScrollListener implements AbsListView.OnScrollListener {
    private PageExposureHelper exposureHelper;

    public ListViewExposureScrollListener(@NonNull PageExposureHelper pageExposureHelper) {
        Preconditions.checkNotNull(pageExposureHelper);

        exposureHelper = pageExposureHelper;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch-scroll and fling states are skipped, so rows that pass through the screen without
        // the list stopping are never collected.
        if (scrollState == SCROLL_STATE_IDLE) {
            exposureHelper.collectFromListView(view);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 滚动过程中不处理
    }
}
