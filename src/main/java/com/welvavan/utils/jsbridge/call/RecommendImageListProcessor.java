/*
 * Opens a recommended image list from the module id, title, subarea name and game id in a web
 * page's JSON request, then records a subarea click when a key is present. The screen opens before
 * the click is recorded, and any parse or launch failure is logged instead of propagating.
 */
package com.welvavan.utils.jsbridge.call;

import android.content.Context;

import com.welvavan.ActivityLauncher;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.utils.jsbridge.JsActionHandler;
import com.welvavan.utils.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendImageListProcessor extends JsActionHandler {
    private final String TAG = "RecommendImageListProcessor";

    private Context mContext;

    public RecommendImageListProcessor (Context context) {
        mContext = context;
    }

    @Override
    public void handle(String data, JsCallback jsCallback) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Each opt call falls back to a default: 0 for module_id and an empty string for the
            // text fields.
            long moduleId = jsonObject.optLong("module_id");
            String title = jsonObject.optString("title");
            String subareaName = jsonObject.optString("subarea_name");
            String key = jsonObject.optString("key");
            String game_id = jsonObject.optString("game_id");
            ActivityLauncher.openRecommendImageList(mContext, moduleId, title,subareaName, game_id);
            // A request without "key" yields an empty string, so only the screen opens and no
            // click is recorded.
            if(!StringUtils.isEmpty(key)) {
                StatisticsManager.getInstance().recordSubareaClick(subareaName, key, game_id);
            }
        } catch (JSONException e) {
            Logger.e(TAG,"acquire open image list callback happen a parse error " + e);
        } catch (Exception e) {
            Logger.e(TAG,"have an unexpected exception " + e);
        }
    }

}
