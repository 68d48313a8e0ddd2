/*
 * RecyclerView scroll listener that asks a PageExposureHelper to collect the exposures of visible
 * items whenever scrolling settles.
 */
package com.welvavan.statistics.gameexposure;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.welvavan.framework.base.utils.Preconditions;

/**
 * RecyclerView 滚动时收集曝光信息的监听器
 */
public class RecyclerViewExposureScrollListener extends RecyclerView.OnScrollListener {
    private PageExposureHelper exposureHelper;

    public RecyclerViewExposureScrollListener(@NonNull PageExposureHelper pageExposureHelper) {
        Preconditions.checkNotNull(pageExposureHelper);

        exposureHelper = pageExposureHelper;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only the idle state triggers a collect. Dragging and settling states are skipped, and
        // without a layout manager nothing is collected.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                exposureHelper.collectFromLayoutManager(layoutManager);
            }
        }
    }
}
