/*
 * Persists at most one splash entry as a JSON string under a single key in a private preferences
 * file, and reads it back. A missing, empty or unparseable value reads as null instead of
 * throwing, and saving null removes the key.
 */
package com.welvavan.module.splash;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.prefs.BasePreferences;
import com.welvavan.logger.Logger;

class SplashPref extends BasePreferences {

    private static final String TAG = "SplashPref";

    private static class SplashPrefHolder {
        /**
         * Built on the first getInstance() call, so AppConfig must already hold the application
         * context by then.
         */
        static final SplashPref INSTANCE = new SplashPref(AppConfig.getInstance().getAppContext(),
                "splash-pref", Context.MODE_PRIVATE);
    }

    public static SplashPref getInstance() {
        return SplashPrefHolder.INSTANCE;
    }

    private SplashPref(@NonNull Context context, @NonNull String name, int mode) {
        super(context, name, mode);
    }

    public static final String SPLASH_INFO_KEY = "splash-info";

    @Nullable
    public SplashInfo getCachedSplash() {
        SplashInfo splash = null;

        // StringUtils.isEmpty covers both the null default and an empty stored string. Parse
        // errors are logged and leave the result null.
        String jsonStr = getString(SPLASH_INFO_KEY, null);
        if (!StringUtils.isEmpty(jsonStr)) {
            try {
                splash = JsonUtils.fromJson(jsonStr, SplashInfo.class);
            } catch (Exception e) {
                Logger.error(TAG, "splash parse", e);
            }
        }

        return splash;
    }

    public boolean saveSplash(@Nullable SplashInfo splash) {
        String jsonStr;
        if (splash == null) {
            remove(SPLASH_INFO_KEY);
        } else {
            try {
                jsonStr = JsonUtils.toJson(splash);
            } catch (Exception e) {
                Logger.error(TAG, "splash to json", e);
                // On a serialisation failure nothing is written and the previously saved entry is
                // kept. SplashModule does not check the returned flag.
                return false;
            }
            putString(SPLASH_INFO_KEY, jsonStr);
        }

        return true;
    }
}
