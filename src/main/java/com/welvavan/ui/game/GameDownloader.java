package com.welvavan.ui.game;

import android.app.Activity;

import com.welvavan.ActivityLauncher;
import com.welvavan.controller.AppController;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.ui.game.h5.running.GameH5Manager;

import java.io.File;

/**
 * Download and install steps of the download manager's task and upgrade lists: the network and
 * free-space checks before a task starts or resumes (1.3 times the package size must be free),
 * starting a download on the download engine, and installing or opening a finished file.
 */
public class GameDownloader {

    private final Activity activity;

    public GameDownloader(Activity activity) {
        this.activity = activity;
    }

    /** True while the game's download is queued or running. */
    public boolean isDownloading(GameInfo info) {
        ResourceState.State state = ResourcePool.getInstance().getGameState(info).getState();
        return state == ResourceState.State.WAITING || state == ResourceState.State.PREPARE
                || state == ResourceState.State.DOWNLOAD_START || state == ResourceState.State.CONNECTING
                || state == ResourceState.State.READING;
    }

    public boolean canStartDownload(GameInfo info) {
        return canResumeDownload(info, AppController.getInstance().getNetworkState());
    }

    /** Network and space checks; a failed check is told to the user. */
    public boolean canResumeDownload(GameInfo info, int networkState) {
        if (networkState == AppController.NETWORK_NONE) {
            ActivityLauncher.showToast(activity, "当前没有网络，请稍后重试!");
            return false;
        }
        long free = FileUtils.getAvailableSpace(AppController.getInstance().getDownloadDir());
        if (free < (long) (info.pageSize * 1.3f)) {
            ActivityLauncher.showToast(activity, "下载空间不足，请清理空间后重试");
            return false;
        }
        return true;
    }

    /** Downloads the game from url on the download engine. */
    public void startDownload(GameInfo info, String url) {
        info.downloadingUrl = url;
        new GameResourceHelper().startDownload(info, GameResourceHelper.createDownloadListener(activity, info));
    }

    /** Web games (gameType 1) are not downloaded: they are opened here and the click ends. */
    public boolean intercept(GameInfo info) {
        if (info != null && info.gameType == 1) {
            GameH5Manager.getInstance().launchGame(activity, info);
            return true;
        }
        return false;
    }

    /** Installs, plays or opens a finished download. */
    public void install(Activity context, File file, GameInfo info) {
        GameResourceHelper.openGameFile(context, file, info);
    }

    public void installFile(Activity context, File file, GameInfo info) {
        install(context, file, info);
    }
}
