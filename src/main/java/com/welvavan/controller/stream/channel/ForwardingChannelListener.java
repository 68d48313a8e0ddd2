/*
 * Passes every listener callback straight through to a wrapped BaseChannelListener, so another
 * listener can be layered in front of it for the same chain. The wrapper keeps its own order,
 * checked non-null by the base constructor, separately from the delegate's. Because each interface
 * method is forwarded directly, the delegate's own base wiring decides which of its hooks runs;
 * the one exception is onPrepareStart, which is forwarded as onProgress.
 */
package com.welvavan.controller.stream.channel;

import android.support.annotation.Nullable;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.stream.download.DownloadResult;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.framework.base.utils.Preconditions;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

public class ForwardingChannelListener extends BaseChannelListener {
    /**
     * Required non-null; every override below calls it exactly once and adds nothing else.
     */
    private final BaseChannelListener delegate;

    public ForwardingChannelListener(Order order, BaseChannelListener delegate) {
        super(order);
        this.delegate = Preconditions.checkNotNull(delegate);
    }

    /**
     * Post-event callbacks; for a ChannelEventLoggingListener delegate these open, fail, end and
     * cancel its post-event phase.
     */
    @Override
    public void onBegin() {
        delegate.onBegin();
    }

    @Override
    public void onError3(Throwable error) {
        delegate.onError3(error);
    }

    @Override
    public void onResult(Object result) {
        delegate.onResult(result);
    }

    @Override
    public void onEnd() {
        delegate.onEnd();
    }

    /**
     * Generic phase calls are forwarded too, so a delegate that overrides them sees both these
     * direct calls and the ones its own mapped callbacks make.
     */
    @Override
    public void onEventStart(String name) {
        delegate.onEventStart(name);
    }

    @Override
    public void onEventError(String name, Throwable error) {
        delegate.onEventError(name, error);
    }

    @Override
    public void onEventEnd(String name, Object result) {
        delegate.onEventEnd(name, result);
    }

    @Override
    public void onEventCancel(String name) {
        delegate.onEventCancel(name);
    }

    @Override
    public void onEventExtra(String name, Object extra) {
        delegate.onEventExtra(name, extra);
    }

    /**
     * Forwarded as onProgressUpdate, so the delegate's base onEventProgress runs unless the
     * delegate overrides this method, as ChannelEventLoggingListener does with an empty body.
     */
    @Override
    public void onProgressUpdate(String name, long progress, long total) {
        delegate.onProgressUpdate(name, progress, total);
    }

    @Override
    public void onStart(String name) {
        delegate.onStart(name);
    }

    /**
     * Forwarded as onClose rather than onFinished; a logging delegate prints its whole event log
     * here.
     */
    @Override
    public void onClose(String name) {
        delegate.onClose(name);
    }

    /**
     * Failure and cancel are forwarded unchanged; a logging delegate dumps its log on both.
     */
    @Override
    public void onFailure(Throwable error) {
        delegate.onFailure(error);

    }

    @Override
    public void onCancel() {
        delegate.onCancel();
    }

    @Override
    public void onPrepare() {
        delegate.onPrepare();
    }

    @Override
    public void onWarning(Throwable error) {
        delegate.onWarning(error);
    }

    /**
     * The delegate's onResult(DownloadResult) decides whether its onDownloadResult hook runs; this
     * wrapper's own onDownloadResult is not reached from here.
     */
    @Override
    public void onResult(DownloadResult result) {
        delegate.onResult(result);
    }

    @Override
    public void onConnect() {
        delegate.onConnect();
    }

    @Override
    public void onDownloading() {
        delegate.onDownloading();
    }

    @Override
    public void onError(Throwable error) {
        delegate.onError(error);
    }

    @Override
    public void onComplete(DownloadResult result) {
        delegate.onComplete(result);
    }

    @Override
    public void onRename() {
        delegate.onRename();
    }

    @Override
    public void onUnpack() {
        delegate.onUnpack();
    }

    @Override
    public void onFatal(Throwable error) {
        delegate.onFatal(error);
    }

    @Override
    public void onProgress(long progress, long total, long speed) {
        delegate.onProgress(progress, total, speed);
    }

    @Override
    public void onPost() {
        delegate.onPost();
    }

    @Override
    public void onFinish() {
        delegate.onFinish();
    }

    /**
     * Forwarded as onProgress(), whose base version calls the delegate's onPrepareStart, so a
     * delegate overriding either hook is reached; a call to onProgress() on this wrapper also
     * lands here through the base class.
     */
    @Override
    public void onPrepareStart() {
        delegate.onProgress();
    }

    @Override
    public void onPrepareError(Throwable error) {
        delegate.onPrepareError(error);
    }

    /**
     * Prepare, record and file callbacks pass through with their payloads unchanged, such as the
     * PrepareState, DownloadRecord or File.
     */
    @Override
    public void onPrepared(PrepareState ps) {
        delegate.onPrepared(ps);
    }

    @Override
    public void onPrepareEnd() {
        delegate.onPrepareEnd();
    }

    @Override
    public void onRecordStart() {
        delegate.onRecordStart();
    }

    @Override
    public void onRecordError(Throwable error) {
        delegate.onRecordError(error);
    }

    @Override
    public void onRecord(DownloadRecord record) {
        delegate.onRecord(record);
    }

    @Override
    public void onRecordEnd() {
        delegate.onRecordEnd();
    }

    @Override
    public void onFileStart() {
        delegate.onFileStart();
    }

    @Override
    public void onFileError(Throwable error) {
        delegate.onFileError(error);
    }

    @Override
    public void onFile(File file) {
        delegate.onFile(file);
    }

    @Override
    public void onFileEnd() {
        delegate.onFileEnd();
    }

    /**
     * Network callbacks, including the nullable throwables a delegate uses to tell success from
     * failure, are forwarded without inspection.
     */
    @Override
    public void onReleased() {
        delegate.onReleased();
    }

    @Override
    public void onDomainLookup(String domainName) {
        delegate.onDomainLookup(domainName);
    }

    @Override
    public void onDnsResult(String domainName, @Nullable List<InetAddress> inetAddressList, @Nullable Throwable t) {
        delegate.onDnsResult(domainName, inetAddressList, t);
    }

    @Override
    public void onProxySelected(InetSocketAddress url, Proxy proxy) {
        delegate.onProxySelected(url, proxy);
    }

    @Override
    public void onConnecting() {
        delegate.onConnecting();
    }

    @Override
    public void onProxyError(@Nullable Throwable error) {
        delegate.onProxyError(error);
    }

    @Override
    public void onProxyResult(InetSocketAddress url, @Nullable Proxy proxy, @Nullable String protocol,
            @Nullable Throwable error) {
        delegate.onProxyResult(url, proxy, protocol, error);
    }

    @Override
    public void onConnected() {
        delegate.onConnected();
    }

    @Override
    public void onTlsError(@Nullable Throwable error) {
        delegate.onTlsError(error);
    }

    @Override
    public void onResolved() {
        delegate.onResolved();
    }

    @Override
    public void onSocketError(@Nullable Throwable error) {
        delegate.onSocketError(error);
    }

    @Override
    public void onClosed() {
        delegate.onClosed();
    }

    @Override
    public void onTimeoutError(@Nullable Throwable error) {
        delegate.onTimeoutError(error);
    }

    @Override
    public void onFlushed() {
        delegate.onFlushed();
    }

    @Override
    public void onReadError(@Nullable Throwable error) {
        delegate.onReadError(error);
    }

    @Override
    public void onWriteError(@Nullable Throwable error) {
        delegate.onWriteError(error);
    }
}
