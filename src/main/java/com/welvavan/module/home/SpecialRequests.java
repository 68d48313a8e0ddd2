/*
 * Sends a set of unrelated home-screen HTTP requests and reports each outcome through
 * EventNotifyCenter instead of through return values. Every method builds a request from the
 * common parameters plus one endpoint and at most one extra parameter, has RequestFactory parse
 * the JSON reply into a response class, and subscribes with the executor from
 * DataExecutors.getExecutor(). Each method returns at once; listeners on TopicEvents for that
 * method's event id receive the result later. Success and failure always post the same id, so one
 * listener handles both.
 */
package com.welvavan.module.home;

import android.os.Build;

import com.welvavan.data.OpenNotifyGuide;
import com.welvavan.data.game.HintVirus;
import com.welvavan.data.manager.PrivacyPolicyVersionCode;
import com.welvavan.data.other.LockScreenUpdateCheck;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.CommonParams;
import com.welvavan.http.JsonRequestSource;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.DataExecutors;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.TopicEvents;
import com.welvavan.ui.authorlogin.HlxAuthLoginResp;
import com.welvavan.ui.authorlogin.HlxQuickAuthLoginResp;

/**
 * 首页杂项请求模块
 */
public class SpecialRequests {

    /**
     * Log tag for the failure handlers that log. The hint-virus request and both login requests
     * fail without logging.
     */
    public static final String TAG = "SpecialModule";

    /**
     * 请求病毒文件提示
     */
    public static void requestHintVirus() {
        // The only request-specific parameter is the device brand from Build.BRAND, sent as
        // phone_brand.
        HttpRequest request = CommonParams.buildCommonParams()
                .url(ApiEndpoints.guidePhoneBrandUrl)
                .param("phone_brand", Build.BRAND)
                .build();
        JsonRequestSource<HintVirus> source = RequestFactory.newJsonRequest(request, HintVirus.class);
        // The subscriber's callbacks are run through the executor passed as the second argument.
        source.subscribe(new DataSourceSubscriber<HintVirus>() {
            @Override
            protected void onSuccess(DataSource<HintVirus> dataSource) {
                HintVirus info = dataSource.getResult();
                // The flag is true only when a response was parsed and its own isSucc() agrees. A
                // null result counts as failure, yet info is passed along either way, so listeners
                // must check the flag before using it.
                boolean isSucc = (null != info) && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1540, isSucc, info);
            }

            @Override
            protected void onFailure(DataSource<HintVirus> dataSource) {
                // Failure reports false with no payload, keeping the same argument layout as the
                // success event so one listener can read both.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1540, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 请求开启通知的引导
     */
    public static void requestOpenNotifyGuide() {
        // Build.BRAND is sent under the key model_name, not under phone_brand as in
        // requestHintVirus.
        HttpRequest request = CommonParams.buildCommonParams()
                .url(ApiEndpoints.notifySettingSwitchUrl)
                .param("model_name", Build.BRAND)
                .build();
        JsonRequestSource<OpenNotifyGuide> source = RequestFactory.newJsonRequest(request, OpenNotifyGuide.class);
        source.subscribe(new DataSourceSubscriber<OpenNotifyGuide>() {
            @Override
            protected void onSuccess(DataSource<OpenNotifyGuide> dataSource) {
                OpenNotifyGuide info = dataSource.getResult();
                boolean isSucc = (null != info) && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1794, isSucc, info);
            }

            @Override
            protected void onFailure(DataSource<OpenNotifyGuide> dataSource) {
                // getFailureCause is only logged; listeners still receive just false and null.
                Logger.e(TAG, "openNotifyGuide fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1794, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 锁屏更新开关
     */
    public static void requestLockScreenUpdateCheck() {
        // No parameter beyond the common ones is added for this endpoint.
        HttpRequest request = CommonParams.buildCommonParams()
                .url(ApiEndpoints.automaticUpdateSwitchUrl)
                .build();
        JsonRequestSource<LockScreenUpdateCheck> source = RequestFactory.newJsonRequest(request, LockScreenUpdateCheck.class);
        source.subscribe(new DataSourceSubscriber<LockScreenUpdateCheck>() {
            @Override
            protected void onSuccess(DataSource<LockScreenUpdateCheck> dataSource) {
                LockScreenUpdateCheck info = dataSource.getResult();
                boolean isSucc = (null != info) && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1799, isSucc, info);
            }

            @Override
            protected void onFailure(DataSource<LockScreenUpdateCheck> dataSource) {
                Logger.e(TAG, "requestLockScreenUpdateSwitch fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1799, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 得到用户条款和隐私政策的版本号
     */
    public static void requestPrivacyPolicyVersion() {
        HttpRequest request = CommonParams.buildCommonParams()
                .url(ApiEndpoints.privacyPolicyUrl)
                .build();
        JsonRequestSource<PrivacyPolicyVersionCode> source = RequestFactory.newJsonRequest(request, PrivacyPolicyVersionCode.class);
        source.subscribe(new DataSourceSubscriber<PrivacyPolicyVersionCode>() {
            @Override
            protected void onSuccess(DataSource<PrivacyPolicyVersionCode> dataSource) {
                // Unlike the methods above, no success flag is sent; the payload alone is the
                // result.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4634, dataSource.getResult());
            }

            @Override
            protected void onFailure(DataSource<PrivacyPolicyVersionCode> dataSource) {
                Logger.e(TAG, "requestPrivacyPolicyVersion fail, " + dataSource.getFailureCause());
                // The failure path also forwards getResult() rather than null, so listeners cannot
                // tell failure from success by the argument layout and must inspect the payload
                // itself.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4634, dataSource.getResult());
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 授权登录
     */
    public static void requestAuthLogin(int appId) {
        HttpRequest request = CommonParams.buildCommonParams()
                .url(ApiEndpoints.oauthCodeUrl)
                .param("appId", String.valueOf(appId))
                .build();
        JsonRequestSource<HlxAuthLoginResp> source = RequestFactory.newJsonRequest(request, HlxAuthLoginResp.class);
        source.subscribe(new DataSourceSubscriber<HlxAuthLoginResp>() {
            @Override
            protected void onSuccess(DataSource<HlxAuthLoginResp> dataSource) {
                // The parsed response is posted as is, without a success check. On failure null is
                // posted instead, so null marks a failed call.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4635, dataSource.getResult());
            }

            @Override
            protected void onFailure(DataSource<HlxAuthLoginResp> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4635, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 快速授权登录
     */
    public static void requestQuickAuthLogin(String appId) {
        // Same shape as requestAuthLogin, but it takes the app id as a String and uses the SDK
        // endpoint and event 4636.
        HttpRequest request = CommonParams.buildCommonParams()
                .url(ApiEndpoints.sdkOauthCodeUrl)
                .param("appId", String.valueOf(appId))
                .build();
        JsonRequestSource<HlxQuickAuthLoginResp> source = RequestFactory.newJsonRequest(request, HlxQuickAuthLoginResp.class);
        source.subscribe(new DataSourceSubscriber<HlxQuickAuthLoginResp>() {
            @Override
            protected void onSuccess(DataSource<HlxQuickAuthLoginResp> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4636, dataSource.getResult());
            }

            @Override
            protected void onFailure(DataSource<HlxQuickAuthLoginResp> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4636, null);
            }
        }, DataExecutors.getExecutor());
    }

}
