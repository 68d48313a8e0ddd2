package com.welvavan.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Tells the old profile tab (MeFragment) of a refresh request: the tab is redrawn.
 */
class RefreshReceiver extends BroadcastReceiver {
    private final WeakReference<MeFragment> fragmentRef;

    RefreshReceiver(MeFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MeFragment fragment = fragmentRef.get();
        if (fragment != null && fragment.isAdded()) {
            fragment.onResumeRefresh();
        }
    }
}
