/*
 * Issues ring-related HTTP calls and reports the outcomes through EventNotifyCenter events on
 * TopicEvents instead of returning them. Each method builds a request from common parameters,
 * wraps it in a SyncHttpTask and subscribes a callback that runs on the DataExecutors executor.
 * The listing calls parse the response into BellsInfo and post it, or post null when the call
 * fails or parsing throws, so listeners get a reply on either path. The favorite toggle and
 * play-count calls post only the ring id, on success and on failure alike.
 */
package com.welvavan.module.area.ring;

import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.CommonParams;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.SyncHttpTask;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.DataExecutors;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.TopicEvents;

public class RingService {
    private static final String TAG = "RingModule";
    public static final String FROM_TAB = "from_tab";
    public static final String FROM_LIST = "from_list";

    private static RingService instance;

    /**
     * Lazily creates the one instance; synchronized keeps concurrent first calls from creating
     * two.
     */
    public static synchronized RingService getInstance() {
        if (instance == null) {
            instance = new RingService();
        }
        return instance;
    }

    /**
     * 发送铃声分类数据请求的请求<br>
     * 结果以@code{BellsInfo}对象通过事件通知，失败时为 null
     */
    public void requestRingCatData(int start, int count, final String url, final String tag) {
        // The url comes from the caller rather than from ApiEndpoints; start and count are sent as
        // paging values.
        HttpRequest request = CommonParams.buildCommonParams().url(url)
                .param("start", String.valueOf(start)).param("count", String.valueOf(count))
                .build();
        SyncHttpTask task = RequestFactory.newRequest(request);
        task.subscribe(new DataSourceSubscriber<String>() {

            @Override
            protected void onSuccess(DataSource<String> dataSource) {
                String response = dataSource.getResult();
                try {
                    BellsInfo bellsInfo = JsonUtils.fromJson(response, BellsInfo.class);
                    // Event 548 carries the url and tag back with the result, so subscribers
                    // receive the request's identifiers together with the data.
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 548, bellsInfo, url, tag);
                } catch (Exception e) {
                    Logger.e(TAG, "requestRingCatData error = " + e + ", response = " + response);
                    // A parse error still posts event 548, with null in place of the data and the
                    // same url and tag.
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 548, null, url, tag);
                }
            }

            @Override
            protected void onFailure(DataSource<String> dataSource) {
                Logger.e(TAG, "requestRingCatData fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 548, null, url, tag);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 收藏或取消收藏铃声
     */
    public void likeRing(boolean status, final int ringId) {
        // true selects the add-favorite endpoint and false the remove endpoint; the ring id is the
        // only extra parameter.
        String url = status ? ApiEndpoints.ringFavoriteAddUrl : ApiEndpoints.ringFavoriteDelUrl;
        HttpRequest request = CommonParams.buildCommonParams().url(url)
                .param("id", String.valueOf(ringId))
                .build();
        SyncHttpTask task = RequestFactory.newRequest(request);
        task.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSource<String> dataSource) {
                String response = dataSource.getResult();
                Logger.d(TAG, "likeRing  response = " + response);
                // The response is only logged, and the event carries just the ring id. onFailure
                // posts the same event, so subscribers cannot tell success from failure by the
                // event alone.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 549, ringId);
            }

            @Override
            protected void onFailure(DataSource<String> dataSource) {
                Logger.e(TAG, "likeRing fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 549, ringId);
            }
        }, DataExecutors.getExecutor());
    }


    /**
     * 增加播放量
     */
    public void addPlayCount(final int ringId) {
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.ringCountUrl)
                .param("id", String.valueOf(ringId))
                .build();
        SyncHttpTask task = RequestFactory.newRequest(request);
        task.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSource<String> dataSource) {
                // Posts event 551 with the ring id without reading the response; onFailure posts
                // the identical event after logging.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 551, ringId);
            }

            @Override
            protected void onFailure(DataSource<String> dataSource) {
                Logger.e(TAG, "addPlayCount fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 551, ringId);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 发送拉取收藏铃声的请求<br>
     * 结果以@code{BellsInfo}对象通过事件通知，失败时为 null
     */
    public void requestRingFavorList() {
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.ringFavoriteListUrl)
                .build();
        SyncHttpTask task = RequestFactory.newRequest(request);
        task.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSource<String> dataSource) {
                String response = dataSource.getResult();
                // Starts as null so that a parse failure falls through to the notify below and
                // posts null as event 550.
                BellsInfo bellsInfo = null;
                try {
                    bellsInfo = JsonUtils.fromJson(response, BellsInfo.class);
                } catch (Exception e) {
                    Logger.e(TAG, "requestRingFavorList error " + e + ", response " + response);
                }
                EventNotifyCenter.notifyEvent(TopicEvents.class, 550, bellsInfo);
            }

            @Override
            protected void onFailure(DataSource<String> dataSource) {
                Logger.e(TAG, "requestRingFavor fail, " + dataSource.getFailureCause());
                // Failure posts null too, the same value a parse error produces.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 550, null);
            }
        }, DataExecutors.getExecutor());
    }

}
