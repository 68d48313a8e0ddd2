package com.welvavan.btpage.model;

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
import com.welvavan.module.TopicEvents;

/**
 * Requests of the BT channel's quick pages. Each reply is posted on TopicEvents with the
 * caller's tag: 16896 diamond special games (succ, result, tag, start), 16897 hot categories
 * (succ, result, tag), 16898 games of a hot category (succ, result, tag, categoriesId, start).
 */
public class BtPageModel {
    private static final String TAG = "BtPageModel";
    private static final int PAGE_SIZE = 20;
    private static final BtPageModel instance = new BtPageModel();

    public static BtPageModel getInstance() {
        return instance;
    }

    public void requestDiamondGameList(final String tag, int diamondId, final int start) {
        HttpRequest req = CommonParams.buildCommonParams().url(ApiEndpoints.gameHost + "/game/bt/diamond/list/ANDROID/1.0")
                .param("diamond_id", String.valueOf(diamondId)).param("start", String.valueOf(start))
                .param("count", String.valueOf(PAGE_SIZE)).build();
        JsonRequestSource<GetDiamondGameListResult> request =
                RequestFactory.newJsonRequest(req, GetDiamondGameListResult.class);
        request.subscribe(new DataSourceSubscriber<GetDiamondGameListResult>() {
            @Override
            protected void onNewResultImpl(DataSource<GetDiamondGameListResult> dataSource) {
                GetDiamondGameListResult result = dataSource.getResult();
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 16896,
                        result != null && result.isSucc(), result, tag, start);
            }

            @Override
            protected void onFailureImpl(DataSource<GetDiamondGameListResult> dataSource) {
                Logger.i(TAG, "requestDiamondGameList fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 16896, false, null, tag, start);
            }
        }, DataExecutors.getInstance());
    }

    public void requestHotCategoryList(final String tag) {
        HttpRequest req = CommonParams.buildCommonParams().url(ApiEndpoints.gameHost + "/game/bt/hot/category/list/ANDROID/1.0")
                .build();
        JsonRequestSource<GetHotCategoryListResult> request =
                RequestFactory.newJsonRequest(req, GetHotCategoryListResult.class);
        request.subscribe(new DataSourceSubscriber<GetHotCategoryListResult>() {
            @Override
            protected void onNewResultImpl(DataSource<GetHotCategoryListResult> dataSource) {
                GetHotCategoryListResult result = dataSource.getResult();
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 16897,
                        result != null && result.isSucc(), result, tag);
            }

            @Override
            protected void onFailureImpl(DataSource<GetHotCategoryListResult> dataSource) {
                Logger.i(TAG, "requestHotCategoryList fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 16897, false, null, tag);
            }
        }, DataExecutors.getInstance());
    }

    public void requestHotCategoryGameList(final String tag, final int categoriesId, final int start) {
        HttpRequest req = CommonParams.buildCommonParams().url(ApiEndpoints.gameHost + "/game/bt/hot/category/game/list/ANDROID/1.0")
                .param("categories_id", String.valueOf(categoriesId)).param("start", String.valueOf(start))
                .param("count", String.valueOf(PAGE_SIZE)).build();
        JsonRequestSource<GetHotCategoryGameListResult> request =
                RequestFactory.newJsonRequest(req, GetHotCategoryGameListResult.class);
        request.subscribe(new DataSourceSubscriber<GetHotCategoryGameListResult>() {
            @Override
            protected void onNewResultImpl(DataSource<GetHotCategoryGameListResult> dataSource) {
                GetHotCategoryGameListResult result = dataSource.getResult();
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 16898,
                        result != null && result.isSucc(), result, tag, categoriesId, start);
            }

            @Override
            protected void onFailureImpl(DataSource<GetHotCategoryGameListResult> dataSource) {
                Logger.i(TAG, "requestHotCategoryGameList fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 16898, false, null, tag, categoriesId, start);
            }
        }, DataExecutors.getInstance());
    }
}
