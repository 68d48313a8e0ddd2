/*
 * Fetches topic-area data from two HTTP endpoints and republishes each parsed response as an
 * event. Every public request method follows one path: it adds start, count and topic_id to the
 * common parameters, creates a SyncHttpTask, and subscribes a callback that runs on the shared
 * callback executor. On success the body is parsed into a model class and posted through
 * EventNotifyCenter under TopicEvents with its own numeric code. Parse errors and request failures
 * are only logged, so listeners get no event in those cases. The methods return before any result
 * arrives, and the only shared state is the singleton reference.
 */
package com.welvavan.module.area.spec;

import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.executors.ExecutorsProvider;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.CommonParams;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.SyncHttpTask;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.TopicEvents;

import java.util.ArrayList;

/**
 * Stateless apart from the singleton, so one instance can serve overlapping requests; each call
 * builds its own request and subscriber.
 */
public class SpecialZoneManager {

    /**
     * Set lazily by getInstance and never cleared afterwards.
     */
    private static SpecialZoneManager instance;

    /**
     * The whole method is synchronized, so two threads making the first call at the same moment
     * still end up with the same instance.
     */
    public static synchronized SpecialZoneManager getInstance() {
        if (instance == null) {
            instance = new SpecialZoneManager();
        }
        return instance;
    }

    /**
     * Builds eight separate item objects that share the same fixed title and icon URL, so changing
     * one list entry leaves the others as they are.
     */
    private ArrayList<SpecialZoneInfoOne.SpecialZoneInfoSubItemOne> createPlaceholderItems() {
        ArrayList<SpecialZoneInfoOne.SpecialZoneInfoSubItemOne> infoSubItemOnes = new ArrayList<>();

        SpecialZoneInfoOne.SpecialZoneInfoSubItemOne subItemOne1= new SpecialZoneInfoOne.SpecialZoneInfoSubItemOne();
        subItemOne1.title = "海岛奇兵";
        subItemOne1.iconUrl = "http://img0.bdstatic.com/img/image/shouye/mntsc-11681494554.jpg";
        infoSubItemOnes.add(subItemOne1);

        SpecialZoneInfoOne.SpecialZoneInfoSubItemOne subItemOne2= new SpecialZoneInfoOne.SpecialZoneInfoSubItemOne();
        subItemOne2.title = "海岛奇兵";
        subItemOne2.iconUrl = "http://img0.bdstatic.com/img/image/shouye/mntsc-11681494554.jpg";
        infoSubItemOnes.add(subItemOne2);

        SpecialZoneInfoOne.SpecialZoneInfoSubItemOne subItemOne3= new SpecialZoneInfoOne.SpecialZoneInfoSubItemOne();
        subItemOne3.title = "海岛奇兵";
        subItemOne3.iconUrl = "http://img0.bdstatic.com/img/image/shouye/mntsc-11681494554.jpg";
        infoSubItemOnes.add(subItemOne3);

        SpecialZoneInfoOne.SpecialZoneInfoSubItemOne subItemOne4= new SpecialZoneInfoOne.SpecialZoneInfoSubItemOne();
        subItemOne4.title = "海岛奇兵";
        subItemOne4.iconUrl = "http://img0.bdstatic.com/img/image/shouye/mntsc-11681494554.jpg";
        infoSubItemOnes.add(subItemOne4);

        SpecialZoneInfoOne.SpecialZoneInfoSubItemOne subItemOne5= new SpecialZoneInfoOne.SpecialZoneInfoSubItemOne();
        subItemOne5.title = "海岛奇兵";
        subItemOne5.iconUrl = "http://img0.bdstatic.com/img/image/shouye/mntsc-11681494554.jpg";
        infoSubItemOnes.add(subItemOne5);

        SpecialZoneInfoOne.SpecialZoneInfoSubItemOne subItemOne6= new SpecialZoneInfoOne.SpecialZoneInfoSubItemOne();
        subItemOne6.title = "海岛奇兵";
        subItemOne6.iconUrl = "http://img0.bdstatic.com/img/image/shouye/mntsc-11681494554.jpg";
        infoSubItemOnes.add(subItemOne6);

        SpecialZoneInfoOne.SpecialZoneInfoSubItemOne subItemOne7= new SpecialZoneInfoOne.SpecialZoneInfoSubItemOne();
        subItemOne7.title = "海岛奇兵";
        subItemOne7.iconUrl = "http://img0.bdstatic.com/img/image/shouye/mntsc-11681494554.jpg";
        infoSubItemOnes.add(subItemOne7);

        SpecialZoneInfoOne.SpecialZoneInfoSubItemOne subItemOne8= new SpecialZoneInfoOne.SpecialZoneInfoSubItemOne();
        subItemOne8.title = "海岛奇兵";
        subItemOne8.iconUrl = "http://img0.bdstatic.com/img/image/shouye/mntsc-11681494554.jpg";
        infoSubItemOnes.add(subItemOne8);

        return infoSubItemOnes;
    }

    /**
     * Pages through the topic detail endpoint and posts the result as a SpecialZoneInfoOne under
     * event code 518. For example, topicId 7, start 0 and count 20 send start "0", count "20" and
     * topic_id "7".
     */
    public void requestSpecialZoneOne(int topicId, int start, int count) {
        String url = ApiEndpoints.areaTopicDetailUrl;

        // All three paging values are sent as decimal strings; no range check is made here, so
        // negative or zero values reach the server as given.
        HttpRequest request = CommonParams.buildCommonParams().url(url)
                .addParam("start", String.valueOf(start))
                .addParam("count", String.valueOf(count))
                .addParam("topic_id", String.valueOf(topicId))
                .build();

        // The task is only created here; the subscriber and executor passed to subscribe decide
        // where the callbacks run.
        SyncHttpTask dataSource = RequestFactory.newRequest(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onNewResultImpl(DataSource<String> dataSource) {
                // The raw body is kept in a local so it can go into the error log when parsing
                // fails.
                String response = dataSource.getResult();
                try {
                    SpecialZoneInfoOne info = JsonUtils.fromJson(response, SpecialZoneInfoOne.class);
                    // The event carries only the parsed object, unlike codes 520 and 524, which
                    // also pass topicId. A listener therefore cannot tell which topic produced it
                    // if several of these requests overlap.
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 518,
                            info);
                } catch (Exception e) {
                    // Because notifyEvent sits inside the try, an exception thrown from that call
                    // is caught and logged here as well, together with the full response.
                    Logger.e(this, "requestSpecialZoneOne e = " + e + ", response = " + response);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<String> dataSource) {
                // No event is posted on failure, so code that waits for 518 gets no signal and
                // must handle the silence itself.
                Logger.e(this, "requestSpecialZoneOne fail, " + dataSource.getFailureCause());
            }
        }, ExecutorsProvider.callbackExecutor());
    }

    /**
     * Uses the topic article endpoint, parses into SpecialZoneInfoTwo and posts event code 519
     * without the topic id.
     */
    public void requestSpecialZoneTwo(int topicId, int start, int count) {
        String url = ApiEndpoints.areaTopicArticleUrl;
        HttpRequest request = CommonParams.buildCommonParams().url(url)
                .addParam("start", String.valueOf(start))
                .addParam("count", String.valueOf(count))
                .addParam("topic_id", String.valueOf(topicId))
                .build();

        SyncHttpTask dataSource = RequestFactory.newRequest(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onNewResultImpl(DataSource<String> dataSource) {
                String response = dataSource.getResult();
                try {
                    SpecialZoneInfoTwo info = JsonUtils.fromJson(response, SpecialZoneInfoTwo.class);
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 519,
                            info);
                } catch (Exception e) {
                    Logger.e(this, "requestSpecialZoneTwo e = " + e + ", response = " + response);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<String> dataSource) {
                Logger.e(this, "requestSpecialZoneTwo fail, " + dataSource.getFailureCause());
            }
        }, ExecutorsProvider.callbackExecutor());
    }

    /**
     * Same endpoint and parameters as requestSpecialZoneTwo, but the body is parsed into
     * SpecialZoneInfoThreeItemInfo. The two methods can therefore give different views of the same
     * response shape.
     */
    public void requestSpecialZoneThree(int topicId, int start, int count) {
        String url = ApiEndpoints.areaTopicArticleUrl;
        HttpRequest request = CommonParams.buildCommonParams().url(url)
                .addParam("start", String.valueOf(start))
                .addParam("count", String.valueOf(count))
                .addParam("topic_id", String.valueOf(topicId))
                .build();

        SyncHttpTask dataSource = RequestFactory.newRequest(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onNewResultImpl(DataSource<String> dataSource) {
                String response = dataSource.getResult();
                try {
                    SpecialZoneInfoThreeItemInfo info = JsonUtils.fromJson(response, SpecialZoneInfoThreeItemInfo.class);
                    // topicId is read inside the anonymous subscriber, so the parameter must stay
                    // effectively final. Passing it with code 520 lets listeners match a response
                    // to the topic that asked for it.
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 520,
                            info, topicId);
                } catch (Exception e) {
                    Logger.e(this, "requestSpecialZoneThree e = " + e + ", response = " + response);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<String> dataSource) {
                Logger.e(this, "requestSpecialZoneThree fail, " + dataSource.getFailureCause());
            }
        }, ExecutorsProvider.callbackExecutor());
    }

    /**
     * Article endpoint again, parsed into SpecialZoneInfoFour and posted under event code 521 with
     * no topic id.
     */
    public void requestSpecialZoneFour(int topicId, int start, int count) {
        String url = ApiEndpoints.areaTopicArticleUrl;
        HttpRequest request = CommonParams.buildCommonParams().url(url)
                .addParam("start", String.valueOf(start))
                .addParam("count", String.valueOf(count))
                .addParam("topic_id", String.valueOf(topicId))
                .build();

        SyncHttpTask dataSource = RequestFactory.newRequest(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onNewResultImpl(DataSource<String> dataSource) {
                String response = dataSource.getResult();
                try {
                    SpecialZoneInfoFour info = JsonUtils.fromJson(response, SpecialZoneInfoFour.class);
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 521,
                            info);
                } catch (Exception e) {
                    Logger.e(this, "requestSpecialZoneThree e = " + e + ", response = " + response);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<String> dataSource) {
                Logger.e(this, "requestSpecialZoneThree fail, " + dataSource.getFailureCause());
            }
        }, ExecutorsProvider.callbackExecutor());
    }

    /**
     * Returns one new item with fixed title and url strings; each call builds a fresh object.
     */
    private SpecialZoneInfoFour.SpecialZoneInfoSubItemFour createSampleFourItem() {
        SpecialZoneInfoFour.SpecialZoneInfoSubItemFour item
                = new SpecialZoneInfoFour.SpecialZoneInfoSubItemFour();
        item.title = "的刺激啊的曾经阿隆索看到曾经啦思考的精彩拉萨的精彩；拉萨的库存将阿隆索看到曾经；的";
        item.url = "cadcasd";
        return item;
    }

    /**
     * Always requests the first 20 entries, with start 0 and count 20, from the topic detail
     * endpoint, so callers cannot page through them. The result is parsed as SpecialZoneInfoOne,
     * like requestSpecialZoneOne, but posted under its own code, 523.
     */
    public void requestSpecialZoneThreeTabs(int topicId) {
        String url = ApiEndpoints.areaTopicDetailUrl;
        // The fixed window is written as String.valueOf calls so it goes through the same addParam
        // path as the paged methods.
        HttpRequest request = CommonParams.buildCommonParams().url(url)
                .addParam("start", String.valueOf(0))
                .addParam("count", String.valueOf(20))
                .addParam("topic_id", String.valueOf(topicId))
                .build();

        SyncHttpTask dataSource = RequestFactory.newRequest(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onNewResultImpl(DataSource<String> dataSource) {
                String response = dataSource.getResult();
                try {
                    SpecialZoneInfoOne info = JsonUtils.fromJson(response, SpecialZoneInfoOne.class);
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            523, info);
                } catch (Exception e) {
                    Logger.e(this,
                            "requestSpecialZoneThreeTabs e = " + e + ", response = " + response);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<String> dataSource) {
                Logger.e(this, "requestSpecialZoneThreeTabs fail, " + dataSource.getFailureCause());
            }
        }, ExecutorsProvider.callbackExecutor());
    }

    /**
     * Sends the same request and parses the same type as requestSpecialZoneTwo. The difference is
     * the event: code 524 carries topicId alongside the data.
     */
    public void requestSpecialZoneTwoForTopic(int topicId, int start, int count) {
        String url = ApiEndpoints.areaTopicArticleUrl;
        HttpRequest request = CommonParams.buildCommonParams().url(url)
                .addParam("start", String.valueOf(start))
                .addParam("count", String.valueOf(count))
                .addParam("topic_id", String.valueOf(topicId))
                .build();

        SyncHttpTask dataSource = RequestFactory.newRequest(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onNewResultImpl(DataSource<String> dataSource) {
                String response = dataSource.getResult();
                try {
                    SpecialZoneInfoTwo info = JsonUtils.fromJson(response, SpecialZoneInfoTwo.class);
                    // With the topic id attached, a listener can drop responses for topics it no
                    // longer shows. Code 519 offers no such check.
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            524, info, topicId);
                } catch (Exception e) {
                    // The log label is the same one requestSpecialZoneTwo uses, so errors from the
                    // two methods can only be told apart by the response text.
                    Logger.e(this, "requestSpecialZoneTwo e = " + e + ", response = " + response);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<String> dataSource) {
                Logger.e(this, "requestSpecialZoneTwo fail, " + dataSource.getFailureCause());
            }
        }, ExecutorsProvider.callbackExecutor());
    }

}
