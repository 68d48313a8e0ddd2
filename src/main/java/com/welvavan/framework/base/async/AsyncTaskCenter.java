/*
 * Runs background work on a shared fixed-size pool whose waiting queue is ordered by priority, and
 * on throwaway single-thread executors. Pool work is wrapped in PriorityFutureTask, which swallows
 * exceptions, records the looper of the submitting thread and, on completion, delivers the
 * optional callback there. taskMap keys each pending task by its runnable's or callable's toString
 * so that cancel can find it. Cancelling only marks the task so its callback is skipped; the work
 * itself still runs. The dedicated-thread methods bypass the pool, the priority queue, taskMap and
 * cancel.
 */
package com.welvavan.framework.base.async;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.welvavan.logger.Logger;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncTaskCenter {

    private static final String TAG = "AsyncTaskCenter";

    /**
     * Only the order among these values matters; execute and submit accept any int.
     */
    public static final int PRIORITY_LOW = -1;

    public static final int PRIORITY_DEFAULT = 0;

    public static final int PRIORITY_HIGH = 1;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private ThreadPoolExecutor executor;
    /**
     * Keyed by the toString of the submitted runnable or callable, so two submissions with equal
     * strings share one slot: the later put replaces the earlier, and cancel then reaches only the
     * later task. Entries leave through cancel or removeFromTaskMap.
     */
    private Map<String, PriorityFutureTask> taskMap = new ConcurrentHashMap<>();

    /**
     * Catches every Throwable from the wrapped runnable and logs its stack trace, so the
     * FutureTask completes normally; a null runnable does nothing.
     */
    private static class SafeRunnable implements Runnable {

        private Runnable mRunnable;

        private SafeRunnable(Runnable runnable) {
            mRunnable = runnable;
        }

        @Override
        public void run() {
            try {
                if (mRunnable != null) {
                    mRunnable.run();
                }
            } catch (Throwable e) {
                String stackTraceString = Logger.getStackTraceString(e);
                Logger.e(TAG, "safe runnable run stackTraceString : " + stackTraceString);
            }
        }
    }

    /**
     * Returns null when the callable throws or is null, so a failing task hands null to its
     * ResultCallback rather than an exception.
     */
    private static class SafeCallable<T> implements Callable<T> {

        private Callable<T> callable;

        private SafeCallable(Callable<T> callable) {
            this.callable = callable;
        }

        @Override
        public T call() {
            try {
                if (callable != null) {
                    return callable.call();
                }
            } catch (Throwable e) {
                Logger.e(TAG, "safe runnable run ex" + e);
            }
            return null;
        }
    }

    /**
     * The pool's PriorityBlockingQueue orders waiting tasks with comparePriority, so a higher
     * mPriority runs first.
     */
    private static final class PriorityFutureTask<T> extends FutureTask<T> implements Comparable {

        private final int mPriority;
        /**
         * Volatile because cancel writes it on the caller's thread while done reads it on a pool
         * or handler thread.
         */
        private volatile boolean mCanceled = false;
        private Runnable mRunnable;
        private Callable callable;
        private final Callback callback;
        private final ResultCallback<T> resultCallback;
        /**
         * Set from the constructing thread, which is the submitter. It holds the main looper on
         * the main thread and the thread's looper on a HandlerThread. Otherwise it is null, and
         * callbacks run directly on the pool thread that finished the task.
         */
        private final Handler mHandler;

        @Override
        public int compareTo(@NonNull Object o) {
            return comparePriority((PriorityFutureTask) o);
        }

        private PriorityFutureTask(int priority, Runnable runnable, Callback callback) {
            super(new SafeRunnable(runnable), null);

            mRunnable = runnable;
            mPriority = priority;
            this.callback = callback;
            resultCallback = null;

            Thread currentThread = Thread.currentThread();
            if (currentThread == Looper.getMainLooper().getThread()) {
                mHandler = new Handler(Looper.getMainLooper());
            } else if (currentThread instanceof HandlerThread) {
                mHandler = new Handler(((HandlerThread) currentThread).getLooper());
            } else {
                mHandler = null;
            }
        }

        private PriorityFutureTask(int priority, Callable<T> callable, ResultCallback<T> resultCallback) {
            // callable is kept separately from the SafeCallable wrapper so that removeFromTaskMap
            // can rebuild the map key from it.
            super(new SafeCallable(callable));

            this.callable = callable;
            mPriority = priority;
            this.resultCallback = resultCallback;
            this.callback = null;

            Thread currentThread = Thread.currentThread();
            if (currentThread == Looper.getMainLooper().getThread()) {
                mHandler = new Handler(Looper.getMainLooper());
            } else if (currentThread instanceof HandlerThread) {
                mHandler = new Handler(((HandlerThread) currentThread).getLooper());
            } else {
                mHandler = null;
            }
        }

        /**
         * Only sets the flag. Unlike FutureTask.cancel(boolean), it neither interrupts nor
         * dequeues, so the work still runs and done merely skips the callback.
         */
        public void cancel() {
            mCanceled = true;
        }

        public int comparePriority(@NonNull PriorityFutureTask another) {
            // Example: this task has priority 1 and another has 0, so 0 - 1 = -1. This task sorts
            // first and leaves the queue first. Equal priorities give 0, and the queue guarantees
            // no order between them.
            return another.mPriority - mPriority;
        }

        /**
         * After the callback, or on completion when there is no callback, each key that still maps
         * to this task is removed. For a runnable task callable is null, and for a callable task
         * mRunnable is null; null keys are skipped.
         */
        @Override
        protected void done() {
            super.done();
            if (callback != null) {
                if (mHandler != null) {
                    // The callback, the mCanceled check and the map cleanup all move to the
                    // submitter's looper thread, so a cancel made before the posted message runs
                    // still suppresses the callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mCanceled) {
                                callback.onCallback();
                            }
                            // 移除成功执行的消息任务
                            removeFromTaskMap();
                        }
                    });
                } else {
                    if (!mCanceled) {
                        callback.onCallback();
                    }
                    // 移除成功执行的消息任务
                    removeFromTaskMap();
                }
            } else if (resultCallback != null) {
                // done runs only after the task has finished, so get returns without blocking.
                // Because of SafeCallable, it yields null when the callable failed.
                T result = null;
                try {
                    result = get();
                } catch (InterruptedException e) {
                    Logger.e(this, "priority callable get result interrupt error " + e);
                } catch (ExecutionException e) {
                    Logger.e(this, "priority callable get result execute error " + e);
                }
                final T data = result;
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mCanceled) {
                                resultCallback.onResult(data);
                            }
                            // 移除成功执行的消息任务
                            removeFromTaskMap();
                        }
                    });
                } else {
                    if (!mCanceled) {
                        resultCallback.onResult(data);
                    }
                    // 移除成功执行的消息任务
                    removeFromTaskMap();
                }
            } else {
                // With no callback at all, the entry is dropped at once on the pool thread.
                removeFromTaskMap();
            }
        }

        /**
         * The two-argument remove deletes the entry only while it still maps to this task, so a
         * newer task stored under the same toString key stays in place. The map is reached through
         * getInstance, the shared instance.
         */
        private void removeFromTaskMap() {
            ConcurrentHashMap<String, PriorityFutureTask> map =
                    (ConcurrentHashMap<String, PriorityFutureTask>) AsyncTaskCenter.getInstance().taskMap;
            if (mRunnable != null) {
                map.remove(mRunnable.toString(), this);
            }
            if (callable != null) {
                map.remove(callable.toString(), this);
            }
        }

    }

    private static class PriorityThreadFactory implements ThreadFactory {

        private final int priority;
        private final ThreadNameProvider nameGenerator;

        private PriorityThreadFactory(int priority) {
            this(priority, null);
        }

        private PriorityThreadFactory(int priority, ThreadNameProvider nameGenerator) {
            this.priority = priority;
            this.nameGenerator = nameGenerator;
        }

        @Override
        public Thread newThread(@NonNull final Runnable r) {
            Runnable wrapperRunnable = new Runnable() {
                @Override
                public void run() {
                    // Process.setThreadPriority with one argument changes the calling thread, so
                    // it has to run inside the new thread. Any failure is ignored and the thread
                    // keeps its default priority.
                    try {
                        Process.setThreadPriority(priority);
                    } catch (Throwable e) {
                    }
                    r.run();
                }
            };
            // Without a name provider, the name is asyn-task- followed by the milliseconds since
            // boot from SystemClock.elapsedRealtime.
            return new Thread(wrapperRunnable,
                    nameGenerator != null ? nameGenerator.getThreadName() :
                            String.format(Locale.getDefault(), "asyn-task-%d", SystemClock.elapsedRealtime()));
        }
    }

    public interface Callback {

        public void onCallback();

    }

    public interface ResultCallback<T> {

        public void onResult(T data);

    }

    public interface ThreadNameProvider {

        public String getThreadName();

    }

    private static class SharedInstanceHolder {
        public static AsyncTaskCenter instance = new AsyncTaskCenter();
    }

    private AsyncTaskCenter() {
        // Core and maximum size are both CPU_COUNT, so the pool never grows beyond that and idle
        // threads are kept. Each task starts a new thread until CPU_COUNT threads exist, and only
        // after that do tasks wait in the queue, so priority decides order only under load.
        // PriorityBlockingQueue requires Comparable elements, which PriorityFutureTask is, and
        // DiscardPolicy drops any rejected task silently.
        executor = new ThreadPoolExecutor(CPU_COUNT, CPU_COUNT, 0, TimeUnit.SECONDS, new PriorityBlockingQueue(),
                new PriorityThreadFactory(Process.THREAD_PRIORITY_DEFAULT), new ThreadPoolExecutor.DiscardPolicy());
    }

    public static AsyncTaskCenter getInstance() {
        return SharedInstanceHolder.instance;
    }

    /**
     * 取消一个runnable的任务
     *
     * @param runnable 任务
     */
    public void cancel(Runnable runnable) {
        if (runnable != null) {
            // Uses the same toString key as execute, so the runnable must yield the same string it
            // gave at submission. An unknown or already completed task gives null, and nothing
            // happens.
            PriorityFutureTask remove = taskMap.remove(runnable.toString());
            Logger.d(TAG, "cancel task " + remove);
            if (remove != null) {
                remove.cancel();
            }
        }
    }

    /**
     * 取消一个callable的任务
     *
     * @param callable 任务
     */
    public void cancel(Callable callable) {
        if (callable != null) {
            PriorityFutureTask remove = taskMap.remove(callable.toString());
            if (remove != null) {
                remove.cancel();
            }
        }
    }

    public void execute(Runnable runnable) {
        execute3(runnable, null);
    }

    public void execute(Runnable runnable, Callback callback) {
        execute3(runnable, callback);
    }

    /**
     * The one- and two-argument execute overloads arrive here and use PRIORITY_DEFAULT.
     */
    public void execute3(Runnable runnable, Callback callback) {
        execute(PRIORITY_DEFAULT, runnable, callback);
    }

    /**
     * runnable must be non-null: toString is called before queuing, so null throws
     * NullPointerException and nothing runs. The map entry is written before the handoff, so even
     * a task that finishes quickly finds its own entry to remove.
     */
    public void execute(int priority, Runnable runnable, Callback callback) {
        PriorityFutureTask future = new PriorityFutureTask(priority, runnable, callback);
        taskMap.put(runnable.toString(), future);
        executor.execute(future);
    }

    public <T> void submit(Callable<T> callable) {
        submit(callable, null);
    }

    public <T> void submit(Callable<T> callable, ResultCallback<T> callback) {
        submit(PRIORITY_DEFAULT, callable, callback);
    }

    /**
     * Follows the same flow as execute, but for callables; callable must be non-null for the same
     * toString reason.
     */
    public <T> void submit(int priority, Callable<T> callable, ResultCallback<T> callback) {
        PriorityFutureTask<T> future = new PriorityFutureTask<>(priority, callable, callback);
        taskMap.put(callable.toString(), future);
        executor.execute(future);
    }

    public ExecutorService runInDedicatedThread(final Runnable runnable) {
        return runInDedicatedThread(runnable, Process.THREAD_PRIORITY_DEFAULT);
    }

    /**
     * Clamps priority to the range -19..19: 25 becomes 19, -30 becomes -19, and values in between
     * pass unchanged. runnable runs unwrapped, with no SafeRunnable and no taskMap entry, so
     * cancel cannot reach it. Shutting down the returned executor is left to the caller.
     */
    public ExecutorService runInDedicatedThread(final Runnable runnable, int priority) {
        if (priority >= 19) {
            priority = Math.min(priority, 19);
        }
        if (priority <= -19) {
            priority = Math.max(priority, -19);
        }

        ThreadFactory factory = new PriorityThreadFactory(priority);

        ExecutorService executor = Executors.newSingleThreadExecutor(factory);
        executor.execute(runnable);
        return executor;
    }

    public <T> ExecutorService submitInDedicatedThread(final Callable<T> callable,
            final ResultCallback<T> callback) {
        return submitInDedicatedThread(callable, callback, Process.THREAD_PRIORITY_DEFAULT);
    }

    public <T> ExecutorService submitInDedicatedThread(final Callable<T> callable,
            final ResultCallback<T> callback, int priority) {
        // Applies the same -19..19 clamp as runInDedicatedThread.
        if (priority >= 19) {
            priority = Math.min(priority, 19);
        }
        if (priority <= -19) {
            priority = Math.max(priority, -19);
        }

        ThreadFactory factory = new PriorityThreadFactory(priority);

        ExecutorService executor = Executors.newSingleThreadExecutor(factory);
        // callback runs on the dedicated thread, not on a looper, and must be non-null. If
        // callable throws, callback is skipped and the exception stays in the Future, which is not
        // returned.
        executor.submit(new Callable<T>() {
            @Override
            public T call() throws Exception {
                T t = callable.call();
                callback.onResult(t);
                return t;
            }
        });

        return executor;
    }

}
