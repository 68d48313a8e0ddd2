package com.welvavan.controller.stream.manager;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Download threads named "stream-1", "stream-2"..., each running at the given Android thread
 * priority (10 is THREAD_PRIORITY_BACKGROUND).
 */
public class NamedThreadFactory implements ThreadFactory {
    private final int priority;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(priority);
                runnable.run();
            }
        }, "stream-" + count.incrementAndGet());
    }
}
