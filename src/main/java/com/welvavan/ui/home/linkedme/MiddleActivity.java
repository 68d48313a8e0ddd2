/*
 * Handles a LinkedME deep link. It reads LinkProperties from the launching intent, chooses a
 * target screen by the JumpActivity control parameter, and opens it with ids parsed from other
 * parameters. The game and resource-topic targets also send statistics events. If the home screen
 * has not been created, it is opened first with clear-top. The activity ends by calling finish()
 * once handling is done.
 */
package com.welvavan.ui.home.linkedme;

import android.content.Context;
import android.os.Bundle;

import com.welvavan.ActivityLauncher;
import com.welvavan.HTApplication;
import com.welvavan.data.action.ActionDetailParameter;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.data.news.NewsDetailParameter;
import com.welvavan.data.topic.TopicType;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.FixSystemBugActivity;
import com.microquation.linkedme.android.util.LinkProperties;

import java.util.HashMap;
import java.util.Properties;

public class MiddleActivity extends FixSystemBugActivity {
    private static final String TAG = "MiddleActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent() != null) {
            // With no intent or no link properties extra, nothing is opened and the activity just
            // finishes.
            LinkProperties linkProperties = getIntent().getParcelableExtra("lmLinkProperties");
            if (linkProperties != null) {
                Logger.i(TAG, "linkedme start...");
                HashMap<String, String> controlParams = linkProperties.getControlParams();
                String activity = controlParams.get("JumpActivity");
                if (!StringUtils.isEmpty(activity)) {
                    Logger.i(TAG, "linkedme jump activity is " + activity);
                    try {
                        // Home is opened with the application context, while the target screens
                        // below are opened with this activity.
                        Context context = AppConfig.getInstance().getAppContext();
                        // Home is launched only when it is not yet created; an existing home stack
                        // is left as is.
                        if(!HTApplication.isHomeCreated()) {
                            ActivityLauncher.openHomeClearTop(context);
                        }
                        // Names are matched exactly and are case-sensitive. An unrecognized
                        // JumpActivity opens only home (if needed) and nothing else.
                        if(activity.equals("ActionDetailActivity")){
                            String actionID = controlParams.get("ActionID");
                            String infoString = controlParams.get("extraInfo");
                            // An empty or missing ActionID skips the branch. A non-numeric one
                            // such as "12a" makes Long.parseLong throw, which the catch below
                            // logs. extraInfo may be null and is passed along as is.
                            if(!StringUtils.isEmpty(actionID)) {
                                ActionDetailParameter.ActionDetailParameterBuilder parameterBuild = ActionDetailParameter.ActionDetailParameterBuilder.create()
                                        .setActionId(Long.parseLong(actionID))
                                        .setLinkMeExtraInfo(infoString);

                                ActivityLauncher.openActionDetailWithParam(this, parameterBuild.build());
                            }
                        }else if(activity.equals("TopicDetailActivity")){
                            String topicID = controlParams.get("TopicID");
                            String isvideo = controlParams.get("isVideo");
                            boolean isVideo = false;
                            // isVideo becomes true only when the parameter parses to exactly 1.
                            // Missing, empty or "0" leaves it false, and a non-numeric value
                            // throws into the catch.
                            if(!StringUtils.isEmpty(isvideo)){
                                if(1 == Integer.parseInt(isvideo)){
                                    isVideo = true;
                                }
                            }
                            // The braceless if guards only the launch call. The third argument is
                            // passed as true on every deep-link topic open.
                            if(!StringUtils.isEmpty(topicID))
                            ActivityLauncher.openTopicDetailFromNotification(this, Long.parseLong(topicID), true, isVideo);
                        }else if(activity.equals("NewsDetailActivity")){
                            String newsID = controlParams.get("NewsID");
                            if(!StringUtils.isEmpty(newsID)){
                                NewsDetailParameter.Builder parameter = NewsDetailParameter.Builder.create()
                                        .setNewsId(Long.parseLong(newsID))
                                        .setDownloadStatisticPage("page_news_detail")
                                        .setDownloadStatisticPagepath("深度连接");

                                ActivityLauncher.openNewsDetail(this, parameter.build());
                            }
                        }else if(activity.equals("ResourceCuzActivity")){
                            String gameId = controlParams.get("GameID");
                            if(!StringUtils.isEmpty(gameId)){

                                ResourceActivityParameter.ResourceActivityParameterBuilder builder = ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                                        .setGameId(Long.parseLong(gameId))
                                        .setTongjiPage("gdetail_linkedme")
                                        .setDownloadStatisticPage("page_linkedme");

                                ActivityLauncher.openResourceDetail(this, builder.build());
                                // The game page is opened before the statistics event is built, so
                                // a missing From never blocks navigation.
                                String from = controlParams.get("From");

                                Properties cusProperties = StatisticsManager.createProperties("linkedme_open_game_detail");
                                cusProperties.put("appid",gameId);
                                // Properties is a Hashtable and rejects null values, so a missing
                                // From is recorded as an empty string.
                                if(from == null) {
                                    from = "";
                                }
                                cusProperties.put("from",from);
                                StatisticsManager.getInstance().sendProperties(cusProperties);
                            }
                        }else if(activity.equals("ResourceTopicDetailActivity")){
                            // This branch has no empty checks. A missing TOPIC_ID or TOPIC_TYPE
                            // makes Integer.parseInt(null) throw NumberFormatException, which the
                            // catch handles, so no page opens and no event is sent.
                            int topicId = Integer.parseInt(controlParams.get("TOPIC_ID"));
                            String topicName = controlParams.get("TOPIC_TITLE");
                            TopicType resType = TopicType.fromValue(Integer.parseInt(controlParams.get("TOPIC_TYPE")));
                            ActivityLauncher.openResourceTopicDetail(this, topicId, topicName, resType, "LinkedMe跳转");
                            Properties cusProperties = StatisticsManager.createProperties("linkedme_open_topic_detail");
                            // The topic id is stored as a boxed Integer, unlike the string appid
                            // in the game branch.
                            cusProperties.put("topicid",topicId);
                            StatisticsManager.getInstance().sendProperties(cusProperties);
                        }
                    } catch (NumberFormatException e){
                        // Only number parsing failures are caught. Any step after the failing
                        // parse is skipped, but finish() below still runs.
                        Logger.e(TAG, "have a number format exception is " + e);
                    }
                }
            }
        }

        // Reached after every handled path, so this activity does not remain on the back stack
        // after dispatching.
        finish();
    }

}
