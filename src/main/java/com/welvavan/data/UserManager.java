package com.welvavan.data;

import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.pref.ConfigPrefs;
import com.welvavan.usercenter.UserDataManager;
import com.welvavan.utils.AppPreferences;

/**
 * The signed-in user. The session of the last successful login is kept in preferences under
 * "session", so a later start gets it back through restoreLoginInfo (or the first read of the
 * login state). Logged in means a session with a key and a user; clear drops both copies.
 */
public class UserManager {
    private static final String SESSION_KEY = "session";
    private static final String MODE_KEY = "user_mode";
    private static final UserManager instance = new UserManager();

    private SessionInfo session;
    private boolean restored;

    private UserManager() {
    }

    public static UserManager getInstance() {
        return instance;
    }

    /**
     * The manager of the current user, the same object as getInstance.
     */
    public static UserManager getCurrentUser() {
        return instance;
    }

    /**
     * Reads the stored session again. A missing or unusable one counts as logged out.
     */
    public synchronized void restoreLoginInfo() {
        SessionInfo info = AppPreferences.getInstance().getSession();
        session = isUsable(info) ? info : null;
        restored = true;
    }

    private synchronized SessionInfo session() {
        if (!restored) {
            restoreLoginInfo();
        }
        return session;
    }

    private static boolean isUsable(SessionInfo info) {
        return info != null && info.user != null && StringUtils.isNotEmpty(info._key);
    }

    /**
     * Keeps a login reply as the current session, in memory and in preferences. A reply without
     * a key or a user changes nothing.
     */
    public synchronized void setSessionInfo(SessionInfo info) {
        if (!isUsable(info)) {
            return;
        }
        session = info;
        restored = true;
        ConfigPrefs.getInstance().putString(SESSION_KEY, JsonUtils.toJson(info));
        AppPreferences.getInstance().setToken(info._key);
        AppPreferences.getInstance().setLoginUserInfo(info.user);
    }

    /**
     * Handles a login reply the way every login does: stores it on success and posts the login
     * events (UserDataManager.saveSession).
     */
    public void saveSession(SessionInfo info) {
        UserDataManager.getInstance().saveSession(info);
    }

    public boolean isLogin() {
        return session() != null;
    }

    public boolean isLoggedIn() {
        return session() != null;
    }

    public long getUserid() {
        SessionInfo s = session();
        return s == null ? 0 : s.user.userID;
    }

    /**
     * The session key, null when logged out.
     */
    public String getToken() {
        SessionInfo s = session();
        return s == null ? null : s._key;
    }

    public String getSessionKey() {
        return getToken();
    }

    public String getNick() {
        SessionInfo s = session();
        return s == null ? null : s.user.nick;
    }

    public String getAvatar() {
        SessionInfo s = session();
        return s == null ? null : s.user.avatar;
    }

    public int getLevel() {
        SessionInfo s = session();
        return s == null ? 0 : s.user.level;
    }

    public LoginUserInfo getLoginUserInfo() {
        SessionInfo s = session();
        return s == null ? null : s.user;
    }

    /**
     * Drops the session, its key and the stored user.
     */
    public synchronized void clear() {
        session = null;
        restored = true;
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.clearSession();
        prefs.clearToken();
        prefs.clearLoginUserInfo();
    }

    /**
     * Drops what the device keeps of the last user besides the session: the account name, the
     * password and the phone given for subscriptions.
     */
    public void clearLocalData() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.clearAccount();
        prefs.clearPwd();
        prefs.clearSubscribePhone();
    }

    /**
     * Full logout: the session and the cached user data go, and the logout broadcasts are sent.
     */
    public void logout() {
        UserDataManager.getInstance().logout();
    }

    /**
     * Stores the user mode a push message sets (1 or 2).
     */
    public void setMode(int mode) {
        ConfigPrefs.getInstance().putInt(MODE_KEY, mode);
    }

    public boolean isNightMode() {
        return AppPreferences.getInstance().getThemeMode() == AppPreferences.ThemeMode.NIGHT;
    }
}
