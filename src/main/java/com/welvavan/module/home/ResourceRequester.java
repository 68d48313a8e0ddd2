/*
 * Builds the game, topic, voucher, gift, booking, search and help HTTP requests and turns each
 * reply into an event on EventNotifyCenter under TopicEvents, so callers get results only by
 * listening for those event ids, never from return values. Each public method starts from
 * CommonParams.buildCommonParams(), adds its own parameters, and wraps the request in either a
 * typed JsonRequestSource or a raw-string SyncHttpTask that the handler parses with JsonUtils. It
 * then subscribes a handler that is passed the executor from AppExecutors.getExecutor(). Most
 * handlers post a success flag, or a null payload on error, together with the tag, paging start or
 * id the caller passed in. The recommend and category requests also send their failures to
 * reportNetworkError or reportBaseInfoError, which build a signed, '@'-joined report with
 * buildStatParams and send it through reportStatistic. The class has no instance fields; all
 * per-request state lives in the anonymous subscribers.
 */
package com.welvavan.module.home;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvavan.ActivityLauncher;
import com.welvavan.framework.AppConfig;
import com.welvavan.data.game.HomeList;
import com.welvavan.data.game.book.AppBookStatus;
import com.welvavan.data.game.book.AppBookedList;
import com.welvavan.data.game.book.BookRecommendInfo;
import com.welvavan.data.game.identity.IdentityInfo;
import com.welvavan.data.news.AreaCheckInfo;
import com.welvavan.data.topic.BbsRecommendTopicInfo;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.exception.ExceptionUtils;
import com.welvavan.framework.base.exception.ParseJsonException;
import com.welvavan.framework.base.executors.AppExecutors;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.crypto.Md5Utils;
import com.welvavan.http.CommonParams;
import com.welvavan.http.HttpDataSource;
import com.welvavan.http.JsonRequestSource;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.SyncHttpTask;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.BaseInfo;
import com.welvavan.module.PageGameHistoryInfo;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.GameGiftCode;
import com.welvavan.module.area.GiftsInfo;
import com.welvavan.module.game.GameVoucherListInfo;
import com.welvavan.module.game.MyGameVoucherListInfo;
import com.welvavan.module.game.UseHelpCategoryListResp;
import com.welvavan.module.game.UseHelpListResp;
import com.welvavan.module.topic.BbsClass;
import com.welvavan.module.topic.ResourceTopicPackage;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.tencentgame.util.TenCentDeviceIdProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏资源请求
 */
public class ResourceRequester {

    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = "ResourceModule";

    /**
     * Endpoint that reportStatistic posts error reports to; it is a constant here rather than
     * coming from ApiEndpoints like the other requests.
     */
    private static final String NODE_ERROR_URL = "http://stat.appstats.example/stat/nodeerror";

    /**
     * Lazily created single instance handed out by getInstance; it stays null until the first
     * call.
     */
    private static ResourceRequester instance = null;

    /**
     * Synchronized so that two threads making the first call at once cannot both see null and
     * build two instances; every later call returns the same object.
     */
    public synchronized static ResourceRequester getInstance() {
        if (instance == null) {
            instance = new ResourceRequester();
        }
        return instance;
    }

    /**
     * 请求用户收藏的专区话题集合
     */
    public void requestResourceTopicFavoriteList(final String tag, final long userId, final int start, final int count) {
        // The paging window is sent as start/count. The tag is never sent, and start is sent but
        // also echoed back in the event, so a listener can match a reply to its own request and
        // page.
        final HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.topicFavoriteListUrl).param("start", String.valueOf(start))
                .param("count", String.valueOf(count)).param("user_id", String.valueOf(userId)).build();

        SyncHttpTask dataSource = RequestFactory.newRequest(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void handleResult(DataSource<String> dataSource) {
                // With a SyncHttpTask, getResult() is the raw response body, so parsing happens
                // below rather than in the data source.
                String response = dataSource.getResult();
                ResourceTopicPackage info = null;
                try {
                    // If parsing throws, info stays null and the same event still fires with a
                    // null payload, so listeners see a parse error exactly as they see a network
                    // failure.
                    info = JsonUtils.parseObject(response, ResourceTopicPackage.class);
                } catch (Exception e) {
                    Logger.e(TAG, "requestResourceTopicFavoriteList e = " + e + ", response = " + response);
                }
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4628, tag, start, info);
            }

            @Override
            protected void handleFailure(DataSource<String> dataSource) {
                Logger.e(TAG, "requestResourceTopicFavoriteList fail, " + dataSource.getThrowable());
                // Failure posts the same (tag, start, payload) shape with null, so a listener
                // needs only one code path keyed on whether the payload is null.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4628, tag, start, null);
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 请求游戏使用帮助分类
     */
    public void requestUseHelpCategories(final String tag, final long appId) {
        // Type "1" on the shared helpPageListUrl asks for the category list; requestUseHelpList
        // hits the same URL with type "2" plus a tid, so the type value alone separates the two
        // calls.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.helpPageListUrl).param("type", "1").param("appid", String.valueOf(appId))
                .build();
        // The JSON source hands the handler an already parsed UseHelpCategoryListResp; the
        // handlers in this class treat a null result as failure.
        JsonRequestSource<UseHelpCategoryListResp> dataSource = RequestFactory.newJsonRequest(httpRequest, UseHelpCategoryListResp.class);
        dataSource.subscribe(new DataSourceSubscriber<UseHelpCategoryListResp>() {
            @Override
            protected void handleResult(DataSource<UseHelpCategoryListResp> dataSource) {
                UseHelpCategoryListResp info = dataSource.getResult();
                // A null body, or one whose isSucc() is false, posts false with the server's msg
                // when there is a body. For example, a rejected reply with msg "x" yields (tag,
                // false, null, "x"), while a null body falls back to the fixed load-failure text.
                if (info == null || !info.isSucc()) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 4667, tag, false, null, info != null ? info.msg : "数据加载失败");
                    return;
                }
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4667, tag, true, info, null);
            }

            @Override
            protected void handleFailure(DataSource<UseHelpCategoryListResp> dataSource) {
                // A transport failure always uses the fixed text, since there is no server message
                // to pass on.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4667, tag, false, null, "数据加载失败");
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 请求游戏使用帮助分类内容
     */
    public void requestUseHelpList(final String tag, final long appId, final int categoryId) {
        // Same endpoint as requestUseHelpCategories, but with type "2" and tid set to categoryId,
        // so the reply holds the entries of one category instead of the category list.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.helpPageListUrl).param("type", "2").param("appid", String.valueOf(appId))
                .param("tid", String.valueOf(categoryId)).build();
        JsonRequestSource<UseHelpListResp> dataSource = RequestFactory.newJsonRequest(httpRequest, UseHelpListResp.class);
        dataSource.subscribe(new DataSourceSubscriber<UseHelpListResp>() {
            @Override
            protected void handleResult(DataSource<UseHelpListResp> dataSource) {
                UseHelpListResp info = dataSource.getResult();
                // Mirrors the category handler: the server msg when a body exists, the fixed text
                // otherwise, and a null payload on every non-success branch.
                if (info == null || !info.isSucc()) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 4668, tag, false, null, info != null ? info.msg : "数据加载失败");
                    return;
                }
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4668, tag, true, info, null);
            }

            @Override
            protected void handleFailure(DataSource<UseHelpListResp> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4668, tag, false, null, "数据加载失败");
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 获取游戏代金券列表
     */
    public void requestGameVoucher(final String tag, Long appId) {
        // appId is a boxed Long, so a null argument reaches String.valueOf(Object) and is sent as
        // the text "null" instead of throwing.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.gameCouponListUrl).param("app_id", String.valueOf(appId)).build();
        JsonRequestSource<GameVoucherListInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, GameVoucherListInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<GameVoucherListInfo>() {
            @Override
            protected void handleResult(DataSource<GameVoucherListInfo> dataSource) {
                GameVoucherListInfo info = dataSource.getResult();
                // The event carries (tag, success, info), and info is null whenever success is
                // false, so listeners can rely on that pairing.
                if (info == null || !info.isSucc()) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 4664, tag, false, null);
                    return;
                }
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4664, tag, true, info);
            }

            @Override
            protected void handleFailure(DataSource<GameVoucherListInfo> dataSource) {
                // Failure logs the throwable with the endpoint, then posts the same (tag, false,
                // null) shape as a server-side rejection.
                Logger.e(TAG, "requestGameVoucher fail " + dataSource.getThrowable() + ", url = " + ApiEndpoints.gameCouponListUrl);
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4664, tag, false, null);
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 获取代金券
     */
    public void requestGetGameVoucher(final String tag, final int position, int gameVoucherId) {
        // position is not sent to the server; it only rides along into the event, so the listener
        // knows which list entry the claim was for.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.gameCouponAddUrl).param("coupon_id", String.valueOf(gameVoucherId)).build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void handleResult(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                if (info == null || !info.isSucc()) {
                    // A null body, or a body with an empty msg, gets the generic retry text;
                    // otherwise the server's msg is passed through unchanged, so msg "limit
                    // reached" would reach the listener as is.
                    String msg = (info == null || StringUtils.isEmpty(info.msg)) ? "领取失败，请稍后重试" : info.msg;
                    EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 4665, tag, position, false, msg);
                    return;
                }
                // On success the confirmation text is fixed in code; nothing from the reply body
                // is used.
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 4665, tag, position, true, "领取成功，可在右上角-我的代金券内查看");
            }

            @Override
            protected void handleFailure(DataSource<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "requestGetGameVoucher fail " + dataSource.getThrowable() + ", url = " + ApiEndpoints.gameCouponAddUrl);
                // This branch posts through notifyEvent rather than notifyEventUiThread, with a
                // message asking the user to check the network instead of the retry text.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4665, tag, position, false, "领取失败，请检查网络连接是否正常");
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 获取我的代金券
     */
    public void requestMyGameVouchers(final String tag, final int start, int count) {
        // Paged request for the current user's own vouchers; start is echoed in the event next to
        // the success flag.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.userGameCouponListUrl).param("start", String.valueOf(start))
                .param("count", String.valueOf(count)).build();
        JsonRequestSource<MyGameVoucherListInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, MyGameVoucherListInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<MyGameVoucherListInfo>() {
            @Override
            protected void handleResult(DataSource<MyGameVoucherListInfo> dataSource) {
                MyGameVoucherListInfo info = dataSource.getResult();
                // The body is passed on even when isSucc() is false, so a listener can receive a
                // non-null info with success false and must check the flag first.
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 4666, tag, start, success, info);
            }

            @Override
            protected void handleFailure(DataSource<MyGameVoucherListInfo> dataSource) {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 4666, tag, start, false, null);
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 获取礼包列表信息
     */
    public void requestGiftPackage(final String tag, Long appId) {
        // appId is boxed the same way as in requestGameVoucher, so a null value is sent as "null".
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.giftListUrl).param("app_id", String.valueOf(appId)).build();
        JsonRequestSource<GiftsInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, GiftsInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<GiftsInfo>() {
            @Override
            protected void handleResult(DataSource<GiftsInfo> dataSource) {
                GiftsInfo info = dataSource.getResult();
                // The server-rejection and network branches send the same pull-to-refresh hint, so
                // the message does not tell a listener which of the two happened.
                if (info == null || !info.isSucc()) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 556, tag, false, null, "礼包加载失败，请尝试下拉刷新！");
                    return;
                }
                EventNotifyCenter.notifyEvent(TopicEvents.class, 556, tag, true, info, null);
            }

            @Override
            protected void handleFailure(DataSource<GiftsInfo> dataSource) {
                Logger.e(TAG, "requestGiftPackage fail " + dataSource.getThrowable() + ", url = " + ApiEndpoints.giftListUrl);
                EventNotifyCenter.notifyEvent(TopicEvents.class, 556, tag, false, null, "礼包加载失败，请尝试下拉刷新！");
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 提交绑定的身份证号
     */
    public void requestAttachIdentityInfo(String name, String identityNumber) {
        // Sends the name and ID number together with a device code from
        // ClipboardUtils.getDeviceId(). The event for this call carries no tag, so nothing in it
        // tells concurrent submissions apart.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.userRealNameUrl).param("real_name", name).param("id_card", identityNumber)
                .param("device_code", ClipboardUtils.getDeviceId()).build();
        JsonRequestSource<IdentityInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, IdentityInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<IdentityInfo>() {
            @Override
            protected void handleResult(DataSource<IdentityInfo> dataSource) {
                IdentityInfo info = dataSource.getResult();
                // The body is forwarded on both branches, so after a rejection listeners still get
                // the server's IdentityInfo, message included, together with false; only a
                // transport failure gives null.
                if (info != null && info.isSucc()) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 4648, true, info);
                } else {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 4648, false, info);
                }
            }

            @Override
            protected void handleFailure(DataSource<IdentityInfo> dataSource) {
                Logger.e(TAG, "requestAttachIdentityInfo fail " + dataSource.getThrowable() + ", url = " + ApiEndpoints.userRealNameUrl);
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4648, false, null);
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 提交人工审核
     */
    public void requestSubmitArtificialAuditInfo(String name, String identityNumber, List<String> images) {
        // Joins the image ids into one comma-separated string with a trailing comma: ["a", "b"]
        // becomes "a,b," and an empty list gives the empty string. images must not be null,
        // because the for-each loop dereferences it.
        String szImage = "";
        for (String szFid : images) {
            szImage += szFid + ",";
        }
        Logger.d(TAG, "Images url =" + szImage);

        // The parameter names full_name and id_card_no differ from the real_name and id_card used
        // by requestAttachIdentityInfo, because this goes to laborRealNameUrl.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.laborRealNameUrl).param("full_name", name)
                .param("id_card_no", identityNumber).param("images", szImage).build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void handleResult(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                // Same pattern as the identity submission: the reply is forwarded with the flag,
                // and null appears only after a transport failure.
                if (info != null && info.isSucc()) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 4659, true, info);
                } else {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 4659, false, info);
                }
            }

            @Override
            protected void handleFailure(DataSource<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "requestSubmitArtificialAuditInfo fail " + dataSource.getThrowable() + ", url = " + ApiEndpoints.laborRealNameUrl);
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4659, false, null);
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 提交备注消息到服务器保存
     */
    public void requestFollowRemark(String remark, long targetUserId) {
        // Saves a remark for targetUserId. Neither a tag nor the target id is echoed, so the event
        // does not say which remark it answers.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.accountRemarkAddUrl).param("remark", remark)
                .param("targetUserId", String.valueOf(targetUserId)).build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void handleResult(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                if (info != null && info.isSucc()) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 4658, true, info);
                } else {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 4658, false, info);
                }
            }

            @Override
            protected void handleFailure(DataSource<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "requestFollowRemark fail " + dataSource.getThrowable() + ", url = " + ApiEndpoints.accountRemarkAddUrl);
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4658, false, null);
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 获取礼包码
     */
    public void requestGiftCode(final String tag, String deviceId, final int giftId, int giftChannel) {
        // deviceId and giftChannel are sent as given. giftId is both sent and echoed back, so a
        // listener can find the gift the returned code belongs to.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.giftCodeGetUrl).param("gift_id", String.valueOf(giftId)).param("device_id", deviceId)
                .param("gift_channel", String.valueOf(giftChannel)).build();
        JsonRequestSource<GameGiftCode> dataSource = RequestFactory.newJsonRequest(httpRequest, GameGiftCode.class);
        dataSource.subscribe(new DataSourceSubscriber<GameGiftCode>() {
            @Override
            protected void handleResult(DataSource<GameGiftCode> dataSource) {
                // The parsed GameGiftCode is posted without an isSucc() check, so the listener
                // must judge success from the object itself; null means the transport failed.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 557, tag, dataSource.getResult(), giftId);
            }

            @Override
            protected void handleFailure(DataSource<GameGiftCode> dataSource) {
                Logger.e(TAG, "requestGiftCode fail, " + dataSource.getThrowable() + ", url = " + ApiEndpoints.giftCodeGetUrl);
                EventNotifyCenter.notifyEvent(TopicEvents.class, 557, tag, null, giftId);
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 上报弹窗点击
     */
    public void reportDialogClick(int id) {
        // Fire-and-forget click report with click_type always "1". Both callbacks are empty, so
        // the outcome is never logged or surfaced.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.startDialogClickUrl).param("dialog_id", String.valueOf(id))
                .param("click_type", String.valueOf(1)).build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void handleResult(DataSource<SimpleBaseInfo> dataSource) {

            }

            @Override
            protected void handleFailure(DataSource<SimpleBaseInfo> dataSource) {

            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 游戏预约-取消、操作预约
     */
    public void requestAppBook(final long gameId) {
        // Sends app_id to appBookCancelUrl. The reply goes out unexamined together with gameId,
        // through notifyEventUiThread.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.appBookCancelUrl).param("app_id", String.valueOf(gameId)).build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void handleResult(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 4365, gameId, dataSource.getResult());
            }

            @Override
            protected void handleFailure(DataSource<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "requestAppBook fail, " + dataSource.getThrowable());
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 4365, gameId, null);
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 游戏预约-预约列表
     */
    public void requestAppBookList(final int start, int page) {
        // page is sent as the count parameter, so it is a page size, not a page number; start is
        // echoed so listeners know which slice arrived.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.appBookListUrl).param("start", String.valueOf(start))
                .param("count", String.valueOf(page)).build();
        JsonRequestSource<AppBookedList> dataSource = RequestFactory.newJsonRequest(httpRequest, AppBookedList.class);
        dataSource.subscribe(new DataSourceSubscriber<AppBookedList>() {
            @Override
            protected void handleResult(DataSource<AppBookedList> dataSource) {
                // The result is posted without an isSucc() check; null occurs only when the
                // transport failed.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4364, start, dataSource.getResult());
            }

            @Override
            protected void handleFailure(DataSource<AppBookedList> dataSource) {
                Logger.e(TAG, "requestAppBookList fail, " + dataSource.getThrowable());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4364, start, null);
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 推荐预约游戏
     */
    public void requestRecommendAppBook() {
        // No parameters beyond the common ones; the reply from startDialogUrl is forwarded
        // unchecked as BookRecommendInfo.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.startDialogUrl).build();
        JsonRequestSource<BookRecommendInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, BookRecommendInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<BookRecommendInfo>() {
            @Override
            protected void handleResult(DataSource<BookRecommendInfo> dataSource) {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 4361, dataSource.getResult());
            }

            @Override
            protected void handleFailure(DataSource<BookRecommendInfo> dataSource) {
                Logger.e(TAG, "requestRecommendAppBook fail, " + dataSource.getThrowable());
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 4361, null);
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 预约状态检查
     */
    public void requestAppBookStatusCheck(final long appId) {
        // appId is echoed back so that a listener showing several games can match the status to
        // the right one.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.appBookStatusUrl).param("app_id", String.valueOf(appId)).build();
        JsonRequestSource<AppBookStatus> dataSource = RequestFactory.newJsonRequest(httpRequest, AppBookStatus.class);
        dataSource.subscribe(new DataSourceSubscriber<AppBookStatus>() {
            @Override
            protected void handleResult(DataSource<AppBookStatus> dataSource) {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 4362, appId, dataSource.getResult());
            }

            @Override
            protected void handleFailure(DataSource<AppBookStatus> dataSource) {
                Logger.e(TAG, "requestAppBookStatusCheck fail, " + dataSource.getThrowable());
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 4362, appId, null);
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * Shortcut for requestAppBookWithChannel with book channel 0, so both share one event and one
     * reply handler.
     */
    public void requestAppBookWithPhone(final String uniqueTag, final long appId, @Nullable String phoneNumber) {
        requestAppBookWithChannel(uniqueTag, appId, phoneNumber, 0);
    }

    /**
     * uniqueTag and appId are echoed in every event from this call, whether it succeeds or fails.
     */
    public void requestAppBookWithChannel(final String uniqueTag, final long appId, @Nullable String phoneNumber, int bookChannel) {
        HttpRequest.HttpRequestBuilder builder = CommonParams.buildCommonParams().url(ApiEndpoints.appBookUrl).param("app_id", String.valueOf(appId))
                .param("book_channel", String.valueOf(bookChannel));
        // The phone parameter is left out entirely when phoneNumber is null or empty, rather than
        // being sent blank.
        if (!StringUtils.isEmpty(phoneNumber)) {
            builder.param("phone", phoneNumber);
        }
        HttpRequest httpRequest = builder.build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void handleResult(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 4360, uniqueTag, appId, dataSource.getResult());
            }

            @Override
            protected void handleFailure(DataSource<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "requestAppBook fail, " + dataSource.getThrowable());
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 4360, uniqueTag, appId, null);
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 请求游戏资源下推荐游戏
     */
    public void requestResourceRecommend(final int start, int count) {
        // Besides paging, the request carries device facts from android.os.Build (SDK string,
        // release, manufacturer, model) and a device id obtained from a provider class as
        // tencent_uid.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.recommendUrl).param("start", String.valueOf(start))
                .param("count", String.valueOf(count)).param("sdk_api", Build.VERSION.SDK)
                .param("version_release", Build.VERSION.RELEASE).param("manufacturer", Build.MANUFACTURER)
                .param("model", Build.MODEL)
                .param("tencent_uid", TenCentDeviceIdProvider.getDeviceId()).build();
        JsonRequestSource<HomeList> recommendDataSource = RequestFactory.newJsonRequest(httpRequest, HomeList.class);
        recommendDataSource.subscribe(new DataSourceSubscriber<HomeList>() {
            @Override
            protected void handleResult(DataSource<HomeList> dataSource) {
                HomeList info = dataSource.getResult();
                // The body is forwarded unchecked with start. Unlike requestBbsCategories, a
                // server-side rejection here is not sent to the statistics endpoint.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 533, start, info);
            }

            @Override
            protected void handleFailure(DataSource<HomeList> dataSource) {
                // httpRequest and recommendDataSource are effectively final locals captured by the
                // anonymous subscriber; reassigning either would stop the capture from compiling.
                Logger.e(TAG, "requestResourceRecommend fail, " + dataSource.getThrowable() + ", url = " + httpRequest.getUrl());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 533, start, null);
                // After notifying, the failure is reported as page 1 to the statistics endpoint;
                // reportNetworkError returns early if the data source holds no throwable.
                reportNetworkError(recommendDataSource, ApiEndpoints.recommendUrl, 1);
            }
        }, AppExecutors.getExecutor());

    }

    /**
     * 请求所有分类信息
     */
    public void requestBbsCategories(int isHidden, int isRecommend) {
        // isHidden and isRecommend are sent as the numeric flags is_hidden and is_recommended.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.categoryListUrl).param("is_hidden", String.valueOf(isHidden))
                .param("is_recommended", String.valueOf(isRecommend)).build();
        JsonRequestSource<BbsClass> bbsDataSource = RequestFactory.newJsonRequest(httpRequest, BbsClass.class);
        bbsDataSource.subscribe(new DataSourceSubscriber<BbsClass>() {
            @Override
            protected void handleResult(DataSource<BbsClass> dataSource) {
                BbsClass info = dataSource.getResult();
                // Three cases count as failure: no body, isSucc() false, or an empty categories
                // list. Only a successful reply with a non-empty list posts true.
                if (info == null || !info.isSucc() || StringUtils.isListEmpty(info.categories)) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 529, false, null);
                } else {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 529, true, info);
                }
                // Called on every result, but reportBaseInfoError only reports a non-null info
                // whose isSucc() is false. A successful reply with empty categories is therefore
                // posted as a failure yet never reported.
                reportBaseInfoError(info, ApiEndpoints.categoryListUrl, 2);
            }

            @Override
            protected void handleFailure(DataSource<BbsClass> dataSource) {
                Logger.e(TAG, "requestBbsCategories fail, " + dataSource.getThrowable() + ", url = " + httpRequest.getUrl());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 529, false, null);
                // Transport failures of this request are reported as page 2, matching the page
                // value passed to reportBaseInfoError above.
                reportNetworkError(bbsDataSource, ApiEndpoints.categoryListUrl, 2);
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 请求推荐话题
     */
    public void requestBbsRecommendTopic() {
        // Success is isSucc() on a non-null body, and the body is forwarded even when that is
        // false.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.postSlideUrl).build();
        JsonRequestSource<BbsRecommendTopicInfo> bbsDataSource = RequestFactory.newJsonRequest(httpRequest, BbsRecommendTopicInfo.class);
        bbsDataSource.subscribe(new DataSourceSubscriber<BbsRecommendTopicInfo>() {
            @Override
            protected void handleResult(DataSource<BbsRecommendTopicInfo> dataSource) {
                BbsRecommendTopicInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 682, success, info);
            }

            @Override
            protected void handleFailure(DataSource<BbsRecommendTopicInfo> dataSource) {
                Logger.e(TAG, "requestBbsRecommendTopicInfo fail, " + dataSource.getThrowable() + ", url = " + httpRequest.getUrl());
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 682, false, null);
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * Reports a reply that was parsed but carried a server-side failure; a null info or a
     * successful one sends nothing.
     */
    private void reportBaseInfoError(BaseInfo info, String requestUrl, int page) {
        if (info != null && !info.isSucc()) {
            String clientType;
            // The client type depends on ActivityLauncher.isGameToolsApp(): "tool" when true,
            // "floor" otherwise. reportNetworkError picks it the same way.
            if (ActivityLauncher.isGameToolsApp()) {
                clientType = "tool";
            } else {
                clientType = "floor";
            }
            String version = AppConfig.getInstance().getVersionName();

            Map<String, String> param = buildStatParams(clientType, version, String.valueOf(page), String.valueOf(4/*server error*/),
                    String.valueOf(info.code), info.msg, requestUrl);
            reportStatistic(param);
        }
    }

    /**
     * Reports a failed request both to StatisticsManager and to the error endpoint, classed as a
     * parse error (3) or a network error (2).
     */
    private void reportNetworkError(@NonNull HttpDataSource<?, ?> dataSource, String requestUrl, int page) {
        Throwable th = dataSource.getThrowable();
        // Without a throwable there is nothing to classify, so the method logs a warning and
        // returns before any report is sent.
        if (th == null) {
            Logger.w(TAG, "ignore when no throwable");
            return;
        }
        int code = ExceptionUtils.getErrorCode(th);
        // The HTTP status comes from the data source's trace, so getTrace() and its response must
        // be present whenever a throwable is.
        int httpCode = dataSource.getTrace().getResponse().getStatusCode();
        String msg = th.getMessage();
        String clientType;
        if (ActivityLauncher.isGameToolsApp()) {
            clientType = "tool";
        } else {
            clientType = "floor";
        }
        String version = AppConfig.getInstance().getVersionName();

        // A ParseJsonException means a body arrived but could not be parsed, which is logged as a
        // possible hijack and classed as type 3; any other throwable is type 2.
        if (th instanceof ParseJsonException) {
            Map<String, String> param = buildStatParams(clientType, version, String.valueOf(page), String.valueOf(3/*parse error*/),
                    String.valueOf(code), msg, String.valueOf(httpCode), requestUrl, dataSource.getTrace().getIp());
            Logger.i(TAG, "ParseError, data hijack, ip = " + dataSource.getTrace().getIp());
            // The same nine values go to StatisticsManager.report directly and, through
            // buildStatParams, to the HTTP endpoint, so each failure is recorded in two places.
            StatisticsManager.getInstance().report(clientType, version, String.valueOf(page), String.valueOf(3/*parse error*/),
                    String.valueOf(code), msg, String.valueOf(httpCode), requestUrl, dataSource.getTrace().getIp());
            reportStatistic(param);
        } else {
            // Fields in order: client type, version, page, error type, error code, message, HTTP
            // status, url, IP. A timeout on page 1 would yield
            // "floor@ver@1@2@code@msg@status@url@ip".
            Map<String, String> param = buildStatParams(clientType, version, String.valueOf(page), String.valueOf(2/*network error*/),
                    String.valueOf(code), msg, String.valueOf(httpCode), requestUrl, dataSource.getTrace().getIp());
            Logger.i(TAG, "Network error, ip = " + dataSource.getTrace().getIp());
            StatisticsManager.getInstance().report(clientType, version, String.valueOf(page), String.valueOf(2/*network error*/),
                    String.valueOf(code), msg, String.valueOf(httpCode), requestUrl, dataSource.getTrace().getIp());
            reportStatistic(param);
        }
    }

    /**
     * Sends the parameter map to the error endpoint on top of the common params. param must not be
     * null, which holds here because every caller passes at least seven values to buildStatParams.
     */
    private void reportStatistic(Map<String, String> param) {
        HttpRequest.HttpRequestBuilder builder = CommonParams.buildCommonParams().url(NODE_ERROR_URL);
        // Each map entry becomes a request parameter; with buildStatParams output these are
        // exactly time, key and content.
        for (String key : param.keySet()) {
            builder.param(key, param.get(key));
        }
        HttpRequest httpRequest = builder.build();
        // Result and failure are only logged: nothing retries and no event is posted.
        SyncHttpTask dataSource = RequestFactory.newRequest(httpRequest);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void handleResult(DataSource<String> dataSource) {
                Logger.d(TAG, "statistic network error response " + dataSource.getResult());
            }

            @Override
            protected void handleFailure(DataSource<String> dataSource) {
                Logger.e(TAG, "statistic network error failed, " + dataSource.getThrowable());
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * Builds the signed form of a stat report: a timestamp, a key derived from it, and the values
     * joined by '@'. It returns null when given no values.
     */
    private static Map<String, String> buildStatParams(String... contents) {
        if (contents == null || contents.length == 0) {
            return null;
        }
        Map<String, String> param = new HashMap<>();
        String time = String.valueOf(System.currentTimeMillis());
        // key is the MD5 of the same millisecond string that is sent as time, followed by a fixed
        // salt, so both fields must come from one reading of the clock.
        String key = Md5Utils.md5(time + "YOUR_STAT_SALT");
        StringBuilder contentSb = new StringBuilder();
        // The separator goes between values but not after the last one, so ("a", "b", "c") gives
        // "a@b@c". A null value is appended as the text "null", and no value is escaped.
        for (int i = 0; i < contents.length; i++) {
            contentSb.append(contents[i]);
            if (i != contents.length - 1) {
                contentSb.append("@");
            }
        }
        param.put("time", time);
        param.put("key", key);
        param.put("content", contentSb.toString());
        return param;
    }


    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    private static final int PAGE_FIRST = 1;

    /**
     * 请求资源下专区话题集合
     */
    public void requestResourceTopicsByType(final String tag, final int start, final int count) {
        // type_id is fixed to 1. This request shares its handler and event with
        // requestResourceTopicsDefault, so the tag is what lets listeners tell the two apart.
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.gameTopicListUrl).param("start", String.valueOf(start))
                .param("count", String.valueOf(count)).param("type_id", String.valueOf(1)).build();

        requestResourceTopics(tag, request);
    }

    /**
     * 请求工具下专区话题集合
     */
    public void requestResourceTopicsDefault(final String tag, final int start, final int count) {
        // Same paging as requestResourceTopicsByType, but against toolTopicListUrl and without
        // type_id.
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.toolTopicListUrl).param("start", String.valueOf(start))
                .param("count", String.valueOf(count)).build();

        requestResourceTopics(tag, request);
    }

    /**
     * Shared handler for both topic-list requests: it parses the raw string and posts (tag, ok,
     * info).
     */
    private void requestResourceTopics(final String tag, final HttpRequest request) {
        final SyncHttpTask dataSource = RequestFactory.newRequest(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void handleResult(DataSource<String> dataSource) {
                ResourceTopicPackage info;
                String response = dataSource.getResult();
                try {
                    info = JsonUtils.parseObject(response, ResourceTopicPackage.class);

                    // true is posted whenever parseObject does not throw; the parsed object is not
                    // checked for null or isSucc().
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 581, tag, true, info);
                } catch (Exception e) {
                    Logger.e(TAG, "requestResourceTopics e = " + e + ", response = " + response);
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 581, tag, false, null);
                }
            }

            @Override
            protected void handleFailure(DataSource<String> dataSource) {
                // Logs request.getPath() rather than the full URL.
                Logger.e(TAG, "requestResourceTopics fail, " + dataSource.getThrowable() + ", url = " + request.getPath());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 581, tag, false, null);
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 请求资源下个性推荐
     */
    public void requestResourceIcc(final int start, int count) {
        // The event carries only the parsed ResourceInfo, with no start echoed, so a listener
        // cannot tell from the event alone which page it received.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.adRecommendIndexUrl).param("start", String.valueOf(start))
                .param("count", String.valueOf(count)).build();
        final SyncHttpTask dataSource = RequestFactory.newRequest(httpRequest);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void handleResult(DataSource<String> dataSource) {
                ResourceInfo info;
                String response = dataSource.getResult();
                try {
                    info = JsonUtils.parseObject(response, ResourceInfo.class);

                    EventNotifyCenter.notifyEvent(TopicEvents.class, 577, info);
                } catch (Exception e) {
                    Logger.e(TAG, "requestResourceIcc e = " + e + ", response = " + response);
                    // Wrapping null in a one-element array makes the varargs call pass a single
                    // null argument instead of a null argument array, so listeners see one null
                    // payload.
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 577, new Object[] {null});
                }
            }

            @Override
            protected void handleFailure(DataSource<String> dataSource) {
                Logger.e(TAG, "requestResourceIcc fail, " + dataSource.getThrowable());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 577, new Object[] {null});
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 请求资源下个性推荐游戏导航banner
     */
    public void requestResourceIccBanner() {
        // Parses into the same GameMenuInfo as requestGameMenu but posts under its own event;
        // unlike requestGameMenu, errors post a single null payload.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.adRecommendMenuUrl).build();

        final SyncHttpTask dataSource = RequestFactory.newRequest(httpRequest);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void handleResult(DataSource<String> dataSource) {
                GameMenuInfo info;
                String response = dataSource.getResult();
                try {
                    info = JsonUtils.parseObject(response, GameMenuInfo.class);

                    EventNotifyCenter.notifyEvent(TopicEvents.class, 578, info);
                } catch (Exception e) {
                    Logger.e(TAG, "requestResourceIccBanner parseError e = " + e);
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 578, new Object[] {null});
                }
            }

            @Override
            protected void handleFailure(DataSource<String> dataSource) {
                Logger.e(TAG, "requestResourceIccBanner fail, " + dataSource.getThrowable());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 578, new Object[] {null});
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 请求资源专区游戏数据
     */
    public void requestResourceCatData(final long catId, final long typeId, final long orderType, final int start, int count) {
        // The three filter values are both sent and echoed in the event, so listeners can drop
        // replies for a filter combination they have since left.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.gameCategoryListUrl).param("start", String.valueOf(start))
                .param("count", String.valueOf(count)).param("cat_id", String.valueOf(catId))
                .param("order_type", String.valueOf(orderType)).param("type_id", String.valueOf(typeId)).build();
        final SyncHttpTask dataSource = RequestFactory.newRequest(httpRequest);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void handleResult(DataSource<String> dataSource) {
                ResourceInfo info;
                String response = dataSource.getResult();
                try {
                    info = JsonUtils.parseObject(response, ResourceInfo.class);

                    // The event layout is (info, catId, typeId, orderType) on success and on
                    // failure alike, with info null for errors.
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 539, info, catId, typeId, orderType);
                } catch (Exception e) {
                    Logger.e(TAG, "requestResourceCatData e = " + e + ", response = " + response);
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 539, null, catId, typeId, orderType);
                }
            }

            @Override
            protected void handleFailure(DataSource<String> dataSource) {
                Logger.e(TAG, "requestResourceCatData fail, " + dataSource.getThrowable());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 539, null, catId, typeId, orderType);
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 请求资源下标签
     */
    public void requestResourceTabCategory() {
        // Tab categories are parsed by hand; the event carries (ok, info), with ok true whenever
        // parsing does not throw.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.gameTabCategoryUrl).build();

        final SyncHttpTask dataSource = RequestFactory.newRequest(httpRequest);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void handleResult(DataSource<String> dataSource) {
                ResourceCateInfo info;
                String response = dataSource.getResult();
                try {
                    info = JsonUtils.parseObject(response, ResourceCateInfo.class);

                    EventNotifyCenter.notifyEvent(TopicEvents.class, 580, true, info);
                } catch (Exception e) {
                    Logger.e(TAG, "requestResourceTabCategory e = " + e + ", response = " + response);
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 580, false, null);
                }
            }

            @Override
            protected void handleFailure(DataSource<String> dataSource) {
                Logger.e(TAG, "requestResourceTabCategory fail, " + dataSource.getThrowable());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 580, false, null);
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 请求游戏领域Menu
     */
    public void requestGameMenu() {
        // Only a parsed reply posts an event. Parse errors and network failures are just logged,
        // so listeners get no error signal from this request.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.gameRecommendMenuUrl).build();

        final SyncHttpTask dataSource = RequestFactory.newRequest(httpRequest);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void handleResult(DataSource<String> dataSource) {
                GameMenuInfo info;
                String response = dataSource.getResult();
                try {
                    info = JsonUtils.parseObject(response, GameMenuInfo.class);

                    EventNotifyCenter.notifyEvent(TopicEvents.class, 535, info);
                } catch (Exception e) {
                    Logger.e(TAG, "requestGameMenu e = " + e + ", response = " + response);
                }
            }

            @Override
            protected void handleFailure(DataSource<String> dataSource) {
                Logger.e(TAG, "requestGameMenu fail, " + dataSource.getThrowable());
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 请求导航按钮
     */
    public void requestTabBtn() {
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.gameNavigatorUrl).build();

        final SyncHttpTask dataSource = RequestFactory.newRequest(httpRequest);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void handleResult(DataSource<String> dataSource) {
                TabBtnInfo info;
                String response = dataSource.getResult();
                // The raw body is logged at verbose level before parsing. As with requestGameMenu,
                // errors produce no event.
                Logger.v(TAG, "request tabBtn response = " + response);
                try {
                    info = JsonUtils.parseObject(response, TabBtnInfo.class);

                    EventNotifyCenter.notifyEvent(TopicEvents.class, 769, info);
                } catch (Exception e) {
                    Logger.e(TAG, "requestTabBtn e = " + e + ", response = " + response);
                }
            }

            @Override
            protected void handleFailure(DataSource<String> dataSource) {
                Logger.e(TAG, "requestTabBtn fail, " + dataSource.getThrowable());
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 搜索游戏资源
     */
    public void requestSearchResource(final String key, final int start, int count) {
        // key is sent as keyword and echoed back, so results for an older query can be told from
        // the current one.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.gameSearchUrl).param("start", String.valueOf(start))
                .param("count", String.valueOf(count)).param("keyword", key).build();

        final SyncHttpTask dataSource = RequestFactory.newRequest(httpRequest);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void handleResult(DataSource<String> dataSource) {
                SearchInfo info;
                String response = dataSource.getResult();
                try {
                    info = JsonUtils.parseObject(response, SearchInfo.class);

                    // The event layout is (info, key), with info null on a parse error or a
                    // network failure.
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 540, info, key);
                } catch (Exception e) {
                    Logger.e(TAG, "requestSearchResource e = " + e + ", response = " + response);
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 540, null, key);
                }
            }

            @Override
            protected void handleFailure(DataSource<String> dataSource) {
                Logger.e(TAG, "requestSearchResource fail, " + dataSource.getThrowable());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 540, null, key);
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 游戏资源模糊搜索
     */
    public void requestFuzzySearchResource(final String key) {
        // Suggestion lookup for a partial keyword; the (info, key) event layout matches
        // requestSearchResource, but the event id differs.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.gameSearchSuggestUrl).param("keyword", key).build();

        final SyncHttpTask dataSource = RequestFactory.newRequest(httpRequest);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void handleResult(DataSource<String> dataSource) {
                SearchKeyInfo info;
                String response = dataSource.getResult();
                try {
                    info = JsonUtils.parseObject(response, SearchKeyInfo.class);

                    EventNotifyCenter.notifyEvent(TopicEvents.class, 559, info, key);
                } catch (Exception e) {
                    Logger.e(TAG, "requestFuzzySearchResource e = " + e + ", response = " + response);
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 559, null, key);
                }
            }

            @Override
            protected void handleFailure(DataSource<String> dataSource) {
                Logger.e(TAG, "requestFuzzySearchResource fail, " + dataSource.getThrowable());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 559, null, key);
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 我收藏的游戏资源
     */
    public void requestResourceFavor(final int start, final int count, final long userID) {
        // userID is both sent and echoed as the second event value; the payload is null on any
        // error.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.gameFavoriteListUrl).param("start", String.valueOf(start))
                .param("count", String.valueOf(count)).param("user_id", String.valueOf(userID)).build();

        final SyncHttpTask dataSource = RequestFactory.newRequest(httpRequest);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void handleResult(DataSource<String> dataSource) {
                ResourceInfo info;
                String response = dataSource.getResult();
                try {
                    info = JsonUtils.parseObject(response, ResourceInfo.class);

                    EventNotifyCenter.notifyEvent(TopicEvents.class, 542, info, userID);
                } catch (Exception e) {
                    Logger.e(TAG, "requestResourceFavor e = " + e + ", response = " + response);
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 542, null, userID);
                }
            }

            @Override
            protected void handleFailure(DataSource<String> dataSource) {
                Logger.e(TAG, "requestResourceFavor fail, " + dataSource.getThrowable());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 542, null, userID);
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 上报下载次数
     */
    public void reportAppClick(long appId) {
        // Fire-and-forget report to gameDownCountUrl; the response is only logged, and the log
        // lines use the name requestDownCount.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.gameDownCountUrl).param("app_id", String.valueOf(appId)).build();

        final SyncHttpTask dataSource = RequestFactory.newRequest(httpRequest);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void handleResult(DataSource<String> dataSource) {
                String response = dataSource.getResult();
                Logger.v(TAG, "requestDownCount response = " + response);
            }

            @Override
            protected void handleFailure(DataSource<String> dataSource) {
                Logger.e(TAG, "requestDownCount fail, " + dataSource.getThrowable());
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 上报链接有问题
     */
    public void requestUrlWrong(long appId, String urls) {
        // urls is sent as one string parameter; both outcomes are only logged.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.cloudUrlWrongUrl).param("app_id", String.valueOf(appId)).param("urls", urls)
                .build();

        final SyncHttpTask dataSource = RequestFactory.newRequest(httpRequest);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void handleResult(DataSource<String> dataSource) {
                String response = dataSource.getResult();
                Logger.v(TAG, "requestUrlWrong response = " + response);
            }

            @Override
            protected void handleFailure(DataSource<String> dataSource) {
                Logger.e(TAG, "requestUrlWrong fail, " + dataSource.getThrowable());
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 请求热门搜索关键字
     */
    public void requestSearchKeywords() {
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.searchRecommendListUrl).build();

        final SyncHttpTask dataSource = RequestFactory.newRequest(httpRequest);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void handleResult(DataSource<String> dataSource) {
                String response = dataSource.getResult();
                Logger.v(TAG, "requestSearchKeyword response = " + response);
                try {
                    // The reply is read as a plain JSONObject rather than a typed class because it
                    // is split into two independent lists.
                    JSONObject jsonObject = new JSONObject(response);
                    // optJSONArray returns null when "keywodList" is missing or not an array;
                    // array.toString() then throws, and the catch turns that into a false event.
                    // The key is matched exactly as written.
                    JSONArray array = jsonObject.optJSONArray("keywodList");
                    List<String> keyword = JsonUtils.parseList(array.toString(), String.class);
                    //颜色
                    JSONArray colorsArray = jsonObject.optJSONArray("colors");
                    // Colors are optional: a missing "colors" array gives a null list while the
                    // keywords still count as success.
                    List colors = colorsArray == null ? null : JsonUtils.parseList(colorsArray.toString(), String.class);

                    // The event layout is (ok, keywords, colors); on any error both lists are
                    // null.
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 546, true, keyword, colors);
                } catch (Exception e) {
                    Logger.e(TAG, "requestSearchKeyword e = " + e + ", response = " + response);
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 546, false, null, null);
                }
            }

            @Override
            protected void handleFailure(DataSource<String> dataSource) {
                Logger.e(TAG, "requestSearchKeyword fail, " + dataSource.getThrowable());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 546, false, null, null);
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 工具推荐游戏列表
     */
    public void requestToolRecommendGames() {
        // Success and parse errors post (ok, info), but a network failure is only logged, so no
        // event arrives in that case.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.gameRecommendModifierUrl).build();

        final SyncHttpTask dataSource = RequestFactory.newRequest(httpRequest);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void handleResult(DataSource<String> dataSource) {
                ResourceInfo info;
                String response = dataSource.getResult();
                Logger.v(TAG, "requestToolRecommendGames response = " + response);
                try {
                    info = JsonUtils.parseObject(response, ResourceInfo.class);

                    EventNotifyCenter.notifyEvent(TopicEvents.class, 595, true, info);
                } catch (Exception e) {
                    Logger.e(TAG, "requestToolRecommendGames e = " + e + ", response = " + response);
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 595, false, null);
                }
            }

            @Override
            protected void handleFailure(DataSource<String> dataSource) {
                Logger.e(TAG, "requestToolRecommendGames fail, " + dataSource.getThrowable());
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 请求快玩游戏开关
     */
    public void requestKuaiwanGame() {
        // Reads a single integer, "gameopen", from the system-settings reply.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.sysSetUrl).build();

        final SyncHttpTask dataSource = RequestFactory.newRequest(httpRequest);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void handleResult(DataSource<String> dataSource) {
                String response = dataSource.getResult();
                Logger.e(TAG, "requestKuaiwanGame response %s", response);
                // 0 is posted whenever the value cannot be read, so a missing key, a non-integer
                // value or bad JSON all look to listeners like an explicit 0; a network failure
                // also posts 0.
                int result = 0;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        result = jsonObject.getInt("gameopen");
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "requestKuaiwanGame parse error " + response);
                }
                EventNotifyCenter.notifyEvent(TopicEvents.class, 633, result);
            }

            @Override
            protected void handleFailure(DataSource<String> dataSource) {
                Logger.e(TAG, "requestKuaiwanGame fail, " + dataSource.getThrowable());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 633, 0);
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 请求区域检查
     */
    public void requestAreaCheck() {
        // Area check with no extra parameters. Success is isSucc() on a non-null body, and the
        // body is forwarded either way.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.gkeyCheckUrl).build();
        JsonRequestSource<AreaCheckInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, AreaCheckInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<AreaCheckInfo>() {
            @Override
            protected void handleResult(DataSource<AreaCheckInfo> dataSource) {
                AreaCheckInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1040, success, info);
            }

            @Override
            protected void handleFailure(DataSource<AreaCheckInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1040, false, null);
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 上报页游用户，结果不处理
     */
    public void requestPageGameUser(long appid) {
        // Both callbacks are empty, so apart from sending the request this call has no effect that
        // any other code can observe.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.pageGameUserUrl).param("app_id", String.valueOf(appid)).build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void handleResult(DataSource<SimpleBaseInfo> dataSource) {

            }

            @Override
            protected void handleFailure(DataSource<SimpleBaseInfo> dataSource) {

            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 请求页游历史
     */
    public void requestPageGameHistory() {
        // Same success/info pattern as requestAreaCheck, posted under its own event id.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.pageGameHistoryUrl).build();
        JsonRequestSource<PageGameHistoryInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, PageGameHistoryInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<PageGameHistoryInfo>() {
            @Override
            protected void handleResult(DataSource<PageGameHistoryInfo> dataSource) {
                PageGameHistoryInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 12884, success, info);
            }

            @Override
            protected void handleFailure(DataSource<PageGameHistoryInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 12884, false, null);
            }
        }, AppExecutors.getExecutor());
    }

    /**
     * 删除页游历史
     */
    public void requestDeletePageGameHistory(int id) {
        // Only the flag is posted, and the id is not echoed, so a listener that deletes several
        // entries at once cannot tell which deletion an event belongs to.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.pageGameHistoryDeleteUrl).param("id", String.valueOf(id))
                .build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void handleResult(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 12885, success);
            }

            @Override
            protected void handleFailure(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 12885, false);
            }
        }, AppExecutors.getExecutor());
    }
}
