/*
 * Rewrites each outgoing request to carry a "Connection: close" header, replacing any existing
 * Connection value, when the device API level is above 13, then passes the request down the chain.
 */
package com.welvavan.http;

import android.os.Build;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ConnectionCloseInterceptor implements Interceptor {
    private static final String TAG = "OkHttpLoggingInterceptor";

    @Override public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > 13) {
            request = request.newBuilder().header("Connection", "close").build();
        }

        return chain.proceed(request);
    }

}
