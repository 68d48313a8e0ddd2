/*
 * Opens the topic publishing screen for the category id in the web page's JSON request; errors
 * while parsing or launching are logged and swallowed.
 */
package com.welvavan.utils.jsbridge.call;

import android.content.Context;

import com.welvavan.ActivityLauncher;
import com.welvavan.logger.Logger;
import com.welvavan.utils.jsbridge.JsActionHandler;
import com.welvavan.utils.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishTopicProcessor extends JsActionHandler{
    private final String TAG = "PublishTopicProcessor";

    private Context mContext;

    public PublishTopicProcessor (Context context) {
        mContext = context;
    }

    @Override
    public void handle(String data, JsCallback jsCallback) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // An absent or non-numeric cat_id becomes 0 through optInt and is still passed to the
            // launcher.
            int cat_id = jsonObject.optInt("cat_id");
            ActivityLauncher.openPublishTopic(mContext, cat_id);
        } catch (JSONException e) {
            Logger.e(TAG,"open publish topic page callback happen a parse error " + e);
        } catch (Exception e) {
            Logger.e(TAG,"have an unexpected exception " + e);
        }
    }

}
