/*
 * Holds the live, mutable status of one download. It tracks a numeric state from OrderStates,
 * download and unpack progress, the last throwable, a cancel flag, a result for each link tried
 * and per-link speed trackers. updateProgress turns each absolute progress report into an
 * increment credited to the link that produced it. The setLink methods attach DNS, connect,
 * response and error details to the LinkResult that addLinkResult created earlier for the same
 * Link instance. Copies keep the id, and equality depends on the id alone, so a snapshot from
 * copyState equals its source.
 */
package com.welvavan.controller.stream.order;

import android.support.annotation.NonNull;

import com.welvavan.controller.stream.download.DownloadResult;
import com.welvavan.framework.base.utils.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

/** 下载动作的状态（进行时） */
public class OrderState{

    /** 任务ID */
    public final int mId;
    /**
     * The counter is shared by all instances, so each new state gets a distinct id, starting at 1.
     */
    private static final AtomicInteger idCounter = new AtomicInteger();

    /** 下载状态 */
    private int mState = OrderStates.STATE_NONE;
    /** 下载进度 */
    private OrderProgress progress = new OrderProgress();
    /** 解压进度 */
    private OrderProgress unpackProgress = new OrderProgress();
    /** 最后一个出现的异常 */
    private Throwable lastThrowable;
    /** 是否已经取消 */
    private boolean mCanceled = false;
    /** 线路请求结果 */
    private Set<LinkResult> linkResults = new CopyOnWriteArraySet<>();

    /** 每次调用updateProgress，增量都会加到这里 */
    private Map<Link, LinkSpeedTracker> increaseBytes = new ConcurrentHashMap<>();

    public OrderState() {
        mId = idCounter.incrementAndGet();
    }

    private OrderState(int id) {
        mId = id;
    }

    public void setState(int newState) {
        mState = newState;
    }

    /**
     * Compares raw numbers, so ordering follows the hex values and not the declaration order:
     * STATE_PAUSED (0xFE) counts as before STATE_CONNECT_DONE (0x100).
     */
    public boolean isBefore(int state) {
        return this.mState < state;
    }

    public int getState() {
        return mState;
    }

    /**
     * Among the OrderStates constants, only STATE_NONE is below STATE_PENDING (0x10).
     */
    public boolean isInitial() {
        return mState < OrderStates.STATE_PENDING;
    }

    /**
     * True for values strictly between 0x10 and 0xFF. Among OrderStates these are 0x11 to 0x19,
     * STATE_CANCELED (0xFD) and STATE_PAUSED (0xFE); values from 0x100 up, such as
     * STATE_DOWNLOADING, fall outside the range.
     */
    public boolean isActive() {
        return mState > OrderStates.STATE_PENDING && mState < OrderStates.STATE_ERROR;
    }

    public boolean isConnecting() {
        return OrderStates.STATE_CONNECTING == mState;
    }

    public boolean isDownloading() {
        return OrderStates.STATE_DOWNLOADING == mState;
    }

    public boolean isVerifying() {
        return OrderStates.STATE_VERIFYING == mState;
    }

    public boolean isCompleted() {
        return OrderStates.STATE_COMPLETED == mState;
    }

    public boolean isFailed() {
        return OrderStates.STATE_FAILED == mState;
    }

    public boolean isReserved(){
        return false;
    }

    /**
     * Covers STATE_UNPACK_START and STATE_UNPACKING (0x1000 and 0x1001) plus STATE_UNPACK_PREPARE
     * through STATE_UNPACK_DONE (0x1101 to 0x1103). STATE_UNPACK_ERROR and STATE_UNPACK_FAILED
     * (0x1011 and 0x1012) fall outside.
     */
    public boolean isUnpacking() {
        return mState >= OrderStates.STATE_UNPACK_START && mState <= OrderStates.STATE_UNPACKING
                || mState >= OrderStates.STATE_UNPACK_PREPARE && mState <= OrderStates.STATE_UNPACK_DONE;
    }

    /**
     * Sets the baseline without crediting any link, so the next updateProgress measures its
     * increment from this value.
     */
    public void setProgress(long progress, long total) {
        this.progress.mProgress = progress;
        this.progress.mTotal = total;
    }

    public void updateProgress(@NonNull Link link, long progress, long total, long speed) {
        Preconditions.checkNotNull(link);
        // The increment is the difference from the last recorded progress: a report of 1000
        // followed by one of 1500 credits 500 bytes to the link. A smaller value than before gives
        // a negative increment.
        long increase = progress - this.progress.mProgress;
        addIncrease(link, increase);
        this.progress.mProgress = progress;
        this.progress.mTotal = total;

        this.progress.speed = speed;
    }

    /**
     * Trackers are keyed by Link equality, which is by URL, so two Link instances with the same
     * URL share one tracker.
     */
    private void addIncrease(@NonNull Link link, long increase) {
        LinkSpeedTracker tracker = increaseBytes.get(link);
        if (tracker == null) {
            tracker = new LinkSpeedTracker(link);
            increaseBytes.put(link, tracker);
        }
        tracker.increase(increase);
    }

    /**
     * Returns a new map holding the same tracker objects, so later increments still show through
     * it.
     */
    public Map<Link, LinkSpeedTracker> getIncreaseBytes() {
        return new HashMap<>(increaseBytes);
    }

    public long getProgress() {
        return progress.mProgress;
    }

    public long getTotal() {
        return progress.mTotal;
    }

    public long getSpeed(){
        return progress.speed;
    }

    public void setUnpackProgress(long progress, long total) {
        this.unpackProgress.mProgress = progress;
        this.unpackProgress.mTotal = total;
    }

    public long getUnpackProgress() {
        return unpackProgress.mProgress;
    }

    public long getUnpackTotal() {
        return unpackProgress.mTotal;
    }

    public void setLinkError(@NonNull Link link, Throwable throwable) {
        for (LinkResult linkResult : linkResults) {
            // Matching uses identity, not equals, so only the exact instance passed to
            // addLinkResult is found. The last throwable is recorded even when no LinkResult
            // matches.
            if (link == linkResult.getLink()) {
                linkResult.setThrowable(throwable);
                break;
            }
        }
        lastThrowable = throwable;
    }

    public Throwable getThrowable() {
        return lastThrowable;
    }

    public void setCanceled(boolean canceled) {
        mCanceled = canceled;
    }

    public void setLinkDnsResult(@NonNull Link link, @NonNull DnsParseResult dnsParseResult) {
        for (LinkResult linkResult : linkResults) {
            if (link == linkResult.getLink()) {
                linkResult.setDnsResult(dnsParseResult);
                break;
            }
        }
    }

    public void setLinkConnectResult(@NonNull Link link, @NonNull OrderConnectResult connectResult) {
        for (LinkResult linkResult : linkResults) {
            if (link == linkResult.getLink()) {
                linkResult.setConnectResult(connectResult);
                break;
            }
        }
    }

    public void setLinkResponse(@NonNull Link link, @NonNull DownloadResult response) {
        for (LinkResult linkResult : linkResults) {
            if (link == linkResult.getLink()) {
                linkResult.setResponse(response);
                break;
            }
        }
    }

    public void addLinkResult(@NonNull Link link) {
        Preconditions.checkNotNull(link);
        // The set compares LinkResults by their link's URL, so adding a link whose URL is already
        // present keeps the existing LinkResult and its Link.
        linkResults.add(new LinkResult(link));
    }

    public List<LinkResult> getLinkResults() {
        return new ArrayList<>(linkResults);
    }

    /**
     * Progress numbers are copied by value, but the tracker and LinkResult objects are shared with
     * this state, so updates to them show in both.
     */
    protected OrderState copyState() {
        OrderState state = new OrderState(this.mId);
        state.mState = this.mState;
        state.progress.mProgress = this.progress.mProgress;
        state.progress.mTotal = this.progress.mTotal;
        state.progress.speed = this.progress.speed;
        state.unpackProgress.mProgress = this.unpackProgress.mProgress;
        state.unpackProgress.mTotal = this.unpackProgress.mTotal;
        state.unpackProgress.speed = this.unpackProgress.speed;
        state.increaseBytes.putAll(increaseBytes);
        state.lastThrowable = this.lastThrowable;
        state.mCanceled = this.mCanceled;
        state.linkResults.addAll(this.linkResults);
        return state;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copyState();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OrderState that = (OrderState) o;

        return mId == that.mId;

    }

    @Override
    public int hashCode() {
        return mId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OrderState{");
        sb.append("mId=").append(mId);
        sb.append(", mState=").append(mState);
        sb.append(", mProgress=").append(progress);
        sb.append(", mUnpackProgress=").append(unpackProgress);
        sb.append(", mLastThrowable=").append(lastThrowable);
        sb.append(", mCanceled=").append(mCanceled);
        sb.append(", mLinkResult=").append(linkResults);
        sb.append(", mIncreaseBytes=").append(increaseBytes);
        sb.append('}');
        return sb.toString();
    }
}
