/*
 * Records every channel, prepare, download and network callback for one order into a single
 * EventLog as named phases, and writes the collected event points to the log when the chain
 * closes, fails or is cancelled. Each callback family is mapped onto four generic operations: a
 * start call opens a phase such as "prepare-file", an error call fails it, a result call ends it
 * with a payload, and a terminating call cancels it. Network callbacks nest: "network-connecting"
 * wraps "dns-parse", "connect-server", "secure-connect-server" and the request and response
 * phases.
 */
package com.welvavan.controller.stream.channel;

import android.support.annotation.Nullable;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.stream.download.DownloadResult;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.logger.Logger;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

public class ChannelEventLoggingListener extends BaseChannelListener {
    private static final boolean enabled = true;
    private static final String TAG = "ChannelEventLoggingListener";
    
    /**
     * One log per listener instance, shared by every callback below; it keeps growing until a
     * terminal callback dumps it, and nothing in this class clears it.
     */
    private final EventLog logger = new EventLog();

    public ChannelEventLoggingListener(Order order) {
        super(order);
    }
    
    @Override
    public void onStart(String name) {
        logger.setHead(name);
    }

    /**
     * Overrides the base onClose, so onFinished is not called for this listener; instead the
     * closing name is recorded and the whole log is printed.
     */
    @Override
    public void onClose(String name) {
        logger.setDead(name);
        // Each event point becomes one info line prefixed with its position, e.g. the third point
        // prints as "[ 2 ] " followed by the event text.
        List<String> events = EventLog.toEventPoints(logger);
        int i = 0;
        for (String event : events) {
            Logger.i(TAG, "[ " + (i++) + " ] " + event);
        }
    }

    /**
     * Failure and cancel dump the same log as onClose, so one of these three terminal callbacks is
     * what makes the recorded events visible.
     */
    @Override
    public void onFailure(Throwable error) {
        logger.setError(error);
        List<String> events = EventLog.toEventPoints(logger);
        int i = 0;
        for (String event : events) {
            Logger.i(TAG, "[ " + (i++) + " ] " + event);
        }
    }

    @Override
    public void onCancel() {
        logger.setTips("Cancel Download");
        List<String> events = EventLog.toEventPoints(logger);
        int i = 0;
        for (String event : events) {
            Logger.i(TAG, "[ " + (i++) + " ] " + event);
        }
    }

    /**
     * The post-event phase: onBegin opens it, onError3 fails it, onResult(Object) ends it with the
     * result and onEnd cancels it.
     */
    @Override
    public void onBegin() {
        onEventStart("post-event");
    }

    @Override
    public void onError3(Throwable error) {
        onEventError("post-event", error);
    }

    @Override
    public void onResult(Object result) {
        onEventEnd("post-event", result);
    }

    @Override
    public void onEnd() {
        onEventCancel("post-event");
    }

    /**
     * Every phase mapping in this class routes through these five methods, so overriding one of
     * them changes logging for every phase name.
     */
    @Override
    public void onEventStart(String name) {
        logger.start(name);
    }

    @Override
    public void onEventError(String name, Throwable error) {
        logger.failEvent(name, error);
    }

    @Override
    public void onEventEnd(String name, Object result) {
        logger.endEvent(name, result);
    }

    @Override
    public void onEventCancel(String name) {
        logger.cancelEvent(name);
    }

    @Override
    public void onEventExtra(String name, Object extra) {
        logger.appendEvent(name, extra);
    }

    /**
     * Left empty, which replaces the base forwarding to onEventProgress; progress values are not
     * logged, and the same holds for onProgress below.
     */
    @Override
    public void onProgressUpdate(String name, long progress, long total) {
    }

    /**
     * The downloading-event phase is opened by onPrepare and settled by onWarning,
     * onResult(DownloadResult) or onConnect.
     */
    @Override
    public void onPrepare() {
        onEventStart("downloading-event");
    }

    @Override
    public void onWarning(Throwable error) {
        onEventError("downloading-event", error);
    }

    /**
     * Overrides the base onResult(DownloadResult), so onDownloadResult is not called; the result
     * object itself becomes the phase payload.
     */
    @Override
    public void onResult(DownloadResult result) {
        onEventEnd("downloading-event", result);
    }

    @Override
    public void onConnect() {
        onEventCancel("downloading-event");
    }

    /**
     * The connect-network phase spans the downloader's run: opened by onDownloading, failed by
     * onError, ended by onComplete, cancelled by onRename.
     */
    @Override
    public void onDownloading() {
        onEventStart("connect-network");
    }

    @Override
    public void onError(Throwable error) {
        onEventError("connect-network", error);
    }

    @Override
    public void onComplete(DownloadResult result) {
        onEventEnd("connect-network", result);
    }

    @Override
    public void onRename() {
        onEventCancel("connect-network");
    }

    /**
     * read-response covers writing the body: onUnpack opens it, onFatal fails it, onPost ends it
     * with no payload and onFinish cancels it.
     */
    @Override
    public void onUnpack() {
        onEventStart("read-response");
    }

    @Override
    public void onFatal(Throwable error) {
        onEventError("read-response", error);
    }

    @Override
    public void onProgress(long progress, long total, long speed) {

    }

    @Override
    public void onPost() {
        onEventEnd("read-response", null);
    }

    @Override
    public void onFinish() {
        onEventCancel("read-response");
    }

    /**
     * The base onProgress() calls onPrepareStart, so either entry point opens the prepare-event
     * phase.
     */
    @Override
    public void onPrepareStart() {
        onEventStart("prepare-event");
    }

    @Override
    public void onPrepareError(Throwable error) {
        onEventError("prepare-event", error);
    }

    @Override
    public void onPrepared(PrepareState ps) {
        onEventEnd("prepare-event", ps);
    }

    @Override
    public void onPrepareEnd() {
        onEventCancel("prepare-event");
    }

    /**
     * Record lookup and target file preparation get their own phases, ended with the
     * DownloadRecord or the File as payload.
     */
    @Override
    public void onRecordStart() {
        onEventStart("prepare-record");
    }

    @Override
    public void onRecordError(Throwable error) {
        onEventError("prepare-record", error);
    }

    @Override
    public void onRecord(DownloadRecord record) {
        onEventEnd("prepare-record", record);
    }

    @Override
    public void onRecordEnd() {
        onEventCancel("prepare-record");
    }

    @Override
    public void onFileStart() {
        onEventStart("prepare-file");
    }

    @Override
    public void onFileError(Throwable error) {
        onEventError("prepare-file", error);
    }

    @Override
    public void onFile(File file) {
        onEventEnd("prepare-file", file);
    }

    @Override
    public void onFileEnd() {
        onEventCancel("prepare-file");
    }

    /**
     * onReleased opens the outer network-connecting phase, which onWriteError settles at the end
     * of this class.
     */
    @Override
    public void onReleased() {
        onEventStart("network-connecting");
    }

    @Override
    public void onDomainLookup(String domainName) {
        onEventStart("dns-parse");
    }

    /**
     * A null throwable means the lookup succeeded; the payload is then a bracketed string naming
     * the domain and its address list.
     */
    @Override
    public void onDnsResult(String domainName, @Nullable List<InetAddress> inetAddressList, @Nullable Throwable t) {
        if (t == null) {
            onEventEnd("dns-parse", " [ domainName : " + domainName + ", inetAddressList : " + inetAddressList + " ] ");
        } else {
            onEventError("dns-parse", t);
        }
    }

    @Override
    public void onProxySelected(InetSocketAddress url, Proxy proxy) {
        onEventStart("connect-server");
    }

    @Override
    public void onConnecting() {
        onEventStart("secure-connect-server");
    }

    /**
     * In this and the following error callbacks a null argument ends the phase with no payload and
     * a non-null one fails it.
     */
    @Override
    public void onProxyError(@Nullable Throwable error) {
        if (error == null) {
            onEventEnd("secure-connect-server", null);
        } else {
            onEventError("secure-connect-server", error);
        }
    }

    /**
     * Settles the connect-server phase opened by onProxySelected, with the address, proxy and
     * protocol joined into a string payload.
     */
    @Override
    public void onProxyResult(InetSocketAddress url, @Nullable Proxy proxy, @Nullable String protocol, @Nullable Throwable error) {
        if (error == null) {
            onEventEnd("connect-server", " [ inetSocketAddress : " + url + ", proxy : " + proxy + ", protocol : " + protocol + " ] ");
        } else {
            onEventError("connect-server", error);
        }
    }

    /**
     * Request headers, request body, response headers and response body are opened by onConnected,
     * onResolved, onClosed and onFlushed and settled by onTlsError, onSocketError, onTimeoutError
     * and onReadError respectively.
     */
    @Override
    public void onConnected() {
        onEventStart("request-headers");
    }

    @Override
    public void onTlsError(@Nullable Throwable error) {
        if (error == null) {
            onEventEnd("request-headers", null);
        } else {
            onEventError("request-headers", error);
        }
    }

    @Override
    public void onResolved() {
        onEventStart("request-body");
    }

    @Override
    public void onSocketError(@Nullable Throwable error) {
        if (error == null) {
            onEventEnd("request-body", null);
        } else {
            onEventError("request-body", error);
        }
    }

    @Override
    public void onClosed() {
        onEventStart("response-headers");
    }

    @Override
    public void onTimeoutError(@Nullable Throwable error) {
        if (error == null) {
            onEventEnd("response-headers", null);
        } else {
            onEventError("response-headers", error);
        }
    }

    @Override
    public void onFlushed() {
        onEventStart("response-body");
    }

    @Override
    public void onReadError(@Nullable Throwable error) {
        if (error == null) {
            onEventEnd("response-body", null);
        } else {
            onEventError("response-body", error);
        }
    }

    @Override
    public void onWriteError(@Nullable Throwable error) {
        if (error == null) {
            onEventEnd("network-connecting", null);
        } else {
            onEventError("network-connecting", error);
        }
    }

}
