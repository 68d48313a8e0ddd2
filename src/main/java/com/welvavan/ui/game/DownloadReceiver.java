package com.welvavan.ui.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Download-change receiver of ResourceFineActivity (registered through DownloadService.registerReceiver): a
 * change redraws the download badge of the title bar.
 */
public class DownloadReceiver extends BroadcastReceiver {

    private final WeakReference<ResourceFineActivity> activityRef;

    public DownloadReceiver(ResourceFineActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ResourceFineActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            activity.refreshDownloadBadge();
        }
    }
}
