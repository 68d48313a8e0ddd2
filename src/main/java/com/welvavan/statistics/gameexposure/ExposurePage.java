package com.welvavan.statistics.gameexposure;

import android.support.annotation.NonNull;

/**
 * A page with a filtered game list whose exposures are reported: its statistics key, the names of
 * the chosen filters, and the helper that collects its exposures.
 */
public interface ExposurePage {
    String getPageKey();

    String getOrderName(int orderType);

    String getCategoryNames();

    String getTagNames();

    void resetFilters();

    void onReloadData();

    void onDestroy();

    @NonNull
    PageExposureHelper getStatTracker();
}
