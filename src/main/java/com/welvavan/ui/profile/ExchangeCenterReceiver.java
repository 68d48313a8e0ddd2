package com.welvavan.ui.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Reloads the exchange center's gift lists on a refresh or download broadcast.
 */
class ExchangeCenterReceiver extends BroadcastReceiver {
    private final WeakReference<ProfileExchangeCenterFragment> fragmentRef;

    ExchangeCenterReceiver(ProfileExchangeCenterFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ProfileExchangeCenterFragment fragment = fragmentRef.get();
        if (fragment != null && fragment.isAdded()) {
            fragment.reloadGifts();
        }
    }
}
