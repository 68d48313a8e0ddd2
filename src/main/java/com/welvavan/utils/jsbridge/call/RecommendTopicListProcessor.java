/*
 * Opens a recommended topic list from a web page's JSON request, passing an empty subarea name for
 * three cms subarea names, then records a subarea click when a key is present. Parse and launch
 * errors are logged instead of thrown.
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

public class RecommendTopicListProcessor extends JsActionHandler {

    private final String TAG = "RecommendTopicListProcessor";

    private Context mContext;

    public RecommendTopicListProcessor (Context context) {
        mContext = context;
    }

    @Override
    public void handle(String data, JsCallback jsCallback) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            long postListId = jsonObject.optLong("post_list_id");
            // getString throws JSONException when "title" is absent, so a request without a title
            // opens nothing and only the parse error is logged; the other fields use opt defaults.
            String title = jsonObject.getString("title");
            String subareaName = jsonObject.optString("subarea_name");
            String key = jsonObject.optString("key");
            String game_id = jsonObject.optString("game_id");

            // cms_theme, cms_hot_key and cms_exchange are replaced by an empty subarea name for
            // the screen, while the click below still records the original name.
            if ("cms_theme".equals(subareaName) || "cms_hot_key".equals(subareaName)
            		|| "cms_exchange".equals(subareaName)){
                ActivityLauncher.openRecommendTopicList(mContext, postListId,title, "", game_id);
            } else {
                ActivityLauncher.openRecommendTopicList(mContext, postListId,title, subareaName, game_id);
            }
            if(!StringUtils.isEmpty(key)) {
                StatisticsManager.getInstance().recordSubareaClick(subareaName, key, game_id);
            }
        } catch (JSONException e) {
            Logger.e(TAG,"acquire open topic list callback happen a parse error " + e);
        } catch (Exception e) {
            Logger.e(TAG,"have an unexpected exception " + e);
        }
    }

}
