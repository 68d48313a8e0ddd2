/*
 * Turns one or more statistics records into a JSON payload and queues it for upload. Each public
 * method builds the JSON and calls postReport, which attaches it to a fresh DeviceInfoRequest
 * aimed at the fixed report URL and hands that request to StatManager.
 */
package com.welvavan.tencentgame.statistics;

import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.http.request.HttpParam;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.statistics.StatManager;

import java.util.ArrayList;
import java.util.List;

public class ZoneStatisticsReporter {

    /**
     * Built once from the game host with a fixed path, so every report goes to the same endpoint.
     */
    private static final String reportUrl = ApiEndpoints.gameHost + "/tencent/region/data/report/ANDROID/4.1.6";
    private static ZoneStatisticsReporter instance = null;

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized ZoneStatisticsReporter getInstance() {
        if (instance == null) {
            instance = new ZoneStatisticsReporter();
        }
        return instance;
    }

    /**
     * Wraps one record in a one-element list so the payload is always a JSON array; null is
     * ignored.
     */
    public void reportInfo(TencentZoneStatisticsInfo p) {
        if (p != null) {
            List<TencentZoneStatisticsInfo> infos = new ArrayList<>();
            infos.add(p);
            postReport(JsonUtils.toJson(infos));
        }
    }

    /**
     * Does the same as reportInfo: a one-element list is posted straight away, not held for
     * batching.
     */
    public void enqueueInfo(TencentZoneStatisticsInfo p) {
        if (p != null) {
            List<TencentZoneStatisticsInfo> infos = new ArrayList<>();
            infos.add(p);
            postReport(JsonUtils.toJson(infos));
        }
    }

    /**
     * Sends the whole list as one payload; an empty list is still posted as an empty array, and
     * only null is skipped.
     */
    public void reportInfos(List<TencentZoneStatisticsInfo> p) {
        if (p != null) {
            postReport(JsonUtils.toJson(p));
        }
    }

    private void postReport(String datas) {
        // A new request per report, so the device fields go with every upload and the payload
        // parameter is added only once.
        DeviceInfoRequest info = new DeviceInfoRequest();
        info.url = reportUrl;
        info.params.add(new HttpParam("tencent_stat_info", datas));
        Logger.v("TenCentZoneExposureStatistics", "info is " + info.toString());
        StatManager.getInstance().enqueueUpload(info);
    }
}
