/*
 * Triggers exposure tracking for an AbsListView each time scrolling comes to rest, by handing the
 * list view to the given ExposureTracker.
 */
package com.welvavan.tencentgame.statistics;

import android.support.annotation.NonNull;
import android.widget.AbsListView;

import com.welvavan.framework.base.utils.Preconditions;

public class AbsListExposureListener implements AbsListView.OnScrollListener {

    private ExposureTracker helper;

    /**
     * The tracker is required; Preconditions rejects null here so a missing tracker fails at
     * construction rather than on the first scroll.
     */
    public AbsListExposureListener(@NonNull ExposureTracker pageExposureHelper) {
        Preconditions.checkNotNull(pageExposureHelper);
        this.helper = pageExposureHelper;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the idle state counts, so items are tracked once per scroll gesture rather than on
        // every frame of a fling.
        if (scrollState == SCROLL_STATE_IDLE) {
            helper.trackAbsListView(view);
        }
    }

    /**
     * Left empty: per-frame scroll callbacks are ignored and only the idle transition above does
     * work.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
