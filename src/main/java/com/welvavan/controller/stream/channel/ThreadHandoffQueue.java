/*
 * Gates runnables on their way to an executor. While paused, runnables wait in a deque; otherwise
 * they go straight to the executor. resume hands the waiting ones over in submit order. Every
 * public method locks the queue, so pause, submit, resume and remove do not interleave.
 */
package com.welvavan.controller.stream.channel;

import com.welvavan.framework.base.utils.Preconditions;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Executor;

/**
 * 
 * 允许您控制子通道在任何线程上执行的时间
 */
public class ThreadHandoffQueue {

    private final Executor mExecutor;
    private final Deque<Runnable> pendingTasks;

    /**
     * Starts unpaused, so submit passes tasks straight through until pause is called.
     */
    private boolean paused = false;

    public ThreadHandoffQueue(Executor executor) {
        this.mExecutor = Preconditions.checkNotNull(executor);
        this.pendingTasks = new ArrayDeque<>();
    }

    public synchronized void submit(Runnable runnable) {
        if (paused) {
            pendingTasks.add(runnable);
        } else {
            mExecutor.execute(runnable);
        }
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        drainPendingTasks();
    }

    private void drainPendingTasks() {
        while (!pendingTasks.isEmpty()) {
            // add appends at the tail and pop takes from the head, so waiting tasks reach the
            // executor in the order they were submitted.
            mExecutor.execute(pendingTasks.pop());
        }
        pendingTasks.clear();
    }

    /**
     * Only tasks still waiting can be removed; a task already handed to the executor gives false.
     */
    public synchronized boolean remove(Runnable runnable) {
        return pendingTasks.remove(runnable);
    }

    public synchronized boolean isPaused() {
        return paused;
    }
}
