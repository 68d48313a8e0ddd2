/*
 * Reports the device's push registration id to the server's device-bind endpoint, together with
 * the push model and the app flavor. The parsed reply goes to an optional callback, and a failed
 * request hands that callback null.
 */
package com.welvavan.push;

import com.welvavan.GlobalConfig;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.executors.ExecutorsProvider;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.http.JsonRequestSource;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.CommonParams;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.ApiEndpoints;

public class PushTokenReporter {
    /**
     * Invoked on the default executor with the parsed body, or with null when the request fails.
     */
    public static interface ResultCallback<T> {
        public void onResult(T resultBean);
    }

    public static void reportPushToken(int model, String cloudUserId, final ResultCallback<SimpleBaseInfo> callback) {
        // These values go as POST parameters, with model and flavor sent as decimal strings.
        HttpRequest request = CommonParams.buildCommonParams()
                .url(ApiEndpoints.deviceBindUrl)
                .addPostParam("cloudUserID", cloudUserId)
                .addPostParam("cloudModel", String.valueOf(model))
                .addPostParam("app_type", String.valueOf(GlobalConfig.flavor))
                .build();

        JsonRequestSource<SimpleBaseInfo> requestSource = RequestFactory.newJsonRequest(request, SimpleBaseInfo.class);

        requestSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SimpleBaseInfo> dataSource) {
                // A null callback makes the call fire-and-forget.
                if (callback != null) {
                    callback.onResult(dataSource.getResult());
                }
            }

            @Override
            protected void onFailureImpl(DataSource<SimpleBaseInfo> dataSource) {
                if (callback != null) {
                    // Failure passes null, so a callback must null-check before reading the
                    // result.
                    callback.onResult(null);
                }
            }
        }, ExecutorsProvider.defaultExecutor());
    }
}
