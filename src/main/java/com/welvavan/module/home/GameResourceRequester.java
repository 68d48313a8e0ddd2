/*
 * Wraps each server call behind the game and tool home screens as one fire-and-forget method.
 * Every method builds a request on CommonParams.buildCommonParams(), adds the URL from
 * ApiEndpoints and any paging or filter parameters, and subscribes with
 * DataExecutors.defaultExecutor(). When the request completes, the callback turns the result into
 * an EventNotifyCenter.notifyEvent call on TopicEvents.class with a numeric event id. Callers
 * therefore get answers only by listening for that id, and must read the arguments in the exact
 * order each method posts them. Apart from a lazily created shared instance, the class keeps no
 * request state; loadCdnConfig alone writes a global flag instead of posting an event.
 */
package com.welvavan.module.home;

import com.welvavan.controller.stream.cipher.TransferConfig;
import com.welvavan.data.UserAreaResp;
import com.welvavan.data.game.BaseGameList;
import com.welvavan.data.game.CategoryList;
import com.welvavan.data.game.ResourceLabelList;
import com.welvavan.data.game.ResourceToolList;
import com.welvavan.data.game.ResourceToolSetInfo;
import com.welvavan.data.game.ResourceYesterdayHotList;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage.ApkPackageInfo;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.http.CommonParams;
import com.welvavan.http.JsonRequestSource;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.SyncHttpTask;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.http.request.HttpRequest.HttpRequestBuilder;
import com.welvavan.image.core.common.executors.DataExecutors;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.CdnConfigInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.game.DynamicToolListInfo;
import com.welvavan.module.game.EmulatorCategoryInfo;
import com.welvavan.module.game.GameLabelFilterConditionInfo;
import com.welvavan.module.game.GameRankInfo;
import com.welvavan.module.game.GameTabMovieResp;
import com.welvavan.module.game.LatestToolListInfo;
import com.welvavan.module.game.RecommendToolListInfo;
import com.welvavan.module.game.ToolRankInfo;

import java.util.List;

/**
 * 资源数据请求
 *
 */
public class GameResourceRequester {

    /**
     * Log tag used by the failure logs and the CDN config log below; not every method logs on
     * failure.
     */
    private static final String TAG = "ResourceModule2";

    /**
     * Created on first call to getInstance and kept for the life of the process.
     */
    private static GameResourceRequester instance;
    /**
     * Message posted by loadResourceInfo whenever it fails or gets no parsed body; the other
     * methods post their own shorter text or no text.
     */
    private final static String failMessage = "数据请求失败，请下拉刷新重试";

    /**
     * 游戏首页获取推荐视频的轮播图
     */
    public void loadGameTabMovies() {
        // Uses only the common parameters, with no extra query values.
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.gameTabMovieUrl).build();
        // Asks the factory to parse the body straight into GameTabMovieResp, so the callback
        // receives a typed object or null.
        JsonRequestSource<GameTabMovieResp> dataSource = RequestFactory.newJsonRequest(request, GameTabMovieResp.class);
        dataSource.subscribe(new DataSourceSubscriber<GameTabMovieResp>() {
            @Override
            protected void onNewResult(DataSource<GameTabMovieResp> dataSource) {
                // getResult may be null, so the success flag is computed before anything reads the
                // response.
                GameTabMovieResp response = dataSource.getResult();
                // The && short-circuits, so a null response yields false rather than a
                // NullPointerException from isSucc().
                boolean isSucc = response != null && response.isSucc();
                // Posts event 570 as (success, response, message). On this path the message is
                // always null and the response is sent even when isSucc is false, so a listener
                // can still inspect a failed body.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 570, isSucc, response, null);
            }

            @Override
            protected void onFailure(DataSource<GameTabMovieResp> dataSource) {
                // A transport failure posts the same event shape with a null response and a fixed
                // retry hint as the message.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 570, false, null, "访问失败,请下拉刷新重试");

            }
        }, DataExecutors.defaultExecutor());
    }

    /**
     * Fetches search suggestions and posts event 584 as (success, list, message).
     */
    public void loadSearchSuggest() {
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.searchSuggestUrl).build();
        JsonRequestSource<SearchSuggestInfo> dataSource = RequestFactory.newJsonRequest(request, SearchSuggestInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SearchSuggestInfo>() {
            @Override
            protected void onNewResult(DataSource<SearchSuggestInfo> dataSource) {
                SearchSuggestInfo info = dataSource.getResult();
                boolean isSucc = info != null && info.isSucc();
                // Only the list field is posted, not the whole info object, so listeners of 584
                // receive a list or null.
                if (isSucc) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 584, true,
                            info.list, null);
                } else {
                    // A null body and a body whose isSucc() is false are reported the same way:
                    // false with no data and no message.
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 584, false, null, null);
                }
            }

            @Override
            protected void onFailure(DataSource<SearchSuggestInfo> dataSource) {
                // Unlike the result path, a transport failure carries a short error text as the
                // last argument.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 584, false, null,
                        "访问失败");
                
            }
        }, DataExecutors.defaultExecutor());
    }

    // ********************************* 游戏Tab & 工具Tab相关的start *******************************************

    // 获取游戏与工具Tab的导航栏按钮列表
    public void loadToolTabButtons() {
        // Loads the navigator buttons shared by the game and tool tabs.
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.gameToolNavigatorUrl).build();
        JsonRequestSource<ToolTabBtnInfo> dataSource = RequestFactory.newJsonRequest(request, ToolTabBtnInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<ToolTabBtnInfo>() {

            @Override
            protected void onNewResult(DataSource<ToolTabBtnInfo> dataSource) {
                ToolTabBtnInfo response = dataSource.getResult();
                boolean isSucc = response != null && response.isSucc();
                // Event 12873 has only two arguments, (success, response), with no message slot.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 12873, isSucc, response);
            }

            @Override
            protected void onFailure(DataSource<ToolTabBtnInfo> dataSource) {
                // The failure path posts the same two-argument shape with a null response.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 12873, false, null);
            }
        }, DataExecutors.defaultExecutor());
    }

    // 工具排行榜
    public void loadToolRank() {
        // Loads the tool ranking summary and posts event 12872 as (success, info).
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.gameToolRankingInfoUrl).build();
        JsonRequestSource<ToolRankInfo> dataSource = RequestFactory.newJsonRequest(request, ToolRankInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<ToolRankInfo>() {
            @Override
            protected void onNewResult(DataSource<ToolRankInfo> dataSource) {
                ToolRankInfo info = dataSource.getResult();
                boolean isSucc = info != null && info.isSucc();
                // The info object is posted even when isSucc() is false, so listeners should test
                // the flag before using it.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 12872, isSucc, info);
            }

            @Override
            protected void onFailure(DataSource<ToolRankInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 12872, false, null);
            }
        }, DataExecutors.defaultExecutor());
    }

    // 游戏排行榜
    public void loadGameRank(final String tag) {
        // The tag is not sent to the server; it is only echoed back in the event.
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.gameRankingInfoUrl).build();
        JsonRequestSource<GameRankInfo> dataSource = RequestFactory.newJsonRequest(request, GameRankInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<GameRankInfo>() {
            @Override
            protected void onNewResult(DataSource<GameRankInfo> dataSource) {
                GameRankInfo info = dataSource.getResult();
                boolean isSucc = info != null && info.isSucc();
                // Event 591 puts the caller's tag first, (tag, success, info), so several screens
                // can share the id and each keep only its own replies.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 591, tag, isSucc, info);
            }

            @Override
            protected void onFailure(DataSource<GameRankInfo> dataSource) {
                // Failure keeps the same order with false and null.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 591, tag, false, null);
            }
        }, DataExecutors.defaultExecutor());
    }

    // 最新工具上架
    public void loadLatestPutAwayTools(final int start, final int count) {
        // Requests the newest listed tools; cat_id is fixed at 0 and only start and count come
        // from the caller.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.gameToolCreateListUrl)
                .addParam("cat_id", String.valueOf(0))
                .addParam("start", String.valueOf(start))
                .addParam("count", String.valueOf(count))
                .build();
        JsonRequestSource<BaseGameList> dataSource = RequestFactory.newJsonRequest(httpRequest, BaseGameList.class);
        dataSource.subscribe(new DataSourceSubscriber<BaseGameList>() {
            @Override
            protected void onNewResult(DataSource<BaseGameList> dataSource) {
                BaseGameList response = dataSource.getResult();
                boolean isSucc = response != null && response.isSucc();
                // Posts event 12870 as (start, success, response). Echoing start lets the listener
                // tell a first page (for example start 0) from a later page (for example start 20
                // with count 20) and replace or append accordingly.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 12870, start, isSucc, response);
                
            }

            @Override
            protected void onFailure(DataSource<BaseGameList> dataSource) {
                // getFailureCause is concatenated into the log line, so a null cause is printed as
                // the text null.
                Logger.e(TAG, "requestLatestPutAwayToolList fail, " + dataSource.getFailureCause());
                // The failure event keeps start in first position so paging listeners can still
                // match it.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 12870, start, false, null);
            }
        }, DataExecutors.defaultExecutor());
    }

    // 最新工具列表
    public void loadLatestTools() {
        // Loads the latest tools list with no paging parameters.
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.gameToolLatestUrl).build();
        JsonRequestSource<LatestToolListInfo> dataSource = RequestFactory.newJsonRequest(request, LatestToolListInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<LatestToolListInfo>() {
            @Override
            protected void onNewResult(DataSource<LatestToolListInfo> dataSource) {
                LatestToolListInfo info = dataSource.getResult();
                boolean isSucc = info != null && info.isSucc();
                // Posts event 588 as (success, info).
                EventNotifyCenter.notifyEvent(TopicEvents.class, 588, isSucc, info);
            }

            @Override
            protected void onFailure(DataSource<LatestToolListInfo> dataSource) {
                // Logs the cause before posting the failure event.
                Logger.e(TAG, "requestLatestResourceTool fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 588, false, null);
            }
        }, DataExecutors.defaultExecutor());
    }

    // 动态工具列表
    public void loadDynamicTools(final int id) {
        // The id is sent as toolset_id, so each call fetches one tool set.
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.gameToolSetUrl).addParam("toolset_id", String.valueOf(id)).build();
        JsonRequestSource<DynamicToolListInfo> dataSource = RequestFactory.newJsonRequest(request, DynamicToolListInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<DynamicToolListInfo>() {
            @Override
            protected void onNewResult(DataSource<DynamicToolListInfo> dataSource) {
                DynamicToolListInfo info = dataSource.getResult();
                boolean isSucc = info != null && info.isSucc();
                // Event 589 does not echo the id, so a listener cannot tell replies for two
                // different ids apart.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 589, isSucc, info);
            }

            @Override
            protected void onFailure(DataSource<DynamicToolListInfo> dataSource) {
                // Logs and then posts 589 with false and null.
                Logger.e(TAG, "requestDynamicResourceTool fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 589, false, null);
            }
        }, DataExecutors.defaultExecutor());
    }

    // 工具包列表
    public void loadToolSets(final String tag,final int start, final int count) {
        // Pages through tool sets using start and count; the tag stays local and is only echoed.
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.toolSetListUrl).
                addParam("start", String.valueOf(start)).
                addParam("count", String.valueOf(count)).
                build();
        JsonRequestSource<ResourceToolSetInfo> dataSource = RequestFactory.newJsonRequest(request, ResourceToolSetInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<ResourceToolSetInfo>() {
            @Override
            protected void onNewResult(DataSource<ResourceToolSetInfo> dataSource) {
                ResourceToolSetInfo info = dataSource.getResult();
                boolean isSucc = info != null && info.isSucc();
                // Event 683 uses the order (tag, success, start, info), which differs from the
                // other paged events; listeners must follow this exact order.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 683,tag, isSucc,start, info);
            }

            @Override
            protected void onFailure(DataSource<ResourceToolSetInfo> dataSource) {
                // The log names the old request method, which helps when searching logs.
                Logger.e(TAG, "requestToolSetList fail, " + dataSource.getFailureCause());
                // Failure keeps tag and start so the caller can reset the right page.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 683,tag, false,start, null);
            }
        }, DataExecutors.defaultExecutor());
    }

    // 推荐工具列表
    public void loadRecommendTools(final int start, final int count) {
        // Pages through the recommended tools wall.
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.gameToolWallUrl).
                addParam("start", String.valueOf(start)).
                addParam("count", String.valueOf(count)).
                build();
        JsonRequestSource<RecommendToolListInfo> dataSource = RequestFactory.newJsonRequest(request, RecommendToolListInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<RecommendToolListInfo>() {
            @Override
            protected void onNewResult(DataSource<RecommendToolListInfo> dataSource) {
                RecommendToolListInfo info = dataSource.getResult();
                boolean isSucc = info != null && info.isSucc();
                // Event 590 does not echo start, so a listener must track which page it asked for
                // itself.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 590, isSucc, info);
            }

            @Override
            protected void onFailure(DataSource<RecommendToolListInfo> dataSource) {
                Logger.e(TAG, "requestResourceRecommendTool fail, " + dataSource.getFailureCause());
                // Logs the cause and posts false with null.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 590, false, null);
            }
        }, DataExecutors.defaultExecutor());
    }

    // 工具首页
    public void loadResourceToolList(final int start, final int count) {
        // Loads the tool home page, one page at a time.
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.gameToolIndexUrl).
                addParam("start", String.valueOf(start)).
                addParam("count", String.valueOf(count)).
                build();
        JsonRequestSource<ResourceToolList> dataSource = RequestFactory.newJsonRequest(request, ResourceToolList.class);
        dataSource.subscribe(new DataSourceSubscriber<ResourceToolList>() {
            @Override
            protected void onNewResult(DataSource<ResourceToolList> dataSource) {
                // No success flag is computed here; the raw result, possibly null, is posted.
                ResourceToolList info = dataSource.getResult();
                // Event 4613 is posted as (start, result) on both paths, so a listener must check
                // for null and for the body's own status.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4613,start, info);
            }

            @Override
            protected void onFailure(DataSource<ResourceToolList> dataSource) {
                Logger.e(TAG, "requestResourceToolList failed" + dataSource.getFailureCause());
                // Success and failure differ only in whether the second argument is null.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4613,start, null);
            }
        }, DataExecutors.defaultExecutor());
    }
    
    // 工具分类
    public void loadToolCategories() {
        // Loads the tool category list.
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.gameToolCategoryUrl).build();
        JsonRequestSource<CategoryList> dataSource = RequestFactory.newJsonRequest(request, CategoryList.class);
        dataSource.subscribe(new DataSourceSubscriber<CategoryList>() {
            @Override
            protected void onNewResult(DataSource<CategoryList> dataSource) {
                CategoryList result = dataSource.getResult();
                // Event 4614 carries just the result, which is null on failure and may also be
                // null on the result path.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4614, result);
            }

            @Override
            protected void onFailure(DataSource<CategoryList> dataSource) {
                Logger.e(TAG, "requestToolCategoryList failed" + dataSource.getFailureCause());
                // Logs and then posts 4614 with null.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4614, null);
            }
        }, DataExecutors.defaultExecutor());
    }
    
    // 工具列表
    public void loadToolsByCategory(final int fCategoryId, final int typeId, final int order, final int start, final int count) {
        // Sends the category, type, order and paging values as query parameters; all are ints
        // turned into strings.
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.gameToolListUrl).
                addParam("cat_id", String.valueOf(fCategoryId)).
                addParam("type_id", String.valueOf(typeId)).
                addParam("order_type", String.valueOf(order)).
                addParam("start", String.valueOf(start)).
                addParam("count", String.valueOf(count)).
                build();
        JsonRequestSource<BaseGameList> dataSource = RequestFactory.newJsonRequest(request, BaseGameList.class);
        dataSource.subscribe(new DataSourceSubscriber<BaseGameList>() {
            @Override
            protected void onNewResult(DataSource<BaseGameList> dataSource) {
                BaseGameList response = dataSource.getResult();
                // Posts event 587 as (response, categoryId, typeId, order), echoing the filter so
                // a listener can match the reply to the filter it was issued for. start is not
                // echoed.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 587, response,
                        fCategoryId, typeId, order);
            }

            @Override
            protected void onFailure(DataSource<BaseGameList> dataSource) {
                Logger.e(TAG, "requestResourceTool fail, " + dataSource.getFailureCause());
                // Failure keeps the same echo with a null response.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 587, null,
                        fCategoryId, typeId, order);
            }
        }, DataExecutors.defaultExecutor());
    }
    
    // 手游排行榜
    public void loadResourceRank(final String tag, final int fCategoryId, final int type, final int start, final int count) {
        // Requests one page of the game ranking for a category and ranking type.
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.gameRankingListUrl).
                addParam("cat_id", String.valueOf(fCategoryId)).
                addParam("type", String.valueOf(type)).
                addParam("start", String.valueOf(start)).
                addParam("count", String.valueOf(count)).
                build();
        JsonRequestSource<BaseGameList> dataSource = RequestFactory.newJsonRequest(request, BaseGameList.class);
        dataSource.subscribe(new DataSourceSubscriber<BaseGameList>() {
            @Override
            protected void onNewResult(DataSource<BaseGameList> dataSource) {
                BaseGameList response = dataSource.getResult();
                // Event 4615 is posted as (tag, response, start); the response is not checked, so
                // null means either a failure or an empty parse.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4615,tag, response, start);
            }

            @Override
            protected void onFailure(DataSource<BaseGameList> dataSource) {
                Logger.e(TAG, "requestResourceRankList failed" + dataSource.getFailureCause());
                // Logs and posts the same shape with null.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4615,tag, null, start);
            }
        }, DataExecutors.defaultExecutor());
    }
    
    // 工具排行榜
    public void loadResourceToolRank(final String tag, final int type, final int start, final String count) {
        // count is already a string and is passed through as given, while type and start are ints
        // converted here.
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.gameToolRankingListUrl).
                addParam("type", String.valueOf(type)).
                addParam("start", String.valueOf(start)).
                addParam("count", count).
                build();
        JsonRequestSource<BaseGameList> dataSource = RequestFactory.newJsonRequest(request, BaseGameList.class);
        dataSource.subscribe(new DataSourceSubscriber<BaseGameList>() {
            @Override
            protected void onNewResult(DataSource<BaseGameList> dataSource) {
                BaseGameList response = dataSource.getResult();
                // Event 12871 has the same (tag, response, start) shape as 4615, on its own id.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 12871,tag, response, start);
            }

            @Override
            protected void onFailure(DataSource<BaseGameList> dataSource) {
                Logger.e(TAG, "requestResourceToolRankList failed" + dataSource.getFailureCause());
                // Logs and posts null in the response position.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 12871,tag, null, start);
            }
        }, DataExecutors.defaultExecutor());
    }
    
    // 标签详细列表
    public void loadGameLabelList(final String tag, final int labelId, final int start, final int count) {
        // labelId is sent as tag_id; the String tag argument is not a server parameter and is only
        // echoed.
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.gameTagListUrl).
                addParam("tag_id", String.valueOf(labelId)).
                addParam("start", String.valueOf(start)).
                addParam("count", String.valueOf(count)).
                build();
        JsonRequestSource<ResourceLabelList> dataSource = RequestFactory.newJsonRequest(request, ResourceLabelList.class);
        dataSource.subscribe(new DataSourceSubscriber<ResourceLabelList>() {
            @Override
            protected void onNewResult(DataSource<ResourceLabelList> dataSource) {
                ResourceLabelList response = dataSource.getResult();
                // Event 4617 is posted as (tag, start, response); note that start comes before the
                // response here.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4617,tag, start, response);
            }

            @Override
            protected void onFailure(DataSource<ResourceLabelList> dataSource) {
                Logger.e(TAG, "requestResourceLabelList failed" + dataSource.getFailureCause());
                // Logs and posts the same order with null.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4617,tag, start, null);
            }
        }, DataExecutors.defaultExecutor());
    }
    
    // 昨日热门资源列表
    public void loadYesterdayHotList() {
        // Loads the popular list with no parameters.
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.gameToolPopularUrl).build();
        JsonRequestSource<ResourceYesterdayHotList> dataSource = RequestFactory.newJsonRequest(request, ResourceYesterdayHotList.class);
        dataSource.subscribe(new DataSourceSubscriber<ResourceYesterdayHotList>() {
            @Override
            protected void onNewResult(DataSource<ResourceYesterdayHotList> dataSource) {
                ResourceYesterdayHotList result = dataSource.getResult();
                // Event 4616 carries only the result; a null result is posted as is.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4616, result);
            }

            @Override
            protected void onFailure(DataSource<ResourceYesterdayHotList> dataSource) {
                Logger.e(TAG, "requestResourceYesterdayHotList failed" + dataSource.getFailureCause());
                // Logs and posts 4616 with null.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4616, null);
                
            }
        }, DataExecutors.defaultExecutor());
    }

    // ********************************* 游戏Tab & 工具Tab相关的end *******************************************

    /**
     * 加载游戏筛选条件
     * @param tag 哪种请求
     * @param serverType 服务器类型
     */
    public void loadGameLabelFilter(final String tag, final int serverType) {
        // serverType is sent as the online parameter.
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.gameFilterConditionsUrl).
                addParam("online", String.valueOf(serverType)).
                build();
        // The response is parsed into the filter condition model.
        JsonRequestSource<GameLabelFilterConditionInfo> dataSource = RequestFactory
                .newJsonRequest(request, GameLabelFilterConditionInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<GameLabelFilterConditionInfo>() {
            @Override
            protected void onNewResult(DataSource<GameLabelFilterConditionInfo> dataSource) {
                GameLabelFilterConditionInfo response = dataSource.getResult();
                boolean isSucc = response != null && response.isSucc();
                // Event 585 is posted as (tag, success, response, message); the message is null on
                // this path.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 585, tag, isSucc, response, null);
            }

            @Override
            protected void onFailure(DataSource<GameLabelFilterConditionInfo> dataSource) {
                // Transport failure adds a short error text as the message.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 585, tag, false, null, "访问失败");

            }
        }, DataExecutors.defaultExecutor());
    }

    // 加载游戏列表
    public void loadGameList(final String tag, final String categoryId, final String tagId, final int orderType, final int serverType, final int start, final int count) {
        // categoryId and tagId are added as given, without conversion; orderType, serverType and
        // the paging ints are turned into strings.
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.gameFilterUrl).
                addParam("cat_id", categoryId).
                addParam("tag_id", tagId).
                addParam("order_type", String.valueOf(orderType)).
                addParam("online", String.valueOf(serverType)).
                addParam("start", String.valueOf(start)).
                addParam("count", String.valueOf(count)).
                build();
        JsonRequestSource<BaseGameList> dataSource = RequestFactory.newJsonRequest(request, BaseGameList.class);
        dataSource.subscribe(new DataSourceSubscriber<BaseGameList>() {
            @Override
            protected void onNewResult(DataSource<BaseGameList> dataSource) {
                BaseGameList info = dataSource.getResult();
                // Event 586 is posted as (start, tag, info); the body is not checked, so listeners
                // must handle null and failed bodies.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 586, start, tag, info);

            }

            @Override
            protected void onFailure(DataSource<BaseGameList> dataSource) {
                // Failure posts the same order with null.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 586, start, tag, null);
            }
        }, DataExecutors.defaultExecutor());
    }
    
    /**
     * Synchronized, so concurrent first calls create a single instance; every call after the first
     * returns the cached one.
     */
    public static synchronized GameResourceRequester getInstance() {
        if (instance == null)
            instance = new GameResourceRequester();

        return instance;
    }

    // 获取模拟器分类
    public void loadEmulatorCategories() {
        // Sends a plain request whose result is the raw response string, parsed by hand below.
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.gameCategoryEmulatorUrl).build();
        // SyncHttpTask yields a DataSource of String, so the subscriber is typed on String.
        SyncHttpTask dataSource = RequestFactory.newRequest(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onNewResult(DataSource<String> dataSource) {
                // The raw body may be null or malformed; both cases end in the catch or in the
                // null check below.
                String response = dataSource.getResult();
                // The try block also covers the notifyEvent calls, so any exception raised inside
                // it ends in the failure event.
                try {
                    EmulatorCategoryInfo info = JsonUtils.fromJson(response, EmulatorCategoryInfo.class);
                    // A successful parse counts only if the body reports isSucc().
                    boolean isSucc = info != null && info.isSucc();
                    if (isSucc)
                        EventNotifyCenter.notifyEvent(TopicEvents.class, 593, true, info, null);
                    else {
                        // With no parsed object, a generic error text is used; otherwise the
                        // server's own msg field is passed on, and it may be null.
                        String msg = info == null ? "访问失败" : info.msg;
                        EventNotifyCenter.notifyEvent(TopicEvents.class, 593, false,
                                null, msg);
                    }
                } catch (Exception e) {
                    // A parse exception is reported the same way as a transport failure.
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 593, false, null,"访问失败");
                }

            }

            @Override
            protected void onFailure(DataSource<String> dataSource) {
                // Event 593 keeps the shape (success, info, message) on every path.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 593, false, null,"访问失败");
            }
        }, DataExecutors.defaultExecutor());
    }

    /**
     * Requests a page from the recommended emulator URL and parses it into ResourceInfo by hand.
     */
    public void loadResourceInfo(final int start, final int count) {
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.gameRecommendEmulatorUrl).
                addParam("start", String.valueOf(start)).
                addParam("count", String.valueOf(count)).
                build();
        SyncHttpTask dataSource = RequestFactory.newRequest(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {

            @Override
            protected void onNewResult(DataSource<String> dataSource) {
                // Same manual parse pattern as loadEmulatorCategories, but every generic error
                // uses failMessage.
                String response = dataSource.getResult();
                try {
                    ResourceInfo info = JsonUtils.fromJson(response, ResourceInfo.class);
                    boolean isSucc = info != null && info.isSucc();
                    // Event 594 is posted as (success, start, info, message), with start in second
                    // position on every path.
                    if(isSucc)
                        EventNotifyCenter.notifyEvent(TopicEvents.class, 594, true, start, info, null);
                    else {
                        // The server's msg is preferred when a body was parsed; failMessage covers
                        // a null parse.
                        String msg = info == null ? failMessage : info.msg;
                        EventNotifyCenter.notifyEvent(TopicEvents.class, 594, false, start,
                                null, msg);
                    }

                } catch (Exception e) {
                    // Parse exceptions post false, start and failMessage.
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 594, false, start, null, failMessage);
                }
            }

            @Override
            protected void onFailure(DataSource<String> dataSource) {
                // Transport failure posts the same arguments as a parse exception.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 594, false, start, null, failMessage);
            }
        }, DataExecutors.defaultExecutor());
    }

    /**
     * 检查是否有应用更新 有更新版本
     */
    public void queryPackageResources(List<ApkPackageInfo> appInfoList) {
        // Collects package names, each followed by a comma.
        StringBuilder sbPacks = new StringBuilder();
        // Collects version codes in the same order as the package names, so the n-th code belongs
        // to the n-th package.
        StringBuilder sbCodes = new StringBuilder();

        // 测试环境下版本号统一传1
        if (ApiEndpoints.gameUpdateCheckUrl.startsWith("http://test.server.example")) {
            // When the update-check URL starts with the test host prefix, every version code is
            // sent as 1; with two packages the codes string becomes "1,1,".
            for (ApkPackageInfo appInfo : appInfoList) {
                sbPacks.append(appInfo.packageName).append(",");
                sbCodes.append(1).append(",");
            }
        } else {
            // Otherwise the real codes are sent; packages a and b with codes 5 and 7 give "a,b,"
            // and "5,7,", each with a trailing comma.
            for (ApkPackageInfo appInfo : appInfoList) {
                sbPacks.append(appInfo.packageName).append(",");
                sbCodes.append(appInfo.versioncode).append(",");
            }
        }

        // Both lists go as POST parameters. An empty list gives two empty strings, and a null list
        // throws in the for-each before any request is made.
        HttpRequest httpRequest = CommonParams
                .buildCommonParams()
                .url(ApiEndpoints.gameUpdateCheckUrl)
                .addPostParam("packages", String.valueOf(sbPacks.toString()))
                .addPostParam("version_codes", String.valueOf(sbCodes.toString()))
                .build();
        // The raw string response is parsed by hand below.
        SyncHttpTask dataSource = RequestFactory.newRequest(httpRequest);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onNewResult(DataSource<String> dataSource) {
                String response = dataSource.getResult();
                try {
                    // The body's status is not checked; whatever fromJson returns is posted with
                    // true.
                    ResourceInfo resourceInfo = JsonUtils.fromJson(response, ResourceInfo.class);
                    // Event 771 is posted as (success, info).
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 771, true, resourceInfo);
                }catch (Exception e) {
                    // Parse exceptions are reported as false with null.
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 771, false, null);
                }

            }

            @Override
            protected void onFailure(DataSource<String> dataSource) {
                // A transport failure posts the same shape as a parse exception.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 771, false, null);
            }
        }, DataExecutors.defaultExecutor());
    }

    /**
     * Fetches the CDN config and applies it directly; no event is posted on either path.
     */
    public void loadCdnConfig() {
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.cdnConfigUrl).build();
        JsonRequestSource<CdnConfigInfo> dataSource = RequestFactory.newJsonRequest(request, CdnConfigInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<CdnConfigInfo>() {

            @Override
            protected void onNewResult(DataSource<CdnConfigInfo> dataSource) {
                CdnConfigInfo info = dataSource.getResult();
                // Logs the parsed object, or null, before applying it.
                Logger.i(TAG, "cdn limit config " + info);
                if (info != null) {
                    // The flag becomes true only when speedLimited equals 1; 0 or any other value
                    // turns it off. A null result leaves the previous value untouched.
                    TransferConfig.sRateLimitEnabled = (info.speedLimited == 1);
                }
            }

            @Override
            protected void onFailure(DataSource<CdnConfigInfo> dataSource) {
                // A failure only logs, so the rate-limit flag keeps whatever it last held.
                Logger.e(TAG, "cdn limit config failed" + dataSource.getFailureCause());
            }
        }, DataExecutors.defaultExecutor());
    }

    /**
     * 获取用户区域
     */
    public void loadUserArea(final String info) {
        // Posts to the API host URL itself rather than to a named endpoint.
        HttpRequestBuilder builder = CommonParams.buildCommonParams().url(ApiEndpoints.apiHost);
        // The data parameter is added only for a non-empty info string; otherwise the request
        // carries just the common parameters.
        if (!StringUtils.isEmpty(info)){
            builder.addPostParam("data", info);
        }
        // The builder is kept in a variable so the optional parameter can be added before
        // building.
        HttpRequest httpRequest = builder.build();
        JsonRequestSource<UserAreaResp> dataSource = RequestFactory.newJsonRequest(httpRequest, UserAreaResp.class);
        dataSource.subscribe(new DataSourceSubscriber<UserAreaResp>() {
            @Override
            protected void onNewResult(DataSource<UserAreaResp> dataSource) {
                UserAreaResp response = dataSource.getResult();
                boolean isSucc = response != null && response.isSucc();
                // Event 571 is posted as (success, response), and the response is posted even when
                // isSucc is false.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 571, isSucc, response);
            }

            @Override
            protected void onFailure(DataSource<UserAreaResp> dataSource) {
                // Failure posts false and null.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 571, false, null);
            }
        }, DataExecutors.defaultExecutor());
    }

    // 获取资源的所有历史版本
    public void loadHistoryVersions(final String tag, final long appId) {
        // The long appId is sent as app_id; the tag is only echoed back.
        HttpRequest httpRequest = CommonParams.buildCommonParams().url(ApiEndpoints.gameUpdateHistoryUrl)
                .addParam("app_id", String.valueOf(appId)).build();
        JsonRequestSource<BaseGameList> dataSource = RequestFactory.newJsonRequest(httpRequest, BaseGameList.class);
        dataSource.subscribe(new DataSourceSubscriber<BaseGameList>() {
            @Override
            protected void onNewResult(DataSource<BaseGameList> dataSource) {
                BaseGameList response = dataSource.getResult();
                // Event 4637 is posted as (tag, response), with no success flag; null signals
                // failure or an empty parse.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4637, tag, response);
            }

            @Override
            protected void onFailure(DataSource<BaseGameList> dataSource) {
                Logger.e(TAG, "requestResourceHistoryVersionList failed" + dataSource.getFailureCause());
                // Logs the cause and posts the tag with null.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4637, tag, null);
            }
        }, DataExecutors.defaultExecutor());
    }

}
