/*
 * Opens a resource detail page for a game named by JavaScript, tagging the launch with fixed
 * statistics page names.
 */
package com.welvavan.utils.jsbridge.call;

import android.app.Activity;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.logger.Logger;
import com.welvavan.utils.jsbridge.JsActionHandler;
import com.welvavan.utils.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class GameDetailProcessor extends JsActionHandler {

    private final String TAG = "GameDetailProcessor";

    private Activity mActivity;

    public GameDetailProcessor(Activity context) {
        mActivity = context;
    }

    @Override
    public void handle(String data, JsCallback function) {
        try {
            JSONObject dataObject = new JSONObject(data);
            // optLong gives 0 for a missing "app_id", and optString gives an empty string for a
            // missing "game_id".
            long appId = dataObject.optLong("app_id");
            String gameId = dataObject.optString("game_id");
            // The numeric app_id becomes the game id, while the string game_id is used only as the
            // download statistics page path.
            ResourceActivityParameter.ResourceActivityParameterBuilder builder =
                ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                .setGameId(appId)
                .setTongjiPage("gdetail_subarea")
                .setDownloadStatisticPage("page_gdetail_subarea")
                .setDownloadStatisticPagepath(gameId);
            ActivityLauncher.openResourceDetail(mActivity, builder.build());
        } catch (JSONException e) {
            Logger.e(TAG, "GameDetailProcessor callback happen a parse error " + e);
        } catch (Exception e) {
            Logger.e(TAG, "have an unexpected exception " + e);
        }
    }
}
