/*
 * Wraps the news endpoints of a remote API and turns each HTTP response into an event on
 * EventNotifyCenter. Every public method follows the same path: CommonParams.buildCommonParams()
 * starts a request, the method adds its own URL and query parameters,
 * RequestFactory.newJsonRequest parses the body into a result class, and an anonymous
 * DataSourceSubscriber handles the outcome on DataExecutors.callbackExecutor(). Callers never get
 * a return value; they must listen on TopicEvents for the numeric event id each method posts. The
 * class holds no state besides its single instance, so calls need no ordering and may overlap.
 */
package com.welvavan.module.news;

import com.welvavan.data.news.NewsInfo;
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
import com.welvavan.module.GameInfo;
import com.welvavan.module.ShareRewardInfo;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;

/**
 * Process-wide holder for the news calls; it shares nothing between requests, so concurrent calls
 * do not interfere with each other inside this class.
 */
public class NewsRequest {
    /**
     * Created lazily by getInstance and never reset, so every caller in the process shares one
     * object.
     */
    private static NewsRequest instance;

    /**
     * synchronized so that two threads racing on the first call cannot both see null and build two
     * instances.
     */
    public static synchronized NewsRequest getInstance() {
        if (instance == null) {
            instance = new NewsRequest();
        }
        return instance;
    }

    /**
     * Fetches one page of the news list for a category and posts event 1024 as (success, newsType,
     * result); newsType is echoed so a listener can tell which category's list came back.
     */
    public void requestNewsList(int start, final int newsType) {
        // Both numeric arguments are sent as decimal strings, for example start 20 and newsType 3
        // become start=20 and info_type_id=3.
        HttpRequest req = CommonParams.buildCommonParams()
                .url(ApiEndpoints.newsListUrl)
                .param("info_type_id", String.valueOf(newsType))
                .param("start", String.valueOf(start))
                .build();
        JsonRequestSource<NewsResult> requestSource =
                RequestFactory.newJsonRequest(req, NewsResult.class);
        // Subscribing is what sends the request; the callbacks run on the callback executor, not
        // on the calling thread.
        requestSource.subscribe(new DataSourceSubscriber<NewsResult>() {
            @Override
            protected void onResult(DataSource<NewsResult> dataSource) {
                NewsResult result = dataSource.getResult();
                Logger.info(this, "requestNewsList response %s", result);
                // A parsed body counts as success only if isSucc() is true; a null body and a
                // false isSucc() both post false with a null payload, the same as a transport
                // failure in onFailure.
                if (result != null && result.isSucc()) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 1024,
                            true, newsType, result);
                } else {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 1024,
                            false, newsType, null);
                }
            }

            // Network or parse failures land here, and the listener gets the same event shape as a
            // rejected response, so it cannot tell the two apart.
            @Override
            protected void onFailure(DataSource<NewsResult> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1024,
                        false, newsType, null);
            }
        }, DataExecutors.callbackExecutor());
    }

    /**
     * Loads recommended apps for a type and posts event 1032 as (success, type, result), using the
     * same success and failure shape as requestNewsList.
     */
    public void requestRecommendApps(final int type) {
        HttpRequest req = CommonParams.buildCommonParams()
                .url(ApiEndpoints.gameRecommendNewsUrl)
                .param("type", String.valueOf(type))
                .build();
        JsonRequestSource<NewsRecommendApp> requestSource =
                RequestFactory.newJsonRequest(req, NewsRecommendApp.class);
        requestSource.subscribe(new DataSourceSubscriber<NewsRecommendApp>() {
            @Override
            protected void onResult(DataSource<NewsRecommendApp> dataSource) {
                NewsRecommendApp result = dataSource.getResult();
                if (result != null && result.isSucc()) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 1032,
                            true, type, result);
                } else {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 1032,
                            false, type, null);
                }
            }

            @Override
            protected void onFailure(DataSource<NewsRecommendApp> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1032,
                        false, type, null);
            }
        }, DataExecutors.callbackExecutor());
    }

    /**
     * Requests the latest comments of one news item and posts event 1025 with only (success,
     * result); no news id is echoed, so a listener cannot match overlapping requests for different
     * items.
     */
    public void requestNewsComments(long newsId) {
        HttpRequest req = CommonParams.buildCommonParams()
                .url(ApiEndpoints.newsCommentLastUrl)
                .param("news_id", String.valueOf(newsId))
                .build();
        JsonRequestSource<NewsCommentResult> requestSource =
                RequestFactory.newJsonRequest(req, NewsCommentResult.class);
        requestSource.subscribe(new DataSourceSubscriber<NewsCommentResult>() {
            @Override
            protected void onResult(DataSource<NewsCommentResult> dataSource) {
                NewsCommentResult result = dataSource.getResult();
                if (result != null && result.isSucc()) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 1025,
                                    true, result);
                } else {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 1025,
                                    false, null);
                }
            }

            @Override
            protected void onFailure(DataSource<NewsCommentResult> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1025,
                                false, null);
            }
        }, DataExecutors.callbackExecutor());
    }

    /**
     * Pages through a news item's comments from offset start and posts event 1026 as (success,
     * result), which is kept apart from the 1025 event that requestNewsComments posts.
     */
    public void requestNewsCommentsPage(int start, long newsId) {
        HttpRequest req = CommonParams.buildCommonParams()
                .url(ApiEndpoints.newsCommentListUrl)
                .param("start", String.valueOf(start))
                .param("news_id", String.valueOf(newsId))
                .build();
        JsonRequestSource<NewsCommentResult> requestSource =
                RequestFactory.newJsonRequest(req, NewsCommentResult.class);
        requestSource.subscribe(new DataSourceSubscriber<NewsCommentResult>() {
            @Override
            protected void onResult(DataSource<NewsCommentResult> dataSource) {
                NewsCommentResult result = dataSource.getResult();
                if (result != null && result.isSucc()) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 1026,
                            true, result);
                } else {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 1026,
                            false, null);
                }
            }

            @Override
            protected void onFailure(DataSource<NewsCommentResult> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1026,
                        false, null);
            }
        }, DataExecutors.callbackExecutor());
    }

    /**
     * Posts a reply with news_id, comment_id and the raw text, and reports the outcome on event
     * 1027; the caller's context string is passed through untouched so the listener can link the
     * event to its request.
     */
    public void replyToComment(long newsId, long commentId, String text, final String context) {
        HttpRequest req = CommonParams.buildCommonParams()
                .url(ApiEndpoints.newsCommentCreateUrl)
                .param("news_id", String.valueOf(newsId))
                .param("comment_id", String.valueOf(commentId))
                .param("text", text)
                .build();
        JsonRequestSource<SimpleBaseInfo> requestSource = RequestFactory.newJsonRequest(req, SimpleBaseInfo.class);
        requestSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onResult(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo result = dataSource.getResult();
                // Unlike most methods here, a rejected response still hands over the parsed
                // result, so a listener on 1027 may get a non-null SimpleBaseInfo alongside false;
                // only onFailure sends null.
                if (result != null && result.isSucc()) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 1027,
                            true, result, context);
                } else {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 1027,
                            false, result, context);
                }
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1027,
                        false, null, context);
            }
        }, DataExecutors.callbackExecutor());
    }

    /**
     * Asks whether the news item is already a favorite and posts event 1029 as (success,
     * isFavorite, message), where the message is null on success.
     */
    public void checkNewsLike(long newsId) {
        HttpRequest req = CommonParams.buildCommonParams()
                .url(ApiEndpoints.newsFavoriteCheckUrl)
                .param("news_id", String.valueOf(newsId))
                .build();
        JsonRequestSource<CheckNewsLikeInfo> requestSource = RequestFactory.newJsonRequest(req, CheckNewsLikeInfo.class);
        requestSource.subscribe(new DataSourceSubscriber<CheckNewsLikeInfo>() {
            @Override
            protected void onResult(DataSource<CheckNewsLikeInfo> dataSource) {
                CheckNewsLikeInfo result = dataSource.getResult();
                if (result != null && result.isSucc()) {
                    // Only the boolean is forwarded, not the CheckNewsLikeInfo object.
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 1029,
                            true, result.isFavorite(), null);
                } else {
                    // A parsed but rejected response forwards the server's msg field; a null body
                    // falls back to the fixed error text that onFailure also uses.
                    String errMsg = result == null ? "访问失败" : result.msg;
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 1029,
                            false, false, errMsg);
                }
            }

            @Override
            protected void onFailure(DataSource<CheckNewsLikeInfo> dataSource) {
                // A failed request reports the favorite flag as false, so listeners should check
                // the success flag before trusting it.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1029,
                        false, false, "访问失败");
            }
        }, DataExecutors.callbackExecutor());
    }

    /**
     * Adds or removes a favorite with one method, depending on like, and posts event 1028 as
     * (success, like, message) so the listener knows which action finished.
     */
    public void setNewsLike(long newsId, final boolean like) {
        // The like flag picks the endpoint, true for newsFavoriteCreateUrl and false for
        // newsFavoriteDestroyUrl, while the parameters stay the same for both.
        String baseUrl = like ? ApiEndpoints.newsFavoriteCreateUrl : ApiEndpoints.newsFavoriteDestroyUrl;
        HttpRequest req = CommonParams.buildCommonParams()
                .url(baseUrl)
                .param("news_id", String.valueOf(newsId))
                .build();
        JsonRequestSource<SimpleBaseInfo> requestSource = RequestFactory.newJsonRequest(req, SimpleBaseInfo.class);
        requestSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onResult(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo result = dataSource.getResult();
                // The event echoes the like value that was asked for, not a state read back from
                // the server.
                if (result != null && result.isSucc()) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 1028,
                            true, like, null);
                } else {
                    // As in checkNewsLike, the server's msg is used when a body exists, otherwise
                    // a fixed error text shared with onFailure.
                    String errMsg = result == null ? "访问错误" : result.msg;
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 1028,
                            false, like, errMsg);
                }
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1028,
                        false, like, "访问错误");
            }
        }, DataExecutors.callbackExecutor());
    }

    /**
     * Fetches the share address with only the common parameters and posts event 1536 as (success,
     * result), null on any failure.
     */
    public void requestNewsShareAddress() {
        HttpRequest req = CommonParams.buildCommonParams()
                .url(ApiEndpoints.newsShareUrl)
                .build();
        JsonRequestSource<NewsShareAddress> requestSource =
                RequestFactory.newJsonRequest(req, NewsShareAddress.class);
        requestSource.subscribe(new DataSourceSubscriber<NewsShareAddress>() {
            @Override
            protected void onResult(DataSource<NewsShareAddress> dataSource) {
                NewsShareAddress result = dataSource.getResult();
                if (result != null && result.isSucc()) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 1536,
                            true, result);
                } else {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 1536,
                            false, null);
                }
            }

            @Override
            protected void onFailure(DataSource<NewsShareAddress> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1536,
                        false, null);
            }
        }, DataExecutors.callbackExecutor());
    }

    /**
     * Reports a completed share so a reward can be granted; it posts no event, so the outcome is
     * visible only in the log.
     */
    public void requestShareReward(int shareType, long share_id) {
        HttpRequest req = CommonParams.buildCommonParams()
                .url(ApiEndpoints.shareCallbackUrl)
                .param("share_type", String.valueOf(shareType))
                .param("share_id", String.valueOf(share_id))
                .build();
        JsonRequestSource<ShareRewardInfo> requestSource =
                RequestFactory.newJsonRequest(req, ShareRewardInfo.class);
        requestSource.subscribe(new DataSourceSubscriber<ShareRewardInfo>() {
            @Override
            protected void onResult(DataSource<ShareRewardInfo> dataSource) {
                ShareRewardInfo result = dataSource.getResult();
                // expIncrement from the response is only logged and not passed on to any listener.
                if (result != null && result.isSucc()) {
                    Logger.info(this, "requestShareReward success, increase experience : %s", result.expIncrement);
                } else {
                    Logger.error(this, "requestShareReward failed");
                }
            }

            @Override
            protected void onFailure(DataSource<ShareRewardInfo> dataSource) {
                // The failure cause is logged as an exception; no retry is made.
                Logger.exception(this, "requestShareReward error:", dataSource.getFailureCause());
            }
        }, DataExecutors.callbackExecutor());
    }

    /**
     * Loads a page of a user's favorite news and posts event 1031 as (success, mUserId, result);
     * the user id is echoed so screens for different users can filter events.
     */
    public void requestFavoriteNews(int start, final long mUserId) {
        HttpRequest req = CommonParams.buildCommonParams()
                .url(ApiEndpoints.newsFavoriteListUrl)
                .param("start", String.valueOf(start))
                .param("user_id", String.valueOf(mUserId))
                .build();
        JsonRequestSource<NewsResult> requestSource = RequestFactory.newJsonRequest(req, NewsResult.class);
        requestSource.subscribe(new DataSourceSubscriber<NewsResult>() {
            @Override
            protected void onResult(DataSource<NewsResult> dataSource) {
                NewsResult result = dataSource.getResult();
                Logger.info(this, "requestNewsFavorList response %s", result);
                if (result != null && result.isSucc()) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 1031,
                            true, mUserId, result);
                } else {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 1031,
                            false, mUserId, null);
                }
            }

            @Override
            protected void onFailure(DataSource<NewsResult> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1031,
                        false, mUserId, null);
            }
        }, DataExecutors.callbackExecutor());
    }

    /**
     * Loads a page of the news list at newsQualityListUrl and posts event 1033 as (success,
     * result); it parses into NewsResult like the other list calls but takes no category or user.
     */
    public void requestNewsDigestList(int start) {
        HttpRequest req = CommonParams.buildCommonParams()
                .url(ApiEndpoints.newsQualityListUrl)
                .param("start", String.valueOf(start))
                .build();
        JsonRequestSource<NewsResult> requestSource =
                RequestFactory.newJsonRequest(req, NewsResult.class);
        requestSource.subscribe(new DataSourceSubscriber<NewsResult>() {
            @Override
            protected void onResult(DataSource<NewsResult> dataSource) {
                NewsResult result = dataSource.getResult();
                Logger.info(this, "requestNewsDigestList response %s", result);
                if (result != null && result.isSucc()) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 1033,
                            true, result);
                } else {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 1033,
                            false, null);
                }
            }

            @Override
            protected void onFailure(DataSource<NewsResult> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1033,
                        false, null);
            }
        }, DataExecutors.callbackExecutor());
    }

    /**
     * Fetches the detail for one info id and posts event 1035 with the embedded GameInfo, not the
     * full NewsDetailResult.
     */
    public void requestNewsDetail(long infoId) {
        HttpRequest req = CommonParams.buildCommonParams()
                .url(ApiEndpoints.newsDetailAppUrl)
                .param("info_id", String.valueOf(infoId))
                .build();
        JsonRequestSource<NewsDetailResult> requestSource =
                RequestFactory.newJsonRequest(req, NewsDetailResult.class);
        requestSource.subscribe(new DataSourceSubscriber<NewsDetailResult>() {
            @Override
            protected void onResult(DataSource<NewsDetailResult> dataSource) {
                NewsDetailResult result = dataSource.getResult();
                if (result != null && result.isSucc()) {
                    // A successful response may still carry a null result, and then the event
                    // holds true with a null detail, so listeners must handle that case.
                    GameInfo detail = result.result != null ? result.result.app : null;
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 1035,
                            true, detail);
                } else {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 1035,
                            false, null);
                }
            }

            @Override
            protected void onFailure(DataSource<NewsDetailResult> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1035,
                        false, null);
            }
        }, DataExecutors.callbackExecutor());
    }

    /**
     * Lists a user's news comments with explicit start and count, for example start 0 and count 20
     * for the first twenty, and posts event 1038.
     */
    public void requestUserNewsReplies(long userId, int start, int count) {
        HttpRequest req = CommonParams.buildCommonParams()
                .url(ApiEndpoints.newsCommentCreateListUrl)
                .param("user_id", String.valueOf(userId))
                .param("start", String.valueOf(start))
                .param("count", String.valueOf(count))
                .build();
        JsonRequestSource<NewsCommentResult> requestSource = RequestFactory.newJsonRequest(req, NewsCommentResult.class);
        requestSource.subscribe(new DataSourceSubscriber<NewsCommentResult>() {
            @Override
            protected void onResult(DataSource<NewsCommentResult> dataSource) {
                NewsCommentResult result = dataSource.getResult();
                // The success flag is computed once and sent beside the raw result, which may be
                // non-null even when isSucc() is false.
                boolean isSucc = result != null && result.isSucc();
                // The argument order here is (userId, success, result), with the key first, unlike
                // the (success, key, result) order of 1024, 1031 and 1032; listeners must unpack
                // it to match.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1038,
                        userId, isSucc, result);
            }

            @Override
            protected void onFailure(DataSource<NewsCommentResult> dataSource) {
                // Only this failure path and the one in requestNewsInfo log at warn level before
                // posting the event.
                Logger.warn(this, "news reply comment err " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1038,
                        userId, false, null);
            }
        }, DataExecutors.callbackExecutor());
    }

    /**
     * Fetches the summary of one news item into the shared NewsInfo model and posts event 1039 as
     * (infoId, success, result), using the same key-first order as event 1038.
     */
    public void requestNewsInfo(final long infoId) {
        HttpRequest req = CommonParams.buildCommonParams()
                .url(ApiEndpoints.newsSummaryUrl)
                .param("info_id", String.valueOf(infoId))
                .build();
        JsonRequestSource<NewsInfo> requestSource = RequestFactory.newJsonRequest(req, NewsInfo.class);
        requestSource.subscribe(new DataSourceSubscriber<NewsInfo>() {
            @Override
            protected void onResult(DataSource<NewsInfo> dataSource) {
                NewsInfo result = dataSource.getResult();
                // The whole NewsInfo is forwarded whatever the flag says, so a rejected response
                // still reaches listeners with its parsed fields.
                boolean isSucc = result != null && result.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1039,
                        infoId, isSucc, result);
            }

            @Override
            protected void onFailure(DataSource<NewsInfo> dataSource) {
                Logger.warn(this, "news info err " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1039,
                        infoId, false, null);
            }
        }, DataExecutors.callbackExecutor());
    }
}
