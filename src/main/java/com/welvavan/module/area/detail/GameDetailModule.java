/*
 * Sends game-area and game-detail HTTP requests and hands each outcome to listeners as an event on
 * TopicEvents instead of returning it. Each public method builds a request from
 * CommonParams.buildCommonParams(), wraps it through RequestFactory as a raw string task or a
 * typed JSON source, and subscribes a callback that runs on DataExecutors.defaultExecutor(). Each
 * method publishes under its own fixed numeric event id. Callers reach the shared object through
 * getInstance(). No per-request state is kept, so calls may overlap or come in any order and each
 * reports on its own; the comment methods echo a caller tag so listeners can match results to
 * requests.
 */
package com.welvavan.module.area.detail;

import android.content.Context;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.UserManager;
import com.welvavan.data.game.GameCommentInfo;
import com.welvavan.data.profile.giftconversion.GameRecommendInfo;
import com.welvavan.data.game.GameCommentReplyInfo;
import com.welvavan.data.game.GameShareCheckInfo;
import com.welvavan.data.game.PhoneName;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.http.CommonParams;
import com.welvavan.http.JsonRequestSource;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.SyncHttpTask;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.DataExecutors;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.GameDetail;
import com.welvavan.module.game.CheckGameLikeInfo;
import com.welvavan.statistics.StatisticsKeys;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.utils.SignUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GameDetailModule {

    /**
     * Log tag for every failure log here except checkGameLike's, which passes the callback object
     * instead.
     */
    private static final String TAG = "GameDetailModule";

    /**
     * Lazily created shared instance; it is written only inside the synchronized getInstance().
     */
    private static GameDetailModule instance;

    /**
     * Synchronized on the class so two threads making the first call cannot both see null and
     * build two objects; every later call also takes the lock, only to return the cached instance.
     */
    public static synchronized GameDetailModule getInstance() {
        if (instance == null) {
            instance = new GameDetailModule();
        }

        return instance;
    }

    /**
     * Fetches one page of the area index, where start is the offset and count is the page size,
     * both sent as query strings. The body arrives as a raw String and is parsed here. Event 514
     * fires only when parsing succeeds; a parse error or network failure is only logged, so
     * listeners never hear of it.
     */
    public void requestGameRecommendList(int start, int count, int areaId) {
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.areaIndexUrl)
                .param("area_id", String.valueOf(areaId)).param("start", String.valueOf(start))
                .param("count", String.valueOf(count)).build();
        SyncHttpTask dataSource = RequestFactory.newRequest(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSource<String> dataSource) {
                String response = dataSource.getResult();
                try {
                    // Parsing sits inside the try so a malformed body is caught, and the log keeps
                    // both the exception and the raw response for diagnosis.
                    GameRecommendInfo info = JsonUtils.fromJson(response, GameRecommendInfo.class);
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 514, info);
                } catch (Exception e) {
                    Logger.e(TAG, "requestGameRecommendList error " + e + ", response = "
                            + response);
                }
            }

            @Override
            protected void onFailure(DataSource<String> dataSource) {
                Logger.e(TAG, "requestGameRecommendList fail, " + dataSource.getFailureCause());
            }
        }, DataExecutors.defaultExecutor());

    }

    /**
     * Same raw-string pattern for an area's category list: on a good parse it publishes event 522
     * with GameCategoryInfo; otherwise it only logs.
     */
    public void requestCategoryList(int areaId) {
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.areaCategoryListUrl)
                .param("area_id", String.valueOf(areaId)).build();
        SyncHttpTask dataSource = RequestFactory.newRequest(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSource<String> dataSource) {
                String response = dataSource.getResult();
                try {
                    // GameCategoryInfo is not imported, so it resolves from this class's own
                    // package.
                    GameCategoryInfo info = JsonUtils.fromJson(response, GameCategoryInfo.class);
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 522, info);

                } catch (Exception e) {
                    Logger.e(TAG, "requestCategoryList e = " + e + ", response = " + response);
                }
            }

            @Override
            protected void onFailure(DataSource<String> dataSource) {
                Logger.e(TAG, "requestCategoryList fail, " + dataSource.getFailureCause());
            }
        }, DataExecutors.defaultExecutor());
    }

    /**
     * Pages through one category's entries by cat_id with start and count, publishing event 525
     * only on a successful parse, as the other raw-string methods do.
     */
    public void requestCategoryDetailList(int catId, int start, int count) {
        HttpRequest request = CommonParams.buildCommonParams()
                .url(ApiEndpoints.areaCategoryDetailUrl).param("cat_id", String.valueOf(catId))
                .param("start", String.valueOf(start)).param("count", String.valueOf(count))
                .build();
        SyncHttpTask dataSource = RequestFactory.newRequest(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSource<String> dataSource) {
                String response = dataSource.getResult();
                try {
                    GameCategoryDetaiListInfo info = JsonUtils.fromJson(response,
                            GameCategoryDetaiListInfo.class);
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 525, info);

                } catch (Exception e) {
                    Logger.e(TAG, "requestCategoryDetailList e = " + e + ", response = "
                            + response);
                }
            }

            @Override
            protected void onFailure(DataSource<String> dataSource) {
                Logger.e(TAG,
                        "requestCategoryDetailList fail, " + dataSource.getFailureCause());
            }
        }, DataExecutors.defaultExecutor());
    }

    /**
     * Pages an area's topic list and publishes event 516 with GameDetailSpecInfo on a good parse;
     * failures are only logged.
     */
    public void requestSpecList(int areaId, int start, int count) {
        HttpRequest request = CommonParams.buildCommonParams()
                .url(ApiEndpoints.areaTopicListUrl).param("area_id", String.valueOf(areaId))
                .param("start", String.valueOf(start)).param("count", String.valueOf(count))
                .build();
        SyncHttpTask dataSource = RequestFactory.newRequest(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSource<String> dataSource) {
                String response = dataSource.getResult();
                try {
                    GameDetailSpecInfo info = JsonUtils.fromJson(response, GameDetailSpecInfo.class);
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 516, info);
                } catch (Exception e) {
                    Logger.e(TAG, "requestSpecList e = " + e + ", response = " + response);
                }
            }

            @Override
            protected void onFailure(DataSource<String> dataSource) {
                Logger.e(TAG, "requestSpecList fail, " + dataSource.getFailureCause());
            }
        }, DataExecutors.defaultExecutor());
    }

    /**
     * Sends no request. Only when AppConfig reports a debuggable build does it publish event 517
     * with a locally built GameToolsInfo holding code 0 and two entries; in other builds nothing
     * fires.
     */
    public void requestGameTools() {
        if (AppConfig.getInstance().isDebuggable()) {
            GameToolsInfo info = new GameToolsInfo();

            info.code = 0;

            ArrayList<GameToolsInfo.GameToolsItemInfo> infos = new ArrayList<>();
            info.data = infos;

            GameToolsInfo.GameToolsItemInfo item = new GameToolsInfo.GameToolsItemInfo();
            item.desc = "此外额外";
            item.title = "海岛奇兵";
            item.iconUrl = "http://img0.bdstatic.com/img/image/shouye/mntsc-11681494554.jpg";

            infos.add(item);

            item = new GameToolsInfo.GameToolsItemInfo();
            item.desc = "擦打算擦打算";
            item.title = "Dota传奇";
            item.iconUrl = "http://img0.bdstatic.com/img/image/shouye/mnqz-11867945883.jpg";

            infos.add(item);

            EventNotifyCenter.notifyEvent(TopicEvents.class, 517, info);
        }
    }

    /**
     * A typed JSON source delivers GameDetail directly. Unlike the raw-string methods, event 532
     * fires on every outcome: (true, info) only when the result is non-null and isSucc(),
     * otherwise false with the result or null. Listeners must therefore handle a null info.
     */
    public void requestGameDetail(long appId) {
        HttpRequest request = CommonParams.buildCommonParams()
                .url(ApiEndpoints.gameDetailUrl).param("app_id", String.valueOf(appId))
                .build();
        JsonRequestSource<GameDetail> dataSource =
                RequestFactory.newJsonRequest(request, GameDetail.class);
        dataSource.subscribe(new DataSourceSubscriber<GameDetail>() {
            @Override
            protected void onSuccess(DataSource<GameDetail> dataSource) {
                GameDetail info = dataSource.getResult();
                // The null test comes first so isSucc() is never called on a missing result; a
                // parsed body with a failing code gives (false, info).
                boolean success = ((info != null) && info.isSucc());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 532, success, info);
            }

            @Override
            protected void onFailure(DataSource<GameDetail> dataSource) {
                Logger.e(TAG, "requestGameDetail fail, " + dataSource.getFailureCause());
                // The statistics event is reported only on transport failure, not when the server
                // answers with a non-success code.
                StatisticsManager.getInstance().reportEvent("err-appzero", StatisticsKeys.errAppZero);
                EventNotifyCenter.notifyEvent(TopicEvents.class, 532, false, null);
            }
        }, DataExecutors.defaultExecutor());
    }

    /**
     * Share check follows the game-detail pattern, publishing event 1796 as (success, info) on
     * both paths but without a statistics report.
     */
    public void requestGameShareCheck() {
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.shareCheckUrl)
                .build();
        JsonRequestSource<GameShareCheckInfo> dataSource =
                RequestFactory.newJsonRequest(request, GameShareCheckInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<GameShareCheckInfo>() {
            @Override
            protected void onSuccess(DataSource<GameShareCheckInfo> dataSource) {
                GameShareCheckInfo info = dataSource.getResult();
                boolean success = ((info != null) && info.isSucc());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1796, success, info);
            }

            @Override
            protected void onFailure(DataSource<GameShareCheckInfo> dataSource) {
                Logger.e(TAG, "requestGameShareCheck fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1796, false, null);
            }
        }, DataExecutors.defaultExecutor());
    }

    /**
     * Event 536 carries (success, favorite, message, appId). appId is final so the anonymous
     * callback can capture it and echo it, letting a listener tell which game the answer concerns.
     */
    public void checkGameLike(final long appId) {
        HttpRequest request = CommonParams.buildCommonParams()
                .url(ApiEndpoints.gameFavoriteCheckUrl).param("app_id", String.valueOf(appId))
                .build();
        JsonRequestSource<CheckGameLikeInfo> dataSource =
                RequestFactory.newJsonRequest(request, CheckGameLikeInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<CheckGameLikeInfo>() {
            @Override
            protected void onSuccess(DataSource<CheckGameLikeInfo> dataSource) {
                CheckGameLikeInfo info = dataSource.getResult();
                // Only a parsed, successful response passes the server's favorite flag through,
                // and the message is null in that case.
                if (info != null && info.isSucc()) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 536, true, info.isFavorite(),
                            null, appId);
                } else {
                    // With no parsed object the fixed failure text is sent; otherwise the server's
                    // msg is. For example, a body that parses with isSucc() false yields (false,
                    // false, info.msg, appId).
                    String msg = (info == null) ? "访问失败" : info.msg;
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 536, false, false, msg, appId);
                }
            }

            @Override
            protected void onFailure(DataSource<CheckGameLikeInfo> dataSource) {
                // Transport failure produces the same payload shape as a null result, with
                // favorite forced to false.
                Logger.e(this, "checkGameLike fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 536, false, false, "访问失败", appId);
            }
        }, DataExecutors.defaultExecutor());

    }

    /**
     * like selects the create or destroy endpoint; both take the same app_id. Event 583 echoes
     * like and appId so the listener knows which direction was attempted on which game.
     */
    public void requestGameLike(final long appId, final boolean like) {
        String url = like ? ApiEndpoints.gameFavoriteCreateUrl : ApiEndpoints.gameFavoriteDestroyUrl;
        HttpRequest request = CommonParams.buildCommonParams()
                .url(url).param("app_id", String.valueOf(appId))
                .build();
        JsonRequestSource<SimpleBaseInfo> dataSource =
                RequestFactory.newJsonRequest(request, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                // Starts by assuming success. The empty if branch keeps succ true and msg null,
                // and only the else branch changes them: a null result gives (false, like, fixed
                // text, appId), and a failing code gives the server's msg.
                boolean succ = true;
                String msg = null;
                if (info != null && info.isSucc()) {
                } else {
                    succ = false;
                    msg = info == null ? "访问错误" : info.msg;
                }

                EventNotifyCenter.notifyEvent(TopicEvents.class, 583, succ, like, msg, appId);
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                // Network failure reports the same fixed text as a null result, so listeners
                // cannot tell the two apart by the message.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 583, false, like, "访问错误", appId);
            }
        }, DataExecutors.defaultExecutor());
    }

    /**
     * Requests one page of a game's comments sorted by orderType. Event 674 forwards the result
     * unchecked, which is whatever parsed on success and null on failure. start is echoed so a
     * listener knows which offset the page belongs to.
     */
    public void requestCommentList(final String tag, long appId, int orderType,
            final int start, int count) {
        HttpRequest request = CommonParams.buildCommonParams()
                .url(ApiEndpoints.gameCommentListUrl).param("app_id", String.valueOf(appId))
                .param("order_type", String.valueOf(orderType))
                .param("start", String.valueOf(start))
                .param("count", String.valueOf(count))
                .build();
        JsonRequestSource<GameCommentInfo> dataSource =
                RequestFactory.newJsonRequest(request, GameCommentInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<GameCommentInfo>() {
            @Override
            protected void onSuccess(DataSource<GameCommentInfo> dataSource) {
                // From here on the comment methods publish through notifyEventUiThread, while the
                // earlier methods use notifyEvent; listeners of these ids rely on the call used
                // here.
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 674, tag,
                        dataSource.getResult(), start);
            }

            @Override
            protected void onFailure(DataSource<GameCommentInfo> dataSource) {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 674, tag, null, start);

                Logger.e(TAG, "requestCommentList fail, " + dataSource.getFailureCause());
            }
        }, DataExecutors.defaultExecutor());
    }


    /**
     * One method serves both new and edited comments. isUpdate picks the endpoint and decides
     * whether comment_id and comment_state are added; on create those two arguments are ignored.
     * Fields go in the POST body via postParam, unlike the query params elsewhere. Event 675
     * carries (tag, result) or (tag, null) on failure.
     */
    public void requestCommentCreateOrUpdate(final String tag, boolean isUpdate,
            final long appId, String text, String manufacturer, String model, long commentId,
            int commentState) {
        String url = isUpdate ? ApiEndpoints.gameCommentUpdateUrl : ApiEndpoints.gameCommentCreateUrl;

        HttpRequest.HttpRequestBuilder builder = CommonParams.buildCommonParams()
                .url(url)
                .postParam("app_id", String.valueOf(appId))
                .postParam("text", text)
                .postParam("manufacturer", manufacturer)
                .postParam("model", model);

        // Only an update needs to identify the existing comment, so only this branch appends the
        // id and its state before build().
        if (isUpdate) {
            builder.postParam("comment_id", String.valueOf(commentId));
            builder.postParam("comment_state", String.valueOf(commentState));
        }

        HttpRequest request = builder.build();

        JsonRequestSource<SimpleBaseInfo> dataSource =
                RequestFactory.newJsonRequest(request, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 675, tag,
                        dataSource.getResult());
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 675, tag, null);

                Logger.e(TAG,
                        "requestCommentCreateOrUpdate fail, " + dataSource.getFailureCause());
            }
        }, DataExecutors.defaultExecutor());
    }

    /**
     * Deletes a comment named by comment_id and comment_state query params. Event 676 echoes
     * commentId on both paths so a listener can drop the right row even when the result is null.
     */
    public void requestCommentDelete(final String tag, final long commentId, int commentState) {
        HttpRequest request = CommonParams.buildCommonParams()
                .url(ApiEndpoints.gameCommentDestroyUrl)
                .param("comment_id", String.valueOf(commentId))
                .param("comment_state", String.valueOf(commentState))
                .build();
        JsonRequestSource<SimpleBaseInfo> dataSource =
                RequestFactory.newJsonRequest(request, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 676, tag,
                        dataSource.getResult(), commentId);
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 676, tag, null, commentId);

                Logger.e(TAG, "requestCommentDelete fail, " + dataSource.getFailureCause());
            }
        }, DataExecutors.defaultExecutor());
    }

    /**
     * The user must be logged in. Otherwise it opens the login gate and returns with no request
     * and no event, so a listener waiting on 677 hears nothing in that case.
     */
    public void requestCommentPraise(Context context, final String tag, final long commentId,
            int commentState) {
        if (!UserManager.getInstance().isLogin()) {
            ActivityLauncher.openLoginGate(context);
        } else {
            // the sign is computed over the encoded comment id and the session token
            Map<String, String> encodeParams = new HashMap<>();
            // The sign map holds encoded values while the query carries the raw comment id. The
            // session token enters only the signature input, not this request's own params.
            encodeParams.put("comment_id", StringUtils.encode(String.valueOf(commentId)));
            encodeParams.put("_key", StringUtils.encode(UserManager.getInstance().getToken()));
            HttpRequest request = CommonParams.buildCommonParams()
                    .url(ApiEndpoints.gameCommentPraiseUrl)
                    .param("comment_id", String.valueOf(commentId))
                    .param("comment_state", String.valueOf(commentState))
                    .param("sign", SignUtils.sign(encodeParams))
                    .build();
            // Event 677 echoes commentId with the result, or with null on failure, as delete does.
            JsonRequestSource<SimpleBaseInfo> dataSource =
                    RequestFactory.newJsonRequest(request, SimpleBaseInfo.class);
            dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
                @Override
                protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                    EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 677, tag,
                            dataSource.getResult(), commentId);
                }

                @Override
                protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                    EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 677, tag, null,
                            commentId);

                    Logger.e(TAG, "requestCommentPraise fail, " + dataSource.getFailureCause());
                }
            }, DataExecutors.defaultExecutor());
        }
    }

    /**
     * Pages the replies to one comment. orderType and start are both echoed in event 678, so a
     * listener can tell which sort order and offset a page answers.
     */
    public void requestCommentReplyList(final String tag, long commentId, int commentState,
            final int orderType, final int start, int count) {
        HttpRequest request = CommonParams.buildCommonParams()
                .url(ApiEndpoints.gameCommentReplyListUrl)
                .param("comment_id", String.valueOf(commentId))
                .param("comment_state", String.valueOf(commentState))
                .param("order_type", String.valueOf(orderType))
                .param("start", String.valueOf(start))
                .param("count", String.valueOf(count))
                .build();

        JsonRequestSource<GameCommentReplyInfo> dataSource =
                RequestFactory.newJsonRequest(request, GameCommentReplyInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<GameCommentReplyInfo>() {
            @Override
            protected void onSuccess(DataSource<GameCommentReplyInfo> dataSource) {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 678, tag,
                        dataSource.getResult(), orderType, start);
            }

            @Override
            protected void onFailure(DataSource<GameCommentReplyInfo> dataSource) {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 678, tag, null, orderType,
                        start);

                Logger.e(TAG,
                        "requestCommentReplyList fail, " + dataSource.getFailureCause());
            }
        }, DataExecutors.defaultExecutor());
    }

    /**
     * Asks for the reply data around one comment, given only its comment_id, and reuses the
     * reply-list result type. Event 4618 carries (tag, result) or (tag, null).
     */
    public void requestCommentReplyLocation(final String tag, final long locateCommentId) {
        HttpRequest request = CommonParams.buildCommonParams()
                .url(ApiEndpoints.gameCommentLocateUrl)
                .param("comment_id", String.valueOf(locateCommentId))
                .build();

        JsonRequestSource<GameCommentReplyInfo> dataSource =
                RequestFactory.newJsonRequest(request, GameCommentReplyInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<GameCommentReplyInfo>() {
            @Override
            protected void onSuccess(DataSource<GameCommentReplyInfo> dataSource) {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 4618, tag,
                        dataSource.getResult());
            }

            @Override
            protected void onFailure(DataSource<GameCommentReplyInfo> dataSource) {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 4618, tag, null);

                Logger.e(TAG,
                        "requestCommentReplyLocation fail, " + dataSource.getFailureCause());
            }
        }, DataExecutors.defaultExecutor());
    }

    /**
     * A reply is posted to the same create endpoint as a new comment. The added comment_id and
     * comment_state body fields distinguish it from a top-level comment. Event 679 carries (tag,
     * result) or (tag, null).
     */
    public void requestCommentReply(final String tag, String text,
            final long appId, final long commentId, int commentState) {
        HttpRequest.HttpRequestBuilder builder = CommonParams.buildCommonParams()
                .url(ApiEndpoints.gameCommentCreateUrl)
                .postParam("app_id", String.valueOf(appId))
                .postParam("comment_state", String.valueOf(commentState))
                .postParam("text", text)
                .postParam("comment_id", String.valueOf(commentId));

        HttpRequest request = builder.build();

        JsonRequestSource<SimpleBaseInfo> dataSource =
                RequestFactory.newJsonRequest(request, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 679, tag,
                        dataSource.getResult());
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 679, tag, null);

                Logger.e(TAG, "requestCommentReply fail, " + dataSource.getFailureCause());
            }
        }, DataExecutors.defaultExecutor());
    }

    /**
     * Looks up a display name for the device, sending manufacturer and model as query params.
     * Event 680 delivers the PhoneName, or null on failure after logging.
     */
    public void requestPhoneChineseName(final String tag, String manufacturer, String model) {
        HttpRequest.HttpRequestBuilder builder = CommonParams.buildCommonParams()
                .url(ApiEndpoints.deviceNameQueryUrl)
                .param("manufacturer", manufacturer)
                .param("model", model);

        HttpRequest request = builder.build();

        JsonRequestSource<PhoneName> dataSource =
                RequestFactory.newJsonRequest(request, PhoneName.class);
        dataSource.subscribe(new DataSourceSubscriber<PhoneName>() {
            @Override
            protected void onSuccess(DataSource<PhoneName> dataSource) {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 680, tag,
                        dataSource.getResult());
            }

            @Override
            protected void onFailure(DataSource<PhoneName> dataSource) {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 680, tag, null);

                Logger.e(TAG,
                        "requestPhoneChineseName fail, " + dataSource.getFailureCause());
            }
        }, DataExecutors.defaultExecutor());
    }

}
