package com.welvavan.controller.stream.order;

import android.support.annotation.Nullable;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.stream.channel.PrepareState;
import com.welvavan.controller.stream.download.DownloadResult;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the state of every running order. Each order context forwards its channel events here
 * through ListenerForwardChannel, whose table names the listener methods below: onRemoved is the
 * start of the order, onPaused its successful end, onIdleError its failure and onResumed its
 * cancel, onWait the start of reading the body, onUnpackProgress the download progress, onResume
 * the end of reading, onLinkChanged/onProgress/onEvent the start, progress and end of a channel
 * event (unpacking among them).
 * <p>
 * The states are chosen for ResourceStateSupplier.getOrderState: below STATE_PENDING is waiting,
 * STATE_READY preparing, STATE_CONNECTING connecting, STATE_VERIFYING reading, STATE_DOWNLOADING a
 * connect failure, STATE_FAILED a finished read and STATE_UNPACK_RUNNING unpacking.
 * <p>
 * An ended order leaves the running states (findState no longer sees it, so the download record
 * decides what is shown) and is kept, for getState and one traffic report, until updateStates.
 */
public class OrderStateManager implements OrderListener {

    private static final int MAX_ENDED = 32;
    private static final String UNPACK_EVENT_PREFIX = "unpack-";

    private static final OrderStateManager INSTANCE = new OrderStateManager();

    private final Map<Order, OrderState> running = new LinkedHashMap<>();
    private final Map<Order, OrderState> ended = new LinkedHashMap<>();
    private final Set<OrderState> endedWhenTaken = new LinkedHashSet<>();

    public static OrderStateManager getInstance() {
        return INSTANCE;
    }

    /**
     * The state of a running or just ended order; an order never seen gets a new, unkept state.
     */
    public synchronized OrderState getState(Order order) {
        OrderState state = running.get(order);
        if (state == null) {
            state = ended.get(order);
        }
        return state == null ? new OrderState() : state;
    }

    public synchronized OrderState getCancelledState(Order order) {
        OrderState state = getState(order);
        state.setCanceled(true);
        return state;
    }

    /**
     * The state of a running order, or null.
     */
    @Nullable
    public synchronized OrderState findState(Order order) {
        return running.get(order);
    }

    public synchronized Set<OrderState> getAllStates() {
        Set<OrderState> states = new LinkedHashSet<>(running.values());
        states.addAll(ended.values());
        endedWhenTaken.retainAll(ended.values());
        endedWhenTaken.addAll(ended.values());
        return states;
    }

    /**
     * Takes back the states after their traffic was reported: orders among them that had already
     * ended when the states were taken are dropped, as their last bytes have now been counted.
     */
    public synchronized void updateStates(Set<OrderState> states) {
        Iterator<OrderState> iterator = ended.values().iterator();
        while (iterator.hasNext()) {
            OrderState state = iterator.next();
            if (states.contains(state) && endedWhenTaken.contains(state)) {
                iterator.remove();
            }
        }
        endedWhenTaken.retainAll(ended.values());
    }

    @Nullable
    private synchronized OrderState running(Order order) {
        return running.get(order);
    }

    private synchronized void setState(Order order, int newState) {
        OrderState state = running.get(order);
        if (state != null) {
            state.setState(newState);
        }
    }

    private synchronized void end(Order order, int newState) {
        OrderState state = running.remove(order);
        if (state == null) {
            return;
        }
        state.setState(newState);
        ended.remove(order);
        ended.put(order, state);
        while (ended.size() > MAX_ENDED) {
            Iterator<Order> it = ended.keySet().iterator();
            it.next();
            it.remove();
        }
    }

    private void setError(Order order, @Nullable Throwable error) {
        OrderState state = running(order);
        if (state != null && error != null) {
            state.setLinkError(order.getLastLink(), error);
        }
    }

    private static boolean isUnpackEvent(String key) {
        return key != null && key.startsWith(UNPACK_EVENT_PREFIX);
    }

    // 订单开始 / 结束

    @Override
    public void onRemoved(Order order) {
        OrderState state = new OrderState();
        state.addLinkResult(order.getLastLink());
        synchronized (this) {
            ended.remove(order);
            running.put(order, state);
        }
    }

    @Override
    public void onPaused(Order order) {
        end(order, OrderStates.STATE_COMPLETED);
    }

    @Override
    public void onIdleError(Order order, Throwable reason) {
        setError(order, reason);
        end(order, OrderStates.STATE_ERROR);
    }

    @Override
    public void onResumed(Order order) {
        OrderState state = running(order);
        if (state != null) {
            state.setCanceled(true);
        }
        end(order, OrderStates.STATE_CANCELED);
    }

    // 准备记录和文件

    @Override
    public void onAbort(Order order) {
        setState(order, OrderStates.STATE_READY);
    }

    @Override
    public void onRecordLoaded(Order order, DownloadRecord record) {
        OrderState state = running(order);
        if (state != null) {
            state.setProgress(record.progress, record.total);
        }
    }

    @Override
    public void onRecover(Order order) {
        setState(order, OrderStates.STATE_READY);
    }

    @Override
    public void onChannelSelected(Order order, PrepareState prepareState) {
        setState(order, OrderStates.STATE_READY);
    }

    @Override
    public void onSkipError(Order order, Throwable reason) {
        setError(order, reason);
    }

    @Override
    public void onFinishError(Order order, Throwable reason) {
        setError(order, reason);
    }

    @Override
    public void onCancelError(Order order, Throwable reason) {
        setError(order, reason);
    }

    // 连接

    @Override
    public void onStart(Order order) {
        OrderState state = running(order);
        if (state != null) {
            state.addLinkResult(order.getLastLink());
            state.setState(OrderStates.STATE_CONNECTING);
        }
    }

    @Override
    public void onDnsResult(Order order, String domain, @Nullable List<InetAddress> addresses, @Nullable Throwable throwable) {
        OrderState state = running(order);
        if (state != null) {
            state.setLinkDnsResult(order.getLastLink(), new DnsParseResult(domain, addresses, throwable));
        }
    }

    @Override
    public void onConnectFinished(Order order, InetSocketAddress address, @Nullable Proxy proxy, @Nullable String protocol, @Nullable Throwable throwable) {
        OrderState state = running(order);
        if (state != null) {
            state.setLinkConnectResult(order.getLastLink(), new OrderConnectResult(address, proxy, protocol, throwable));
        }
    }

    @Override
    public void onResponseReceived(Order order, DownloadResult result) {
        OrderState state = running(order);
        if (state != null) {
            state.setLinkResponse(order.getLastLink(), result);
            state.setProgress(result.getProgress(), result.getTotal());
        }
    }

    @Override
    public void onResponse(Order order, DownloadResult result) {
        onResponseReceived(order, result);
    }

    @Override
    public void onCleanupError(Order order, Throwable reason) {
        setError(order, reason);
        setState(order, OrderStates.STATE_DOWNLOADING);
    }

    @Override
    public void onStopped(Order order, @Nullable Throwable reason) {
        setError(order, reason);
    }

    @Override
    public void onVerifyFailed(Order order, @Nullable Throwable reason) {
        setError(order, reason);
    }

    @Override
    public void onUnpackFailed(Order order, @Nullable Throwable reason) {
        setError(order, reason);
    }

    @Override
    public void onDownloadFailed(Order order, @Nullable Throwable reason) {
        setError(order, reason);
    }

    @Override
    public void onConnectFailed(Order order, @Nullable Throwable reason) {
        setError(order, reason);
    }

    @Override
    public void onCompleteError(Order order, @Nullable Throwable reason) {
        setError(order, reason);
    }

    // 读取数据

    @Override
    public void onWait(Order order) {
        setState(order, OrderStates.STATE_VERIFYING);
    }

    @Override
    public void onUnpackProgress(Order order, long progress, long total, long speed) {
        OrderState state = running(order);
        if (state != null) {
            state.updateProgress(order.getLastLink(), progress, total, speed);
        }
    }

    @Override
    public void onResume(Order order) {
        setState(order, OrderStates.STATE_FAILED);
    }

    @Override
    public void onRetryError(Order order, Throwable reason) {
        setError(order, reason);
        setState(order, OrderStates.STATE_DOWNLOADING);
    }

    // 通道事件, 其中有解压

    @Override
    public void onLinkChanged(Order order, String key) {
        OrderState state = running(order);
        if (state != null && isUnpackEvent(key)) {
            state.setUnpackProgress(0, 0);
            state.setState(OrderStates.STATE_UNPACK_RUNNING);
        }
    }

    @Override
    public void onProgress(Order order, String key, long progress, long max) {
        OrderState state = running(order);
        if (state != null && isUnpackEvent(key)) {
            state.setUnpackProgress(progress, max);
            state.setState(OrderStates.STATE_UNPACK_RUNNING);
        }
    }

    @Override
    public void onEvent(Order order, String key, Object extra) {
        if (isUnpackEvent(key)) {
            setState(order, OrderStates.STATE_UNPACK_DONE);
        }
    }

    @Override
    public void onErrorMessage(Order order, String key, Throwable throwable) {
        setError(order, throwable);
    }

    // 不改变状态的事件

    @Override
    public void onAdded(Order order) {
    }

    @Override
    public void onFileReady(Order order, File localFile) {
    }

    @Override
    public void onResult(Order order, Object result) {
    }

    @Override
    public void onMessage(Order order, String message) {
    }

    @Override
    public void onError(Order order, Throwable throwable) {
        setError(order, throwable);
    }

    @Override
    public void onConnected(Order order, InetSocketAddress address, Proxy proxy) {
    }

    @Override
    public void onStatusChanged(Order order, String statusExtra, Object progress) {
    }

    @Override
    public void onFileName(Order order, String fileName) {
    }

    @Override
    public void onComplete(Order order) {
    }

    @Override
    public void onUnpackStart(Order order) {
    }

    @Override
    public void onUnpackStartError(Order order, Throwable reason) {
        setError(order, reason);
    }

    @Override
    public void onCleanup(Order order) {
    }

    @Override
    public void onRetry(Order order) {
    }

    @Override
    public void onCancel(Order order) {
    }

    @Override
    public void onSkip(Order order) {
    }

    @Override
    public void onFinish(Order order) {
    }

    @Override
    public void onIdle(Order order) {
    }

    @Override
    public void onSwitch(Order order) {
    }

    @Override
    public void onPrepare(Order order) {
    }

    @Override
    public void onBegin(Order order) {
    }

    @Override
    public void onStall(Order order) {
    }

    @Override
    public void onReconnect(Order order) {
    }

    @Override
    public void onPending(Order order) {
    }

    @Override
    public void onQueued(Order order) {
        setState(order, OrderStates.STATE_READY);
    }
}
