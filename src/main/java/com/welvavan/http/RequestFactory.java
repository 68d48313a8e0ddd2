/*
 * Static factories that null-check their request through Preconditions before constructing a JSON
 * source, a sync task or a progress task.
 */
package com.welvavan.http;

import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.http.progress.ProgressBodyFactory;
import com.welvavan.http.progress.ProgressListener;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.http.request.HttpRequest2;

/**
 * Creates request sources and tasks for the given requests.
 */
public class RequestFactory {

    /**
     * Constructing the source enqueues its HTTP call at once, so the request is already in flight
     * when this returns.
     */
    public static <T> JsonRequestSource<T> newJsonRequest(HttpRequest request, Class<T> clz) {
        JsonRequestSource<T> source = new JsonRequestSource<>(Preconditions.checkNotNull(request),
                Preconditions.checkNotNull(clz));
        return source;
    }

    public static SyncHttpTask newRequest(HttpRequest request) {
        SyncHttpTask task = new SyncHttpTask(Preconditions.checkNotNull(request));
        return task;
    }

    public static ProgressHttpTask newChannelRequest(HttpRequest2 request, ProgressListener listener) {
        // Only the request is null-checked; the listener is passed through as given.
        ProgressHttpTask task = new ProgressHttpTask(Preconditions.checkNotNull(request), listener);
        return task;
    }

    public static ProgressHttpTask newDefaultChannelRequest(HttpRequest2 request) {
        // Uses the listener from ProgressBodyFactory.defaultListener.
        return newChannelRequest(request, ProgressBodyFactory.defaultListener());
    }

}
