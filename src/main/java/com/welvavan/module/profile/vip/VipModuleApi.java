/*
 * Sends the VIP-profile HTTP requests and reports each outcome as an event on TopicEvents through
 * EventNotifyCenter, never as a return value. Every request method builds its request from the
 * common parameters and asks RequestFactory for a JSON source typed to its response class. It then
 * subscribes with callbacks run through DataExecutors.uiThreadImmediateExecutor(). Success and
 * failure post the same event id with a success flag, a message and the parsed object or null, so
 * a listener handles one argument shape for both outcomes. The class keeps no state and is not
 * instantiated.
 */
package com.welvavan.module.profile.vip;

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
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;

public final class VipModuleApi {

    private static final String TAG = "VipModule";

    private VipModuleApi() {
    }

    /**
     * Requests the account profile and posts event 4354. Callers get the result only by listening
     * for that event.
     */
    public static void fetchVipUserInfo() {
        HttpRequest httpRequest = CommonParams.buildCommonParams().setUrl(ApiEndpoints.sdkAccountProfileUrl).build();
        JsonRequestSource<VipUserInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, VipUserInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<VipUserInfo>() {
            @Override
            protected void onSuccess(DataSource<VipUserInfo> dataSource) {
                VipUserInfo info = dataSource.getResult();

                // A response that parsed but whose isSucc() is false still arrives here, so succ
                // is false and the server's msg is passed on. A null result, meaning the body
                // could not be parsed into VipUserInfo, also gives false but with a fixed
                // parse-failure message.
                boolean succ = info != null && info.isSucc();
                String msg = info == null ? "结果解析失败，请重试" : info.msg;
                // The arguments are (succ, msg, info), and info can be non-null even when succ is
                // false.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4354, succ, msg, info);
            }

            @Override
            protected void onFailure(DataSource<VipUserInfo> dataSource) {
                Logger.e(TAG, "getVipUserInfo fail, " + dataSource.getFailureCause());
                // On a request failure the event is always false, with a fixed network-error
                // message and a null payload, so listeners must null-check the last argument.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4354, false, "请求失败，网络问题", null);
            }
        }, DataExecutors.uiThreadImmediateExecutor());
    }

    /**
     * Same flow as fetchVipUserInfo, but for growth data, reported as event 4355.
     */
    public static void fetchGrowthInfo() {
        HttpRequest httpRequest = CommonParams.buildCommonParams().setUrl(ApiEndpoints.sdkUserGrowthUrl).build();
        JsonRequestSource<VipUserGrowthInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, VipUserGrowthInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<VipUserGrowthInfo>() {
            @Override
            protected void onSuccess(DataSource<VipUserGrowthInfo> dataSource) {
                VipUserGrowthInfo info = dataSource.getResult();

                boolean succ = info != null && info.isSucc();
                String msg = info == null ? "结果解析失败，请重试" : info.msg;
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4355, succ, msg, info);
            }

            @Override
            protected void onFailure(DataSource<VipUserGrowthInfo> dataSource) {
                Logger.e(TAG, "getGrowthInfo fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4355, false, "请求失败，网络问题", null);
            }
        }, DataExecutors.uiThreadImmediateExecutor());
    }

    /**
     * Builds a request only to read back its URL with the common parameters applied. Nothing is
     * sent.
     */
    public static String getVipRuleUrl() {
        return CommonParams.buildCommonParams().setUrl(ApiEndpoints.xyLevelUrl).build().getUrl();
    }

    /**
     * start and count go out as query parameters. start is final so the subscriber can capture it
     * and echo it in the event; count is not echoed. For example, start 20 and count 10 give event
     * 4356 with 20 placed just before the payload.
     */
    public static void fetchCouponInfo(final int start, int count) {
        HttpRequest httpRequest = CommonParams.buildCommonParams().setUrl(ApiEndpoints.sdkUserCouponUrl)
                .addParam("start", String.valueOf(start))
                .addParam("count", String.valueOf(count))
                .build();
        JsonRequestSource<VipUserCouponInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, VipUserCouponInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<VipUserCouponInfo>() {
            @Override
            protected void onSuccess(DataSource<VipUserCouponInfo> dataSource) {
                VipUserCouponInfo info = dataSource.getResult();

                boolean succ = info != null && info.isSucc();
                String msg = info == null ? "结果解析失败，请重试" : info.msg;
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4356, succ, msg, start, info);
            }

            @Override
            protected void onFailure(DataSource<VipUserCouponInfo> dataSource) {
                Logger.e(TAG, "getCouponInfo fail, " + dataSource.getFailureCause());
                // The failure path keeps start in the same position, so both outcomes share the
                // layout (succ, msg, start, info).
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4356, false, "请求失败，网络问题", start, null);
            }
        }, DataExecutors.uiThreadImmediateExecutor());
    }

    /**
     * Sends the name and identity number as full_name and id_card_no, parses the reply as
     * SimpleBaseInfo, and reports it through event 4353.
     */
    public static void authIdentity(String realName, String identityNo) {
        HttpRequest httpRequest = CommonParams.buildCommonParams().setUrl(ApiEndpoints.realNameAuthUrl)
                .addParam("full_name", realName)
                .addParam("id_card_no", identityNo)
                .build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();

                boolean succ = info != null && info.isSucc();
                String msg = info == null ? "结果解析失败，请重试" : info.msg;
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4353, succ, msg, info);
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "authIdentity fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4353, false, "请求失败，网络问题", null);
            }
        }, DataExecutors.uiThreadImmediateExecutor());
    }

}
