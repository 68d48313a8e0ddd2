/*
 * Filters per-stage channel events by unique id prefix and turns the matching ones into UI-thread
 * notifications for OrderController; order-level callbacks bypass the filter. Each per-stage
 * callback first runs shouldNotify, and an id that does not match is logged and dropped. A
 * matching start, error, end, cancel or progress event posts event 3858, while order-level start,
 * cancel, close and failure post 3858 every time. The remaining download, record, file, prepare
 * and network callbacks have empty bodies or only a comment. The prefix list is filled once in the
 * constructor and only read afterwards.
 */
package com.welvavan.controller.stream.channel;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvavan.controller.OrderController;
import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.stream.download.DownloadResult;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Notifies {@link OrderController} with event 3858 for channel events whose unique id starts with
 * one of {@link ChannelEventNotifyListener#uniqueIdPrefixes}; start, close, failure and cancel
 * of the order are always notified.
 */
public class ChannelEventNotifyListener extends BaseChannelListener {

    private static final String TAG = "ChannelEventNotifyListener";

    /**
     * Prefixes are tested with startsWith in list order. The list starts empty, so when no
     * prefixes are given every per-stage event is dropped.
     */
    private List<String> uniqueIdPrefixes = new ArrayList<>();

    public ChannelEventNotifyListener(Order order, List<String> uniqueIdPrefixes) {
        super(order);
        // Copies the caller's entries rather than keeping the caller's list, so later changes to
        // that list do not alter the filter.
        if (StringUtils.notEmpty(uniqueIdPrefixes)) {
            this.uniqueIdPrefixes.addAll(uniqueIdPrefixes);
        }
    }

    @Override
    public void onEventStart(String uniqueId) {
        // Example: with prefixes ["unpack-"], the id "unpack-hpk" passes and posts 3858, while any
        // id without that prefix is only logged.
        if (!shouldNotify(uniqueId)) {
            Logger.w(TAG, "not notify onEventStart " + uniqueId);
            return;
        }

        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    @Override
    public void onEventError(String uniqueId, Throwable error) {
        if (!shouldNotify(uniqueId)) {
            // Dropped failures hand the throwable to the logger together with the message; the
            // other dropped events log text only.
            Logger.log(TAG, "not notify onEventFailure " + uniqueId, error);
            return;
        }

        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    @Override
    public void onEventEnd(String uniqueId, Object result) {
        if (!shouldNotify(uniqueId)) {
            Logger.w(TAG, "not notify onEventEnd " + uniqueId + ", result " + result);
            return;
        }

        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    @Override
    public void onEventCancel(String uniqueId) {
        if (!shouldNotify(uniqueId)) {
            Logger.w(TAG, "not notify onEventCancel " + uniqueId);
            return;
        }

        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    @Override
    public void onEventExtra(String uniqueId, Object extra) {
        // An extra event is checked and logged when it is dropped, but a matching extra event
        // posts nothing either.
        if (!shouldNotify(uniqueId)) {
            Logger.w(TAG, "not notify onEvent " + uniqueId + ", extra " + extra);
            return;
        }
    }

    @Override
    public void onEventProgress(String uniqueId, long progress, long progressMax) {
        if (!shouldNotify(uniqueId)) {
            // Every matching progress tick posts 3858, so the notification rate follows the rate
            // at which the channel reports progress.
            Logger.w(TAG, "not notify onEventProgress " + uniqueId + ", progress " + progress
                    + ", total " + progressMax);
            return;
        }

        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    /**
     * Rejects a null id through Preconditions.checkNotNull before any matching. Returns true at
     * the first prefix that matches, so duplicate or overlapping prefixes make no difference.
     */
    private boolean shouldNotify(@NonNull String uniqueId) {
        Preconditions.checkNotNull(uniqueId);
        for (String prefix : uniqueIdPrefixes) {
            if (uniqueId.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Order-level callbacks skip shouldNotify, so they post 3858 even when no prefix is
     * configured.
     */
    @Override
    public void onStart(String msg) {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    /**
     * Unlike start, cancel, close and failure, order results and order errors post nothing.
     */
    @Override
    public void onResult(Object result) {
        // not concerned
    }

    @Override
    public void onError(Throwable error) {
        // not concerned
    }

    @Override
    public void onCancel() {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    @Override
    public void onClose(String msg) {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    @Override
    public void onFailure(Throwable error) {
        EventNotifyCenter.notifyEventUiThread(OrderController.class, 3858);
    }

    /**
     * From here on the bodies are empty. Progress therefore reaches OrderController only through
     * onEventProgress, never through onProgress.
     */
    @Override
    public void onPrepare() {
        // not concerned
    }

    @Override
    public void onDownloadResult(DownloadResult result) {
        // not concerned
    }

    @Override
    public void onConnect() {
        // not concerned
    }

    @Override
    public void onDownloading() {
        // not concerned
    }

    @Override
    public void onComplete(DownloadResult result) {
        // not concerned
    }

    @Override
    public void onRename() {
        // not concerned
    }

    @Override
    public void onUnpack() {
        // not concerned
    }

    @Override
    public void onFatal(Throwable error) {
        // not concerned
    }

    @Override
    public void onPost() {
        // not concerned
    }

    @Override
    public void onPrepareStart() {
        // not concerned
    }

    @Override
    public void onWarning(Throwable error) {
    }

    @Override
    public void onPrepareEnd() {
    }

    @Override
    public void onRecordStart() {
    }

    @Override
    public void onRecord(DownloadRecord record) {
    }

    @Override
    public void onRecordEnd() {
    }

    @Override
    public void onRecordError(Throwable error) {
    }

    @Override
    public void onFileStart() {
    }

    @Override
    public void onFile(File file) {
    }

    @Override
    public void onFileEnd() {
    }

    @Override
    public void onFileError(Throwable error) {
    }

    @Override
    public void onPrepareError(Throwable error) {
    }

    @Override
    public void onPrepared(PrepareState prepareState) {
    }

    @Override
    public void onError3(Throwable throwable) {
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onProgress(long current, long totality, long speed) {
    }

    @Override
    public void onFinish() {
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
