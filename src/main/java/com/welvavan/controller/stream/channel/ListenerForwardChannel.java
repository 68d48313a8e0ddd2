/*
 * Adapts one order's channel callbacks to an OrderListener. Each override calls exactly one
 * listener method, passing the order from getOrder() first and then the callback's own arguments
 * unchanged. In most cases the listener method does not share the callback's name, so the body of
 * each override is the only guide to which listener event a channel event reaches. Nothing is
 * buffered, filtered or reordered: events reach the listener in the order they are raised, on the
 * thread that raised them.
 */
package com.welvavan.controller.stream.channel;

import android.support.annotation.Nullable;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderListener;
import com.welvavan.controller.stream.download.DownloadResult;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

public class ListenerForwardChannel extends BaseChannelListener {

    /**
     * Not checked for null, so a null listener makes the first forwarded event throw
     * NullPointerException.
     */
    private final OrderListener listener;

    public ListenerForwardChannel(Order order, OrderListener listener) {
        super(order);
        this.listener = listener;
    }


    @Override
    public void onBegin() {
        // The channel's begin reaches the listener as onComplete; listener.onBegin is reached from
        // onRename further down.
        listener.onComplete(getOrder());
    }

    @Override
    public void onError3(Throwable error) {
        listener.onError(getOrder(), error);
    }

    /**
     * Two onResult overloads exist and Java picks between them by the argument's static type, so a
     * DownloadResult held as Object lands here and reaches listener.onResult, not onResponse.
     */
    @Override
    public void onResult(Object downloadFile) {
        listener.onResult(getOrder(), downloadFile);
    }

    @Override
    public void onEnd() {
        listener.onUnpackStart(getOrder());
    }

    @Override
    public void onPrepare() {
        listener.onSwitch(getOrder());
    }

    @Override
    public void onWarning(Throwable error) {
        listener.onUnpackStartError(getOrder(), error);
    }

    @Override
    public void onResult(DownloadResult result) {
        listener.onResponse(getOrder(), result);
    }

    @Override
    public void onConnect() {
        listener.onPrepare(getOrder());
    }

    @Override
    public void onDownloading() {
        listener.onStart(getOrder());
    }

    @Override
    public void onError(Throwable error) {
        listener.onCleanupError(getOrder(), error);
    }

    @Override
    public void onComplete(DownloadResult downloadFile) {
        listener.onResponseReceived(getOrder(), downloadFile);
    }

    @Override
    public void onRename() {
        listener.onBegin(getOrder());
    }

    @Override
    public void onUnpack() {
        listener.onWait(getOrder());
    }

    @Override
    public void onFatal(Throwable error) {
        listener.onRetryError(getOrder(), error);
    }

    /**
     * The three-argument progress becomes onUnpackProgress, while the no-argument onProgress
     * further down becomes onRecover; keep the two apart when changing either.
     */
    @Override
    public void onProgress(long progress, long total, long speed) {
        listener.onUnpackProgress(getOrder(), progress, total, speed);
    }

    @Override
    public void onPost() {
        listener.onResume(getOrder());
    }

    @Override
    public void onFinish() {
        listener.onStall(getOrder());
    }

    @Override
    public void onProgress() {
        listener.onRecover(getOrder());
    }

    @Override
    public void onPrepareError(Throwable error) {
        listener.onCancelError(getOrder(), error);
    }

    @Override
    public void onPrepared(PrepareState preparedFile) {
        // The PrepareState built once the target file is ready is handed on as onChannelSelected.
        listener.onChannelSelected(getOrder(), preparedFile);
    }

    @Override
    public void onPrepareEnd() {
        listener.onReconnect(getOrder());
    }

    @Override
    public void onRecordStart() {
        listener.onAbort(getOrder());
    }

    @Override
    public void onRecordError(Throwable error) {
        listener.onSkipError(getOrder(), error);
    }

    @Override
    public void onRecord(DownloadRecord record) {
        // Forwards whatever record it is given; RecordPrepareChannel passes a clone to onRecord,
        // not the record it sends downstream.
        listener.onRecordLoaded(getOrder(), record);
    }

    @Override
    public void onRecordEnd() {
        listener.onPending(getOrder());
    }

    @Override
    public void onFileStart() {
        listener.onQueued(getOrder());
    }

    @Override
    public void onFileError(Throwable error) {
        listener.onFinishError(getOrder(), error);
    }

    @Override
    public void onFile(File targetFile) {
        listener.onFileReady(getOrder(), targetFile);
    }

    @Override
    public void onFileEnd() {
        listener.onAdded(getOrder());
    }



    @Override
    public void onEventStart(String key) {
        // Event callbacks keep their string key so the listener can tell events apart;
        // RenameChannel, for example, uses the key "rename-event".
        listener.onLinkChanged(getOrder(), key);
    }

    @Override
    public void onEventError(String key, Throwable error) {
        listener.onErrorMessage(getOrder(), key, error);
    }

    @Override
    public void onEventEnd(String key, Object value) {
        listener.onEvent(getOrder(), key, value);
    }

    @Override
    public void onEventCancel(String key) {
        listener.onFileName(getOrder(), key);
    }

    @Override
    public void onEventExtra(String key, Object extra) {
        // Carries diagnostic values such as the record-state strings that RecordPrepareChannel
        // reports under "prepare-record"; they reach onStatusChanged.
        listener.onStatusChanged(getOrder(), key, extra);
    }

    @Override
    public void onProgressUpdate(String key, long currentValue, long maxValue) {
        listener.onProgress(getOrder(), key, currentValue, maxValue);
    }



    // 下载事件

    @Override
    public void onStart(String url) {
        // The start url is dropped here; the listener gets only the order.
        listener.onRemoved(getOrder());
    }

    @Override
    public void onFinished(String msg) {
        // The finish message is dropped in the same way.
        listener.onPaused(getOrder());
    }

    @Override
    public void onFailure(Throwable error) {
        listener.onIdleError(getOrder(), error);
    }

    @Override
    public void onCancel() {
        listener.onResumed(getOrder());
    }



    @Override
    public void onReleased() {
        listener.onCleanup(getOrder());
    }



    @Override
    public void onDomainLookup(String domain) {
        listener.onMessage(getOrder(), domain);
    }

    @Override
    public void onDnsResult(String domain, @Nullable List<InetAddress> addressList, @Nullable Throwable error) {
        // Both nullable values are forwarded as received, with no check that either one is set.
        listener.onDnsResult(getOrder(), domain, addressList, error);
    }

    @Override
    public void onProxySelected(InetSocketAddress address, Proxy proxy) {
        listener.onConnected(getOrder(), address, proxy);
    }

    @Override
    public void onConnecting() {
        listener.onRetry(getOrder());
    }

    @Override
    public void onProxyError(@Nullable Throwable error) {
        listener.onStopped(getOrder(), error);
    }

    @Override
    public void onProxyResult(InetSocketAddress address, @Nullable Proxy proxy, @Nullable String protocol, @Nullable Throwable error) {
        // All four details are forwarded, including the nullable proxy, protocol and error.
        listener.onConnectFinished(getOrder(), address, proxy, protocol, error);
    }

    @Override
    public void onConnected() {
        listener.onCancel(getOrder());
    }

    @Override
    public void onTlsError(@Nullable Throwable error) {
        listener.onVerifyFailed(getOrder(), error);
    }

    @Override
    public void onResolved() {
        listener.onSkip(getOrder());
    }

    @Override
    public void onSocketError(@Nullable Throwable error) {
        listener.onUnpackFailed(getOrder(), error);
    }

    @Override
    public void onClosed() {
        listener.onFinish(getOrder());
    }

    @Override
    public void onTimeoutError(@Nullable Throwable error) {
        listener.onDownloadFailed(getOrder(), error);
    }

    @Override
    public void onFlushed() {
        listener.onIdle(getOrder());
    }

    @Override
    public void onReadError(@Nullable Throwable error) {
        // Read and write errors reach different listener methods, onConnectFailed and
        // onCompleteError, although both carry a nullable error.
        listener.onConnectFailed(getOrder(), error);
    }

    @Override
    public void onWriteError(@Nullable Throwable error) {
        listener.onCompleteError(getOrder(), error);
    }
}
