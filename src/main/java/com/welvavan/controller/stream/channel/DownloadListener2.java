/*
 * Listener for a single download: progress with a speed value, result and completion callbacks,
 * one callback per stage, and three levels of error severity.
 */
package com.welvavan.controller.stream.channel;

import com.welvavan.controller.stream.download.DownloadResult;

public interface DownloadListener2
{
    void onProgress(long current, long total, long speed);

    void onResult(DownloadResult result);

    void onComplete(DownloadResult result);

    void onPrepare();

    void onConnect();

    void onDownloading();

    void onRename();

    void onUnpack();

    void onPost();

    void onFinish();

    void onWarning(Throwable ex);

    void onError(Throwable ex);

    void onFatal(Throwable ex);
}
