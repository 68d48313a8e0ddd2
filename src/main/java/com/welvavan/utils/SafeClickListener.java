/*
 * Drops clicks that come within 1000 ms of the last accepted click and passes the rest to
 * onSafeClick. Ignored clicks do not restart the window, so of clicks at 5000, 5600 and 6100 ms,
 * the first and third pass.
 */
package com.welvavan.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击的点击事件监听器
 */
public abstract class SafeClickListener implements View.OnClickListener {


    public static final int CLICK_INTERVAL_MS = 1000;

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if ((now - lastClickTime) < CLICK_INTERVAL_MS)
            return;
        lastClickTime = SystemClock.elapsedRealtime();
        onSafeClick(v);
    }

    protected abstract void onSafeClick(View v);
}
