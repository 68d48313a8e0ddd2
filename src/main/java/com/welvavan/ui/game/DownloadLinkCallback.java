package com.welvavan.ui.game;

import android.app.Activity;

import com.welvavan.ActivityLauncher;
import com.welvavan.utils.GameDownloadPatch;

import java.lang.ref.WeakReference;

/**
 * Answer of the net-disk link check of the old game detail (ResourceDetailFragment): a share
 * page that answers is opened for the user to download from; one that does not is reported as
 * expired. Either way the detail stops waiting for the link.
 */
public class DownloadLinkCallback implements GameDownloadPatch.VerifyListener {

    private final WeakReference<ResourceDetailFragment> fragmentRef;

    public DownloadLinkCallback(ResourceDetailFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onVerifyResult(boolean isAvailable, String url, String localUrl, GameDownloadPatch.PatchInfo info,
                               int requestType, String text) {
        ResourceDetailFragment fragment = fragmentRef.get();
        if (fragment == null) {
            return;
        }
        fragment.downloadHelper.setRefreshingLink(false);
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (isAvailable) {
            ActivityLauncher.openUrl(activity, url);
        } else {
            ActivityLauncher.showWarningToast(activity, "资源失效，请于十分钟后重试");
        }
    }
}
