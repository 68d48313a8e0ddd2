/*
 * Opens a hot topic page from a JavaScript payload and, when a key is supplied, records a subarea
 * statistics event.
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

public class HotTopicProcessor extends JsActionHandler {

    private final String TAG = "HotTopicProcessor";

    private Context mContext;

    public HotTopicProcessor(Context context) {
        mContext = context;
    }

    @Override
    public void handle(String data, JsCallback function) {
        try {
            JSONObject dataObject = new JSONObject(data);
            // Missing keys fall back to 0 for module_id and to empty strings for the text fields.
            long moduleId = dataObject.optLong("module_id");
            String title = dataObject.optString("title");
            String name = dataObject.optString("subarea_name");
            String key = dataObject.optString("key");
            String gameId = dataObject.optString("game_id");
            // Navigation happens first, so an exception thrown by tracking is logged after the
            // page has already opened.
            ActivityLauncher.openHotTopic(mContext, moduleId, title);
            // An empty or missing "key" skips tracking; subarea_name and game_id are read only for
            // tracking.
            if (!StringUtils.isEmpty(key)) {
                StatisticsManager.getInstance().trackSubareaEvent(name, key, gameId);
            }
        } catch (JSONException e) {
            Logger.e(TAG, "acquire open hot topic callback happen a parse error " + e);
        } catch (Exception e) {
            Logger.e(TAG, "have an unexpected exception " + e);
        }
    }
}
