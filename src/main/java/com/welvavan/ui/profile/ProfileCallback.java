package com.welvavan.ui.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Profile-change broadcast receiver of ProfilexActivity (registered through
 * DownloadService.addCallback): a changed profile reloads the page while it is alive. The activity
 * is held weakly because the registration outlives it.
 */
public class ProfileCallback extends BroadcastReceiver {

    private final WeakReference<ProfilexActivity> activityRef;

    public ProfileCallback(ProfilexActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ProfilexActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            activity.reload();
        }
    }
}
