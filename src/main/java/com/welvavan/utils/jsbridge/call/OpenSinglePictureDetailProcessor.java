/*
 * Turns a web page's JSON request into an image detail view: each string in "urls" becomes an
 * image item, the viewer opens at "index", and a subarea click is recorded when a key is supplied.
 * Parse errors and any other exception are logged rather than thrown, so a bad request opens
 * nothing.
 */
package com.welvavan.utils.jsbridge.call;

import android.content.Context;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.game.subarea.RecommendImageInfo;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.utils.jsbridge.JsActionHandler;
import com.welvavan.utils.jsbridge.JsCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenSinglePictureDetailProcessor extends JsActionHandler {
    private final String TAG = "OpenSinglePictureDetailProcessor";

    private Context mContext;

    public OpenSinglePictureDetailProcessor (Context context) {
        mContext = context;
    }

    @Override
    public void handle(String data, JsCallback jsCallback) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optJSONArray returns null when "urls" is missing or is not an array; the loop then
            // throws a NullPointerException, which falls into the generic catch and is only
            // logged.
            JSONArray array = jsonObject.optJSONArray("urls");
            // A missing index defaults to 0, the first image.
            int index = jsonObject.optInt("index");
            ArrayList<RecommendImageInfo.RecommendImageItem> list = new ArrayList<>();
            for (int i = 0; i < array.length() ; i++) {
                RecommendImageInfo.RecommendImageItem item = new RecommendImageInfo.RecommendImageItem();
                item.url = array.getString(i);
                list.add(item);
            }
            String subareaName = jsonObject.optString("subarea_name");
            String key = jsonObject.optString("key");
            String game_id = jsonObject.optString("game_id");
            // The count passed is the list size, so three urls open a three-image viewer starting
            // at index. The second argument is always 0L from this entry point.
            ActivityLauncher.openRecommendImageDetail(mContext, 0L, list,
                    index, list.size(), subareaName, game_id);
            if(!StringUtils.isEmpty(key)) {
                StatisticsManager.getInstance().recordSubareaClick(subareaName, key, game_id);
            }
        } catch (JSONException e) {
            Logger.e(TAG,"acquire open single picture detail callback happen a parse error " + e);
        } catch (Exception e) {
            Logger.e(TAG,"have an unexpected exception " + e);
        }
    }

}
