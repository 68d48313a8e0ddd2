package com.welvavan.compressor.utils;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * Throttles progress callbacks. An update is forwarded only when both the byte threshold and the
 * time threshold are exceeded since the last forwarded update, or when it reaches the total.
 */
public abstract class ProgressDetector implements DecompressListener {

    private final long minProgress;
    private final ProgressUnit progressUnit;
    private final long minTime;
    private final TimeUnit timeUnit;

    private long mProgress = 0;

    private long mLast;

    public ProgressDetector(long minProgress, ProgressUnit progressUnit, long time, TimeUnit timeUnit) {
        this.minProgress = minProgress;
        this.progressUnit = progressUnit;
        this.minTime = time;
        this.timeUnit = timeUnit;
    }

    public ProgressDetector(long minProgress, ProgressUnit unit) {
        // Byte threshold only: a null TimeUnit makes the time threshold 0 ms.
        this(minProgress, unit, 0, null);
    }

    public ProgressDetector(long time, TimeUnit unit) {
        // Time threshold only: a null ProgressUnit makes the byte threshold 1% of total.
        this(0, null, time, unit);
    }

    @Override
    public void onProgressUpdate(String entry, long size, long progress, long total) {
        notifyIfDue(entry, size, progress, total);
    }

    private void notifyIfDue(String entry, long size, long progress, long total) {
        // first update: record it and always report
        if (mProgress == 0 || mLast == 0) {
            mProgress = progress;
            mLast = SystemClock.elapsedRealtime();
            notifyProgress(entry, size, progress, total);
            return;
        }

        long timeInterval = timeUnit == null ? 0 : timeUnit.toMillis(minTime);
        // Example: total 10,000,000 with no unit gives minBytes 100,000. KB with minProgress 512
        // gives 524,288.
        long minBytes = progressUnit == null ? total / 100 : progressUnit.toByte(minProgress);

        long dProgress = progress - mProgress;
        long current = SystemClock.elapsedRealtime();
        long dTime = current - mLast;

        // Both comparisons are strict, so an update exactly at a threshold is skipped. The final
        // update is always reported.
        if ((progress == total && progress != mProgress) || (dProgress > minBytes && dTime > timeInterval)) {
            mProgress = progress;
            mLast = current;
            // decompress progress notification callback
            notifyProgress(entry, size, mProgress, total);
        }
    }

    protected abstract void notifyProgress(String entryName, long size, long progress, long total);

    enum ProgressUnit {
        BYTE {
            @Override
            public long toByte(long value) {
                return value;
            }
        },
        KB {
            @Override
            public long toByte(long value) {
                return value * 1024L;
            }
        },
        MB {
            @Override
            public long toByte(long value) {
                return value * 1024L * 1024L;
            }
        },
        GB {
            @Override
            public long toByte(long value) {
                return value * 1024 * 1024 * 1024L;
            }
        };

        public abstract long toByte(long value);
    }
}
