/*
 * Parses a JSON response body into an instance of resultClass with JsonUtils. The constructor sets
 * resultClass and the constructed flag inside a synchronized block and then calls notifyAll. That
 * pairs with the wait loop in parseResponse, which can run on the HTTP callback thread before
 * construction completes.
 */
package com.welvavan.http;

import android.support.annotation.NonNull;

import com.welvavan.framework.base.exception.ParseJsonException;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.http.request.HttpRequest;

import okhttp3.Call;
import okhttp3.Request;

public class JsonRequestSource<T> extends HttpDataSource<HttpRequest, T> {

    private Class<T> resultClass;
    private boolean constructed;

    /**
     * Package-private; RequestFactory.newJsonRequest creates it after null-checking both
     * arguments.
     */
    JsonRequestSource(HttpRequest request, Class<T> clz) {
        super(request);
        synchronized (this) {
            resultClass = clz;
            constructed = true;
            notifyAll();
        }
    }

    @Override
    Call buildCall(@NonNull HttpRequest request) {
        // Passing eventListener lets the DNS and connect events of this call reach the inherited
        // trace.
        Request realRequest = RequestFactory2.buildRequest(request, eventListener);
        return OkHttpManager.getClient().newCall(realRequest);
    }

    @Override
    T parseResponse(@NonNull String raw) throws Exception {
        // The super constructor already enqueued the call, so a fast response can get here before
        // resultClass is set.
        synchronized (this) {
            // A loop rather than a single wait guards against spurious wakeups.
            while (!constructed) {
                wait();
            }
        }
        try {
            T result = JsonUtils.fromJson(raw, resultClass);
            return result;
        } catch (Exception e) {
            // Any parse failure is wrapped in ParseJsonException, which HttpDataSource then
            // reports through notifyError.
            ParseJsonException throwable = new ParseJsonException(e);
            throw throwable;
        }
    }
}
