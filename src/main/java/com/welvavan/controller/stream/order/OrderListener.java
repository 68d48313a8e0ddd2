/*
 * Defines the callbacks that report an Order's lifecycle, progress and failures. It declares
 * methods only, and every callback takes the affected Order first, so one listener can follow
 * several orders. Most callbacks carry only the order, some add counts or text, and the failure
 * callbacks add a throwable that may be null where it is annotated so. An implementation must
 * supply every method, since none has a default body.
 */
package com.welvavan.controller.stream.order;

import android.support.annotation.Nullable;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.stream.channel.PrepareState;
import com.welvavan.controller.stream.download.DownloadResult;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

public interface OrderListener {
    void onAdded(Order order);
    void onRemoved(Order order);
    void onPaused(Order order);
    void onResumed(Order order);

    void onRecordLoaded(Order order, DownloadRecord record);
    void onChannelSelected(Order order, PrepareState state);
    void onResponse(Order order, DownloadResult result);
    void onFileReady(Order order, File localFile);
    void onResult(Order order, Object result);
    void onMessage(Order order, String message);
    void onProgress(Order order, String progress, long key, long max);
    void onEvent(Order order, String event, Object extra);

    void onErrorMessage(Order order, String errorMessage, Throwable throwable);
    /**
     * Carries the same three values a DnsParseResult holds: the domain, the resolved addresses and
     * the throwable, with the list and the throwable allowed to be null.
     */
    void onDnsResult(Order order, String domain, @Nullable List<InetAddress> addresses, @Nullable Throwable throwable);
    void onError(Order order, Throwable throwable);
    void onConnected(Order order, InetSocketAddress address, Proxy proxy);
    /**
     * Mirrors the fields of OrderConnectResult. Proxy, protocol and throwable may be null, while
     * the address is not marked nullable.
     */
    void onConnectFinished(Order order, InetSocketAddress address, @Nullable Proxy proxy, @Nullable String protocol, @Nullable Throwable throwable);


    /**
     * Unlike onProgress, unpack progress arrives as three longs: the amount done, the total and
     * the speed.
     */
    void onUnpackProgress(Order order, long progress, long total, long speed);
    void onResponseReceived(Order order, DownloadResult result);
    void onLinkChanged(Order order, String selectedLink);
    void onStatusChanged(Order order, String statusExtra, Object progress);
    void onStopped(Order order, @Nullable Throwable reason);
    void onFileName(Order order, String fileName);

    void onVerifyFailed(Order order, @Nullable Throwable reason);
    void onUnpackFailed(Order order, @Nullable Throwable reason);
    void onDownloadFailed(Order order, @Nullable Throwable reason);
    void onConnectFailed(Order order, @Nullable Throwable reason);

    void onComplete(Order order);
    void onCompleteError(Order order, @Nullable Throwable reason);
    void onUnpackStart(Order order);
    void onUnpackStartError(Order order, Throwable reason);
    void onCleanup(Order order);
    void onCleanupError(Order order, Throwable reason);
    void onRetry(Order order);
    void onRetryError(Order order, Throwable reason);
    void onCancel(Order order);
    void onCancelError(Order order, Throwable reason);
    void onSkip(Order order);
    void onSkipError(Order order, Throwable reason);
    void onFinish(Order order);
    void onFinishError(Order order, Throwable reason);
    void onIdle(Order order);
    void onIdleError(Order order, Throwable reason);
    void onSwitch(Order order);
    void onPrepare(Order order);
    void onStart(Order order);
    void onBegin(Order order);
    void onWait(Order order);
    void onResume(Order order);
    void onStall(Order order);
    void onRecover(Order order);
    void onReconnect(Order order);
    void onAbort(Order order);
    void onPending(Order order);
    void onQueued(Order order);
}
