package com.welvavan.controller.stream.channel;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.stream.download.DownloadResult;
import com.welvavan.controller.stream.order.Order;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

/**
 * Channel listener for one order that ignores every event; subclasses override the ones they
 * need. The successful end of the order (onClose, also known as onFinished) reaches onSuccess.
 */
public class BaseOrderChannel extends BaseChannelListener {

    public BaseOrderChannel(Order order) {
        super(order);
    }

    /**
     * Called when the order's chain has delivered its file.
     */
    public void onSuccess(String msg) {
    }

    @Override
    public void onFinished(String msg) {
        onSuccess(msg);
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onError3(Throwable error) {
    }

    @Override
    public void onResult(Object result) {
    }

    @Override
    public void onFailure(Throwable ex) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onEventStart(String uniqueId) {
    }

    @Override
    public void onEventEnd(String uniqueId, Object result) {
    }

    @Override
    public void onEventError(String uniqueId, Throwable ex) {
    }

    @Override
    public void onEventCancel(String uniqueId) {
    }

    @Override
    public void onEventExtra(String uniqueId, Object error) {
    }

    @Override
    public void onStart(String uniqueId) {
    }

    @Override
    public void onPrepared(PrepareState preparedFile) {
    }

    @Override
    public void onFileStart() {
    }

    @Override
    public void onFileEnd() {
    }

    @Override
    public void onPrepareEnd() {
    }

    @Override
    public void onRecordStart() {
    }

    @Override
    public void onRecordEnd() {
    }

    @Override
    public void onRecord(DownloadRecord record) {
    }

    @Override
    public void onPrepareError(Throwable error) {
    }

    @Override
    public void onRecordError(Throwable error) {
    }

    @Override
    public void onFileError(Throwable error) {
    }

    @Override
    public void onFile(File targetFile) {
    }

    @Override
    public void onProgress(long current, long total, long speed) {
    }

    @Override
    public void onComplete(DownloadResult result) {
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onConnect() {
    }

    @Override
    public void onDownloading() {
    }

    @Override
    public void onRename() {
    }

    @Override
    public void onUnpack() {
    }

    @Override
    public void onPost() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onWarning(Throwable ex) {
    }

    @Override
    public void onError(Throwable ex) {
    }

    @Override
    public void onFatal(Throwable ex) {
    }

    @Override
    public void onDomainLookup(String hostName) {
    }

    @Override
    public void onDnsResult(String hostName, List<InetAddress> inetAddressList, Throwable err) {
    }

    @Override
    public void onReleased() {
    }

    @Override
    public void onProxySelected(InetSocketAddress address, Proxy proxy) {
    }

    @Override
    public void onProxyResult(InetSocketAddress address, Proxy proxy, String protocol, Throwable err) {
    }

    @Override
    public void onProxyError(Throwable err) {
    }

    @Override
    public void onConnecting() {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onTlsError(Throwable err) {
    }

    @Override
    public void onResolved() {
    }

    @Override
    public void onSocketError(Throwable err) {
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onFlushed() {
    }

    @Override
    public void onTimeoutError(Throwable err) {
    }

    @Override
    public void onReadError(Throwable err) {
    }

    @Override
    public void onWriteError(Throwable err) {
    }
}
