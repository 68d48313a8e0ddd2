package com.welvavan.resource.filter3;

import com.welvavan.resource.filter.Listener;
import com.welvavan.version.VersionInfo;

import java.io.File;

/**
 * Outcomes reported by the version download filters. Each one is sent just before a filter returns
 * false to reject the request.
 */
public interface VersionDownloadListener extends Listener {
    /**
     * app已下载完成
     *
     * @param resourceVersion  app信息
     * @param resourceFile    文件
     */
    void onFileReady(VersionInfo resourceVersion, File resourceFile);

    /**
     * 网络不可用
     *
     * @param resourceVersion app信息
     */
    void onNetworkUnavailable(VersionInfo resourceVersion);

    /**
     * 存储空间不足
     * @param resourceVersion 游戏信息
     */
    void onInsufficientSpace(VersionInfo resourceVersion);
}
