/*
 * Fetches a game's detail from the server for an app id sent from JavaScript and, when the server
 * reports success, starts downloading that game with a listener tied to the hosting activity.
 * handle parses the JSON payload, loadGameDetail sends the request, and its subscriber starts the
 * download on success or shows a notice otherwise. The request in flight is kept in
 * gameDetailRequest so that destroy can cancel it.
 */
package com.welvavan.utils.jsbridge.call;

import android.app.Activity;
import android.content.Context;

import com.welvavan.ActivityLauncher;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.http.CommonParams;
import com.welvavan.http.JsonRequestSource;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.DataExecutors;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.area.GameDetail;
import com.welvavan.resource.filter2.DownloadListener2;
import com.welvavan.ui.game.GameResourceHelper;
import com.welvavan.utils.jsbridge.JsActionHandler;
import com.welvavan.utils.jsbridge.JsCallback;

public class ActionGameDownloadProcessor extends JsActionHandler {

    private static final String TAG = "ActionGameDownloadProcessor";

    /**
     * Typed as Context but always set from an Activity by the constructor, which is what makes the
     * cast in onNewResult hold.
     */
    private Context mContext;

    private GameResourceHelper gameDownloader;

    /**
     * Only the most recent request is kept; each handle call overwrites it, so destroy cancels
     * just the latest one.
     */
    private JsonRequestSource<GameDetail> gameDetailRequest;

    public ActionGameDownloadProcessor(Activity activity) {
        mContext = activity;
        gameDownloader = new GameResourceHelper();
    }

    @Override
    public void handle(String data, JsCallback function) {
        Logger.i(TAG, "ActionGameDownloadProcessor data: " + data);
        try {
            // Any exception thrown while parsing or reading appId is caught below and only logged,
            // and no request is sent then.
            GameIdRequest game = JsonUtils.fromJson(data, GameIdRequest.class);
            // The int appId widens to the long parameter of loadGameDetail.
            loadGameDetail(game.appId, function);
        } catch (Exception e) {
            Logger.e(TAG, "parse game err " + e);
        }
    }

    private void loadGameDetail(long id, final JsCallback function) {
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .url(ApiEndpoints.gameDetailUrl)
                .addParam("app_id", String.valueOf(id))
                .build();
        gameDetailRequest = RequestFactory.newJsonRequest(httpRequest, GameDetail.class);
        gameDetailRequest.subscribe(new DataSourceSubscriber<GameDetail>() {
            @Override
            protected void onNewResult(DataSource<GameDetail> dataSource) {
                GameDetail result = dataSource.getResult();
                // A null result, or one not flagged successful, shows a retry notice instead of
                // starting a download.
                if (result != null && result.isSucc()) {
                    Logger.i(TAG, "ActionGameDownloadProcessor game info: " + result.gameinfo);
                    DownloadListener2 gameListener = GameResourceHelper.createDownloadListener((Activity) mContext, result.gameinfo);
                    gameDownloader.startDownload(result.gameinfo, gameListener);
                } else {
                    ActivityLauncher.showNotice(mContext, "获取活动详情失败，请重试");
                }
            }

            @Override
            protected void onFailure(DataSource<GameDetail> dataSource) {
                Logger.e(TAG, "requestGameInfo fail, " + dataSource.getFailureCause());
            }
        }, DataExecutors.defaultExecutor());
    }

    @Override
    public void destroy() {
        // The null check lets destroy run before any request was made, and clearing the field
        // makes a second call do nothing.
        if (gameDetailRequest != null) {
            gameDetailRequest.cancel();
            gameDetailRequest = null;
        }
    }

    /**
     * Target type for JsonUtils; appId is the only value read from the JavaScript payload.
     */
    private static class GameIdRequest {

        int appId;
    }
}
