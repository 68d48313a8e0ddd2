/*
 * Lazily created singleton over the private preference file update; the private constructor leaves
 * getInstance, which reads the context from AppConfig, as the only way in.
 */
package com.welvavan.pref;

import android.content.Context;
import android.support.annotation.NonNull;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.prefs.BasePreferences;

/**
 * @ClassName:UpdatePrefs
 * @PackageName:com.welvavan.pref
 * description:应用更新相关sharedPreference管理类
 */
public class UpdatePrefs extends BasePreferences {

    private static final String PREF_NAME = "update";

    private static UpdatePrefs sInstance = null;

    private UpdatePrefs(@NonNull Context context,
                        @NonNull String name, int mode) {
        super(context, name, mode);
    }

    /**
     * Synchronized, so concurrent first calls still create just one instance.
     */
    public static synchronized UpdatePrefs getInstance() {
        if (sInstance == null) {
            sInstance = new UpdatePrefs(AppConfig.getInstance().getAppContext(),
                    PREF_NAME, Context.MODE_PRIVATE);
        }
        return sInstance;
    }
}
