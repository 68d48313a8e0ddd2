/*
 * Takes a push-notification tap through its launch intent, reads the JSON payload from the "msg"
 * extra, and hands it on. If no BaseActivity is alive, the payload goes to ActivityLauncher
 * together with an app launch. Otherwise it goes straight to the static dispatchPushMessage.
 * Either way the activity finishes in the same pass. dispatchPushMessage parses the payload and
 * handles only payloads whose ver is at most 1. It branches on the numeric type to update message
 * counts, apply a kick-out, switch the user mode, or open a topic, game, news or action page, each
 * tagged with the HUAWEI push-way value.
 */
package com.welvavan.hwpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.UserManager;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.account.AccountModule;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseActivity;
import com.welvavan.widget.Constants;
import com.tencent.matrix.trace.core.AppMethodBeat;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyDetailActivity extends Activity {

    private static final String TAG = "NotifyDetailActivity";

    public static final String HUAWEI_PUSH_MSG_KEY = "HUAWEI_PUSH_MSG";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Matrix tracing pairs each AppMethodBeat.i id with an o call using the same id before the
        // method returns; keep the pair intact when editing.
        AppMethodBeat.i(24272);
        super.onCreate(savedInstanceState);
        // The intent is handled only here, on creation, and handleIntent finishes the activity
        // before onCreate returns.
        handleIntent(getIntent());
        Logger.v(TAG, "onCreate");
        AppMethodBeat.o(24272);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AppMethodBeat.i(24273);
        super.onNewIntent(intent);
        Logger.i(TAG, "onNewIntent");
        AppMethodBeat.o(24273);
    }

    private void handleIntent(Intent intent) {
        AppMethodBeat.i(24274);
        // msg may be null when the extra is absent; dispatchPushMessage skips parsing when
        // StringUtils.isEmpty reports the text empty.
        String msg = intent.getStringExtra("msg");
        // With no BaseActivity alive, the app is launched and given the payload; otherwise the
        // payload is dispatched immediately, using this activity as the Context.
        if (BaseActivity.noActivitiesAlive()) {
            ActivityLauncher.launchAppWithPushMessage(this, msg);
        } else {
            dispatchPushMessage(this, msg);
        }
        // Finishing right after dispatch makes this a pass-through activity; any screen opened
        // above was started from this context before it closes.
        finish();
        AppMethodBeat.o(24274);
    }

    /**
     * Parses msg as a JSON object and acts on it by type. Malformed JSON is logged and dropped,
     * and a type with no matching branch, including the INVALID default, does nothing. Example:
     * {"ver":1,"type":<MODE value>,"mode":2} stores mode 2, while mode 3 is ignored.
     */
    public static void dispatchPushMessage(Context context, String msg) {
        AppMethodBeat.i(24275);
        if (!StringUtils.isEmpty(msg)) {
            try {
                JSONObject json = new JSONObject(msg);
                int ver = json.optInt("ver", 0);
                // ver defaults to 0, so a payload without it passes; ver 2 or higher skips all
                // handling.
                if (ver == 0 || ver <= 1) {
                    String title = json.optString("title", null);
                    // A missing type falls back to INVALID, which matches none of the branches
                    // below.
                    int type = json.optInt("type", Constants.PushMsgType.INVALID.Value());

                    // Every page opened and every statistic recorded from this method carries this
                    // push-way value.
                    int model = Constants.PushWay.HUAWEI.Value();

                    if (type == Constants.PushMsgType.COUNTS.Value()) {
                        // optJSONObject yields null when counts is missing or not an object, and
                        // MsgCounts receives that null as is.
                        JSONObject counts = json.optJSONObject("counts");

                        MsgCounts mc = new MsgCounts(counts);
                        ActivityLauncher.handleMsgCounts(context, mc);
                    } else if (type == Constants.PushMsgType.KICK.Value()) {
                        // -1 marks a missing key. A kick is applied only when key and content both
                        // exist, a user is logged in, and the key equals that user's id; the
                        // current token is passed along.
                        Long key = json.optLong("key", -1);
                        String content = json.optString("content", null);

                        if (-1 != key && null != content) {
                            if (UserManager.getInstance().isLogin() && UserManager.getInstance().getUserid() == key) {
                                AccountModule.getInstance().handleKick(UserManager.getInstance().getToken(), key, content);
                            }
                        }
                    } else if (type == Constants.PushMsgType.MODE.Value()) {
                        // Only modes 1 and 2 are stored; a missing mode defaults to 1, so a MODE
                        // push without it sets mode 1.
                        int mode = json.optInt("mode", 1);
                        if ((1 == mode) || (2 == mode)) {
                            UserManager.getInstance().setMode(mode);
                        }
                    } else if (type == Constants.PushMsgType.GAME.Value()) {
                        // GAME, TOPIC and NEWS all require title, content and a non-zero key, so a
                        // key that is missing or sent as 0 drops the push. Only GAME and NEWS
                        // record a push-open statistic.
                        long key = json.optLong("key", 0);
                        String content = json.optString("content", null);

                        if (null != title && null != content && 0 != key) {
                            ActivityLauncher.openGameDetailFromPush(context, key, model);
                            StatisticsManager.getInstance().recordPushOpen(model, type);
                        }
                    } else if (type == Constants.PushMsgType.TOPIC.Value()) {
                        long key = json.optLong("key", 0);
                        String content = json.optString("content", null);

                        if (null != title && null != content && 0 != key) {
                            ActivityLauncher.startTopicDetail(context, key, model);
                        }
                    } else if (type == Constants.PushMsgType.NEWS.Value()) {
                        long key = json.optLong("key", 0);
                        String content = json.optString("content", null);

                        if (null != title && null != content && 0 != key) {
                            ActivityLauncher.openNewsDetailFromPush(context, key, model);
                            StatisticsManager.getInstance().recordPushOpen(model, type);
                        }
                    } else if (type == Constants.PushMsgType.ACTION.Value()) {
                        // ACTION needs the same title, content and non-zero key, then routes by
                        // ActionType. Topic, game and news use IdOrUrl as the numeric id, while
                        // action detail and advert open by key.
                        String content = json.optString("content", null);
                        long key = json.optLong("key", 0);
                        if (title != null && content != null && key != 0) {
                            int actionType =
                                    json.optInt("ActionType", Constants.ActionType.UNKNOW.Value());
                            // optString without a fallback returns an empty string for a missing
                            // IdOrUrl, which the isEmpty check filters out.
                            String idOrUrl = json.optString("IdOrUrl");
                            if (!TextUtils.isEmpty(idOrUrl)) {
                                // A non-numeric IdOrUrl for topic, game or news throws
                                // NumberFormatException here and is only logged; an unrecognised
                                // ActionType does nothing.
                                try {
                                    if (actionType == Constants.ActionType.TOPIC.Value()) {
                                        ActivityLauncher.startTopicDetail(context, Long.parseLong(idOrUrl), model);
                                    } else if (actionType == Constants.ActionType.GAME.Value()) {
                                        ActivityLauncher.openGameDetailFromPush(context, Long.parseLong(idOrUrl), model);
                                    } else if (actionType == Constants.ActionType.NEWS.Value()) {
                                        ActivityLauncher.openNewsDetailFromPush(context, Long.parseLong(idOrUrl), model);
                                    } else if (actionType == Constants.ActionType.ACTION_DETAIL.Value() || actionType == Constants.ActionType.ADVERT.Value()) {
                                        ActivityLauncher.startActionDetail(context, key, true);
                                    }
                                } catch (NumberFormatException e) {
                                    Logger.e(TAG,
                                            "cation recommend notification data parse error is " + e);
                                }
                            }
                        }

                    }
                }
            } catch (JSONException err) {
                Logger.e(TAG, "json parse err " + err);
            }
        }
        AppMethodBeat.o(24275);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppMethodBeat.at(this, hasFocus);
    }
}
