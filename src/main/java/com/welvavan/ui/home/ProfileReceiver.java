package com.welvavan.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Tells the old profile tab (MeFragment) of a profile change: the profile is fetched again.
 */
class ProfileReceiver extends BroadcastReceiver {
    private final WeakReference<MeFragment> fragmentRef;

    ProfileReceiver(MeFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MeFragment fragment = fragmentRef.get();
        if (fragment != null && fragment.isAdded()) {
            fragment.fetchUserProfile();
        }
    }
}
