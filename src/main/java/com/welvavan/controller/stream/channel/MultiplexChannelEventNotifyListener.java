/*
 * Turns nearly every channel and order callback into an unfiltered UI-thread notification for
 * OrderController, with no unique id check. Most callbacks post event 3858 with no payload. Order
 * close, failure and cancel post only their own event, carrying a url and no 3858. An unpack end
 * posts 262 and then the usual 3858. Event extras and the prepare, record, file and network
 * callbacks have empty bodies. The order comes from the base class through getOrder and is read
 * each time a callback runs.
 */
package com.welvavan.controller.stream.channel;

import android.support.annotation.Nullable;

import com.welvavan.controller.OrderController;
import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.stream.download.DownloadResult;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.framework.base.notification.EventNotifyCenter;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

/**
 * Notifies {@link OrderController} with event 3858 for most channel callbacks.
 * <ul>
 *     <li>for {@link #onEventEnd(String, Object)} of "unpack-hpk", "unpack-zip" or "unpack-xapk",
 *     event 262 with the url of the order's last link is notified first</li>
 *     <li>{@link #onClose(String)}, {@link #onFailure(Throwable)} and {@link #onCancel()} notify
 *     events 518, 515 and 517 with the url of the order's initial link</li>
 * </ul>
 */
public class MultiplexChannelEventNotifyListener extends BaseChannelListener {

    private static final String TAG = "MultiplexChannelEventNotifyListener";

    public MultiplexChannelEventNotifyListener(Order order) {
        super(order);
    }

    @Override
    public void onStart(String msg) {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    @Override
    public void onClose(String msg) {
        // Reads getInitialLink, while onEventEnd reads getLastLink, so the two urls differ
        // whenever the order's first and last links differ.
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 518, getOrder().getInitialLink().getUrl());
    }

    @Override
    public void onFailure(Throwable error) {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 515, getOrder().getInitialLink().getUrl());
    }

    @Override
    public void onCancel() {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 517, getOrder().getInitialLink().getUrl());
    }

    @Override
    public void onPrepare() {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    @Override
    public void onDownloadResult(DownloadResult result) {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    @Override
    public void onConnect() {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    @Override
    public void onDownloading() {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    @Override
    public void onError(Throwable error) {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    @Override
    public void onComplete(DownloadResult result) {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    @Override
    public void onRename() {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    @Override
    public void onUnpack() {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    @Override
    public void onFatal(Throwable error) {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    @Override
    public void onPost() {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    @Override
    public void onFinish() {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    @Override
    public void onBegin() {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    @Override
    public void onEnd() {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    /**
     * Unlike the prefix-filtered listener, order results and order errors post 3858 here.
     */
    @Override
    public void onResult(Object result) {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    @Override
    public void onError3(Throwable error) {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    @Override
    public void onWarning(Throwable error) {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    /**
     * Every progress tick posts 3858, and the speed argument is not used.
     */
    @Override
    public void onProgress(long current, long totality, long speed) {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    @Override
    public void onEventStart(String uniqueId) {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    /**
     * notify event 262 with the unpacked order's url
     * for "unpack-hpk", "unpack-zip" and "unpack-xapk"
     */
    @Override
    public void onEventEnd(String uniqueId, Object result) {
        // Ids are compared exactly, not by prefix. UnpackHpkChannel's getTaskName returns the
        // constant "unpack-hpk", so its end event matches here.
        if ("unpack-hpk".equals(uniqueId)
                || "unpack-zip".equals(uniqueId)
                || "unpack-xapk".equals(uniqueId)) {
            // For these three ids the result must be an Order; any other type throws
            // ClassCastException at this cast. UnpackHpkChannel passes context.getOrder() as the
            // result.
            Order order = (Order) result;
            EventNotifyCenter.notifyEventUiThread(
                    OrderController.class,
                    262,
                    order.getLastLink().getUrl());
        }
        // Every end event posts 3858, after 262 when that applies, so observers receive the url
        // event first.
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    /**
     * Extras post nothing, so NormalFileChannel's completion note and UnpackHpkChannel's exists
     * and no-exists notes stop here.
     */
    @Override
    public void onEventExtra(String uniqueId, Object extra) {
    }

    @Override
    public void onEventError(String uniqueId, Throwable error) {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    @Override
    public void onEventProgress(String uniqueId, long progress, long progressMax) {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    @Override
    public void onEventCancel(String uniqueId) {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    /**
     * Prepare, record and file callbacks have empty bodies.
     */
    @Override
    public void onPrepareStart() {
    }

    @Override
    public void onPrepareError(Throwable error) {
    }

    @Override
    public void onPrepared(PrepareState prepareState) {
    }

    @Override
    public void onPrepareEnd() {
    }

    @Override
    public void onRecordStart() {
    }

    @Override
    public void onRecordError(Throwable error) {
    }

    @Override
    public void onRecord(DownloadRecord record) {
    }

    @Override
    public void onRecordEnd() {
    }

    @Override
    public void onFileStart() {
    }

    @Override
    public void onFileError(Throwable error) {
    }

    @Override
    public void onFile(File file) {
    }

    @Override
    public void onFileEnd() {
    }

    /**
     * Network-stage callbacks are accepted and ignored.
     */
    @Override
    public void onDomainLookup(String hostName) {
    }

    @Override
    public void onDnsResult(String hostName, @Nullable List<InetAddress> inetAddressList, @Nullable Throwable err) {
    }

    @Override
    public void onReleased() {
    }

    @Override
    public void onProxySelected(InetSocketAddress address, Proxy proxy) {
    }

    @Override
    public void onConnecting() {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onTlsError(@Nullable Throwable err) {
    }

    @Override
    public void onProxyResult(
            InetSocketAddress address,
            @Nullable Proxy proxy,
            @Nullable String protocol,
            @Nullable Throwable err
    ) {
    }

    @Override
    public void onProxyError(@Nullable Throwable err) {
    }

    @Override
    public void onResolved() {
    }

    @Override
    public void onSocketError(@Nullable Throwable err) {
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onTimeoutError(@Nullable Throwable err) {
    }

    @Override
    public void onFlushed() {
    }

    @Override
    public void onReadError(@Nullable Throwable err) {
    }

    @Override
    public void onWriteError(@Nullable Throwable err) {
    }
}
