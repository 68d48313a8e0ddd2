package com.welvavan.ui.game;

import android.app.Activity;
import android.text.TextUtils;

import com.welvavan.db.DatabaseManager;
import com.welvavan.module.DownloadInfo;
import com.welvavan.module.GameInfo;

import java.io.File;

/**
 * Download steps of the old game detail (ResourceDetailFragment), on the app's download engine
 * (GameResourceHelper): starting a task, net-disk (cloud) links, opening a finished file, and
 * the flags that keep a second click out while a start, a delete or a link refresh is running.
 */
public class GameDownloadHelper {

    private final Activity activity;
    private final GameResourceHelper resourceHelper = new GameResourceHelper();
    private boolean downloadStarting;
    private boolean deleting;
    private boolean refreshingLink;

    public GameDownloadHelper(Activity activity) {
        this.activity = activity;
    }

    public void setDownloadStarting(boolean starting) {
        downloadStarting = starting;
    }

    public void setDeleting(boolean deleting) {
        this.deleting = deleting;
    }

    public void setRefreshingLink(boolean refreshing) {
        refreshingLink = refreshing;
    }

    /** True while a start, a delete or a link refresh of the game is running. */
    public boolean isBusy(GameInfo info) {
        return downloadStarting || deleting || refreshingLink;
    }

    /**
     * Queues the game's download (info.downloadingUrl) on the download engine, which names the
     * file and reports through the game's download listener.
     */
    public void startDownloadTask(GameInfo info, String fileName, boolean isNew) {
        resourceHelper.startDownload(info, GameResourceHelper.createDownloadListener(activity, info));
    }

    /** Downloads the game from url. */
    public void downloadUrl(GameInfo info, String url) {
        info.downloadingUrl = url;
        startDownloadTask(info, GameInfo.getFileName(info), true);
    }

    /** A net-disk link of the game: opens the link's download page. */
    public void downloadFromCloud(Activity context, GameInfo info, String url) {
        GameResourceHelper.startCloudDownload(context, info, url);
    }

    public void requestCloudLink(GameInfo info, String url) {
        downloadFromCloud(activity, info, url);
    }

    /** The url the game downloads from: its own, else its saved record's, else its local url. */
    public String getDownloadingUrl(GameInfo info) {
        if (!TextUtils.isEmpty(info.downloadingUrl)) {
            return info.downloadingUrl;
        }
        DownloadInfo saved = DatabaseManager.getInstance().getDownloadInfo(info.appid);
        if (saved != null && !TextUtils.isEmpty(saved.downloadingUrl)) {
            return saved.downloadingUrl;
        }
        return info.localurl == null ? null : info.localurl.url;
    }

    /** Installs, plays or opens a finished download. */
    public void openDownloadedFile(Activity context, File file, GameInfo info) {
        GameResourceHelper.openGameFile(context, file, info);
    }
}
