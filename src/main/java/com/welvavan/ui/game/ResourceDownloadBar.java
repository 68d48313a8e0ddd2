package com.welvavan.ui.game;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.welvavan.module.GameInfo;
import com.welvavan.module.area.GameDetail;
import com.welvavan.tencentgame.statistics.TencentZoneStatisticsInfo;

/**
 * The download footer of a game (as on the game detail) for screens that hold only the game's
 * GameInfo: the old comment list and the DSP game detail.
 */
public class ResourceDownloadBar extends DownloadFooterView {

    public ResourceDownloadBar(Activity activity, LayoutInflater inflater, View footer,
                               TencentZoneStatisticsInfo statisticsInfo, long appId, int bookChannel,
                               boolean autoStartDownload, ResourceDownloadCallback callback) {
        super(activity, inflater, footer, statisticsInfo, appId, bookChannel, autoStartDownload, callback);
    }

    public void bind(GameInfo info, String tongjiPage) {
        GameDetail detail = new GameDetail();
        detail.gameinfo = info;
        bindGame(detail, tongjiPage);
    }

    public void bindGameInfo(GameInfo info, String tongjiPage) {
        bind(info, tongjiPage);
    }

    public void resume() {
        onResume();
    }

    public void destroy() {
        onDestroy();
    }
}
