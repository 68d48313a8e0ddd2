/*
 * Opens a topic detail screen inside a subarea from a web page's JSON request and records a
 * subarea click. Three cms subarea names are replaced by an empty name before launch. Parse and
 * launch failures are logged, not thrown.
 */
package com.welvavan.utils.jsbridge.call;

import android.content.Context;

import com.welvavan.ActivityLauncher;
import com.welvavan.logger.Logger;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.utils.jsbridge.JsActionHandler;
import com.welvavan.utils.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendTopicDetailProcessor extends JsActionHandler {
    private final String TAG = "RecommendTopicDetailProcessor";

    private Context mContext;

    public RecommendTopicDetailProcessor (Context context) {
        mContext = context;
    }

    @Override
    public void handle(String data, JsCallback jsCallback) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            long postId = jsonObject.optLong("post_id");
            long postListId = jsonObject.optLong("post_list_id");
            // Only an is_video value of exactly 1 counts as video; a missing value, 0 or 2 all
            // give false.
            boolean isVideo = jsonObject.optInt("is_video") == 1;
            String subareaName = jsonObject.optString("subarea_name");
            String key = jsonObject.optString("key");
            String game_id = jsonObject.optString("game_id");
            // For cms_theme, cms_hot_key and cms_exchange the screen receives an empty subarea
            // name; any other name, including an empty one, is passed as is.
            if ("cms_theme".equals(subareaName) || "cms_hot_key".equals(subareaName)
            		|| "cms_exchange".equals(subareaName)){
                ActivityLauncher.openTopicDetailInSubarea(mContext, postId, postListId, isVideo, "", game_id);
            } else {
                ActivityLauncher.openTopicDetailInSubarea(mContext, postId, postListId, isVideo, subareaName, game_id);
            }

            // Unlike the list processors, the click is recorded here even when key is empty; only
            // cms_exchange skips it.
            if (!"cms_exchange".equals(subareaName)) {
                StatisticsManager.getInstance().recordSubareaClick(subareaName, key, game_id);
            }
        } catch (JSONException e) {
            Logger.e(TAG,"acquire open topic detail callback happen a parse error " + e);
        } catch (Exception e) {
            Logger.e(TAG,"have an unexpected exception " + e);
        }
    }

}
