/*
 * Lazily created singleton preference store named "draft", opened in private mode on the
 * application context, plus the key names other code uses to read and write it. Besides those keys
 * it keeps one version-reminder deadline in epoch milliseconds. postponeVersionRemind moves that
 * deadline one day past now, and isVersionRemindDue compares it with the current time.
 */
package com.welvavan.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.prefs.BasePreferences;

/** 草稿数据偏好文件 */
public class DraftPrefs extends BasePreferences {

    private static DraftPrefs instance;

    /**
     * Synchronized so that concurrent first calls build only one instance, which every later call
     * then returns.
     */
    public static synchronized DraftPrefs getInstance() {
        if (instance == null) {
            instance = new DraftPrefs(AppConfig.getInstance().getAppContext(), DRAFT_PREFS_NAME, Context.MODE_PRIVATE);
        }

        return instance;
    }

    private DraftPrefs(@NonNull Context context, @NonNull String name, int mode) {
        super(context, name, mode);
    }

    private static final String DRAFT_PREFS_NAME = "draft";

    public static final String PUBLISH_TOPIC_DRAFT_KEY = "PUBLISH_TOPIC_DRAFT_KEY";

    public static final String RECENT_EMOTION_LIST_KEY = "RECENT_EMOTION_LIST";

    public static final String LATEST_DYNAMIC_SET_ID_KEY = "latest_dynamic_set_id";

    public static final String COMMENT_TOPIC_ACTIVITY_KEY = "CommentTopicActivity"; // 评论帖子的草稿

    public static final String DOWNLOAD_DATA_DIR_PERMISSION_IGNORE_TIP_KEY
            = "download_data_dir_permission_ignore_tip";
    public static final String USER_READ_GAME_SERVE_LICENSE_KEY = "user_read_game_serve_license";

    public static final String GAME_SEARCH_HISTORY_KEY = "game_search_history"; // 游戏搜索历史记录
    public static final String TOPIC_SEARCH_HISTORY_KEY = "topic_search_history"; // 帖子搜索历史记录

    /**
     * 24 * 60 * 60 * 1000 is 86,400,000, which fits in an int, so the product does not overflow
     * before it widens to long.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000; // 1天的毫秒数
    private static final String VERSION_REMIND_KEY = "version_remind";

    // 版本更新提醒截止期

    public void setVersionRemindTime(long time) {
        putLong(VERSION_REMIND_KEY, time);
    }

    public long getVersionRemindTime() {
        // With nothing stored the deadline reads as 0, so a reminder is due from the very first
        // check.
        return getLong(VERSION_REMIND_KEY, 0);
    }

    public void postponeVersionRemind() {
        // Example: at now = 1,000,000 the stored deadline becomes 87,400,000, and
        // isVersionRemindDue stays false until the clock passes it.
        long deadline = System.currentTimeMillis() + ONE_DAY_MILLIS;
        setVersionRemindTime(deadline);
    }

    // 下次更新是否提醒
    public boolean isVersionRemindDue() {
        long deadline = getVersionRemindTime();
        // The deadline must be strictly earlier than now, so a deadline equal to the current time
        // is not yet due.
        return deadline < System.currentTimeMillis();
    }
    
    public static final String BROWSER_CHOOSE_KEY = "browser_choose"; // 选择的浏览器
    public static final String BROWSER_PACKAGE_NAME_KEY = "browser_packnage_name"; /*选择的浏览器的包名*/

    public static final String SHOW_HINT_VIRUS_TIP_KEY = "show_hint_virus_tip"; //是否显示提示病毒的提示；
    public static final String SHOW_PUBLISH_TOPIC_FAIL_TIP_KEY = "show_publish_topic_fail_tip"; //是否需要显示发帖失败提示；
    public static final String USER_LOCATION_KEY = "user_location_key"; /*位置信息 */

    public static final String SPACE_STYLE_BACKGROUND_PICTURE_ID_KEY = "space_style_background_picture_id";
    public static final String OPEN_NOTIFY_GUIDE_KEY = "open_notify_guide"; /*通知栏开启引导*/
    public static final String PRE_AUTOMATIC_UPDATE_APK_TIME_KEY = "pre_automatic_update_apk_time";
    public static final String PRE_AUTOMATIC_UPDATE_RECORD_KEY = "pre_automatic_update_record";

    public static final String IGNORE_CURRENT_VERSION_KEY = "ignore_current_version"; // 忽略某版本
}
