/*
 * Answers a JavaScript query about a game's download state. It fetches the game detail for the
 * given app id, reads that game's ResourceState from the shared ResourcePool, and returns one
 * number inside a JSON string through the callback. computeProgress turns the state into either a
 * byte fraction or a code from DownloadState, and isPackageInstalled splits finished downloads
 * into complete or installed. No callback is made when the request fails or the server reports no
 * success, and destroy cancels the last pending request.
 */
package com.welvavan.utils.jsbridge.call;

import android.content.Context;
import android.content.pm.PackageManager;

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
import com.welvavan.module.GameInfo;
import com.welvavan.module.area.GameDetail;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.utils.jsbridge.JsActionHandler;
import com.welvavan.utils.jsbridge.JsCallback;

import java.util.Locale;

public class ActionGameStateProcessor extends JsActionHandler {

    private static final String TAG = "ActionGameStateProcessor";

    /**
     * Used only for the PackageManager lookup in isPackageInstalled.
     */
    private Context mContext;

    /**
     * Overwritten on each handle call, so destroy reaches only the latest request.
     */
    private JsonRequestSource<GameDetail> gameDetailRequest;

    public ActionGameStateProcessor(Context context) {
        mContext = context;
    }

    @Override
    public void handle(String data, JsCallback function) {
        Logger.i(TAG, "ActionGameStateProcessor data: " + data);
        try {
            // A parse failure or any other exception before the request is only logged; the
            // callback is then never called.
            GameIdRequest game = JsonUtils.fromJson(data, GameIdRequest.class);
            loadGameDetail(game.appId, function);
        } catch (Exception e) {
            Logger.e(TAG, "parser game err " + e);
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
                // Only this branch reaches the callback; the else branch and onFailure leave the
                // JavaScript side without an answer.
                if (result != null && result.isSucc()) {
                    notifyProgress(result.gameinfo, function);
                } else {
                    Logger.w(TAG, "onReceiveActionGameProgress get game info failed");
                }
            }

            @Override
            protected void onFailure(DataSource<GameDetail> dataSource) {
                Logger.e(TAG, "requestGameInfo fail, " + dataSource.getFailureCause());
            }
        }, DataExecutors.defaultExecutor());
    }

    private void notifyProgress(GameInfo gameInfo, JsCallback function) {
        ResourceState state = ResourcePool.getInstance().getGameState(gameInfo);
        double progress = computeProgress(state, gameInfo);
        // The number is sent as a quoted string with four decimals, so 0.5 becomes "0.5000" and
        // the ERROR code becomes "4.0000". A fixed locale keeps the decimal separator as '.'
        // whatever the device locale is.
        String callbackData = String.format(Locale.CHINA, "{\"progress\":\"%.4f\"}", progress);
        function.callback(callbackData);
        Logger.i(TAG, "ActionGameStateProcessor callbackData: " + callbackData);
    }

    // A fraction while downloading, otherwise one of the DownloadState codes
    private double computeProgress(ResourceState state, GameInfo gameInfo) {
        double progress;
        // The checks run in order: pause, then the error states, then the finished states, and
        // only then the byte counts.
        if (state.getState() == ResourceState.State.DOWNLOAD_PAUSE) {
            progress = DownloadState.PAUSE.value;
        } else if (state.getState() == ResourceState.State.DOWNLOAD_ERROR
                || state.getState() == ResourceState.State.UNZIP_ERROR
                || state.getState() == ResourceState.State.CONNECTING_FAILURE) {
            progress = DownloadState.ERROR.value;
        } else if (state.getState() == ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE
                || state.getState() == ResourceState.State.UNZIP_COMPLETE
                || state.getState() == ResourceState.State.READ_SUCCESS
                || state.getState() == ResourceState.State.SUCCESS) {
            // A finished download reports INSTALLED (6) if the package is present on the device,
            // otherwise COMPLETE (5).
            if (isPackageInstalled(gameInfo.packname)) {
                progress = DownloadState.INSTALLED.value;
            } else {
                progress = DownloadState.COMPLETE.value;
            }
        } else {
            // Any other state counts as in progress: 512 of 1024 bytes gives 0.5. A total of 0
            // reports a progress of 0.
            long downloaded = state.getDownloadProgress();
            long total = state.getDownloadTotal();
            progress = total > 0 ? (double) downloaded / total : 0;
            // Exactly 1.0 is mapped to a code so that a finished byte count is reported like a
            // finished state; 1024 of 1024 bytes with the package installed gives 6, without it 5.
            if (progress == 1.0) {
                if (isPackageInstalled(gameInfo.packname)) {
                    progress = DownloadState.INSTALLED.value;
                } else {
                    progress = DownloadState.COMPLETE.value;
                }
            }
        }

        return progress;
    }

    /**
     * getPackageInfo throws NameNotFoundException when no package with that name is installed,
     * which becomes false; flags 0 asks for no extra package details.
     */
    public boolean isPackageInstalled(String packageName) {
        try {
            mContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void destroy() {
        if (gameDetailRequest != null) {
            gameDetailRequest.cancel();
            gameDetailRequest = null;
        }
    }

    private static class GameIdRequest {
        public int appId;
    }

    /**
     * The codes sent in place of a fraction; value holds the number that computeProgress returns
     * for each.
     */
    private enum DownloadState {
        PAUSE(2),

        CANCEL(3),

        ERROR(4),

        COMPLETE(5),

        INSTALLED(6);

        private int value;

        DownloadState(int value) {
            this.value = value;
        }
    }
}
