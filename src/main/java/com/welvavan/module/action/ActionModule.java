/*
 * Singleton that sends the activity requests and turns each reply into an event on
 * EventNotifyCenter. Each public method builds an HttpRequest from CommonParams plus its own URL
 * and parameters, then hands it to RequestFactory and subscribes on
 * DataExecutors.defaultExecutor(). Results go out under TopicEvents with a fixed id per request
 * (1544 to 1548), and callers listen for that id rather than getting a return value. The click
 * report is the exception: it uses a plain string request, and its outcome is only logged on
 * failure.
 */
package com.welvavan.module.action;

import com.welvavan.data.action.ActionDetailInfo;
import com.welvavan.data.action.ActionListInfo;
import com.welvavan.data.action.ActionRecommendInfo;
import com.welvavan.data.action.ActionShareInfo;
import com.welvavan.data.action.LatestAction;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.http.CommonParams;
import com.welvavan.http.JsonRequestSource;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.SyncHttpTask;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.DataExecutors;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.TopicEvents;

public class ActionModule {

    private static final String TAG = "ActionModule";

    /**
     * Created on first call to getInstance and then reused for the life of the process.
     */
    private static ActionModule instance;

    public static ActionModule getInstance() {
        if (instance == null) {
            instance = new ActionModule();
        }
        return instance;
    }

    private ActionModule() {
    }

    /**
     * 活动新动态
     */
    public void requestLatestAction() {
        // No extra parameters beyond the common ones; the reply is parsed as LatestAction.
        HttpRequest request = CommonParams.buildCommonParams().setUrl(ApiEndpoints.activityNewUrl).build();
        JsonRequestSource<LatestAction> task = RequestFactory.newJsonRequest(request, LatestAction.class);
        task.subscribe(new DataSourceSubscriber<LatestAction>() {

            @Override
            protected void onNewResult(DataSource<LatestAction> dataSource) {
                LatestAction ia = dataSource.getResult();
                // A reply that parsed but reports failure through isSucc is sent as success false,
                // yet the parsed object still goes along so listeners can read it.
                boolean success = (ia != null && ia.isSucc());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1544, success, ia);
            }

            @Override
            protected void onFailure(DataSource<LatestAction> dataSource) {
                // A failed request sends the same event id with false and null, so a listener
                // waiting on 1544 hears back on both paths.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1544, false, null);
            }
        }, DataExecutors.defaultExecutor());
    }

    /**
     * 活动列表信息
     */
    public void requestActionList(final int tag, int start, int count) {
        // start and count are sent as decimal strings, e.g. start 20 and count 10 become "20" and
        // "10".
        HttpRequest request = CommonParams.buildCommonParams().setUrl(ApiEndpoints.activityListUrl)
                .addParam("start", String.valueOf(start)).addParam("count", String.valueOf(count)).build();
        JsonRequestSource<ActionListInfo> task = RequestFactory.newJsonRequest(request, ActionListInfo.class);
        task.subscribe(new DataSourceSubscriber<ActionListInfo>() {

            @Override
            protected void onNewResult(DataSource<ActionListInfo> dataSource) {
                ActionListInfo ali = dataSource.getResult();
                boolean success = (ali != null && ali.isSucc());
                // tag is not sent to the server; it is only echoed back in the event so a listener
                // can tell which caller's list request this reply answers.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1545, tag, success, ali);
            }

            @Override
            protected void onFailure(DataSource<ActionListInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1545, tag, false, null);
            }
        }, DataExecutors.defaultExecutor());
    }

    /**
     * 推荐活动
     */
    public void requestRecommendActions() {
        HttpRequest request = CommonParams.buildCommonParams().setUrl(ApiEndpoints.activityRecommendUrl).build();
        JsonRequestSource<ActionRecommendInfo> task = RequestFactory.newJsonRequest(request, ActionRecommendInfo.class);
        task.subscribe(new DataSourceSubscriber<ActionRecommendInfo>() {

            @Override
            protected void onNewResult(DataSource<ActionRecommendInfo> dataSource) {
                ActionRecommendInfo ari = dataSource.getResult();
                boolean success = (ari != null && ari.isSucc());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1546, success, ari);
            }

            @Override
            protected void onFailure(DataSource<ActionRecommendInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1546, false, null);
            }
        }, DataExecutors.defaultExecutor());
    }

    /**
     * 活动详情
     */
    public void requestActionDetail(long id, String linkMeExtraInfo) {
        // linkMeExtraInfo is added to the request as given, next to the id turned into a string.
        HttpRequest request = CommonParams.buildCommonParams().setUrl(ApiEndpoints.activityGetDetailUrl)
                .addParam("id", String.valueOf(id)).addParam("linkMeExtraInfo", linkMeExtraInfo).build();
        JsonRequestSource<ActionDetailInfo> task = RequestFactory.newJsonRequest(request, ActionDetailInfo.class);
        task.subscribe(new DataSourceSubscriber<ActionDetailInfo>() {

            @Override
            protected void onNewResult(DataSource<ActionDetailInfo> dataSource) {
                ActionDetailInfo adi = dataSource.getResult();
                boolean success = (adi != null && adi.isSucc());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1547, success, adi);
            }

            @Override
            protected void onFailure(DataSource<ActionDetailInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1547, false, null);
            }
        }, DataExecutors.defaultExecutor());
    }

    /**
     * 活动分享信息
     */
    public void requestActionShare(long aid) {
        // Uses newYearShareUrl for the share data and sends the activity id under the name
        // activityId.
        HttpRequest request = CommonParams.buildCommonParams().setUrl(ApiEndpoints.newYearShareUrl)
                .addParam("activityId", String.valueOf(aid)).build();
        JsonRequestSource<ActionShareInfo> task = RequestFactory.newJsonRequest(request, ActionShareInfo.class);
        task.subscribe(new DataSourceSubscriber<ActionShareInfo>() {

            @Override
            protected void onNewResult(DataSource<ActionShareInfo> dataSource) {
                ActionShareInfo asi = dataSource.getResult();
                boolean success = (asi != null && asi.isSucc());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1548, success, asi);
            }

            @Override
            protected void onFailure(DataSource<ActionShareInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1548, false, null);
            }
        }, DataExecutors.defaultExecutor());
    }

    /**
     * 上报活动点击量
     */
    public void requestActionClickCount(String type, long id) {
        // Sends the activity type, the id from ClipboardUtils.getDeviceId() as device_code and the
        // activity id.
        HttpRequest request = CommonParams.buildCommonParams().setUrl(ApiEndpoints.activityRecordClickUrl)
                .addParam("activity_type", type).addParam("device_code", ClipboardUtils.getDeviceId())
                .addParam("id", String.valueOf(id)).build();
        // newRequest returns a SyncHttpTask whose result is the raw response string, not a parsed
        // object.
        SyncHttpTask task = RequestFactory.newRequest(request);
        task.subscribe(new DataSourceSubscriber<String>() {

            // No event is posted on success; the caller gets no feedback for this report.
            @Override
            protected void onNewResult(DataSource<String> dataSource) {
            }

            @Override
            protected void onFailure(DataSource<String> dataSource) {
                // Failures are only logged with their cause; no event goes out, so nothing listens
                // for this request.
                Logger.e(TAG, "requestActionClickCount fail, " + dataSource.getFailureCause());
            }
        }, DataExecutors.defaultExecutor());
    }
}
