package com.welvavan.ui.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Download-change receiver of the old game detail (ResourceDetailFragment): any change of a
 * download redraws the detail's download footer while the page is shown.
 */
public class ResourceDetailReceiver extends BroadcastReceiver {

    private final WeakReference<ResourceDetailFragment> fragmentRef;

    public ResourceDetailReceiver(ResourceDetailFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ResourceDetailFragment fragment = fragmentRef.get();
        if (fragment != null && fragment.isResumed() && fragment.areaInfo != null) {
            fragment.refreshDownloadState(fragment.areaInfo.gameinfo);
        }
    }
}
