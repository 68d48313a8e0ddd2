/*
 * Sends the community's topic, post, comment, draft, sign-in and recommendation requests to the
 * server and reports their outcomes through EventNotifyCenter rather than through return values.
 * Most public methods build an HttpRequest on top of CommonParams.buildCommonParams(), wrap it in
 * a data source from RequestFactory, and subscribe an anonymous DataSourceSubscriber with
 * DataExecutors.getExecutor(). The success and failure callbacks post under TopicEvents.class with
 * an integer event id followed by the caller's keys (ids, tags, start cursors, positions) and the
 * parsed result, and listeners registered for that id match replies to requests by those keys. On
 * failure most methods post the same id with false or null in place of the result. Several write
 * methods also add a sign form field that SignUtils computes over a map of key fields.
 */
package com.welvavan.module.topic;

import android.content.Context;
import android.support.annotation.NonNull;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.StyleSwitchInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.game.identity.AppAuthenticationSwitchInfo;
import com.welvavan.data.game.subarea.HotTopicList;
import com.welvavan.data.game.subarea.RecommendImageInfo;
import com.welvavan.data.game.subarea.RecommendTopicInfo;
import com.welvavan.data.topic.BbsCommentPostRemindInfo;
import com.welvavan.data.topic.BbsRegulationInfo;
import com.welvavan.data.topic.PostCommentAuditList;
import com.welvavan.data.topic.PostDraftDetailBean;
import com.welvavan.data.topic.QiniuUploadToken;
import com.welvavan.data.topic.RecommendTopicCount;
import com.welvavan.data.topic.SignInRuleIntroduce;
import com.welvavan.data.topic.TopicCallbackItem;
import com.welvavan.data.topic.TopicCategoryInfo;
import com.welvavan.data.topic.TopicCommentInfo;
import com.welvavan.data.topic.TopicDraftCallbackItem;
import com.welvavan.data.topic.TopicDraftCountInfo;
import com.welvavan.data.topic.TopicDraftListInfo;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.data.topic.TopicItemOnAudit;
import com.welvavan.data.topic.TopicItemOnCheckPraised;
import com.welvavan.data.topic.TopicItemOnPraised;
import com.welvavan.data.topic.TopicPost;
import com.welvavan.data.topic.TopicShareCheck;
import com.welvavan.data.topic.UserSignIn;
import com.welvavan.data.topic.UserSupplementSignIn;
import com.welvavan.data.topic.VideoLimitInfo;
import com.welvavan.login.DeviceIdentifier;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.http.CommonParams;
import com.welvavan.http.JsonRequestSource;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.SyncHttpTask;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.DataExecutors;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.BaseInfo;
import com.welvavan.module.GameInfo;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.ui.bbs.softwarecate.SignDetail;
import com.welvavan.ui.game.h5.bean.AgreementInfo;
import com.welvavan.ui.juvenilemodel.bean.JuvenilePlateImposeInfo;
import com.welvavan.utils.SignUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no per-request state: apart from the shared instance and two constants, each call keeps
 * its arguments in final locals that its anonymous subscriber reads when the reply arrives.
 * Overlapping calls therefore share nothing here, and replies that use the same event id are told
 * apart only by the keys each event carries.
 */
public class TopicRequestManager {

    /**
     * The single shared instance; getInstance creates it on first use and nothing in this class
     * clears it.
     */
    private static TopicRequestManager instance = null;

    private static final int DEFAULT_TYPE = 1;
    /**
     * Log tag for many of the failure logs; callbacks that log with this pass the anonymous
     * subscriber object instead.
     */
    private final String TAG = "TopicModule";

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call. The method is synchronized so two threads racing on the first call cannot each
     * construct an instance.
     */
    public static synchronized TopicRequestManager getInstance() {
        if (null == instance) {
            instance = new TopicRequestManager();
        }
        return instance;
    }

    /**
     * Cancels the favorite on a topic by sending topicId as the id URL parameter to the
     * favorite-cancel endpoint. The reply arrives as event 4627 carrying topicId and the parsed
     * SimpleBaseInfo. No success flag is derived here, so listeners must inspect the info
     * themselves, and a failed request posts null in its place.
     */
    public void removeResourceTopicFavorite(final long topicId) {
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.topicFavoriteCancelUrl)
                .addUrlParam("id", String.valueOf(topicId))
                .build();
        // A typed source: the body reaches onSuccess already as SimpleBaseInfo, unlike the
        // SyncHttpTask sources in this class whose String bodies are parsed by hand.
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        4627,
                        topicId, info);
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                // Logs through this, the anonymous subscriber, and still posts 4627 with null so a
                // waiting listener learns of the failure.
                Logger.e(this, "requestResourceTopicFavoriteRemove fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4627, topicId, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * Counterpart of removeResourceTopicFavorite against the favorite-add endpoint. It reports
     * under event 4626 with topicId and the result, or with null when the request fails, again
     * leaving the success check to the listener.
     */
    public void addResourceTopicFavorite(final long topicId) {
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.topicFavoriteAddUrl)
                .addUrlParam("id", String.valueOf(topicId))
                .build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        4626,
                        topicId, info);
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                Logger.e(this, "requestResourceTopicFavoriteAdd fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        4626, topicId, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * Asks whether the topic is a favorite by sending its id to the favorite-flag endpoint. Event
     * 4625 carries topicId and the raw SimpleBaseInfo, so reading the flag out of the result is
     * left to the listener; a failure posts null instead.
     */
    public void checkResourceTopicFavorite(final long topicId) {
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.topicFavoriteFlagUrl)
                .addUrlParam("id", String.valueOf(topicId))
                .build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        4625,
                        topicId, info);
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                Logger.e(this, "checkResourceTopicFavorite fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4625, topicId, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * Loads a topic from the game topic detail endpoint; the shared helper below does the request,
     * parsing and reporting under event 541.
     */
    public void requestResourceTopic(long topicId) {
        requestResourceTopicFromUrl(topicId, ApiEndpoints.gameTopicDetailUrl);
    }

    /**
     * Same flow as requestResourceTopic but against the tool topic detail endpoint. Both post
     * event 541 with the same argument shape, so a listener cannot tell from the event which
     * endpoint answered.
     */
    public void requestResourceTopicAlternate(long topicId) {
        requestResourceTopicFromUrl(topicId, ApiEndpoints.toolTopicDetailUrl);
    }

    /**
     * Fetches the body as a plain String through SyncHttpTask and parses it here with JsonUtils
     * into ResourceTopic, rather than letting a JsonRequestSource parse it. This keeps parse
     * errors inside the try block, so a malformed body still produces event 541 with null instead
     * of escaping the callback. The url is captured so the failure log can name which endpoint
     * failed.
     */
    private void requestResourceTopicFromUrl(final long topicId, final String url) {
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(url)
                .addUrlParam("topic_id", String.valueOf(topicId))
                .build();
        SyncHttpTask dataSource = RequestFactory.newRequest(httpRequest);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSource<String> dataSource) {
                String response = dataSource.getResult();
                try {
                    ResourceTopic info = JsonUtils.fromJson(response, ResourceTopic.class);
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            541,
                            topicId, info);
                } catch (Exception e) {
                    // Logs the exception together with the whole response body to help diagnose
                    // the parse failure, then reports null under the same event id as a network
                    // failure would.
                    Logger.e(this, "requestResourceTopic e = " + e + ", response = " + response);
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            541, topicId, null);
                }
            }

            @Override
            protected void onFailure(DataSource<String> dataSource) {
                // The url is included here because this helper serves two endpoints and the log
                // must say which one failed.
                Logger.e(this, "requestResourceTopic fail, " + dataSource.getFailureCause() + ", url = " + url);
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        541, topicId, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * Pages the comments of a topic, sending orderType, start and count as URL parameters. The
     * body is parsed by hand into TopicCommentInfo, as in requestResourceTopicFromUrl, and posted
     * as event 2305 with topicId, or with null on a parse or request failure. The start offset is
     * not echoed in the event, so a listener cannot tell from the event alone which page a reply
     * belongs to.
     */
    public void requestTopicCommentList(final long topicId, final int orderType, final int start, final int count) {
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.topicCommentListUrl)
                .addUrlParam("topic_id", String.valueOf(topicId))
                .addUrlParam("order_type", String.valueOf(orderType))
                .addUrlParam("start", String.valueOf(start))
                .addUrlParam("count", String.valueOf(count))
                .build();
        SyncHttpTask dataSource = RequestFactory.newRequest(httpRequest);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSource<String> dataSource) {
                String response = dataSource.getResult();
                try {
                    TopicCommentInfo info = JsonUtils.fromJson(response, TopicCommentInfo.class);
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            2305, topicId, info);
                } catch (Exception e) {
                    // Only the exception message is logged on this path, not the response body.
                    Logger.e(TAG, "requestResourceTopicCommentList failed: " + e.getMessage());
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            2305, topicId, null);
                }
            }

            @Override
            protected void onFailure(DataSource<String> dataSource) {
                Logger.e(TAG, "requestResourceTopicCommentList failed: " + dataSource.getFailureCause() + ", url=" + ApiEndpoints.topicCommentListUrl);
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        2305, topicId, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * Creates a comment on a topic, sending topic_id and text as form fields; text is sent exactly
     * as given. The reply is event 2306 with topicId, a success flag and the result. The flag is
     * true only for a non-null result whose isSucc() holds.
     */
    public void createTopicComment(final long topicId, String text) {

        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.topicCommentCreateUrl)
                .addFormParam("topic_id", String.valueOf(topicId))
                .addFormParam("text", text)
                .build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                // The null check runs first, so a missing body yields false rather than a
                // NullPointerException from isSucc().
                boolean isSucc = (null != info) && info.isSucc();
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class,
                        2306, topicId, isSucc, info);
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                Logger.e(this, "requestCommentCreateOrUpdate fail, " + dataSource.getFailureCause());
                // Posts false and null under the same id, so listeners can handle both outcomes in
                // one place.
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 2306, topicId, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * Edits a comment by calling the same endpoint as createTopicComment with an extra comment_id
     * form field. Replies share event 2306 and its argument shape, so listeners cannot tell an
     * edit from a create by the event id alone.
     */
    public void updateTopicComment(final long topicId, final long comment_id, String text) {
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.topicCommentCreateUrl)
                .addFormParam("topic_id", String.valueOf(topicId))
                .addFormParam("comment_id", String.valueOf(comment_id))
                .addFormParam("text", text)
                .build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                boolean isSucc = (null != info) && info.isSucc();
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class,
                        2306, topicId, isSucc, info);
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                Logger.e(this, "requestCommentCreateOrUpdate fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 2306, topicId, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * Sends commentId and a numeric commentState to the comment praise endpoint. Event 2307 is
     * keyed by commentId and carries the raw result, or null on failure; no success flag is
     * derived here.
     */
    public void updateCommentState(final long commentId, final int commentState) {
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.topicCommentPraiseUrl)
                .addFormParam("comment_id", String.valueOf(commentId))
                .addFormParam("comment_state", String.valueOf(commentState))
                .build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class,
                        2307, commentId, info);
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                Logger.e(this, "requestCommentCreateOrUpdate fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class,
                        2307, commentId, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 功能：通过标签、板块分类获取帖子列表
     */
    public void requestTagTopicList(final String tag,
                                    final long cat_id,
                                    final long tag_id,
                                    final int sort_by,
                                    final String start,
                                    final int count) {
        // The tag argument is never sent to the server; it is only echoed in event 601 together
        // with start, cat_id and tag_id so that each listener can match the reply to the list and
        // page it asked for. start is a String cursor passed through unchanged, while the numeric
        // filters are converted with String.valueOf. The body is parsed by hand so that a parse or
        // decrypt error stays inside the try block.
        HttpRequest httpRequest = CommonParams
                .buildCommonParams()
                .url(ApiEndpoints.postListUrl)
                .addUrlParam("start", start)
                .addUrlParam("count", String.valueOf(count))
                .addUrlParam("cat_id", String.valueOf(cat_id))
                .addUrlParam("tag_id", String.valueOf(tag_id))
                .addUrlParam("sort_by", String.valueOf(sort_by))
                .build();
        SyncHttpTask dataSource = RequestFactory.newRequest(httpRequest);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSource<String> dataSource) {
                String response = dataSource.getResult();

                try {
                    BbsTopic info = JsonUtils.fromJson(response, BbsTopic.class);
                    // decryptFieldsWithAES runs on any non-null parse, even one whose isSucc() is
                    // false, and it runs before the flag is computed; requestFloorSelectionList
                    // decrypts only successful results.
                    if (info != null) {
                        info.decryptFieldsWithAES();
                    }
                    boolean isSucc = (null != info) && info.isSucc();
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 601,
                            tag, isSucc, start, info, cat_id, tag_id);
                } catch (Exception e) {
                    // A parse or decrypt exception lands here and is reported as a failed page
                    // with null data, keeping the same routing keys as the success path.
                    Logger.e(this, "requestResourceTopic e = " + e + ", response = " + response);
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 601,
                            tag, false, start, null, cat_id, tag_id);
                }
            }

            @Override
            protected void onFailure(DataSource<String> dataSource) {
                // Unlike the parse path above, a request failure is not logged here.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 601, tag, false, start, null, cat_id, tag_id);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 功能：根据版块或社区分类获取推荐列表
     */
    public void requestFloorSelectionList(final boolean isHomePage, final int cat_id, final String start, final int count) {
        // Uses the same post list endpoint as requestTagTopicList but without tag_id or sort_by,
        // and lets JsonRequestSource parse the body into BbsTopic. isHomePage is not sent;
        // together with cat_id and start it is echoed in event 9617 to route the reply.
        HttpRequest httpRequest = CommonParams
                .buildCommonParams()
                .url(ApiEndpoints.postListUrl)
                .addUrlParam("start", start)
                .addUrlParam("count", String.valueOf(count))
                .addUrlParam("cat_id", String.valueOf(cat_id))
                .build();
        JsonRequestSource<BbsTopic> dataSource = RequestFactory.newJsonRequest(httpRequest, BbsTopic.class);
        dataSource.subscribe(new DataSourceSubscriber<BbsTopic>() {
            @Override
            protected void onSuccess(DataSource<BbsTopic> dataSource) {
                BbsTopic info = dataSource.getResult();
                boolean isSucc = info != null && info.isSucc();
                // Fields are decrypted only when the result is successful, so a result whose
                // isSucc() is false reaches listeners undecrypted.
                if (isSucc) {
                    info.decryptFieldsWithAES();
                }
                EventNotifyCenter.notifyEvent(TopicEvents.class, 9617,
                        isHomePage, cat_id, start, isSucc, info);
            }

            @Override
            protected void onFailure(DataSource<BbsTopic> dataSource) {
                Logger.e(TAG, "requestFloorSelectionList fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 9617,
                        isHomePage, cat_id, start, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 帖子草稿箱总数
     */
    public void requestPostDraftCount() {
        // Asks for the number of saved drafts with only the common parameters. Event 12857 carries
        // the success flag and the TopicDraftCountInfo, or false and null on failure.
        HttpRequest httpRequest = CommonParams
                .buildCommonParams()
                .url(ApiEndpoints.draftCountUrl)
                .build();
        JsonRequestSource<TopicDraftCountInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, TopicDraftCountInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<TopicDraftCountInfo>() {
            @Override
            protected void onSuccess(DataSource<TopicDraftCountInfo> dataSource) {
                TopicDraftCountInfo response = dataSource.getResult();
                boolean isSucc = response != null && response.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 12857, isSucc, response);
            }

            @Override
            protected void onFailure(DataSource<TopicDraftCountInfo> dataSource) {
                Logger.e(TAG, "requestPostDraftCount fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 12857, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 视频参数
     */
    public void requestVideoLimitInfo() {
        // Fetches the video posting limits from the video args endpoint with only the common
        // parameters. Event 1808 carries the success flag and the VideoLimitInfo, or false and
        // null when the request fails.
        HttpRequest httpRequest = CommonParams
                .buildCommonParams()
                .url(ApiEndpoints.postVideoArgsUrl)
                .build();
        JsonRequestSource<VideoLimitInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, VideoLimitInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<VideoLimitInfo>() {
            @Override
            protected void onSuccess(DataSource<VideoLimitInfo> dataSource) {
                VideoLimitInfo response = dataSource.getResult();
                boolean isSucc = response != null && response.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1808, isSucc, response);
            }

            @Override
            protected void onFailure(DataSource<VideoLimitInfo> dataSource) {
                Logger.e(TAG, "requestVideoLimitInfo fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1808, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * Pages the list from the big shot list endpoint for one category, using start and count.
     * Event 608 carries only the flag and the DarenInfo, not cat_id or start, so listeners cannot
     * match concurrent requests by their event arguments. Failures are not logged.
     */
    public void requestDarenList(final long cat_id, final int start, final int count) {
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.bigShotListUrl)
                .addUrlParam("start", String.valueOf(start))
                .addUrlParam("count", String.valueOf(count))
                .addUrlParam("cat_id", String.valueOf(cat_id))
                .build();
        JsonRequestSource<DarenInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, DarenInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<DarenInfo>() {
            @Override
            protected void onSuccess(DataSource<DarenInfo> dataSource) {
                DarenInfo info = dataSource.getResult();
                boolean isSucc = (null != info) && info.isSucc();
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 608, isSucc, info);
            }

            @Override
            protected void onFailure(DataSource<DarenInfo> dataSource) {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 608, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * Pages the sign-in ranking of one category. Event 1552 carries the flag and the
     * SignInRankingInfo through notifyEventUiThread, without echoing catId or start; failures are
     * not logged.
     */
    public void requestSignInRanking(final long catId, final int start, final int count) {
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.signinListUrl)
                .addUrlParam("cat_id", String.valueOf(catId))
                .addUrlParam("start", String.valueOf(start))
                .addUrlParam("count", String.valueOf(count))
                .build();
        JsonRequestSource<SignInRankingInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SignInRankingInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SignInRankingInfo>() {
            @Override
            protected void onSuccess(DataSource<SignInRankingInfo> dataSource) {
                SignInRankingInfo info = dataSource.getResult();
                boolean isSucc = (null != info) && info.isSucc();
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 1552, isSucc, info);
            }

            @Override
            protected void onFailure(DataSource<SignInRankingInfo> dataSource) {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 1552, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 帖子审核详情
     */
    public void requestTopicAuditItem(final long post_id) {
        // Loads the audit detail of a post by post_id. Event 614 carries the flag and the
        // TopicItemOnAudit but not the post id, so only one such request should be awaited at a
        // time if a listener must know which post replied.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.postAuditDetailUrl)
                .addUrlParam("post_id", String.valueOf(post_id))
                .build();
        JsonRequestSource<TopicItemOnAudit> dataSource = RequestFactory.newJsonRequest(httpRequest, TopicItemOnAudit.class);
        dataSource.subscribe(new DataSourceSubscriber<TopicItemOnAudit>() {
            @Override
            protected void onSuccess(DataSource<TopicItemOnAudit> dataSource) {
                TopicItemOnAudit info = dataSource.getResult();
                boolean isSucc = (null != info) && info.isSucc();
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 614, isSucc, info);
            }

            @Override
            protected void onFailure(DataSource<TopicItemOnAudit> dataSource) {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 614, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 帖子删除
     */
    public void requestTopicStatus(final long id) {
        // Sends id to the post audit destroy endpoint as a URL parameter. Event 618 carries the
        // success flag, the id and the result, so a listener can tell which item the reply is
        // about; a failure posts false, the id and null.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.postAuditDestroyUrl)
                .addUrlParam("id", String.valueOf(id))
                .build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                boolean isSucc = (null != info) && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 618, isSucc, id, info);
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 618, false, id, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 搜索帖子
     */
    public void searchLocalTopics(final String tag,
                                  final boolean isLocalTopicSearch,
                                  final long catId,
                                  String keyword,
                                  final String start,
                                  final int count) {
        // Maps isLocalTopicSearch to the flag parameter: true sends "1" and false sends "0".
        String flag = isLocalTopicSearch ? String.valueOf(1) : String.valueOf(0);
        // String.valueOf on a null keyword resolves to the Object overload and sends the text
        // "null"; start is passed through as given.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.postSearchUrl)
                .addUrlParam("start", start)
                .addUrlParam("count", String.valueOf(count))
                .addUrlParam("cat_id", String.valueOf(catId))
                .addUrlParam("keyword", String.valueOf(keyword))
                .addUrlParam("flag", flag)
                .build();
        JsonRequestSource<BbsTopic> dataSource = RequestFactory.newJsonRequest(httpRequest, BbsTopic.class);
        dataSource.subscribe(new DataSourceSubscriber<BbsTopic>() {
            @Override
            protected void onSuccess(DataSource<BbsTopic> dataSource) {
                BbsTopic info = dataSource.getResult();
                boolean isSucc = (null != info) && info.isSucc();
                // tag and catId are echoed for routing and come before the flag here, an argument
                // order that differs from event 601, so listeners must read positions per event
                // id.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 624,
                        tag, catId, isSucc, start, info);
            }

            @Override
            protected void onFailure(DataSource<BbsTopic> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 624,
                        tag, catId, false, start, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 搜索我收藏的帖子
     */
    public void searchUserTopics(final long userId,
                                 String keyword,
                                 final int start,
                                 final int count) {
        // Searches a user's favorites by keyword with integer paging; keyword is added as it is,
        // whereas searchLocalTopics wraps it in String.valueOf. Event 9985 carries userId, the
        // flag and the TopicListInfo.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.postFavoriteSearchUrl)
                .addUrlParam("start", String.valueOf(start))
                .addUrlParam("count", String.valueOf(count))
                .addUrlParam("user_id", String.valueOf(userId))
                .addUrlParam("keyword", keyword)
                .build();
        JsonRequestSource<TopicListInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, TopicListInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<TopicListInfo>() {
            @Override
            protected void onSuccess(DataSource<TopicListInfo> dataSource) {
                TopicListInfo info = dataSource.getResult();
                boolean isSucc = (null != info) && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 9985,
                        userId, isSucc, info);
            }

            @Override
            protected void onFailure(DataSource<TopicListInfo> dataSource) {
                // Logged at verbose level rather than error level.
                Logger.v(TAG, "requestSearchTopicFavorite fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 9985, userId, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 帖子的收藏与取消收藏
     */
    public void favoriteTopic(final TopicItem topicItem, final boolean auth) {
        // A null topicItem returns at once: no request is sent and no event 626 is posted.
        if (topicItem != null) {
            // auth selects the operation through type_id, true sending 1 and false sending 0. The
            // same auth value is echoed in the event so the listener knows which direction of the
            // toggle the reply answers.
            HttpRequest httpRequest = CommonParams.buildCommonParams()
                    .url(ApiEndpoints.postFavoriteUrl)
                    .addUrlParam("type_id", String.valueOf(auth ? 1 : 0))
                    .addUrlParam("post_id", String.valueOf(topicItem.getPostID()))
                    .build();
            JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
            dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
                @Override
                protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                    SimpleBaseInfo info = dataSource.getResult();
                    boolean isSucc = (null != info) && info.isSucc();
                    // topicItem.getPostID() is read again when the reply arrives rather than
                    // captured when the call is made.
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 626,
                            isSucc, info, topicItem.getPostID(), auth);
                }

                @Override
                protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                    Logger.v(TAG, "requestSearchTopicFavorite fail, " + dataSource.getFailureCause());
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 626, false, null, topicItem.getPostID(), auth);
                }
            }, DataExecutors.getExecutor());
        }
    }

    /**
     * 帖子点赞
     */
    public void praiseTopic(final long postId) {
        // Praises a post by post_id. Event 602 carries the flag, the TopicItemOnPraised result and
        // postId through notifyEventUiThread, and false, null and postId on failure.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.postPraiseUrl)
                .addUrlParam("post_id", String.valueOf(postId))
                .build();
        JsonRequestSource<TopicItemOnPraised> dataSource = RequestFactory.newJsonRequest(httpRequest, TopicItemOnPraised.class);
        dataSource.subscribe(new DataSourceSubscriber<TopicItemOnPraised>() {
            @Override
            protected void onSuccess(DataSource<TopicItemOnPraised> dataSource) {
                TopicItemOnPraised info = dataSource.getResult();
                boolean isSucc = (null != info) && info.isSucc();
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 602, isSucc, info, postId);
            }

            @Override
            protected void onFailure(DataSource<TopicItemOnPraised> dataSource) {
                Logger.e(this, "onPraiseTopic error = " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 602, false, null, postId);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * Asks whether a post is already praised. Event 604 puts postId before the result, the reverse
     * of the order event 602 uses, so listeners must read the arguments by position for each id.
     */
    public void checkTopicPraised(final long postId) {
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.postPraiseCheckUrl)
                .addUrlParam("post_id", String.valueOf(postId))
                .build();
        JsonRequestSource<TopicItemOnCheckPraised> dataSource = RequestFactory.newJsonRequest(httpRequest, TopicItemOnCheckPraised.class);
        dataSource.subscribe(new DataSourceSubscriber<TopicItemOnCheckPraised>() {
            @Override
            protected void onSuccess(DataSource<TopicItemOnCheckPraised> dataSource) {
                TopicItemOnCheckPraised info = dataSource.getResult();
                boolean isSucc = (null != info) && info.isSucc();
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 604, isSucc, postId, info);
            }

            @Override
            protected void onFailure(DataSource<TopicItemOnCheckPraised> dataSource) {
                Logger.e(this, "onCheckTopicPraised error = " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 604, false, postId, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * postId is not sent with this request, which carries only common parameters; it is held in
     * the closure and echoed in event 620 with the flag and the TopicShareCheck.
     */
    public void checkTopicShare(final long postId) {
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.shareCheckV2Url)
                .build();
        JsonRequestSource<TopicShareCheck> dataSource = RequestFactory.newJsonRequest(httpRequest, TopicShareCheck.class);
        dataSource.subscribe(new DataSourceSubscriber<TopicShareCheck>() {
            @Override
            protected void onSuccess(DataSource<TopicShareCheck> dataSource) {
                TopicShareCheck info = dataSource.getResult();
                boolean isSucc = (null != info) && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 620, isSucc, postId, info);
            }

            @Override
            protected void onFailure(DataSource<TopicShareCheck> dataSource) {
                Logger.e(this, "onCheckTopicPraised error = " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 620, false, postId, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 帖子发布操作
     */
    public void createTopicWithLoginCheck(Context context, long cat_id, String tag, boolean next, Object clickitem) {
        // Only a logged-in user reaches the permission check; otherwise the login screen is
        // started and no request or event follows. The check passes type 2 to requestCreatePower,
        // so the reply arrives as event 648 with tag, next and clickitem echoed back.
        if (UserManager.getInstance().isLoggedIn()) {
            requestCreatePower(cat_id, tag, 2, next, clickitem);
        } else {
            ActivityLauncher.startLoginActivity(context);
        }
    }

    /**
     * 检查版块分类开关
     */
    public void requestCheckCategorySwitch(final int cat_id) {
        // Checks a category's switch by cat_id. Event 621 carries cat_id and the raw
        // TopicCategoryInfo with no derived flag, so a null result is the listener's only failure
        // signal.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.checkCategoryUrl)
                .addUrlParam("cat_id", String.valueOf(cat_id))
                .build();
        JsonRequestSource<TopicCategoryInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, TopicCategoryInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<TopicCategoryInfo>() {
            @Override
            protected void onSuccess(DataSource<TopicCategoryInfo> dataSource) {
                TopicCategoryInfo info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 621, cat_id, info);
            }

            @Override
            protected void onFailure(DataSource<TopicCategoryInfo> dataSource) {
                Logger.e(TAG, "requestCheckCategorySwitch fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 621, cat_id, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 推荐帖子个数
     */
    public void requestRecommendTopicCount() {
        // Fetches the count of recommended topics with only the common parameters. Event 673
        // carries the flag and the RecommendTopicCount; a failure is logged at info level and
        // posts false and null.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.recommendTopicCountUrl)
                .build();
        JsonRequestSource<RecommendTopicCount> dataSource = RequestFactory.newJsonRequest(httpRequest, RecommendTopicCount.class);
        dataSource.subscribe(new DataSourceSubscriber<RecommendTopicCount>() {
            @Override
            protected void onSuccess(DataSource<RecommendTopicCount> dataSource) {
                RecommendTopicCount info = dataSource.getResult();
                boolean isSucc = (info != null) && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 673, isSucc, info);
            }

            @Override
            protected void onFailure(DataSource<RecommendTopicCount> dataSource) {
                Logger.i(TAG, "requestRecommendTopicCount fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 673, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 得到社区分类详情
     */
    public void requestCategoryDetail(final int cat_id) {
        // Loads one category's details by cat_id. Event 622 carries cat_id and the TopicCategory,
        // or null on failure, with no derived flag.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.categoryDetailUrl)
                .addUrlParam("cat_id", String.valueOf(cat_id))
                .build();
        JsonRequestSource<TopicCategory> dataSource = RequestFactory.newJsonRequest(httpRequest, TopicCategory.class);
        dataSource.subscribe(new DataSourceSubscriber<TopicCategory>() {
            @Override
            protected void onSuccess(DataSource<TopicCategory> dataSource) {
                TopicCategory info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 622, cat_id, info);
            }

            @Override
            protected void onFailure(DataSource<TopicCategory> dataSource) {
                Logger.e(TAG, "requestCategoryDetail fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 622, cat_id, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 获取是否可以发帖
     */
    public void requestCreatePower(final long cat_id, final String tag, int type, final boolean next, final Object clickitem) {
        // Asks whether the user may post in cat_id for the given type_id. tag, next and clickitem
        // are not sent; they are carried through to event 648 after the CreatePowerInfo so the
        // listener can resume the action that triggered the check. clickitem is typed as Object
        // and passed on untouched.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.createPowerUrl)
                .addUrlParam("cat_id", String.valueOf(cat_id))
                .addUrlParam("type_id", String.valueOf(type))
                .build();
        JsonRequestSource<CreatePowerInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, CreatePowerInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<CreatePowerInfo>() {
            @Override
            protected void onSuccess(DataSource<CreatePowerInfo> dataSource) {
                CreatePowerInfo info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 648, info, tag, next, clickitem);
            }

            @Override
            protected void onFailure(DataSource<CreatePowerInfo> dataSource) {
                Logger.e(TAG, "requestCreatePower fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 648, null, tag, next, clickitem);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 发布评论
     *
     * @param post_id       帖子ID
     * @param comment_id    被回复评论ID
     * @param text          评论内容
     * @param patcha        验证码
     * @param images        评论图片szFids的列表
     * @param remindUsers   @用户ID
     */
    public void submitComment(final String tag,
                              long post_id,
                              long comment_id,
                              String text,
                              String patcha,
                              List<String> images,
                              String remindUsers) {
        // images must not be null because the loop reads it directly. Each id is followed by a
        // comma, so ["a", "b"] becomes "a,b," and an empty list gives "".
        String image = "";
        for (String szfid : images) {
            image = image + szfid + ",";
        }
        // encodeMap holds the fields covered by the sign parameter: the trimmed text, the joined
        // images, the post and comment ids, the device code and the login token, each through
        // StringUtils.safeString. text is trimmed for signing but sent untrimmed in the form, and
        // the trim call means text must not be null.
        Map<String, String> encodeMap = new HashMap<>();
        encodeMap.put("text", StringUtils.safeString(text.trim()));
        encodeMap.put("images", StringUtils.safeString(image));
        encodeMap.put("post_id", StringUtils.safeString(String.valueOf(post_id)));
        encodeMap.put("device_code", StringUtils.safeString(ClipboardUtils.getDeviceId()));
        encodeMap.put("_key", StringUtils.safeString(UserManager.getInstance().getToken()));
        encodeMap.put("comment_id", StringUtils.safeString(String.valueOf(comment_id)));
        // Besides the signed fields, the form carries patcha, remindUsers and three device
        // identifiers from DeviceIdentifier; none of these are in the signed map.
        HttpRequest httpRequest = CommonParams
                .buildCommonParams()
                .url(ApiEndpoints.commentCreateUrl)
                .addFormParam("post_id", String.valueOf(post_id))
                .addFormParam("comment_id", String.valueOf(comment_id))
                .addFormParam("text", text)
                .addFormParam("patcha", patcha)
                .addFormParam("images", image)
                .addFormParam("remindUsers", remindUsers)
                .addFormParam("sign", SignUtils.sign(encodeMap))
                .addFormParam("hlx_imei", DeviceIdentifier.getInstance().getImei())
                .addFormParam("hlx_android_id", DeviceIdentifier.getInstance().getAndroidId())
                .addFormParam("hlx_oaid", DeviceIdentifier.getInstance().getOaid())
                .build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                boolean isSucc = (null != info) && info.isSucc();
                // Event 659 is keyed by the caller's tag rather than by post_id.
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class,
                        659, tag, isSucc, info);
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                Logger.e(this, "requestCommentCreateOrUpdate fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class,
                        659, tag, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * Preconditions.checkNotNull rejects a null topicInfo before any request is built. The
     * TopicPost builds its own HttpRequest, so the endpoint and fields are decided there. The
     * reply is event 660 keyed by the post type, an id it shares with requestAppPostCreate.
     */
    public void requestPostCreate(@NonNull final TopicPost topicInfo) {
        Preconditions.checkNotNull(topicInfo);

        HttpRequest httpRequest = topicInfo.buildRequest();
        JsonRequestSource<TopicCallbackItem> dataSource = RequestFactory.newJsonRequest(httpRequest, TopicCallbackItem.class);
        dataSource.subscribe(new DataSourceSubscriber<TopicCallbackItem>() {
            @Override
            protected void onSuccess(DataSource<TopicCallbackItem> dataSource) {
                TopicCallbackItem info = dataSource.getResult();
                boolean isSucc = (null != info) && info.isSucc();
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class,
                        660, topicInfo.getPostType(), isSucc, info);
            }

            @Override
            protected void onFailure(DataSource<TopicCallbackItem> dataSource) {
                Logger.e(this, "requestPostCreate fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class,
                        660, topicInfo.getPostType(), false, null);
            }
        }, DataExecutors.getExecutor());
    }

    public void requestAppPostCreate(final String appName,
                                     final String appVersion,
                                     final String appSize,
                                     final String appSystem,
                                     final String appLink,
                                     final String appLogoUrl,
                                     final List<String> appScreenshots,
                                     final String appIntroduce,
                                     final String appLanguage,
                                     final int appOrientation,
                                     final long draft_id,
                                     final long cat_id,
                                     final long tag_id,
                                     final int type,
                                     final double longitude,
                                     final double latitude,
                                     final String recommendTopics) {
        // Joins screenshot ids with a trailing comma each; the StringUtils.isEmpty guard skips the
        // loop for a list it treats as empty, leaving image as "", unlike submitComment which
        // loops unguarded.
        String image = "";
        if (!StringUtils.isEmpty(appScreenshots)) {
            for (String szfid : appScreenshots) {
                image = image + szfid + ",";
            }
        }
        // The signed map covers the title, the detail, the logo URL under images, the device code,
        // the token and an empty voice; the screenshots and the other app fields are sent but not
        // signed.
        Map<String, String> encodeMap = new HashMap<>();
        encodeMap.put("title", StringUtils.safeString(appName));
        encodeMap.put("detail", StringUtils.safeString(appIntroduce));
        encodeMap.put("images", StringUtils.safeString(appLogoUrl));
        encodeMap.put("device_code", StringUtils.safeString(ClipboardUtils.getDeviceId()));
        encodeMap.put("_key", StringUtils.safeString(UserManager.getInstance().getToken()));
        encodeMap.put("voice", StringUtils.safeString(""));

        // is_app_post is fixed at 1 here. lng and lat are the decimal strings of the doubles, so a
        // coordinate of 0.0 is sent as "0.0".
        HttpRequest httpRequest = CommonParams
                .buildCommonParams()
                .url(ApiEndpoints.postCreateAltUrl)
                .addFormParam("title", appName)
                .addFormParam("app_post_version", appVersion)
                .addFormParam("app_post_size", appSize)
                .addFormParam("app_post_system", appSystem)
                .addFormParam("app_post_url", appLink)
                .addFormParam("images", appLogoUrl)
                .addFormParam("detail", appIntroduce)
                .addFormParam("app_post_language", appLanguage)
                .addFormParam("app_orientation", String.valueOf(appOrientation))
                .addFormParam("draft_id", String.valueOf(draft_id))
                .addFormParam("cat_id", String.valueOf(cat_id))
                .addFormParam("tag_id", String.valueOf(tag_id))
                .addFormParam("type", String.valueOf(type))
                .addFormParam("is_app_post", String.valueOf(1))
                .addFormParam("lng", String.valueOf(longitude))
                .addFormParam("lat", String.valueOf(latitude))
                .addFormParam("app_post_screenshots", image)
                .addFormParam("recommendTopics", recommendTopics)
                .addFormParam("sign", SignUtils.sign(encodeMap))
                .build();
        JsonRequestSource<TopicCallbackItem> dataSource = RequestFactory.newJsonRequest(httpRequest, TopicCallbackItem.class);
        dataSource.subscribe(new DataSourceSubscriber<TopicCallbackItem>() {
            @Override
            protected void onSuccess(DataSource<TopicCallbackItem> dataSource) {
                TopicCallbackItem info = dataSource.getResult();
                boolean isSucc = (null != info) && info.isSucc();
                // Replies under 660 keyed by type, the same event id requestPostCreate uses with
                // its post type.
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class,
                        660, type, isSucc, info);
            }

            @Override
            protected void onFailure(DataSource<TopicCallbackItem> dataSource) {
                Logger.e(this, "requestAppPostCreate fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class,
                        660, type, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 保存草稿
     */
    public void requestSaveDraft(@NonNull final TopicPost topicInfo, final long draftId, final String uniqueTag) {
        Preconditions.checkNotNull(topicInfo);

        // type is 1 only for TopicPost.POST_TYPE_VIDEO and 0 for every other post type; the raw
        // post type goes separately into is_app_link below.
        int type = 0;
        if (topicInfo.getPostType() == TopicPost.POST_TYPE_VIDEO) {
            type = 1;
        }
        // Signed fields: title, detail, images string, device code, token and voice, each passed
        // through StringUtils.safeString.
        Map<String, String> encodeMap = new HashMap<>();
        encodeMap.put("title", StringUtils.safeString(topicInfo.getTitle()));
        encodeMap.put("detail", StringUtils.safeString(topicInfo.getDetail()));
        encodeMap.put("images", StringUtils.safeString(topicInfo.getImagesString()));
        encodeMap.put("device_code", StringUtils.safeString(ClipboardUtils.getDeviceId()));
        encodeMap.put("_key", StringUtils.safeString(UserManager.getInstance().getToken()));
        encodeMap.put("voice", StringUtils.safeString(topicInfo.getVoice()));

        HttpRequest.HttpRequestBuilder builder = CommonParams.buildCommonParams()
                .url(ApiEndpoints.draftCreateUrl)
                .addFormParam("draft_id", String.valueOf(draftId))
                .addFormParam("cat_id", String.valueOf(topicInfo.getCatId()))
                .addFormParam("tag_id", String.valueOf(topicInfo.getTagId()))
                .addFormParam("type", String.valueOf(type))
                .addFormParam("title", topicInfo.getTitle())
                .addFormParam("detail", topicInfo.getDetail())
                .addFormParam("patcha", topicInfo.getPatcha())
                .addFormParam("voice", topicInfo.getVoice())
                .addFormParam("lng", String.valueOf(topicInfo.getLongitude()))
                .addFormParam("lat", String.valueOf(topicInfo.getLatitude()))
                .addFormParam("images", topicInfo.getImagesString())
                .addFormParam("user_ids", topicInfo.getRemindUsersString())
                .addFormParam("recommendTopics", topicInfo.getRecommendTopics())
                .addFormParam("remindTopics", topicInfo.getRemindTopics())
                .addFormParam("sign", SignUtils.sign(encodeMap));
        // is_app_link is added unconditionally here, even when the post type is 0, whereas
        // requestSaveOtherPostDraftUpdate omits it for 0.
        builder.addFormParam("is_app_link", String.valueOf(topicInfo.getPostType()));

        HttpRequest httpRequest = builder.build();
        JsonRequestSource<TopicDraftCallbackItem> dataSource = RequestFactory.newJsonRequest(httpRequest, TopicDraftCallbackItem.class);
        dataSource.subscribe(new DataSourceSubscriber<TopicDraftCallbackItem>() {
            @Override
            protected void onSuccess(DataSource<TopicDraftCallbackItem> dataSource) {
                TopicDraftCallbackItem info = dataSource.getResult();
                boolean isSucc = (null != info) && info.isSucc();
                // uniqueTag is echoed in event 12856 so a listener can tell which save this reply
                // answers; draftId is not echoed.
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 12856,
                        topicInfo.getPostType(), isSucc, uniqueTag, info);
            }

            @Override
            protected void onFailure(DataSource<TopicDraftCallbackItem> dataSource) {
                Logger.e(this, "requestSaveDraft fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 12856,
                        topicInfo.getPostType(), false, uniqueTag, null);
            }
        }, DataExecutors.getExecutor());
    }

    public void requestAppPostDraftCreate(final long draftId,
                                          final String appName,
                                          final String appVersion,
                                          final String appSize,
                                          final String appSystem,
                                          final String appLink,
                                          final String appLogoUrl,
                                          final List<String> appScreenshots,
                                          final String appIntroduce,
                                          final String appLanguage,
                                          final int appOrientation,
                                          final long cat_id,
                                          final long tag_id,
                                          final int type,
                                          final double longitude,
                                          final double latitude,
                                          final String recommendTopics,
                                          final String uniqueTag) {
        // Same screenshot joining and signing as requestAppPostCreate, but the request goes to the
        // draft create endpoint and adds draft_id.
        String image = "";
        if (!StringUtils.isEmpty(appScreenshots)) {
            for (String szfid : appScreenshots) {
                image = image + szfid + ",";
            }
        }
        Map<String, String> encodeMap = new HashMap<>();
        encodeMap.put("title", StringUtils.safeString(appName));
        encodeMap.put("detail", StringUtils.safeString(appIntroduce));
        encodeMap.put("images", StringUtils.safeString(appLogoUrl));
        encodeMap.put("device_code", StringUtils.safeString(ClipboardUtils.getDeviceId()));
        encodeMap.put("_key", StringUtils.safeString(UserManager.getInstance().getToken()));
        encodeMap.put("voice", StringUtils.safeString(""));

        HttpRequest httpRequest = CommonParams
                .buildCommonParams()
                .url(ApiEndpoints.draftCreateUrl)
                .addFormParam("draft_id", String.valueOf(draftId))
                .addFormParam("title", appName)
                .addFormParam("app_post_version", appVersion)
                .addFormParam("app_post_size", appSize)
                .addFormParam("app_post_system", appSystem)
                .addFormParam("app_post_url", appLink)
                .addFormParam("images", appLogoUrl)
                .addFormParam("detail", appIntroduce)
                .addFormParam("app_post_language", appLanguage)
                .addFormParam("app_orientation", String.valueOf(appOrientation))
                .addFormParam("cat_id", String.valueOf(cat_id))
                .addFormParam("tag_id", String.valueOf(tag_id))
                .addFormParam("type", String.valueOf(type))
                .addFormParam("is_app_post", String.valueOf(1))
                .addFormParam("lng", String.valueOf(longitude))
                .addFormParam("lat", String.valueOf(latitude))
                .addFormParam("app_post_screenshots", image)
                .addFormParam("recommendTopics", recommendTopics)
                .addFormParam("sign", SignUtils.sign(encodeMap))
                .build();
        JsonRequestSource<TopicDraftCallbackItem> dataSource = RequestFactory.newJsonRequest(httpRequest, TopicDraftCallbackItem.class);
        dataSource.subscribe(new DataSourceSubscriber<TopicDraftCallbackItem>() {
            @Override
            protected void onSuccess(DataSource<TopicDraftCallbackItem> dataSource) {
                TopicDraftCallbackItem info = dataSource.getResult();
                boolean isSucc = (null != info) && info.isSucc();
                // Shares event 12856 with requestSaveDraft; here the first argument is the
                // caller's type, there it is the TopicPost's post type.
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 12856,
                        type, isSucc, uniqueTag, info);
            }

            @Override
            protected void onFailure(DataSource<TopicDraftCallbackItem> dataSource) {
                Logger.e(this, "requestAppPostDraftCreate fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 12856,
                        type, false, uniqueTag, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 功能：修改草稿，用于除应用外其他类型的草稿更新
     */
    public void requestSaveOtherPostDraftUpdate(@NonNull final TopicPost topicInfo, long draftId, final String uniqueTag) {

        // Starts the builder without a URL so that is_app_link can be added only for a non-zero
        // post type; the URL and remaining fields are chained on afterwards. No sign field is
        // added and no null check is made, so a null topicInfo throws at its first getter.
        HttpRequest.HttpRequestBuilder builder = CommonParams.buildCommonParams();
        if (topicInfo.getPostType() != 0) {
            builder.addFormParam("is_app_link", String.valueOf(topicInfo.getPostType()));
        }
        HttpRequest httpRequest = builder.url(ApiEndpoints.draftUpdateUrl)
                .addFormParam("draft_id", Long.toString(draftId))
                .addFormParam("cat_id", String.valueOf(topicInfo.getCatId()))
                .addFormParam("tag_id", String.valueOf(topicInfo.getTagId()))
                .addFormParam("title", topicInfo.getTitle())
                .addFormParam("detail", topicInfo.getDetail())
                .addFormParam("voice", topicInfo.getVoice())
                .addFormParam("recommendTopics", topicInfo.getRecommendTopics())
                .addFormParam("remindTopics", topicInfo.getRemindTopics())
                .addFormParam("images", topicInfo.getImagesString())
                .addFormParam("user_ids", topicInfo.getRemindUsersString())
                .build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo response = dataSource.getResult();
                boolean isSucc = response != null && response.isSucc();
                // Event 12865 carries only the flag and the result, neither draftId nor uniqueTag.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 12865, isSucc, response);
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "requestSaveOtherPostDraftUpdate fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 12865, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 功能：修改草稿，用于应用类草稿更新
     */
    public void requestAppPostDraftUpdate(final long draftId,
                                          final long cat_id,
                                          final String appName,
                                          final String appVersion,
                                          final String appSize,
                                          final String appSystem,
                                          final String appLink,
                                          final String appLogoUrl,
                                          final int appOrientation,
                                          final List<String> appScreenshots,
                                          final String appIntroduce,
                                          final String appLanguage,
                                          final long tag_id,
                                          final int appPost,
                                          final String recommendTopics) {
        // Updates an app draft on the draft update endpoint without a sign field. is_app_post
        // comes from appPost rather than being fixed at 1, and an empty screenshot list sends "".
        String image = "";
        if (!StringUtils.isEmpty(appScreenshots)) {
            for (String szfid : appScreenshots) {
                image = image + szfid + ",";
            }
        }

        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.draftUpdateUrl)
                .addFormParam("draft_id", String.valueOf(draftId))
                .addFormParam("title", appName)
                .addFormParam("app_post_version", appVersion)
                .addFormParam("app_post_size", appSize)
                .addFormParam("app_post_system", appSystem)
                .addFormParam("app_post_url", appLink)
                .addFormParam("images", appLogoUrl)
                .addFormParam("app_orientation", String.valueOf(appOrientation))
                .addFormParam("detail", appIntroduce)
                .addFormParam("app_post_language", appLanguage)
                .addFormParam("tag_id", String.valueOf(tag_id))
                .addFormParam("cat_id", String.valueOf(cat_id))
                .addFormParam("is_app_post", String.valueOf(appPost))
                .addFormParam("app_post_screenshots", image)
                .addFormParam("recommendTopics", recommendTopics)
                .build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo response = dataSource.getResult();
                boolean isSucc = response != null && response.isSucc();
                // Shares event 12865 with requestSaveOtherPostDraftUpdate, so listeners see the
                // same shape for app and non-app draft updates.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 12865, isSucc, response);
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "requestAppPostUpdate fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 12865, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 帖子草稿箱列表
     */
    public void requestPostDraftBoxList() {
        // Lists the saved drafts with only the common parameters; event 12866 carries the flag and
        // the TopicDraftListInfo.
        HttpRequest httpRequest = CommonParams
                .buildCommonParams()
                .url(ApiEndpoints.draftListUrl)
                .build();
        JsonRequestSource<TopicDraftListInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, TopicDraftListInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<TopicDraftListInfo>() {
            @Override
            protected void onSuccess(DataSource<TopicDraftListInfo> dataSource) {
                TopicDraftListInfo response = dataSource.getResult();
                boolean isSucc = response != null && response.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 12866, isSucc, response);
            }

            @Override
            protected void onFailure(DataSource<TopicDraftListInfo> dataSource) {
                Logger.e(TAG, "requestPostDraftBoxList fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 12866, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 删除帖子草稿箱条目
     */
    public void requestPostDraftDestroy(final int draftId) {
        // Deletes one draft by its int id, sent as a URL parameter. Event 12867 carries the flag
        // and the result but not the draft id.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.draftDestroyUrl)
                .addUrlParam("draft_id", String.valueOf(draftId))
                .build();
        JsonRequestSource<TopicDraftCallbackItem> dataSource = RequestFactory.newJsonRequest(httpRequest, TopicDraftCallbackItem.class);
        dataSource.subscribe(new DataSourceSubscriber<TopicDraftCallbackItem>() {
            @Override
            protected void onSuccess(DataSource<TopicDraftCallbackItem> dataSource) {
                TopicDraftCallbackItem response = dataSource.getResult();
                boolean isSucc = response != null && response.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 12867, isSucc, response);
            }

            @Override
            protected void onFailure(DataSource<TopicDraftCallbackItem> dataSource) {
                Logger.e(TAG, "requestPostDraftDestroy fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 12867, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 帖子草稿箱详情
     */
    public void requestPostDraftDetail(final int draftId) {
        // Loads one draft's details by its int id. Event 12868 carries the flag and the
        // PostDraftDetailBean but not the id.
        HttpRequest httpRequest = CommonParams
                .buildCommonParams()
                .url(ApiEndpoints.draftDetailUrl)
                .addUrlParam("draft_id", String.valueOf(draftId))
                .build();
        JsonRequestSource<PostDraftDetailBean> dataSource = RequestFactory.newJsonRequest(httpRequest, PostDraftDetailBean.class);
        dataSource.subscribe(new DataSourceSubscriber<PostDraftDetailBean>() {
            @Override
            protected void onSuccess(DataSource<PostDraftDetailBean> dataSource) {
                PostDraftDetailBean response = dataSource.getResult();
                boolean isSucc = response != null && response.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 12868, isSucc, response);
            }

            @Override
            protected void onFailure(DataSource<PostDraftDetailBean> dataSource) {
                Logger.e(TAG, "requestPostDraftDetail fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 12868, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    public void requestOtherPostTypeOrDraftUpdate(long postID,
                                                  long tag,
                                                  String title,
                                                  String detail,
                                                  String recommendTopicStr,
                                                  String remindTopicStr,
                                                  int appLinkType,
                                                  List<String> images,
                                                  List<String> user_ids) {
        // Both lists are joined with a trailing comma after each entry and neither loop is
        // guarded, so images and user_ids must not be null; ["7"] becomes "7,".
        String szImage = "";
        for (String szFid : images) {
            szImage += szFid + ",";
        }

        String szUsers = "";
        for (String szUser : user_ids) {
            szUsers += szUser + ",";
        }

        HttpRequest.HttpRequestBuilder builder = CommonParams.buildCommonParams();
        // As in requestSaveOtherPostDraftUpdate, is_app_link is added only for a non-zero
        // appLinkType, before the URL is set.
        if (appLinkType != 0) {
            builder.addFormParam("is_app_link", Integer.toString(appLinkType));
        }
        HttpRequest httpRequest = builder.url(ApiEndpoints.postUpdateUrl)//修改帖子
                .addFormParam("post_id", Long.toString(postID))//帖子ID
                .addFormParam("tag_id", Long.toString(tag))//标签ID
                .addFormParam("title", title)//标题
                .addFormParam("detail", detail)
                .addFormParam("recommendTopics", recommendTopicStr)
                .addFormParam("remindTopics", remindTopicStr)
                .addFormParam("images", szImage)//图片szFids的列表
                .addFormParam("user_ids", szUsers)//@用户ID
                .build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo response = dataSource.getResult();
                boolean isSucc = response != null && response.isSucc();
                // Event 10561 is shared with requestAppPostUpdate, so both edit paths report the
                // same way.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 10561, isSucc, response);
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "requestOtherPostType fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 10561, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 修改应用帖子
     */
    public void requestAppPostUpdate(long postId,
                                     final String appName,
                                     final String appVersion,
                                     final String appSize,
                                     final String appSystem,
                                     final String appLink,
                                     final String appLogoUrl,
                                     final int appOrientation,
                                     final List<String> appScreenshots,
                                     final String appIntroduce,
                                     final String appLanguage,
                                     final long tag_id,
                                     final int appPost,
                                     final String recommendTopics) {
        // Edits an app post through the post update endpoint by post_id; unlike
        // requestAppPostCreate it sends no cat_id, no location and no sign.
        String image = "";
        if (!StringUtils.isEmpty(appScreenshots)) {
            for (String szfid : appScreenshots) {
                image = image + szfid + ",";
            }
        }

        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.postUpdateUrl)
                .addFormParam("post_id", String.valueOf(postId))
                .addFormParam("title", appName)
                .addFormParam("app_post_version", appVersion)
                .addFormParam("app_post_size", appSize)
                .addFormParam("app_post_system", appSystem)
                .addFormParam("app_post_url", appLink)
                .addFormParam("images", appLogoUrl)
                .addFormParam("app_orientation", String.valueOf(appOrientation))
                .addFormParam("detail", appIntroduce)
                .addFormParam("app_post_language", appLanguage)
                .addFormParam("tag_id", String.valueOf(tag_id))
                .addFormParam("is_app_post", String.valueOf(appPost))
                .addFormParam("app_post_screenshots", image)
                .addFormParam("recommendTopics", recommendTopics)
                .build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo response = dataSource.getResult();
                boolean isSucc = response != null && response.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 10561, isSucc, response);
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "requestAppPostUpdate fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 10561, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 版块分类列表
     */
    public void requestZoneCategory() {
        // Loads the forum category list with only the common parameters. Success here means only a
        // non-null result; isSucc() is not consulted.
        HttpRequest httpRequest = CommonParams
                .buildCommonParams()
                .url(ApiEndpoints.forumListUrl)
                .build();
        JsonRequestSource<ZoneCategory> dataSource = RequestFactory.newJsonRequest(httpRequest, ZoneCategory.class);
        dataSource.subscribe(new DataSourceSubscriber<ZoneCategory>() {
            @Override
            protected void onSuccess(DataSource<ZoneCategory> dataSource) {
                ZoneCategory category = dataSource.getResult();
                boolean isSucc = (null != category);
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 661, isSucc, category);
            }

            @Override
            protected void onFailure(DataSource<ZoneCategory> dataSource) {
                Logger.e(TAG, "requestZoneCategory fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 661, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 获取七牛上传token
     */
    public void requestQiniuUploadToken() {
        // Requests a token for uploading files. Event 785 carries the flag and the token object,
        // or false and null on failure.
        HttpRequest httpRequest = CommonParams
                .buildCommonParams()
                .url(ApiEndpoints.uploadTokenUrl)
                .build();
        JsonRequestSource<QiniuUploadToken> dataSource = RequestFactory.newJsonRequest(httpRequest, QiniuUploadToken.class);
        dataSource.subscribe(new DataSourceSubscriber<QiniuUploadToken>() {
            @Override
            protected void onSuccess(DataSource<QiniuUploadToken> dataSource) {
                QiniuUploadToken info = dataSource.getResult();
                boolean isSucc = (null != info) && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 785, isSucc, info);
            }

            @Override
            protected void onFailure(DataSource<QiniuUploadToken> dataSource) {
                Logger.e(TAG, "requestQiniuUploadToken error response " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 785, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 版块内容
     */
    public void requestZoneContent(final int id) {
        // Sends id as the fum_id parameter. Event 662 echoes id after the flag and the result, and
        // success again means only a non-null result.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.forumListAllUrl)
                .addUrlParam("fum_id", String.valueOf(id))
                .build();
        JsonRequestSource<BbsZoneSubCategory> dataSource = RequestFactory.newJsonRequest(httpRequest, BbsZoneSubCategory.class);
        dataSource.subscribe(new DataSourceSubscriber<BbsZoneSubCategory>() {
            @Override
            protected void onSuccess(DataSource<BbsZoneSubCategory> dataSource) {
                BbsZoneSubCategory category = dataSource.getResult();
                boolean isSucc = (null != category);
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 662, isSucc, category, id);
            }

            @Override
            protected void onFailure(DataSource<BbsZoneSubCategory> dataSource) {
                Logger.e(TAG, "requestZoneContent fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 662, false, null, id);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 批量将帖子添加进分组
     */
    public void requestPostsToGroup(String post_ids, long groupId) {
        // Moves posts into group groupId; post_ids is a caller-built string sent unchanged.
        // usePost() forces a POST, and event 634 carries the flag and the result.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.postFavoriteBatchDestroyUrl)
                .addFormParam("groupId", String.valueOf(groupId))
                .addFormParam("post_ids", post_ids)
                .usePost()
                .build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo result = dataSource.getResult();
                boolean isSucc = result != null && result.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 634, isSucc, result);
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                // Passes whatever result the source holds instead of a literal null.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 634, false, dataSource.getResult());
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 批量将帖子从分组中移出
     */
    public void removePostsFromGroup(String post_ids) {
        // Same shape as requestPostsToGroup without groupId and with the same event 634, so
        // listeners cannot tell the two operations apart by event id.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.postFavoriteDestroyNotContainUrl)
                .addFormParam("post_ids", post_ids)
                .usePost()
                .build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo result = dataSource.getResult();
                boolean isSucc = result != null && result.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 634, isSucc, result);
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 634, false, dataSource.getResult());
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 版块订阅
     */
    public void subscribeZone(final int id, boolean isSubscribe) {
        // isSubscribe chooses between the subscribe and unsubscribe endpoints; the single id is
        // sent as the value of cat_ids.
        String url = isSubscribe ?
                ApiEndpoints.forumSubscribeUrl :
                ApiEndpoints.forumUnsubscribeUrl;
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(url)
                .addUrlParam("cat_ids", String.valueOf(id))
                .build();
        SyncHttpTask dataSource = RequestFactory.newRequest(httpRequest);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSource<String> dataSource) {
                String category = dataSource.getResult();
                try {
                    // The body is read with org.json: status 1 posts event 640 with an empty
                    // string, and any other status, including a missing one that optInt turns into
                    // 0, only logs. Malformed JSON throws and is caught. No event is posted on any
                    // failure path, so listeners hear only about success.
                    JSONObject subZoneResponse = new JSONObject(category);
                    int status = subZoneResponse.optInt("status", 0);
                    if (1 == status) {
                        EventNotifyCenter.notifyEvent(TopicEvents.class, 640, "");
                    } else {
                        Logger.e(TAG, "subscribeZone error response failed");
                    }
                } catch (Exception ex) {
                    Logger.e(TAG, "subscribeZone ex " + ex);
                }
            }

            @Override
            protected void onFailure(DataSource<String> dataSource) {
                Logger.e(TAG, "subscribeZone fail, " + dataSource.getFailureCause());
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 帖子详情
     *
     * @param context 我在哪里调用的
     */
    public void requestTopicDetail(long post_id, int page_no, int page_size, boolean isFloor, int position, Context context) {
        // context is copied to a final local so the callback can pass it back in event 768 along
        // with position.
        final Context rContext = context;
        // isFloor picks the floor detail endpoint instead of the plain detail endpoint; page_no
        // and page_size page the reply and doc is fixed at 1.
        String url = isFloor ?
                ApiEndpoints.postDetailFloorUrl :
                ApiEndpoints.postDetailUrl;
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(url)//根据帖子id查询帖子详情
                .addUrlParam("post_id", String.valueOf(post_id))
                .addUrlParam("page_no", String.valueOf(page_no))
                .addUrlParam("page_size", String.valueOf(page_size))
                .addUrlParam("doc", String.valueOf(1))
                .build();
        JsonRequestSource<TopicDetailInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, TopicDetailInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<TopicDetailInfo>() {
            @Override
            protected void onSuccess(DataSource<TopicDetailInfo> dataSource) {
                TopicDetailInfo info = dataSource.getResult();
                Logger.logFormat(this, "requestTopicDetail response %s", info);
                // BaseInfo.isDataSucc decides success, and only then are fields decrypted; an
                // unsuccessful info is still passed on with false rather than replaced by null.
                if (BaseInfo.isDataSucc(info)) {
                    info.decryptFieldsWithAES();
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 768,
                            true, info, position, rContext);
                } else {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 768,
                            false, info, position, rContext);
                }
            }

            @Override
            protected void onFailure(DataSource<TopicDetailInfo> dataSource) {
                Logger.e(TAG, "requestTopicDetail fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 768, false, null, position, rContext);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 社区签到
     */
    public void requestUserSignIn(final long cat_id) {
        // The time is read once and used for both the URL parameter and the signed map, so the
        // signature covers exactly the values sent; reading the clock twice could make them
        // differ. For cat_id 5 the map holds cat_id "5" and time set to the current milliseconds.
        String currentReqTime = String.valueOf(System.currentTimeMillis());
        Map<String, String> encodeMap = new HashMap<>();
        encodeMap.put("cat_id", String.valueOf(cat_id));
        encodeMap.put("time", currentReqTime);
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.signinUrl)//用户签到
                .addUrlParam("cat_id", String.valueOf(cat_id))
                .addUrlParam("time", currentReqTime)
                .addFormParam("sign", SignUtils.sign(encodeMap))
                .build();
        JsonRequestSource<UserSignIn> dataSource = RequestFactory.newJsonRequest(httpRequest, UserSignIn.class);
        dataSource.subscribe(new DataSourceSubscriber<UserSignIn>() {
            @Override
            protected void onSuccess(DataSource<UserSignIn> dataSource) {
                UserSignIn info = dataSource.getResult();
                // No success flag is derived; event 9618 carries cat_id and the raw UserSignIn,
                // with null marking failure.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 9618, cat_id, info);
            }

            @Override
            protected void onFailure(DataSource<UserSignIn> dataSource) {
                Logger.e(TAG, "requestUserSignIn fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 9618, cat_id, null);
            }
        }, DataExecutors.getExecutor());

    }

    /**
     * isShowSignDialog is not sent; it is echoed in event 9619 after the SignDetail, which is null
     * on failure.
     */
    public void requestUserSignInInfo(final boolean isShowSignDialog) {
        HttpRequest httpRequest = CommonParams
                .buildCommonParams()
                .url(ApiEndpoints.signinDetailUrl)
                .build();
        JsonRequestSource<SignDetail> dataSource = RequestFactory.newJsonRequest(httpRequest, SignDetail.class);
        dataSource.subscribe(new DataSourceSubscriber<SignDetail>() {
            @Override
            protected void onSuccess(DataSource<SignDetail> dataSource) {
                SignDetail info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 9619, info, isShowSignDialog);
            }

            @Override
            protected void onFailure(DataSource<SignDetail> dataSource) {
                Logger.e(TAG, "requestUserSignInInfo fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 9619, null, isShowSignDialog);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 签到规则详情
     */
    public void requestSignInRuleDetail(String typeId) {
        // typeId is already a String and is sent unchanged. Event 9620 carries the flag and the
        // SignInRuleIntroduce.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.signinRuleHtmlUrl)
                .addUrlParam("type_id", typeId)
                .build();
        JsonRequestSource<SignInRuleIntroduce> dataSource = RequestFactory.newJsonRequest(httpRequest, SignInRuleIntroduce.class);
        dataSource.subscribe(new DataSourceSubscriber<SignInRuleIntroduce>() {
            @Override
            protected void onSuccess(DataSource<SignInRuleIntroduce> dataSource) {
                SignInRuleIntroduce info = dataSource.getResult();
                boolean isSucc = (null != info) && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 9620, isSucc, info);
            }

            @Override
            protected void onFailure(DataSource<SignInRuleIntroduce> dataSource) {
                Logger.e(TAG, "requestSignInRuleDetail fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 9620, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 补签
     */
    public void requestSupplementSignIn(final String tag, final int year, final int month, final int day) {
        // Sends year, month and day as separate numeric parameters; all three plus tag are echoed
        // in event 9621 so the listener knows which date the reply concerns.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.signinCompleteUrl)//补签
                .addUrlParam("year", String.valueOf(year))
                .addUrlParam("month", String.valueOf(month))
                .addUrlParam("day", String.valueOf(day))
                .build();
        JsonRequestSource<UserSupplementSignIn> dataSource = RequestFactory.newJsonRequest(httpRequest, UserSupplementSignIn.class);
        dataSource.subscribe(new DataSourceSubscriber<UserSupplementSignIn>() {
            @Override
            protected void onSuccess(DataSource<UserSupplementSignIn> dataSource) {
                UserSupplementSignIn info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 9621,
                        tag, year, month, day, info);
            }

            @Override
            protected void onFailure(DataSource<UserSupplementSignIn> dataSource) {
                Logger.e(TAG, "requestSupplementSignIn fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 9621,
                        tag, year, month, day, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * Fetches the regulation tip with only the common parameters; event 1042 carries the flag and
     * the BbsRegulationInfo.
     */
    public void requestBbsRegulationTip() {
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.bbsRegulationUrl)
                .build();
        JsonRequestSource<BbsRegulationInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, BbsRegulationInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<BbsRegulationInfo>() {
            @Override
            protected void onSuccess(DataSource<BbsRegulationInfo> dataSource) {
                BbsRegulationInfo info = dataSource.getResult();
                boolean isSucc = (null != info) && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1042, isSucc, info);
            }

            @Override
            protected void onFailure(DataSource<BbsRegulationInfo> dataSource) {
                Logger.e(TAG, "requestBbsRegulationTipInfo fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1042, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    //帖子和评论推荐（运营后台置顶）

    /**
     * 社区运营后台帖子推荐列表
     */
    public void requestCommunityPostingRemind() {
        // Fetches the posting reminder list. Event 1043 carries only the result or null, so null
        // is the listener's only failure signal.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.createPostTipUrl)
                .build();
        JsonRequestSource<BbsCommentPostRemindInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, BbsCommentPostRemindInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<BbsCommentPostRemindInfo>() {
            @Override
            protected void onSuccess(DataSource<BbsCommentPostRemindInfo> dataSource) {
                BbsCommentPostRemindInfo info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1043, info);
            }

            @Override
            protected void onFailure(DataSource<BbsCommentPostRemindInfo> dataSource) {
                Logger.e(TAG, "requestCommunityPostingRemind fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1043, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 社区运营后台推荐帖子
     */
    public void requestCommunityRemindPost(final long postID) {
        // The post id goes out under the camel-case name postID, not post_id as elsewhere. Event
        // 1044 carries postID and the raw result.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.postTopUrl)
                .addUrlParam("postID", String.valueOf(postID))
                .build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1044, postID, info);
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "requestCommunityPostingRemind fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1044, postID, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 社区运营后台取消推荐帖子
     */
    public void requestCommunityRemindOther(final long postID) {
        // Same request shape as requestCommunityRemindPost against the cancel endpoint, reporting
        // under 1045.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.cancelPostTopUrl)
                .addUrlParam("postID", String.valueOf(postID))
                .build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1045, postID, info);
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "requestCommunityPostingRemind fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1045, postID, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 社区运营后台推荐评论
     */
    public void requestCommunityRemindComment(final long commentId, final long postId) {
        // Only commentId is sent, as commentID; postId stays in the closure and is posted after
        // the result in event 1046.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.commentTopUrl)
                .addUrlParam("commentID", String.valueOf(commentId))
                .build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1046, info, postId);
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "requestCommunityPostingRemind fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1046, null, postId);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 社区运营后台取消推荐评论
     */
    public void requestCommunityRemindCommentAlt(final long commentId, final long postId) {
        // Cancel counterpart of requestCommunityRemindComment, reporting under 1047 with the same
        // argument order.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.cancelCommentTopUrl)
                .addUrlParam("commentID", String.valueOf(commentId))
                .build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1047, info, postId);
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "requestCommunityPostingRemind fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1047, null, postId);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 功能：后台推荐帖子，列表返回
     */
    public void requestRecommendTopicList(final String tag, final long id, final int catId, final String start, final int count) {
        // id goes out as post_list_id; tag and start are echoed in event 668 around the flag and
        // the RecommendTopicInfo.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.cmsPostListUrl)
                .addUrlParam("post_list_id", String.valueOf(id))
                .addUrlParam("cat_id", String.valueOf(catId))
                .addUrlParam("start", start)
                .addUrlParam("count", String.valueOf(count))
                .build();
        JsonRequestSource<RecommendTopicInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, RecommendTopicInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<RecommendTopicInfo>() {
            @Override
            protected void onSuccess(DataSource<RecommendTopicInfo> dataSource) {
                RecommendTopicInfo info = dataSource.getResult();
                boolean isSucc = (null != info) && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 668, tag, isSucc, info, start);
            }

            @Override
            protected void onFailure(DataSource<RecommendTopicInfo> dataSource) {
                Logger.e(TAG, "requestRecommendTopicListInfo fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 668, tag, false, null, start);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 功能：后台推荐帖子，帖子详情
     */
    public void requestRecommendPostInfo(final String tag, final long postId, long postListId, final int position) {
        // position is echoed at the end of event 669; postId and postListId are sent but not
        // echoed.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.cmsPostRecommendUrl)
                .addUrlParam("post_id", String.valueOf(postId))
                .addUrlParam("post_list_id", String.valueOf(postListId))
                .build();
        JsonRequestSource<RecommendTopicInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, RecommendTopicInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<RecommendTopicInfo>() {
            @Override
            protected void onSuccess(DataSource<RecommendTopicInfo> dataSource) {
                RecommendTopicInfo info = dataSource.getResult();
                boolean isSucc = (null != info) && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 669, tag, isSucc, info, position);
            }

            @Override
            protected void onFailure(DataSource<RecommendTopicInfo> dataSource) {
                Logger.e(TAG, "requestRecommendTopicList fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 669, tag, false, null, position);
            }
        }, DataExecutors.getExecutor());
    }

    //推荐图片列表
    public void requestRecommendImageList(final String tag, final long moduleId, final String start, final int count) {
        // Pages images for one module with a String start cursor; tag and start are echoed in
        // event 670 with the flag and the result.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.cmsImageListUrl)
                .addUrlParam("module_id", String.valueOf(moduleId))
                .addUrlParam("start", start)
                .addUrlParam("count", String.valueOf(count))
                .build();
        JsonRequestSource<RecommendImageInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, RecommendImageInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<RecommendImageInfo>() {
            @Override
            protected void onSuccess(DataSource<RecommendImageInfo> dataSource) {
                RecommendImageInfo info = dataSource.getResult();
                boolean isSucc = (null != info) && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 670, tag, isSucc, info, start);
            }

            @Override
            protected void onFailure(DataSource<RecommendImageInfo> dataSource) {
                Logger.e(TAG, "requestRecommendImageList fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 670, tag, false, null, start);
            }
        }, DataExecutors.getExecutor());
    }

    //热门话题列表
    public void requestHotTopicList(final String tag, final long moduleId) {
        // Loads the topic list for one module; event 4619 carries tag and the raw HotTopicList,
        // null on failure.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.cmsTopicListUrl)
                .addUrlParam("module_id", String.valueOf(moduleId))
                .build();
        JsonRequestSource<HotTopicList> dataSource = RequestFactory.newJsonRequest(httpRequest, HotTopicList.class);
        dataSource.subscribe(new DataSourceSubscriber<HotTopicList>() {
            @Override
            protected void onSuccess(DataSource<HotTopicList> dataSource) {
                HotTopicList info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4619, tag, info);
            }

            @Override
            protected void onFailure(DataSource<HotTopicList> dataSource) {
                Logger.e(TAG, "requestHotTopicList fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4619, tag, null);
            }
        }, DataExecutors.getExecutor());
    }

    public void requestPostCommentAuditList(final String tag, final int start, final int count) {
        // Pages the post and comment audit list; event 4638 echoes tag and start with the raw
        // result, null on failure.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.commentAuditCreateListUrl)
                .addUrlParam("start", String.valueOf(start))
                .addUrlParam("count", String.valueOf(count))
                .build();
        JsonRequestSource<PostCommentAuditList> dataSource = RequestFactory.newJsonRequest(httpRequest, PostCommentAuditList.class);
        dataSource.subscribe(new DataSourceSubscriber<PostCommentAuditList>() {
            @Override
            protected void onSuccess(DataSource<PostCommentAuditList> dataSource) {
                PostCommentAuditList info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        4638, tag, start, info);
            }

            @Override
            protected void onFailure(DataSource<PostCommentAuditList> dataSource) {
                Logger.e(TAG, "requestPostCommentAuditList fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        4638, tag, start, null);
            }
        }, DataExecutors.getExecutor());
    }

    /*
     *  App是否开启实名认证
     */
    public void requestAppAuthenticationSwitch() {
        // A completed request posts true even when the parsed result is null, so listeners must
        // still check the info.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.realNamePropertiesUrl)
                .build();
        JsonRequestSource<AppAuthenticationSwitchInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, AppAuthenticationSwitchInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<AppAuthenticationSwitchInfo>() {
            @Override
            protected void onSuccess(DataSource<AppAuthenticationSwitchInfo> dataSource) {
                AppAuthenticationSwitchInfo info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        4647, true, info);
            }

            @Override
            protected void onFailure(DataSource<AppAuthenticationSwitchInfo> dataSource) {
                Logger.e(TAG, "requestAppAuthenticationSwitchInfo fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        4647, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /*
     *   青少年模式板块限制
     */
    public void requestJuvenilePlateImpose() {
        // As with the authentication switch, success posts true regardless of the parsed value.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.categoryConfigListUrl)
                .build();
        JsonRequestSource<JuvenilePlateImposeInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, JuvenilePlateImposeInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<JuvenilePlateImposeInfo>() {
            @Override
            protected void onSuccess(DataSource<JuvenilePlateImposeInfo> dataSource) {
                JuvenilePlateImposeInfo info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        4649, true, info);
            }

            @Override
            protected void onFailure(DataSource<JuvenilePlateImposeInfo> dataSource) {
                Logger.e(TAG, "requestAppAuthenticationSwitchInfo fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        4649, false, null);
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 活动样式开关
     */
    public void requestGrayActivitySwitch() {
        // Fetches the style switch with only the common parameters; event 12869 carries just the
        // StyleSwitchInfo, null on failure.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.appStyleUrl)
                .build();
        JsonRequestSource<StyleSwitchInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, StyleSwitchInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<StyleSwitchInfo>() {
            @Override
            protected void onSuccess(DataSource<StyleSwitchInfo> dataSource) {
                StyleSwitchInfo info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        12869, info);
            }

            @Override
            protected void onFailure(DataSource<StyleSwitchInfo> dataSource) {
                Logger.e(TAG, "requestGrayActivitySwitchInfo fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        12869, null);
            }
        }, DataExecutors.getExecutor());
    }

    public void requestAgreement(final GameInfo gameInfo) {
        // gameInfo is dereferenced at once, so a null gameInfo throws before any request. The sign
        // covers the app id, device code and token and is computed with SignUtils.signWithKey and
        // an explicit key, not SignUtils.sign.
        Map<String, String> encodeMap = new HashMap<>();
        encodeMap.put("app_id", StringUtils.safeString(String.valueOf(gameInfo.appid)));
        encodeMap.put("device_code", StringUtils.safeString(ClipboardUtils.getDeviceId()));
        encodeMap.put("_key", StringUtils.safeString(UserManager.getInstance().getToken()));
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.webGameCodeUrl)
                .addUrlParam("app_id", String.valueOf(gameInfo.appid))
                .addFormParam("sign", SignUtils.signWithKey(encodeMap, "SIGN_KEY_PLACEHOLDER"))
                .build();
        JsonRequestSource<AgreementInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, AgreementInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<AgreementInfo>() {
            @Override
            protected void onSuccess(DataSource<AgreementInfo> dataSource) {
                AgreementInfo info = dataSource.getResult();
                boolean isSucc = (null != info) && info.isSucc();
                // gameInfo.appid is read again at reply time and echoed with the flag in event
                // 12886.
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        12886, gameInfo.appid, isSucc, info);
            }

            @Override
            protected void onFailure(DataSource<AgreementInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        12886, gameInfo.appid, false, null);
            }
        }, DataExecutors.getExecutor());

    }

    /**
     * 申请虚拟手机
     */
    public void requestVirtualPhoneVerify(final String tag, final long catId, final int businessType) {
        // Sends business_type and cat_id as form fields. Event 20738 carries tag and the raw
        // result, null on failure.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.virtualPhoneVerifyAddUrl)
                .addFormParam("business_type", String.valueOf(businessType))
                .addFormParam("cat_id", String.valueOf(catId))
                .build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 20738,
                        tag, info);
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "virtualPhoneVerify fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 20738,
                        tag, null);
            }
        }, DataExecutors.getExecutor());
    }
}
