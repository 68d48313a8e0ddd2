/*
 * Implements every VersionDownloadListener callback with an empty body, for callers that need a
 * listener but ignore the ready, network and space notices.
 */
package com.welvavan.resource.filter3;

import com.welvavan.version.VersionInfo;

import java.io.File;

public class NoOpVersionListener implements VersionDownloadListener {
    @Override
    public void onFileReady(VersionInfo versionInfo, File apkFile) {

    }

    @Override
    public void onNetworkUnavailable(VersionInfo versionInfo) {

    }

    @Override
    public void onInsufficientSpace(VersionInfo versionInfo) {

    }
}
