/*
 * Lets other code fetch a page's PageExposureHelper through one interface.
 */
package com.welvavan.statistics.gameexposure;

import android.support.annotation.NonNull;

/**
 * 用于获取页面的曝光上报辅助类
 */
public interface ExposureHelperProvider {
    @NonNull
    PageExposureHelper getExposureHelper();
}
