/*
 * Keeps the app's settings, login data and cached server data in key-value stores, behind one
 * shared object. Each method reads or writes one key, or a key built from its arguments, in one of
 * three stores. ConfigPrefs holds most values, UpdatePrefs holds the root tip, channel and version
 * flag, and NetDataPrefs holds the game filter. Objects are written as JSON text and parsed back
 * on read, and a parse failure gives null. Some values are kept per user by putting the signed-in
 * user id from UserManager into the key, so those methods fall back to fixed results when no one
 * is signed in.
 */
package com.welvavan.utils;

import android.content.Context;

import com.welvavan.data.CloudIdInfo;
import com.welvavan.data.LoginUserInfo;
import com.welvavan.data.MsgRemindConfig;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.UserManager;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.game.GameFilterConditionInfo;
import com.welvavan.pref.ConfigPrefs;
import com.welvavan.pref.NetDataPrefs;
import com.welvavan.pref.UpdatePrefs;

public class AppPreferences {

    private static final String ACCOUNT_KEY = "account";
    private static final String PWD_KEY = "pwd";
    private static final String USER_INFO_KEY = "userinfo";
    private static final String OPENID_SUFFIX = "-openid";
    /**
     * Appended to the account string passed to getSessionKey and setSessionKey, so an account
     * "acct1" maps to the key "acct1-sessionkey".
     */
    private static final String SESSION_KEY_SUFFIX = "-sessionkey";
    private static final String SESSION_KEY = "session";
    private static final String TOKEN = "token";

    /**
     * Created as soon as the class loads, so the constructor runs then and asks AppConfig for the
     * application context; AppConfig must be able to answer by the first use of this class.
     */
    private static AppPreferences instance = new AppPreferences();
    private Context context;

    private AppPreferences() {
        context = AppConfig.getInstance().getAppContext();
    }

    /**
     * Synchronized so the null check and the creation happen as one step when two threads call at
     * once.
     */
    static public synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public void setMiUid(long uid) {
        ConfigPrefs.getInstance().putLong("miuid", uid);
    }

    /**
     * Returns 0 until an id has been saved.
     */
    public long getMiUid() {
        return ConfigPrefs.getInstance().getLong("miuid", 0);
    }

    public boolean isLoginMi() {
        return ConfigPrefs.getInstance().getBoolean("loginmi", false);
    }

    /**
     * The "loginmi" flag is only ever set to true here and only removed by clearLoginMi, so after
     * clearing, isLoginMi falls back to false.
     */
    public void enableLoginMi() {
        ConfigPrefs.getInstance().putBoolean("loginmi", true);
    }

    /**
     * The Xiaomi account signs in again by itself once it has signed in before.
     */
    public boolean isMiAutoLogin() {
        // Reads the same "loginmi" key through isLoginMi, so clearLoginMi turns this off as well.
        return isLoginMi();
    }

    public void clearLoginMi() {
        ConfigPrefs.getInstance().remove("loginmi");
    }

    public void setTopicPic(int topicPic) {
        ConfigPrefs.getInstance().putInt("TopicPic", topicPic);
    }

    public int getTopicPic() {
        // Defaults differ between the two topic keys: on a fresh install this returns
        // TopicFilter.ALL (1) and getTopicVideo returns TopicFilter.VIDEO (2).
        return ConfigPrefs.getInstance().getInt("TopicPic", TopicFilter.ALL);
    }

    public void setTopicVideo(int topicVideo) {
        ConfigPrefs.getInstance().putInt("TopicVideo", topicVideo);
    }

    public int getTopicVideo() {
        return ConfigPrefs.getInstance().getInt("TopicVideo", TopicFilter.VIDEO);
    }

    public boolean isBrowser() {
        return ConfigPrefs.getInstance().getBoolean("browser", false);
    }

    /**
     * Downloads open in the chosen browser instead of the app's downloader.
     */
    public boolean isBrowserDownload() {
        // Shares the "browser" key with isBrowser and setBrowser, so setBrowser(true) makes this
        // return true as well.
        return isBrowser();
    }

    public void setBrowser(boolean isBrowser) {
        ConfigPrefs.getInstance().putBoolean("browser", isBrowser);
    }

    public boolean isFindGame() {
        return ConfigPrefs.getInstance().getBoolean("is_find_game", false);
    }

    public void setFindGame(boolean isFindGame) {
        ConfigPrefs.getInstance().putBoolean("is_find_game", isFindGame);
    }

    public void setApkAutoUpdate(boolean isAutoUpdate) {
        ConfigPrefs.getInstance().putBoolean("apk_auto_update", isAutoUpdate);
    }

    public boolean isApkAutoUpdate() {
        // Defaults to false, while the Wi-Fi variant below defaults to true, so a fresh install
        // reads false here and true there.
        return ConfigPrefs.getInstance().getBoolean("apk_auto_update", false);
    }

    public void setApkAutoUpdateInWifi(boolean isAutoUpdate) {
        ConfigPrefs.getInstance().putBoolean("apk_auto_update_in_wifi", isAutoUpdate);
    }

    public boolean isApkAutoUpdateInWifi() {
        return ConfigPrefs.getInstance().getBoolean("apk_auto_update_in_wifi", true);
    }

    public void setVideoAutoPlayInWifi(boolean isAutoUpdate) {
        ConfigPrefs.getInstance().putBoolean("video_auto_play_in_wifi", isAutoUpdate);
    }

    public boolean isVideoAutoPlayInWifi() {
        // Defaults to true until setVideoAutoPlayInWifi stores a value.
        return ConfigPrefs.getInstance().getBoolean("video_auto_play_in_wifi", true);
    }

    public boolean isAutoPlayEnabled() {
        // Same key and default as isVideoAutoPlayInWifi.
        return isVideoAutoPlayInWifi();
    }

    public boolean isLockScreenUpgradeTip() {
        return ConfigPrefs.getInstance().getBoolean("lock_screen_upgrade_tip", false);
    }

    public void setLockScreenUpgradeTip(boolean show) {
        ConfigPrefs.getInstance().putBoolean("lock_screen_upgrade_tip", show);
    }

    /**
     * Whether the server has the lock-screen auto-update open; its tip follows it.
     */
    public void setLockScreenOpen(boolean open) {
        // Writes the same "lock_screen_upgrade_tip" key as setLockScreenUpgradeTip, so whichever
        // of the two runs last decides what isLockScreenUpgradeTip returns.
        setLockScreenUpgradeTip(open);
    }

    public void enableLockScreenUpdate() {
        // Only ever set to true; nothing in this class writes false or removes the key.
        ConfigPrefs.getInstance().putBoolean("set_lock_screen_update", true);
    }

    public boolean isLockScreenUpdate() {
        return ConfigPrefs.getInstance().getBoolean("set_lock_screen_update", false);
    }

    public boolean isDeleteApk() {
        // Defaults to true when no value has been stored.
        return ConfigPrefs.getInstance().getBoolean("is_delete_apk", true);
    }

    public void setDeleteApk(boolean isDeleteapk) {
        ConfigPrefs.getInstance().putBoolean("is_delete_apk", isDeleteapk);
    }

    public boolean isRootHomeTip() {
        // Kept in UpdatePrefs rather than ConfigPrefs, with a default of true.
        return UpdatePrefs.getInstance().getBoolean("roothometip", true);
    }

    public void setRootHomeTip(boolean isRootHomeTip) {
        UpdatePrefs.getInstance().putBoolean("roothometip", isRootHomeTip);
    }

    public String getUmengChannel() {
        return UpdatePrefs.getInstance().getString("UMENG_CHANNEL");
    }

    public void setUmengChannel(String channel) {
        UpdatePrefs.getInstance().putString("UMENG_CHANNEL", channel);
    }

    public boolean isAgreement() {
        return ConfigPrefs.getInstance().getBoolean("agreement", false);
    }

    public void setAgreement(boolean isAgreement) {
        ConfigPrefs.getInstance().putBoolean("agreement", isAgreement);
    }

    public boolean isAgreementChecked() {
        return ConfigPrefs.getInstance().getBoolean("agreement_checked", false);
    }

    public void setAgreementChecked(boolean isCheck) {
        ConfigPrefs.getInstance().putBoolean("agreement_checked", isCheck);
    }

    public void setJuvenilePwd(String juvenilePwd) {
        ConfigPrefs.getInstance().putString("juvenile_pwd", juvenilePwd);
    }

    public String getJuvenilePwd() {
        return ConfigPrefs.getInstance().getString("juvenile_pwd");
    }

    public void setAppUseDuration(long timeQuantum) {
        ConfigPrefs.getInstance().putLong("app_use_duration", timeQuantum);
    }

    public long getAppUseDuration() {
        // 0 until a duration has been stored.
        return ConfigPrefs.getInstance().getLong("app_use_duration", 0);
    }

    public void setJuvenileModel(boolean isOpenJuvenile) {
        ConfigPrefs.getInstance().putBoolean("juvenile_model", isOpenJuvenile);
    }

    public boolean isJuvenileModel() {
        return ConfigPrefs.getInstance().getBoolean("juvenile_model", false);
    }

    public boolean getJuvenileModelState() {
        // Same key and default as isJuvenileModel.
        return isJuvenileModel();
    }

    public void setJuvenileOutTime(boolean isOutTime) {
        ConfigPrefs.getInstance().putBoolean("juvenile_outTime", isOutTime);
    }

    public boolean isJuvenileOutTime() {
        return ConfigPrefs.getInstance().getBoolean("juvenile_outTime", false);
    }

    public long getPreviousActionStartTime() {
        // 0L until a start time has been stored.
        return ConfigPrefs.getInstance().getLong("previous_action_start_time", 0L);
    }

    public void setPreviousActionStartTime(long startTime) {
        ConfigPrefs.getInstance().putLong("previous_action_start_time", startTime);
    }

    public boolean isKwGame() {
        return ConfigPrefs.getInstance().getBoolean("kw_game", false);
    }

    public void enableKwGame() {
        ConfigPrefs.getInstance().putBoolean("kw_game", true);
    }

    public boolean isEmuPath(int app) {
        // The key is built from the int, so app 3 reads "emupath_3" and each app value has its own
        // flag, which this class only ever sets to true.
        return ConfigPrefs.getInstance().getBoolean("emupath_" + app, false);
    }

    public void enableEmuPath(int app) {
        ConfigPrefs.getInstance().putBoolean("emupath_" + app, true);
    }

    public boolean isFirstBbsTab() {
        // Returns true until setFirstBbsTab(false) is stored, so a fresh install reads true.
        return ConfigPrefs.getInstance().getBoolean("firstBbsTab", true);
    }

    public void setFirstBbsTab(boolean isFirst) {
        ConfigPrefs.getInstance().putBoolean("firstBbsTab", isFirst);
    }

    public boolean isFirstBbsForum() {
        return ConfigPrefs.getInstance().getBoolean("firstBbsForum", true);
    }

    public void setFirstBbsForum(boolean isFirst) {
        ConfigPrefs.getInstance().putBoolean("firstBbsForum", isFirst);
    }

    public long getVersionFlag() {
        // Read from UpdatePrefs, 0 when unset.
        return UpdatePrefs.getInstance().getLong("version_flag", 0);
    }

    public void setVersionFlag(long versioncode) {
        UpdatePrefs.getInstance().putLong("version_flag", versioncode);
    }

    public int getThemeMode() {
        // The default 0 equals ThemeMode.DAY.
        return ConfigPrefs.getInstance().getInt("themeMode", 0);
    }

    public void setThemeMode(int mode) {
        ConfigPrefs.getInstance().putInt("themeMode", mode);
    }

    public void setThemeDressUp(String value) {
        ConfigPrefs.getInstance().putString("theme_dress_up", value);
    }

    public void setLatestTheme(String value) {
        ConfigPrefs.getInstance().putString("latest_theme", value);
    }

    public String getLatestTheme() {
        return ConfigPrefs.getInstance().getString("latest_theme");
    }

    public String getThemeDressUp() {
        return ConfigPrefs.getInstance().getString("theme_dress_up");
    }

    public void clearThemeDressUp() {
        // After removal, getThemeDressUp gets whatever ConfigPrefs returns for a missing string
        // key.
        ConfigPrefs.getInstance().remove("theme_dress_up");
    }

    public void setIndividuationPush(boolean isOpen) {
        ConfigPrefs.getInstance().putBoolean("individuation_push", isOpen);
    }

    public boolean isIndividuationPush() {
        // Defaults to true.
        return ConfigPrefs.getInstance().getBoolean("individuation_push", true);
    }

    public LoginUserInfo getLoginUserInfo() {
        // A null or empty string and any exception from parsing all leave info null, so callers
        // must check the result for null.
        String json = ConfigPrefs.getInstance().getString(USER_INFO_KEY);
        LoginUserInfo info = null;
        if (!StringUtils.isEmpty(json)) {
            try {
                info = JsonUtils.fromJson(json, LoginUserInfo.class);
            } catch (Exception e) {
            }
        }

        return info;
    }

    public void setLoginUserInfo(LoginUserInfo userinfo) {
        ConfigPrefs.getInstance().putString(USER_INFO_KEY, JsonUtils.toJson(userinfo));
    }

    public void clearLoginUserInfo() {
        ConfigPrefs.getInstance().remove(USER_INFO_KEY);
    }

    public SessionInfo getSession() {
        // Unlike getLoginUserInfo, only a null string skips parsing; an empty string is passed to
        // JsonUtils.fromJson, and any exception it throws is swallowed, so the result stays null.
        String json = ConfigPrefs.getInstance().getString(SESSION_KEY);
        SessionInfo info = null;
        if (json != null) {
            try {
                info = JsonUtils.fromJson(json, SessionInfo.class);
            } catch (Exception e) {
            }
        }

        return info;
    }

    public void clearSession() {
        ConfigPrefs.getInstance().remove(SESSION_KEY);
    }

    public void setAccount(String email) {
        // A null or empty account is ignored, so the account saved earlier is kept rather than
        // overwritten with a blank.
        if (StringUtils.isEmpty(email)) {
            return;
        }

        ConfigPrefs.getInstance().putString(ACCOUNT_KEY, email);
    }

    public String getAccount() {
        return ConfigPrefs.getInstance().getString(ACCOUNT_KEY);
    }

    public String getLoginAccount() {
        // Reads the same ACCOUNT_KEY as getAccount.
        return getAccount();
    }

    public void setLastUid(long uid) {
        ConfigPrefs.getInstance().putLong("last_uid", uid);
    }

    /**
     * 1 once the account of this user has bound a phone, 0 before.
     */
    public int getBindState(String account, long userId) {
        // The key joins both arguments, so account "acct1" with user 42 reads
        // "bind_state_acct1_42"; a null account becomes the text "null" in the key through string
        // concatenation.
        return ConfigPrefs.getInstance().getInt("bind_state_" + account + "_" + userId, 0);
    }

    /**
     * 1 once the account of this user has been verified, 0 before.
     */
    public int getVerifyState(String account, long userId) {
        // Built the same way with the "verify_state_" prefix, and it defaults to 0.
        return ConfigPrefs.getInstance().getInt("verify_state_" + account + "_" + userId, 0);
    }

    public void clearAccount() {
        ConfigPrefs.getInstance().remove(ACCOUNT_KEY);
    }

    public void clearPwd() {
        ConfigPrefs.getInstance().remove(PWD_KEY);
    }

    public String getSessionKey(String email) {
        // Each account string gets its own key, as shown at SESSION_KEY_SUFFIX.
        return ConfigPrefs.getInstance().getString(email + SESSION_KEY_SUFFIX);
    }

    public void setSessionKey(String email, String openid) {
        ConfigPrefs.getInstance().putString(email + SESSION_KEY_SUFFIX, openid);
    }

    public String getToken() {
        return ConfigPrefs.getInstance().getString(TOKEN);
    }

    public void setToken(String token) {
        ConfigPrefs.getInstance().putString(TOKEN, token);
    }

    public void clearToken() {
        ConfigPrefs.getInstance().remove(TOKEN);
    }

    public void setGameFilterCondition(GameFilterConditionInfo cate) {
        // If the JSON text is empty, nothing is written and the previously stored filter stays in
        // place.
        String json = JsonUtils.toJson(cate);
        if (!StringUtils.isEmpty(json)) {
            NetDataPrefs.getInstance().putString("gameCateInfo", json);
        }
    }

    /**
     * Kept in NetDataPrefs; both the read and the parse sit inside the try, so any exception from
     * either gives null.
     */
    public GameFilterConditionInfo getGameFilterCondition() {
        GameFilterConditionInfo info = null;
        try {
            String json = NetDataPrefs.getInstance().getString("gameCateInfo");
            if (json != null) {
                info = JsonUtils.fromJson(json, GameFilterConditionInfo.class);
            }
        } catch (Exception e) {
        }
        return info;
    }

    public void setMsgRemind(long nCode, MsgRemindConfig info) {
        String sInfo = JsonUtils.toJson(info);
        // The key is the number followed by "MsgRemind", so nCode 7 uses "7MsgRemind" and each
        // code keeps its own config.
        ConfigPrefs.getInstance().putString(nCode + "MsgRemind", sInfo);
    }

    public MsgRemindConfig getMsgRemind(long nCode) {
        String json = ConfigPrefs.getInstance().getString(nCode + "MsgRemind");
        MsgRemindConfig info = null;
        if (json != null) {
            try {
                info = JsonUtils.fromJson(json, MsgRemindConfig.class);
            } catch (Exception e) {
                Logger.e(AppPreferences.class.getSimpleName(), "HTMsgRemind parse err " + e);
            }
        }
        return info;
    }

    /**
     * Four independent keys hold a URL and an MD5 string for each of the x86 and ARM variants;
     * each setter writes only its own key, so a URL and its MD5 change only when both setters are
     * called.
     */
    public void setX86SoMd5(String md5) {
        ConfigPrefs.getInstance().putString("x86SoMd5", md5);
    }

    public void setArmSoMd5(String md5) {
        ConfigPrefs.getInstance().putString("armSoMd5", md5);
    }

    public void setX86SoUrl(String url) {
        ConfigPrefs.getInstance().putString("x86SoUrl", url);
    }

    public void setArmSoUrl(String url) {
        ConfigPrefs.getInstance().putString("armSoUrl", url);
    }

    public String getX86SoMd5() {
        return ConfigPrefs.getInstance().getString("x86SoMd5");
    }

    public String getArmSoMd5() {
        return ConfigPrefs.getInstance().getString("armSoMd5");
    }

    public String getX86SoUrl() {
        return ConfigPrefs.getInstance().getString("x86SoUrl");
    }

    public String getArmSoUrl() {
        return ConfigPrefs.getInstance().getString("armSoUrl");
    }

    public void setNewUpdate(boolean value) {
        ConfigPrefs.getInstance().putBoolean("newupdate", value);
    }

    public boolean isNewUpdate() {
        // Defaults to true.
        return ConfigPrefs.getInstance().getBoolean("newupdate", true);
    }

    public CloudIdInfo getCloudIdInfo() {
        // Same pattern as getLoginUserInfo: an empty or missing string or a parse exception gives
        // null.
        String cloudIdInfoJson = ConfigPrefs.getInstance().getString("cloudidinfo");
        CloudIdInfo cloudIdInfo = null;
        if (!StringUtils.isEmpty(cloudIdInfoJson)) {
            try {
                cloudIdInfo = JsonUtils.fromJson(cloudIdInfoJson, CloudIdInfo.class);
            } catch (Exception e) {
            }
        }

        return cloudIdInfo;
    }

    public void setCloudIdInfo(CloudIdInfo cloudIdInfo) {
        ConfigPrefs.getInstance().putString("cloudidinfo", JsonUtils.toJson(cloudIdInfo));
    }

    public void clearCloudIdInfo() {
        ConfigPrefs.getInstance().remove("cloudidinfo");
    }

    public void setFollowingMsgCount(long value) {
        // Stored per user under uid + "_followingMsgCount", so user 1001 writes
        // "1001_followingMsgCount"; the write is dropped when no one is signed in or the id is 0.
        if (!UserManager.getInstance().isLogin()) {
            return;
        }

        long uid = UserManager.getInstance().getUserid();
        if (uid == 0) {
            return;
        }

        ConfigPrefs.getInstance().putLong(uid + "_followingMsgCount", value);
    }

    public long getFollowingMsgCount() {
        // Returns 0 when signed out or when the id is 0, so the value is only read from a
        // signed-in user's own key.
        if (!(UserManager.getInstance().isLogin())) {
            return 0;
        }

        long uid = UserManager.getInstance().getUserid();
        if (uid == 0) {
            return 0;
        }

        return ConfigPrefs.getInstance().getLong(uid + "_followingMsgCount", 0);
    }

    public void setBbsRegulation(boolean isShow) {
        // Only the signed-in check guards this write; the key is uid + "_bbs_regulation" for
        // whatever id UserManager returns, including 0.
        if (!UserManager.getInstance().isLogin()) {
            return;
        }

        long uid = UserManager.getInstance().getUserid();
        ConfigPrefs.getInstance().putBoolean(uid + "_bbs_regulation", isShow);
    }

    public boolean isBbsRegulation() {
        // The defaults differ: this returns true when signed out, but false for a signed-in user
        // who has no stored value.
        if (!UserManager.getInstance().isLogin()) {
            return true;
        }

        long uid = UserManager.getInstance().getUserid();
        return ConfigPrefs.getInstance().getBoolean(uid + "_bbs_regulation", false);
    }

    public void setSubscribePhone(String phoneNumber) {
        // The write is dropped when signed out; the key does not contain the user id, so one value
        // covers whoever is signed in until clearSubscribePhone removes it.
        if (UserManager.getInstance().isLogin()) {
            ConfigPrefs.getInstance().putString("user_subscribe_phone", phoneNumber);
        }
    }

    public void clearSubscribePhone() {
        // Removes the value whether or not anyone is signed in.
        ConfigPrefs.getInstance().remove("user_subscribe_phone");
    }

    public String getSubscribePhone() {
        return ConfigPrefs.getInstance().getString("user_subscribe_phone");
    }

    public static class ThemeMode {
        /**
         * DAY (0) equals the default that getThemeMode returns.
         */
        public static int DAY = 0;
        public static int NIGHT = 1;
    }

    /**
     * ALL and VIDEO are the defaults of getTopicPic and getTopicVideo; NONE is not used as a
     * default anywhere in this class.
     */
    public static class TopicFilter {
        public static int NONE = 0;
        public static int ALL = 1;
        public static int VIDEO = 2;
    }
}
