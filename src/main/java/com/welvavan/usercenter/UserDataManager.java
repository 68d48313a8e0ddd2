/*
 * Keeps per-process user state in one lazily created instance: app settings, the profile, account
 * security data and a few cached preference strings. Login flows through saveSession, which stores
 * the session and then posts event 613; the registered handler answers a successful login by
 * requesting security and profile data, whose replies arrive as events 573 and 563 and fill the
 * fields. init must run first, since the handler only receives events once it is added to
 * EventNotifyCenter. logout tears down the session and drops the cached profile and security data.
 */
package com.welvavan.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.support.annotation.Nullable;

import com.welvavan.HTApplication;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.login.AppSettingsConfig;
import com.welvavan.data.profile.KingCardToggle;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.data.profile.safecenter.AccountSecurityInfo;
import com.welvavan.db.DbManager;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.login.ActivityTracker;
import com.welvavan.logger.Logger;
import com.welvavan.module.ProfileDbInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.pref.ConfigPrefs;
import com.welvavan.service.PushBroadcasts;
import com.welvavan.statistics.StatManager;
import com.welvavan.ui.bbs.AccountSecurityDialogs;
import com.welvavan.utils.DraftPrefs;

public class UserDataManager {
    public static final String TAG = "UserDataManagerCenter";

    // 开关相关
    private AppSettingsConfig appSettingsConfig;

    // Profile info
    private ProfileInfo profileInfo;

    private KingCardToggle kingCardToggle;
    private String phoneBrandType;
    private String freeFlowCdnToken;

    // Account Security
    private AccountSecurityInfo accountSecurityInfo;

    /**
     * Creation time in milliseconds, passed as the tag on this manager's own profile and security
     * requests; the handlers below do not check the tag.
     */
    private String uniqueTag = String.valueOf(System.currentTimeMillis());

    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {
        // A failed reply keeps the previous profile instead of clearing it. Replies of any
        // caller are stored, but only for the signed-in user; other users' profiles are ignored.
        @EventNotifyCenter.MessageHandler(message = 563)
        public void onRecvProfileInfo(String tag, boolean succ, ProfileInfo info, long userId) {
            if (succ && UserManager.getInstance().getUserid() == userId) {
                profileInfo = info;
            }
        }

        @EventNotifyCenter.MessageHandler(message = 573)
        public void onRecvProfileAccountSecurity(String tag, boolean succ, AccountSecurityInfo info) {
            // A success stores the reply; a userStatus of 5 additionally runs the account status
            // check over the current screen.
            if (succ) {
                accountSecurityInfo = info;
                if (info.userStatus == 5) {
                    showUserBannedPage();
                }
            } else if (info != null && info.code == 103 && UserManager.getInstance().isLogin()) {
                logout();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 613)
        public void onLogin(final SessionInfo info, String msg) {
            // saveSession posts 613 for success and failure alike; only a successful session
            // triggers the two follow-up requests.
            if (info != null && info.isSucc()) {
                UserDataManager.this.fetchAccountSecurityInfo();
                UserDataManager.this.fetchProfileInfo();
            } else if (info != null && info.isEnterBlackRoom() && ActivityTracker.getInstance().getCurrentActivity() != null){
                AccountSecurityDialogs.showAppealDialog(ActivityTracker.getInstance().getCurrentActivity(), info.blackHouseHint,
                        info.user.userID);
            }
        }
    };


    /**
     * The holder class is loaded on the first getInstance call, so the instance is built once,
     * lazily, with thread safety from class initialization.
     */
    private static class SingletonHolder {
        private static UserDataManager instance = new UserDataManager();
    }

    private UserDataManager() {
    }

    public static UserDataManager getInstance() {
        return SingletonHolder.instance;
    }

    public void init() {
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
    }

    public boolean isAppSettingsOpen() {
        return appSettingsConfig == null ? false : appSettingsConfig.isOpen();
    }

    public
    @Nullable
    AppSettingsConfig getAppSettingsConfig() {
        return appSettingsConfig;
    }

    public void setAppSettingsConfig(AppSettingsConfig appSettingsConfig) {
        this.appSettingsConfig = appSettingsConfig;
     }

    public
    @Nullable
    ProfileInfo getProfileInfo() {
        return profileInfo;
    }

    public
    @Nullable
    KingCardToggle getKingCardToggle() {
        return kingCardToggle;
    }

    public void setKingCardToggle(KingCardToggle kingCardToggle) {
        this.kingCardToggle = kingCardToggle;
    }

    public String getPhoneBrandType() {
        // Loads from preferences on first use or while the cached value is empty; the setter
        // writes both places so they stay in step.
        if (StringUtils.isEmpty(phoneBrandType)) {
            phoneBrandType = ConfigPrefs.getInstance().getString("KEY_PHONE_BRAND_TYPE", null);
        }

        return phoneBrandType;
    }

    public void setPhoneBrandType(String phoneType) {
        ConfigPrefs.getInstance().putString("KEY_PHONE_BRAND_TYPE", phoneType);
        phoneBrandType = phoneType;
    }

    public void saveSession(@Nullable SessionInfo sessionInfo) {
        // Only a successful session is stored and announced; the steps below run with the session
        // already set in UserManager.
        if (sessionInfo != null && sessionInfo.isSucc()) {
            Logger.i(TAG, "SessionInfo received");

            UserManager.getInstance().setSessionInfo(sessionInfo);
            PushBroadcasts.sendLoginBroadcast();

            HTApplication.onLogin();
            EventNotifyCenter.notifyEvent(TopicEvents.class, 545);
            DraftPrefs.getInstance().putBoolean("user_read_game_serve_license", true);

            AccountModule.getInstance().onLoginSuccess();

            StatManager.getInstance().signInProfile();
        }

        String msg;
        // A null session gets a fixed retry message; otherwise the server's own message is used.
        if (sessionInfo == null) {
            msg = "结果解析失败，请重试";
        } else {
            msg = sessionInfo.msg;
        }
        Logger.i(TAG, "login msg : " + msg);
        // Posted on the UI thread for every outcome, including null, so listeners can update
        // screens and the handler above can start follow-up fetches.
        EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 613, sessionInfo, msg);
    }

    public void logout() {
        NotificationManager notificationManager =
                (NotificationManager) AppConfig.getInstance().getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification posted with id Integer.MAX_VALUE, if one is showing.
        notificationManager.cancel(Integer.MAX_VALUE);

        AccountModule.getInstance().onLogout();

        // 删除用户相关信息
        UserManager.getInstance().clear();

        PushBroadcasts.sendLogoutBroadcast();

        PushBroadcasts.sendClearClassTipBroadcast();

        HTApplication.setCommentDraft(null);

        PushBroadcasts.sendMsgTipBroadcast();

        StatManager.getInstance().signOffProfile();

        // 清除本地缓存数据
        clearUserData();
    }

    /**
     * Clears only the profile and security data; app settings, the king card toggle and the cached
     * token and brand strings stay set across logout.
     */
    private void clearUserData() {
        accountSecurityInfo = null;
        profileInfo = null;
    }

    public void fetchProfileInfo() {
        // Uses the current user id; the 563 handler keeps the reply only if that id still matches
        // when it arrives.
        ProfileApi.getInstance().requestProfileInfoCached(uniqueTag,
                UserManager.getInstance().getUserid());
    }

    public void fetchAccountSecurityInfo() {
        if (UserManager.getInstance().isLogin()) {
            ProfileApi.getInstance().requestAccountSecurity(uniqueTag);
        }
    }

    public boolean hasAccountSecurityInfo() {
        return accountSecurityInfo != null;
    }

    public
    @Nullable
    AccountSecurityInfo getAccountSecurityInfo() {

        // When nothing is cached the request starts with an empty tag and null is returned at
        // once; the value appears on a later call after the 573 reply lands.
        if (accountSecurityInfo == null) {
            ProfileApi.getInstance().requestAccountSecurity("");
        }

        return accountSecurityInfo;
    }

    public void setAccountSecurityInfo(@Nullable AccountSecurityInfo accountSecurityFinish) {
        accountSecurityInfo = accountSecurityFinish;
    }

    public
    @Nullable
    String getDisplayNick() {
        // Logged-out users get null even if a stale profile is still cached.
        if (!UserManager.getInstance().isLogin()) {
            return null;
        }

        // The fetched profile takes precedence; until it arrives the name held by UserManager is
        // used.
        if (profileInfo != null) {
            return profileInfo.getNick();
        } else {
            return UserManager.getInstance().getNick();
        }
    }

    public
    @Nullable
    String getDisplayAvatar() {
        if (!UserManager.getInstance().isLogin()) {
            return null;
        }

        if (profileInfo != null) {
            return profileInfo.getAvatar();
        } else {
            return UserManager.getInstance().getAvatar();
        }
    }

    private void showUserBannedPage() {
        Activity curActivity = ActivityTracker.getInstance().getCurrentActivity();
        // Without a foreground activity the check is skipped silently.
        if (curActivity == null) {
            return;
        }

        AccountSecurityDialogs.checkAccountStatus(curActivity);
    }

    public
    @Nullable
    String getFreeFlowCdnToken() {
        // Same lazy preference fallback as getPhoneBrandType, under its own key.
        if (StringUtils.isEmpty(freeFlowCdnToken)) {
            freeFlowCdnToken = ConfigPrefs.getInstance().getString("FREE_FLOW_CDN_TOKEN", null);
        }

        return freeFlowCdnToken;
    }

    public void setFreeFlowCdnToken(String token) {
        ConfigPrefs.getInstance().putString("FREE_FLOW_CDN_TOKEN", token);
        freeFlowCdnToken = token;
    }

    public void loadProfileFromDb() {
        if (!UserManager.getInstance().isLogin()) {
            return;
        }

        // Any failure in the query or the JSON parse is swallowed, leaving the current profile
        // untouched.
        try {
            ProfileDbInfo dbInfo =
                    DbManager.getInstance().queryProfileDbInfo(UserManager.getInstance().getUserid());
            if (dbInfo == null || StringUtils.isEmpty(dbInfo.json)) {
                Logger.v(TAG, "ProfileDbInfo not hit in db");
                return;
            }

            ProfileInfo profileInfo = JsonUtils.fromJson(dbInfo.json, ProfileInfo.class);
            // Only a parsed profile that reports success replaces the in-memory one; a missing or
            // empty row has already returned early.
            if (profileInfo != null && profileInfo.isSucc()) {
                this.profileInfo = profileInfo;
            }
        } catch (Exception e) {

        }
    }
}
