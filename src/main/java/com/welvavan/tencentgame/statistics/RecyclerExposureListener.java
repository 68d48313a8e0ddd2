/*
 * Triggers exposure tracking for a RecyclerView each time scrolling comes to rest, by passing its
 * layout manager to the given ExposureTracker.
 */
package com.welvavan.tencentgame.statistics;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.welvavan.framework.base.utils.Preconditions;

public class RecyclerExposureListener extends RecyclerView.OnScrollListener {

    private ExposureTracker helper;

    /**
     * A null tracker is rejected at construction by Preconditions.
     */
    public RecyclerExposureListener(@NonNull ExposureTracker pageExposureHelper) {
        Preconditions.checkNotNull(pageExposureHelper);
        this.helper = pageExposureHelper;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only the idle state triggers tracking, once per scroll gesture rather than per frame.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // A RecyclerView with no layout manager set is skipped, since there is nothing to read
            // visible positions from.
            if (layoutManager != null) {
                helper.trackLayoutManager(layoutManager);
            }

        }
    }
}
