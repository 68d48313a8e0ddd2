/*
 * Exchanges a WeChat OAuth authorization code for an access token and renews that token, reporting
 * each outcome as a UI-thread event instead of a return value. Both methods build a plain request
 * against the WeChat sns/oauth2 endpoints and parse the reply as WXTokenInfo on the default data
 * executor. They post WX_EVENT_513 after requestAccessToken and WX_EVENT_514 after
 * refreshAccessToken. The payload is always a success flag, a message, then the WXTokenInfo or
 * null.
 */
package com.welvavan.module.weixin;

import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.JsonRequestSource;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.DataExecutors;
import com.welvavan.logger.Logger;
import com.welvavan.service.WXShareManager;

/**
 * 微信授权请求
 */
public final class WXAuthRequester {
    private static final String TAG = "WXModule";

    private WXAuthRequester() {

    }

    /**
     * 获取微信访问接口token
     *
     * @param code 授权后拿到的code
     */
    public static void requestAccessToken(String code) {
        // Built with HttpRequestBuilder directly rather than CommonParams, so the app's shared
        // request parameters are not added to this external call.
        HttpRequest request = HttpRequest.HttpRequestBuilder.newBuilder()
                .url("https://api.weixin.qq.com/sns/oauth2/access_token")
                .addParam("appid", WXShareManager.APP_ID)
                .addParam("secret", WXShareManager.APP_SECRET)
                .addParam("code", code)
                .addParam("grant_type", "authorization_code")
                .build();

        JsonRequestSource<WXTokenInfo> requestSource = RequestFactory.newJsonRequest(request, WXTokenInfo.class);

        requestSource.subscribe(new DataSourceSubscriber<WXTokenInfo>() {

            @Override
            protected void onNewResultImpl(DataSource<WXTokenInfo> result) {
                Logger.d(TAG, "onNewResultImpl: " + result.toString());
                WXTokenInfo resultInfo = result.getResult();

                // Success means getErrCode() returns 0. A body that parses but carries a nonzero
                // error code reports false with the server's error message.
                boolean result1 = resultInfo != null && resultInfo.getErrCode() == 0;
                String msg = resultInfo != null ? resultInfo.getErrMsg() : "结果解析失败，请重试";

                EventNotifyCenter.notifyEventUiThread(WXEventCodes.class,
                        WXEventCodes.WX_EVENT_513, result1, msg, resultInfo);
            }

            @Override
            protected void onFailureImpl(DataSource<WXTokenInfo> source) {
                Logger.e(TAG, "requestWXToken fail, " + source.getFailureCause());

                EventNotifyCenter.notifyEventUiThread(WXEventCodes.class,
                        WXEventCodes.WX_EVENT_513, false, "获取失败，网络问题", null);
            }
        }, DataExecutors.defaultExecutor());
    }

    /**
     * 刷新微信访问接口token
     *
     * @param refreshToken 之前获取的refresh token
     */
    public static void refreshAccessToken(String refreshToken) {

        // The refresh request sends appid, refresh_token and grant_type, with no secret parameter.
        HttpRequest request = HttpRequest.HttpRequestBuilder.newBuilder()
                .url("https://api.weixin.qq.com/sns/oauth2/refresh_token")
                .addParam("appid", WXShareManager.APP_ID)
                .addParam("refresh_token", refreshToken)
                .addParam("grant_type", "refresh_token")
                .build();

        JsonRequestSource<WXTokenInfo> requestSource = RequestFactory.newJsonRequest(request, WXTokenInfo.class);

        requestSource.subscribe(new DataSourceSubscriber<WXTokenInfo>() {

            @Override
            protected void onNewResultImpl(DataSource<WXTokenInfo> result) {

                WXTokenInfo resultInfo = result.getResult();

                // Same success rule as the access-token request; listeners tell the two apart only
                // by event id 514 versus 513.
                boolean result1 = resultInfo != null && resultInfo.getErrCode() == 0;
                String msg = resultInfo != null ? resultInfo.getErrMsg() : "结果解析失败，请重试";

                EventNotifyCenter.notifyEventUiThread(WXEventCodes.class,
                        WXEventCodes.WX_EVENT_514, result1, msg, resultInfo);
            }

            @Override
            protected void onFailureImpl(DataSource<WXTokenInfo> source) {
                Logger.e(TAG, "requestWXToken fail, " + source.getFailureCause());

                EventNotifyCenter.notifyEventUiThread(WXEventCodes.class,
                        WXEventCodes.WX_EVENT_514, false, "获取失败，网络问题", null);
            }
        }, DataExecutors.defaultExecutor());
    }
}
