/*
 * Process-wide handle on the private preference file named config, built on BasePreferences, plus
 * the key strings callers use for its entries. getInstance creates it on first call from the
 * context held by AppConfig, so that context must be set before then; later calls return the same
 * object.
 */
package com.welvavan.pref;

import android.content.Context;
import android.support.annotation.NonNull;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.prefs.BasePreferences;

/**
 * @ClassName:ConfigPrefs
 * @PackageName:com.welvavan.pref
 * description:配置相关sharedPreference管理类
 */
public class ConfigPrefs extends BasePreferences {

    /**
     * Each preference class here passes its own file name, so equal key strings in different
     * classes never collide.
     */
    private static final String PREF_NAME = "config";

    private static ConfigPrefs sInstance = null;

    // 初始请求权限
    public static final String KEY_INIT_PERMISSION_REQUEST = "init_permission_request";
    // 个人页请求权限的状态
    public static final String KEY_PERSONAL_PAGE_PERMISSION_REQ = "PERSONAL_PAGE_PERMISSION_REQ";
    // 安卓11+上应用安装权限
    public static final String KEY_INSTALLER_PERMISSION_OVER_ANDROID_R = "INSTALLER_PERMISSION_OVER_ANDROID_R";
    // 流量加速接入CDN
    public static final String KEY_FREE_FLOW_CDN_TOKEN = "FREE_FLOW_CDN_TOKEN";
    // 手机品牌名
    public static final String KEY_PHONE_BRAND_TYPE = "KEY_PHONE_BRAND_TYPE";
    // 快捷登录是否同意协议
    public static final String KEY_QUICK_LOGIN_PRIVACY_PROTOCOL_CHECK = "QUICK_LOGIN_PRIVACY_PROTOCOL_CHECK";
    public static final String KEY_PRIVACY_POLICY_VERSION_CODE = "PRIVACY_POLICY_VERSION_CODE";
    public static final String KEY_IS_LOOK_UP_PRIVACY_POLICY = "IS_LOOK_UP_PRIVACY_POLICY";
    // 游戏曝光统计
    public static final String KEY_PREF_GAME_EXPOSURE_SAVE = "PREF_GAME_EXPOSURE_SAVE";
    // 腾讯专区曝光数据统计
    public static final String KEY_TENCENT_ZONE_EXPOSURE_STATISTICS_DATA_SAVE = "TENCENT_ZONE_EXPOSURE_STATISTICS_DATA_SAVE";
    // 发帖/发动态提示的前缀
    public static final String PREFIX_PUBLISH_TOPIC_NOTICE = "PREFIX_PUBLISH_TOPIC_NOTICE_";
    // 腾讯uid
    public static final String KEY_PREF_TENCENT_UID = "PREF_TENCENT_UID";
    // Miui多个apk安装弹窗
    public static final String KEY_MIUI_MUITI_APK_INSTALL_SETTING_CLOSE = "MIUI_MUITI_APK_INSTALL_SETTING_CLOSE";

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private ConfigPrefs(@NonNull Context context,
                        @NonNull String name, int mode) {
        super(context, name, mode);
    }

    /**
     * Synchronized so concurrent first calls build a single instance; MODE_PRIVATE keeps the file
     * readable only by this app.
     */
    public static synchronized ConfigPrefs getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigPrefs(AppConfig.getInstance().getAppContext(),
                    PREF_NAME, Context.MODE_PRIVATE);
        }
        return sInstance;
    }
}
