package com.welvavan.ui.game;

import android.app.Activity;

import com.welvavan.module.GameInfo;
import com.welvavan.resource.filter.game.GameResourceFilter;

/**
 * Starts game downloads for list rows and download bars outside the game detail (BT and DSP
 * channel pages, the old comment list): the download engine's checks run with the dialogs of
 * the activity the filter was made for.
 */
public class ResourceDownloadCallback extends GameResourceHelper {

    /** The engine's checks for a download started from activity. */
    public static GameResourceFilter createFilter(Activity activity, GameInfo info) {
        return new ActivityFilter(activity);
    }

    public void startDownload(GameInfo info, GameResourceFilter filter) {
        Activity activity = filter instanceof ActivityFilter ? ((ActivityFilter) filter).activity : null;
        startDownload(info, activity == null ? null : GameResourceHelper.createDownloadListener(activity, info));
    }

    private static class ActivityFilter extends GameResourceFilter {
        final Activity activity;

        ActivityFilter(Activity activity) {
            this.activity = activity;
        }
    }
}
