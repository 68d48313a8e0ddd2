package com.welvavan.controller.stream.channel;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.stream.download.DownloadResult;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.logger.Logger;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listener a context hands to its channels: every event goes to each added listener in the
 * order they were added. A listener that throws is logged and the others still get the event.
 * The alias events (onPrepareStart, onDownloadResult, onEventProgress, onFinished) reach each
 * listener through its main event, so listeners overriding either name get them.
 */
public class ContextListeners extends BaseChannelListener {
    private static final String TAG = "ContextListeners";

    private interface Event {
        void send(BaseChannelListener listener);
    }

    private final List<BaseChannelListener> listeners = new CopyOnWriteArrayList<>();

    public ContextListeners(Order order) {
        super(order);
    }

    public void addListener(BaseChannelListener listener) {
        listeners.add(listener);
    }

    public void clear() {
        listeners.clear();
    }

    private void each(Event event) {
        for (BaseChannelListener l : listeners) {
            try {
                event.send(l);
            } catch (RuntimeException e) {
                Logger.e(TAG, "listener " + l + " failed", e);
            }
        }
    }

    @Override
    public void onBegin() {
        each(l -> l.onBegin());
    }

    @Override
    public void onEnd() {
        each(l -> l.onEnd());
    }

    @Override
    public void onError3(Throwable error) {
        each(l -> l.onError3(error));
    }

    @Override
    public void onResult(Object result) {
        each(l -> l.onResult(result));
    }

    @Override
    public void onFailure(Throwable ex) {
        each(l -> l.onFailure(ex));
    }

    @Override
    public void onCancel() {
        each(l -> l.onCancel());
    }

    @Override
    public void onClose(String errorMsg) {
        each(l -> l.onClose(errorMsg));
    }

    @Override
    public void onEventStart(String uniqueId) {
        each(l -> l.onEventStart(uniqueId));
    }

    @Override
    public void onEventEnd(String uniqueId, Object result) {
        each(l -> l.onEventEnd(uniqueId, result));
    }

    @Override
    public void onEventError(String uniqueId, Throwable ex) {
        each(l -> l.onEventError(uniqueId, ex));
    }

    @Override
    public void onEventCancel(String uniqueId) {
        each(l -> l.onEventCancel(uniqueId));
    }

    @Override
    public void onEventExtra(String uniqueId, Object error) {
        each(l -> l.onEventExtra(uniqueId, error));
    }

    @Override
    public void onStart(String uniqueId) {
        each(l -> l.onStart(uniqueId));
    }

    @Override
    public void onProgressUpdate(String url, long current, long total) {
        each(l -> l.onProgressUpdate(url, current, total));
    }

    @Override
    public void onPrepared(PrepareState preparedFile) {
        each(l -> l.onPrepared(preparedFile));
    }

    @Override
    public void onFileStart() {
        each(l -> l.onFileStart());
    }

    @Override
    public void onFileEnd() {
        each(l -> l.onFileEnd());
    }

    @Override
    public void onProgress() {
        each(l -> l.onProgress());
    }

    @Override
    public void onPrepareEnd() {
        each(l -> l.onPrepareEnd());
    }

    @Override
    public void onRecordStart() {
        each(l -> l.onRecordStart());
    }

    @Override
    public void onRecordEnd() {
        each(l -> l.onRecordEnd());
    }

    @Override
    public void onRecord(DownloadRecord record) {
        each(l -> l.onRecord(record));
    }

    @Override
    public void onPrepareError(Throwable error) {
        each(l -> l.onPrepareError(error));
    }

    @Override
    public void onRecordError(Throwable error) {
        each(l -> l.onRecordError(error));
    }

    @Override
    public void onFileError(Throwable error) {
        each(l -> l.onFileError(error));
    }

    @Override
    public void onFile(File targetFile) {
        each(l -> l.onFile(targetFile));
    }

    @Override
    public void onProgress(long current, long total, long speed) {
        each(l -> l.onProgress(current, total, speed));
    }

    @Override
    public void onResult(DownloadResult result) {
        each(l -> l.onResult(result));
    }

    @Override
    public void onComplete(DownloadResult result) {
        each(l -> l.onComplete(result));
    }

    @Override
    public void onPrepare() {
        each(l -> l.onPrepare());
    }

    @Override
    public void onConnect() {
        each(l -> l.onConnect());
    }

    @Override
    public void onDownloading() {
        each(l -> l.onDownloading());
    }

    @Override
    public void onRename() {
        each(l -> l.onRename());
    }

    @Override
    public void onUnpack() {
        each(l -> l.onUnpack());
    }

    @Override
    public void onPost() {
        each(l -> l.onPost());
    }

    @Override
    public void onFinish() {
        each(l -> l.onFinish());
    }

    @Override
    public void onWarning(Throwable ex) {
        each(l -> l.onWarning(ex));
    }

    @Override
    public void onError(Throwable ex) {
        each(l -> l.onError(ex));
    }

    @Override
    public void onFatal(Throwable ex) {
        each(l -> l.onFatal(ex));
    }

    @Override
    public void onDomainLookup(String hostName) {
        each(l -> l.onDomainLookup(hostName));
    }

    @Override
    public void onDnsResult(String hostName, List<InetAddress> inetAddressList, Throwable err) {
        each(l -> l.onDnsResult(hostName, inetAddressList, err));
    }

    @Override
    public void onReleased() {
        each(l -> l.onReleased());
    }

    @Override
    public void onProxySelected(InetSocketAddress address, Proxy proxy) {
        each(l -> l.onProxySelected(address, proxy));
    }

    @Override
    public void onProxyResult(InetSocketAddress address, Proxy proxy, String protocol, Throwable err) {
        each(l -> l.onProxyResult(address, proxy, protocol, err));
    }

    @Override
    public void onProxyError(Throwable err) {
        each(l -> l.onProxyError(err));
    }

    @Override
    public void onConnecting() {
        each(l -> l.onConnecting());
    }

    @Override
    public void onConnected() {
        each(l -> l.onConnected());
    }

    @Override
    public void onTlsError(Throwable err) {
        each(l -> l.onTlsError(err));
    }

    @Override
    public void onResolved() {
        each(l -> l.onResolved());
    }

    @Override
    public void onSocketError(Throwable err) {
        each(l -> l.onSocketError(err));
    }

    @Override
    public void onClosed() {
        each(l -> l.onClosed());
    }

    @Override
    public void onFlushed() {
        each(l -> l.onFlushed());
    }

    @Override
    public void onTimeoutError(Throwable err) {
        each(l -> l.onTimeoutError(err));
    }

    @Override
    public void onReadError(Throwable err) {
        each(l -> l.onReadError(err));
    }

    @Override
    public void onWriteError(Throwable err) {
        each(l -> l.onWriteError(err));
    }

    @Override
    public void onPrepareStart() {
        each(l -> l.onProgress());
    }

    @Override
    public void onDownloadResult(DownloadResult result) {
        each(l -> l.onResult(result));
    }

    @Override
    public void onEventProgress(String uniqueId, long progress, long total) {
        each(l -> l.onProgressUpdate(uniqueId, progress, total));
    }

    @Override
    public void onFinished(String msg) {
        each(l -> l.onClose(msg));
    }
}
