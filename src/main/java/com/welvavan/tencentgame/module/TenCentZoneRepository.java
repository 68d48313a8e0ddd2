/*
 * Issues the zone's network requests and reports each outcome through EventNotifyCenter, not
 * through return values. Each request method builds an HttpRequest from the common parameters plus
 * device details and the id from TenCentDeviceIdProvider. It then asks RequestFactory for a JSON
 * source typed to the matching data class and subscribes a callback on the shared executor. On
 * success the parsed result is posted under TopicEvents with a fixed event id; on failure the
 * cause and URL are logged and the same event is posted with null as the result.
 */
package com.welvavan.tencentgame.module;

import android.os.Build;

import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.executors.ExecutorsProvider;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.JsonRequestSource;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.CommonParams;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.TopicEvents;
import com.welvavan.tencentgame.util.TenCentDeviceIdProvider;
import com.welvavan.tencentgame.data.TenCentZoneAppList;
import com.welvavan.tencentgame.data.TenCentZoneGiftList;
import com.welvavan.tencentgame.data.TenCentZoneGiftResultInfo;
import com.welvavan.tencentgame.data.TenCentZoneHomeList;

public class TenCentZoneRepository {

    private static final String TAG = "ResourceModule";

    /**
     * Set once by getInstance; apart from it the class keeps no mutable fields.
     */
    private static TenCentZoneRepository instance;

    /**
     * synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized TenCentZoneRepository getInstance() {
        if (instance == null) {
            instance = new TenCentZoneRepository();
        }

        return instance;
    }

    /**
     * start is sent as the start query parameter and echoed in the event so listeners can tell
     * which request the result answers; it is final because the anonymous callback captures it.
     */
    public void requestRecommendList(final int start) {
        // Build.VERSION.SDK is the API level as a string; tencent_uid reuses a stored id or saves
        // a new random UUID on first call. The request is final because onFailure reads its URL
        // for the log.
        final HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.tencentRegionRecommendUrl)
                .addParam("start", String.valueOf(start))
                .addParam("sdk_api", Build.VERSION.SDK)
                .addParam("version_release", Build.VERSION.RELEASE)
                .addParam("manufacturer", Build.MANUFACTURER)
                .addParam("model", Build.MODEL)
                .addParam("tencent_uid",TenCentDeviceIdProvider.getDeviceId())
                .build();
        
        JsonRequestSource<TenCentZoneHomeList> newJsonRequest = RequestFactory.newJsonRequest(httpRequest, TenCentZoneHomeList.class);
        // The callback runs on the executor from ExecutorsProvider, so listeners of the event
        // should not assume the calling thread.
        newJsonRequest.subscribe(new DataSourceSubscriber<TenCentZoneHomeList>() {
            @Override
            protected void onSuccess(DataSource<TenCentZoneHomeList> dataSource) {
                TenCentZoneHomeList item = dataSource.getResult();
                // Event 4643 carries the result before start, while the other three request
                // methods put start or tag first, so listeners must read the arguments in each
                // event's own order.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4643,
                        item, start);
            }

            @Override
            protected void onFailure(DataSource<TenCentZoneHomeList> dataSource) {
                Logger.e(TAG, "requestTenCentZoneResourceRecommend fail, "
                        + dataSource.getFailureCause()+", url = "+httpRequest.getUrl());
                // A failure still posts 4643, with null in the result slot, so listeners must
                // treat null as a failed page.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4643,
                        null, start);
            }
        }, ExecutorsProvider.getExecutor());
    }

    /**
     * Same flow as requestRecommendList, against the game list URL, with results parsed into
     * TenCentZoneAppList.
     */
    public void requestAppList(final int start) {
        final HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.tencentRegionGameListUrl)
                .addParam("start", String.valueOf(start))
                .addParam("sdk_api", Build.VERSION.SDK)
                .addParam("version_release", Build.VERSION.RELEASE)
                .addParam("manufacturer", Build.MANUFACTURER)
                .addParam("model", Build.MODEL)
                .addParam("tencent_uid",TenCentDeviceIdProvider.getDeviceId())
                .build();

        JsonRequestSource<TenCentZoneAppList> newJsonRequest = RequestFactory.newJsonRequest(httpRequest, TenCentZoneAppList.class);
        newJsonRequest.subscribe(new DataSourceSubscriber<TenCentZoneAppList>() {
            @Override
            protected void onSuccess(DataSource<TenCentZoneAppList> dataSource) {
                TenCentZoneAppList item = dataSource.getResult();
                // Event 4644 carries start first, then the result, or null on failure.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4644, start, item);
            }

            @Override
            protected void onFailure(DataSource<TenCentZoneAppList> dataSource) {
                Logger.e(TAG, "requestTenCentZoneResourceGameList fail, "
                        + dataSource.getFailureCause()+", url = "+httpRequest.getUrl());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4644, start, null);
            }
        }, ExecutorsProvider.getExecutor());
    }

    /**
     * Same flow against the gift list URL; results are parsed into TenCentZoneGiftList and posted
     * as event 4645 with start first.
     */
    public void requestGiftList(final int start) {
        final HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.tencentRegionGiftListUrl)
                .addParam("start", String.valueOf(start))
                .addParam("sdk_api", Build.VERSION.SDK)
                .addParam("version_release", Build.VERSION.RELEASE)
                .addParam("manufacturer", Build.MANUFACTURER)
                .addParam("model", Build.MODEL)
                .addParam("tencent_uid",TenCentDeviceIdProvider.getDeviceId())
                .build();

        JsonRequestSource<TenCentZoneGiftList> newJsonRequest = RequestFactory.newJsonRequest(httpRequest, TenCentZoneGiftList.class);
        newJsonRequest.subscribe(new DataSourceSubscriber<TenCentZoneGiftList>() {
            @Override
            protected void onSuccess(DataSource<TenCentZoneGiftList> dataSource) {
                TenCentZoneGiftList item = dataSource.getResult();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4645, start, item);
            }

            @Override
            protected void onFailure(DataSource<TenCentZoneGiftList> dataSource) {
                Logger.e(TAG, "requestTenCentZoneResourceGameList fail, "
                        + dataSource.getFailureCause()+", url = "+httpRequest.getUrl());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4645, start, null);
            }
        }, ExecutorsProvider.getExecutor());
    }

    /**
     * Sends giftId as the id parameter in place of a start offset. tag is never sent to the server
     * and only comes back in event 4646, so the caller can match the reply to its request. Only
     * tag is final, since giftId is not used inside the callback.
     */
    public void requestGiftResult(final String tag , String giftId) {
        final HttpRequest httpRequest  = CommonParams.buildCommonParams()
                .url(ApiEndpoints.tencentRegionGiftGetUrl)
                .addParam("id", giftId)
                .addParam("sdk_api", Build.VERSION.SDK)
                .addParam("version_release", Build.VERSION.RELEASE)
                .addParam("manufacturer", Build.MANUFACTURER)
                .addParam("model", Build.MODEL)
                .addParam("tencent_uid",TenCentDeviceIdProvider.getDeviceId())
                .build();

        JsonRequestSource<TenCentZoneGiftResultInfo> newJsonRequest = RequestFactory.newJsonRequest(httpRequest, TenCentZoneGiftResultInfo.class);
        newJsonRequest.subscribe(new DataSourceSubscriber<TenCentZoneGiftResultInfo>() {
            @Override
            protected void onSuccess(DataSource<TenCentZoneGiftResultInfo> dataSource) {
                TenCentZoneGiftResultInfo item = dataSource.getResult();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4646, tag, item);
            }

            @Override
            protected void onFailure(DataSource<TenCentZoneGiftResultInfo> dataSource) {
                Logger.e(TAG, "requestTenCentZoneResourceGameList fail, "
                        + dataSource.getFailureCause()+", url = "+httpRequest.getUrl());
                // A failed claim posts tag with a null result, so the caller learns of the failure
                // through the same event.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4646,tag, null);
            }
        }, ExecutorsProvider.getExecutor());
    }
}
