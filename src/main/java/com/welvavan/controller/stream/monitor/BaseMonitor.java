/*
 * Base ResultMonitor that runs callbacks one at a time under the object lock and stops after a
 * terminal event. A last result, a failure or a cancel sets finished. After that, every further
 * callback, progress included, is logged as unexpected and dropped. Exceptions thrown by the
 * subclass handle methods are caught and passed to overridable log hooks instead of reaching the
 * caller.
 */
package com.welvavan.controller.stream.monitor;

import android.support.annotation.Nullable;

import com.welvavan.logger.Logger;

public abstract class BaseMonitor<T> implements ResultMonitor<T> {
    private static final String TAG = "BaseMonitor";

    private boolean finished = false;

    @Override
    public synchronized void onResult(@Nullable T newResult, boolean isLast) {
        if (finished) {
            Logger.warn(TAG, "unexpected result");
            return;
        }
        // Set before the handler runs, so a last result that throws still ends the monitor; with
        // isLast false, more results are accepted.
        finished = isLast;
        try {
            handleResult(newResult, isLast);
        } catch (Exception ex) {
            logResultException(ex);
        }
    }



    @Override
    public synchronized void onFailure(Throwable t) {
        if (finished) {
            Logger.warn(TAG, "unexpected failure");
            return;
        }
        finished = true;
        try {
            handleFailure(t);
        } catch (Exception ex) {
            logException(ex);
        }
    }

    @Override
    public synchronized void onCancel() {
        if (finished) {
            Logger.warn(TAG, "unexpected cancel");
            return;
        }
        finished = true;
        try {
            handleCancel();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    @Override
    public synchronized void onProgress(long current, long max) {
        if (finished) {
            Logger.warn(TAG, "unexpected progress [ " + this + "]");
            return;
        }
        try {
            handleProgress(current, max);
        } catch (Exception ex) {
            logException(ex);
        }
    }

    protected abstract void handleResult(T newResult, boolean isLast);

    protected abstract void handleCancel();

    protected abstract void handleFailure(Throwable t);

    /**
     * No-op by default; progress never sets finished.
     */
    protected void handleProgress(long current, long max) {}

    protected void logException(Exception ex) {
        Logger.error(TAG, "unhandled exception", ex);
    }

    protected void logResultException(Exception ex) {
        Logger.error(TAG, "unhandled result exception", ex);
    }
}
