/*
 * Tracks a batch of requests and tells a listener once all have completed: success if none failed,
 * failure otherwise. Callers add requests, start them with runPendingRequests and report each
 * outcome through onRequestDone or finishRequest. After a failure, retryFailedRequests reruns only
 * the failed requests. Once success is reported the group is finished, and adding, reporting,
 * running and retrying then do nothing.
 */
package com.welvavan.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class RequestGroup {

    public interface RequestGroupListener {
        void onSuccess();
        void onFailure();
    }

    public interface Request {
        void execute();
    }

    private boolean finished = false;
    private final Set<Request> pendingRequests = new HashSet<>();
    private final Set<Request> failedRequests = new HashSet<>();
    private RequestGroupListener requestListener;

    public void setRequestListener(@Nullable RequestGroupListener l) {
        requestListener = l;
    }

    public void addRequest(@NonNull Request request) {
        if (finished) {
            return;
        }

        Preconditions.checkNotNull(request);
        pendingRequests.add(request);
    }

    public void onRequestDone(Request request, boolean failed) {
        if (finished)
            return;

        // Only a request that is still pending counts, so a repeated or unknown completion is
        // ignored and cannot fire the listener twice.
        boolean removed = pendingRequests.remove(request);
        if (removed && failed) {
            failedRequests.add(request);
        }
        if (removed && StringUtils.size(pendingRequests) == 0) {
            if (StringUtils.size(failedRequests) == 0) {
                finished = true;
                if (requestListener != null) {
                    requestListener.onSuccess();
                }
            } else {
                // The group stays open after a failure so that retryFailedRequests can move the
                // failed set back to pending. Example: A succeeds and B fails, so onFailure fires;
                // a retry reruns only B, and B succeeding then fires onSuccess.
                finished = false;
                if (requestListener != null) {
                    requestListener.onFailure();
                }
            }
        }
    }

    /**
     * Same as onRequestDone: true marks the request failed.
     */
    public void finishRequest(Request request, boolean failed) {
        onRequestDone(request, failed);
    }

    public void runPendingRequests() {
        if (finished) return;

        // Iterates over a copy because execute may call onRequestDone synchronously, which removes
        // entries from pendingRequests during the loop.
        for (Request r : new ArrayList<>(pendingRequests)) {
            r.execute();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void retryFailedRequests() {
        if (finished) {
            return;
        }

        pendingRequests.clear();
        pendingRequests.addAll(new ArrayList<>(failedRequests));
        failedRequests.clear();

        runPendingRequests();
    }

    public void retryRequests() {
        retryFailedRequests();
    }
}
