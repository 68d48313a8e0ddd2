package com.welvavan.data.topic;

import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.module.UpgradeDbInfo;
import com.welvavan.module.UpgradeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The upgrade list as pages show it, read from the records DownloadCountsManager keeps: installed
 * apps with a newer version on offer, those the user chose to ignore, and every record by package.
 */
public class UpgradeInfoManager {
    private static final UpgradeInfoManager instance = new UpgradeInfoManager();

    public static UpgradeInfoManager getInstance() {
        return instance;
    }

    public List<UpgradeInfo> getUpgradeInfos() {
        return toUpgradeInfos(DownloadCountsManager.getInstance().getUpgradeList());
    }

    public List<UpgradeInfo> getIgnoredInfos() {
        return toUpgradeInfos(DownloadCountsManager.getInstance().getIgnoredUpgradeList());
    }

    /**
     * All upgrade records of each package, keyed by package name.
     */
    public Map<String, List<UpgradeInfo>> getIgnoredInfosMap() {
        Map<String, List<UpgradeInfo>> map = new HashMap<>();
        for (Map.Entry<String, List<UpgradeDbInfo>> entry : DownloadCountsManager.getInstance().getPackageRecords().entrySet()) {
            map.put(entry.getKey(), toUpgradeInfos(entry.getValue()));
        }
        return map;
    }

    /**
     * Number of apps that can be upgraded now.
     */
    public int getUpgradeCount() {
        List<UpgradeDbInfo> list = DownloadCountsManager.getInstance().getUpgradeList();
        return list == null ? 0 : list.size();
    }

    private static List<UpgradeInfo> toUpgradeInfos(List<UpgradeDbInfo> records) {
        List<UpgradeInfo> infos = new ArrayList<>();
        if (records != null) {
            for (UpgradeDbInfo record : records) {
                infos.add(record instanceof UpgradeInfo ? (UpgradeInfo) record
                        : JsonUtils.fromJson(JsonUtils.toJson(record), UpgradeInfo.class));
            }
        }
        return infos;
    }
}
