/*
 * Measures throughput on one link by summing byte increments and timing them from the first
 * nonzero total. increase starts the clock while the total is zero, and getSpeed divides the bytes
 * by the elapsed milliseconds. reset zeroes every counter, so the next increase opens a new timing
 * window.
 */
package com.welvavan.controller.stream.order;

import android.os.SystemClock;

import com.welvavan.framework.base.utils.Preconditions;

/** 追踪下载链接的速度 */
public class LinkSpeedTracker{

    private final Link link;
    private long totalBytes;
    private long startTime;
    private long lastIncrease;

    public LinkSpeedTracker(Link link) {
        Preconditions.checkNotNull(link);
        this.link = link;
    }

    public Link getLink() {
        return link;
    }

    public void increase(long inc) {
        // The clock restarts on any call made while the total is zero, including calls where inc
        // is 0.
        if (this.totalBytes == 0) {
            this.startTime = SystemClock.elapsedRealtime();
        }

        lastIncrease = inc;
        totalBytes += lastIncrease;
    }

    public float getSpeed(boolean reset) {
        float speed;
        if (totalBytes == 0) {
            speed = 0f;
        } else {
            long duration = SystemClock.elapsedRealtime() - startTime;
            // The result is in bytes per millisecond: 5000 bytes over 2000 ms gives 2.5. If no
            // millisecond has passed since the first increase, the float division gives Infinity.
            speed = (float) totalBytes / (float) duration;
            if (reset) {
                reset();
            }
        }
        return speed;
    }

    public void reset() {
        this.lastIncrease = 0;
        this.totalBytes = 0;
        this.startTime = 0;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * Copies the counters and the start time, but shares the same Link instance.
     */
    public LinkSpeedTracker copy() {
        LinkSpeedTracker tracker = new LinkSpeedTracker(this.link);
        tracker.totalBytes = this.totalBytes;
        tracker.startTime = this.startTime;
        tracker.lastIncrease = this.lastIncrease;

        return tracker;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LinkSpeedTracker that = (LinkSpeedTracker) o;

        return link != null ? link.equals(that.link) : that.link == null;
    }

    @Override
    public int hashCode() {
        return link != null ? link.hashCode() : 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
