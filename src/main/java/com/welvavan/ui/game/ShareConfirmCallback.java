package com.welvavan.ui.game;

import android.app.Activity;

import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.module.GameInfo;
import com.welvavan.utils.ShareHelper;

/**
 * "Share to download" confirmation of the old game detail: confirming counts a share attempt
 * of the game and opens the share menu with the game's share link.
 */
public class ShareConfirmCallback implements DialogHelper.DialogListener {

    private final Activity activity;
    private final GameInfo info;

    public ShareConfirmCallback(Activity activity, GameInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onConfirm() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ShareHelper.recordShare(info.appid, false);
        ShareHelper.getInstance().shareApp(activity, info.appid, info.appdesc, info.applogo, info.getAppTitle(),
                info.shareurl, false);
    }

    @Override
    public void onCancel() {
    }
}
