/*
 * Sends download-funnel statistics for games that carry a TencentZoneDownloadStat. trackGame must
 * come first: it stores the game by appid, records an install state and reports a track event.
 * Later download start, failure and install-complete callbacks look the game up by appid and
 * report only if it is tracked. Each report maps the stat's event to a stage code and is handed to
 * ZoneStatisticsReporter. Install completion removes the game from tracking.
 */
package com.welvavan.tencentgame.statistics;

import android.support.annotation.NonNull;

import com.welvavan.controller.stream.order.Order;
import com.welvavan.db.DownloadDbHelper;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;

import java.util.HashMap;
import java.util.Map;

public class DownloadStatistics {

    /**
     * Keyed by appid; filled by trackGame, emptied per game only by onInstallApkComplete.
     */
    private Map<Long, GameInfo> trackedGames;
    /**
     * Holds the state computed by the most recent trackGame call and is sent with every later
     * report, whichever game that report belongs to.
     */
    private int installState;

    private DownloadStatistics() {
        this.trackedGames = new HashMap<>();
    }

    /**
     * Lazy holder idiom: the instance is created on first call, and class initialization makes
     * that creation happen once.
     */
    public static DownloadStatistics getInstance() {
        return DownloadStatisticsHolder.instance;
    }

    public void reportDownloadStart(@NonNull Order order) {
        // Maps the order back to a stored download record by its initial URL; with no record there
        // is no appid, so nothing is reported.
        ResDbInfo dbInfo = DownloadDbHelper.getInstance().getRecordByUrl(order.getInitialLink().getUrl());
        if (dbInfo == null) {
            return;
        }
        if (trackedGames.get(dbInfo.appid) != null) {
            GameInfo gameInfo = trackedGames.get(dbInfo.appid);
            if (gameInfo.tencentZoneDownloadStat != null) {
                TencentZoneDownloadStat stat = gameInfo.tencentZoneDownloadStat;
                // Start uses the download stage code with status 0; for event 513 this gives 14,
                // for 608 gives 24, otherwise 4.
                TencentZoneStatisticsInfo statisticsInfo = new TencentZoneStatisticsInfo(
                        stat.location_id, stat.sence, stat.source_sence, toDownloadEventCode(stat.event), stat.tencentId, System.currentTimeMillis(), 0, installState);
                ZoneStatisticsReporter.getInstance().enqueueInfo(statisticsInfo);
            }
        }
    }

    /**
     * Reports failure with the install stage code and status -1, so it differs from a successful
     * install report only by status; the game stays tracked afterwards.
     */
    public void reportDownloadFailed(@NonNull Order order) {
        ResDbInfo dbInfo = DownloadDbHelper.getInstance().getRecordByUrl(order.getInitialLink().getUrl());
        if (dbInfo == null) {
            return;
        }
        if (trackedGames.get(dbInfo.appid) != null) {
            GameInfo gameInfo = trackedGames.get(dbInfo.appid);
            if (gameInfo.tencentZoneDownloadStat != null) {
                TencentZoneDownloadStat stat = gameInfo.tencentZoneDownloadStat;
                TencentZoneStatisticsInfo statisticsInfo = new TencentZoneStatisticsInfo(
                        stat.location_id, stat.sence, stat.source_sence, toInstallEventCode(stat.event), stat.tencentId, System.currentTimeMillis(), -1, installState);
                ZoneStatisticsReporter.getInstance().enqueueInfo(statisticsInfo);
            }
        }
    }

    /**
     * Reports install success with status 0 and then removes the game, so later callbacks for the
     * same appid report nothing until trackGame is called again.
     */
    public void onInstallApkComplete(@NonNull ResDbInfo dbInfo) {
        if (trackedGames.get(dbInfo.appid) != null) {
            GameInfo gameInfo = trackedGames.get(dbInfo.appid);
            if (gameInfo.tencentZoneDownloadStat != null) {
                TencentZoneDownloadStat stat = gameInfo.tencentZoneDownloadStat;
                TencentZoneStatisticsInfo statisticsInfo = new TencentZoneStatisticsInfo(
                        stat.location_id, stat.sence, stat.source_sence, toInstallEventCode(stat.event), stat.tencentId, System.currentTimeMillis(), 0, installState);
                ZoneStatisticsReporter.getInstance().enqueueInfo(statisticsInfo);
            }
            trackedGames.remove(gameInfo.appid);
        }
    }

    /**
     * Games without a download stat are neither tracked nor reported.
     */
    public void trackGame(@NonNull GameInfo gameInfo) {
        if (gameInfo.tencentZoneDownloadStat != null) {
            trackedGames.put(gameInfo.appid, gameInfo);
            TencentZoneDownloadStat stat = gameInfo.tencentZoneDownloadStat;
            // Runs after the put above because checkInstallState reads the game back from
            // trackedGames; called before it, the lookup would miss and give 0.
            installState = checkInstallState(gameInfo.appid);
            TencentZoneStatisticsInfo statisticsInfo = new TencentZoneStatisticsInfo(
                    stat.location_id, stat.sence, stat.source_sence, toTrackEventCode(stat.event), stat.tencentId, System.currentTimeMillis(), 0, installState);
            ZoneStatisticsReporter.getInstance().enqueueInfo(statisticsInfo);
        }
    }

    // 0: unknown game, 1: not installed, 2: installed
    private int checkInstallState(long appId) {
        // Stays 0 when the game is not tracked or has no package name.
        int state = 0;
        GameInfo gameInfo = trackedGames.get(appId);
        if (gameInfo != null && gameInfo.packname != null) {
            boolean installed = AndroidApkPackage.isAppInstalled(AppConfig.getInstance().getAppContext(), gameInfo.packname);
            if (installed) {
                state = 2;
            } else {
                state = 1;
            }
        }
        return state;
    }

    /**
     * Install stage codes: 15 for event 513, 25 for 608 and 5 for any other event; the tens digit
     * follows the event and the ones digit the stage.
     */
    private int toInstallEventCode(int event) {
        int code = 5;
        switch (event) {
            case 513:
                code = 15;
                break;
            case 608:
                code = 25;
                break;
        }
        return code;
    }

    /**
     * Track stage codes: 13 for event 513, 23 for 608, else 3.
     */
    private int toTrackEventCode(int event) {
        int code = 3;
        switch (event) {
            case 513:
                code = 13;
                break;
            case 608:
                code = 23;
                break;
        }
        return code;
    }

    /**
     * Download stage codes: 14 for event 513, 24 for 608, else 4.
     */
    private int toDownloadEventCode(int event) {
        int code = 4;
        switch (event) {
            case 513:
                code = 14;
                break;
            case 608:
                code = 24;
                break;
        }
        return code;
    }

    private static class DownloadStatisticsHolder {
        private static final DownloadStatistics instance = new DownloadStatistics();
    }
}
