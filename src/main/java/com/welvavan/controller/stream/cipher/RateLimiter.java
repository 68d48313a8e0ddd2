package com.welvavan.controller.stream.cipher;

import android.os.SystemClock;

/**
 * Keeps a reader at or below a number of bytes per second: acquire sleeps until the bytes it is
 * given fit into the rate since the limiter was created.
 */
public class RateLimiter {
    private final int bytesPerSecond;
    private final long startTime;
    private long acquired;

    private RateLimiter(int bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond <= 0 ? Integer.MAX_VALUE : bytesPerSecond;
        this.startTime = SystemClock.elapsedRealtime();
    }

    public static RateLimiter create(int bytesPerSecond) {
        return new RateLimiter(bytesPerSecond);
    }

    public void acquire(int bytes) {
        acquired += bytes;
        // The time these bytes may take at the rate, e.g. 20480 bytes at 10240/s take 2000 ms.
        long due = acquired * 1000L / bytesPerSecond;
        long wait = due - (SystemClock.elapsedRealtime() - startTime);
        if (wait > 0) {
            SystemClock.sleep(wait);
        }
    }
}
