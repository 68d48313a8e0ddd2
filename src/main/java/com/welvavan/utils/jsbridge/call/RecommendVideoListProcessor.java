/*
 * Opens a recommended video list from a web page's JSON request, then records a subarea click when
 * the request carries a key. Parse and launch failures are logged and swallowed.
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

public class RecommendVideoListProcessor extends JsActionHandler {
    private final String TAG = "RecommendVideoListProcessor";

    private Context mContext;

    public RecommendVideoListProcessor (Context context) {
        mContext = context;
    }

    @Override
    public void handle(String data, JsCallback jsCallback) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            long postListId = jsonObject.optLong("post_list_id");
            // Here the title uses optString, so a missing title becomes an empty string and the
            // list still opens; a missing post_list_id becomes 0.
            String title = jsonObject.optString("title");
            String subareaName = jsonObject.optString("subarea_name");
            String key = jsonObject.optString("key");
            String game_id = jsonObject.optString("game_id");
            // The three cms subarea names reach the screen as an empty name, but
            // recordSubareaClick below still gets the original subareaName.
            if ("cms_theme".equals(subareaName) || "cms_hot_key".equals(subareaName)
            		|| "cms_exchange".equals(subareaName)){
                ActivityLauncher.openRecommendVideoList(mContext,postListId,  title, "", game_id);
            } else {
                ActivityLauncher.openRecommendVideoList(mContext,postListId,  title, subareaName, game_id);
            }
            // An empty or missing key means the screen opens without any click being recorded.
            if(!StringUtils.isEmpty(key)) {
                StatisticsManager.getInstance().recordSubareaClick(subareaName, key, game_id);
            }
        } catch (JSONException e) {
            Logger.e(TAG,"acquire open video list callback happen a parse error " + e);
        } catch (Exception e) {
            Logger.e(TAG,"have an unexpected exception " + e);
        }
    }

}
