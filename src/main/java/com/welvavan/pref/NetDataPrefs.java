/*
 * Lazily created singleton over the private preference file netData, using the context from
 * AppConfig on the first getInstance call.
 */
package com.welvavan.pref;

import android.content.Context;
import android.support.annotation.NonNull;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.prefs.BasePreferences;

/**
 * @ClassName:NetDataPrefs
 * @PackageName:com.welvavan.pref
 * description:网络数据相关sharedPreference管理类
 */
public class NetDataPrefs extends BasePreferences {

    private static final String PREF_NAME = "netData";

    private static NetDataPrefs sInstance = null;

    /**
     * Public, unlike in the other preference classes, so callers can also build separate instances
     * with any file name and mode, apart from the cached one.
     */
    public NetDataPrefs(@NonNull Context context,
                        @NonNull String name, int mode) {
        super(context, name, mode);
    }

    public static synchronized NetDataPrefs getInstance() {
        if (sInstance == null) {
            sInstance = new NetDataPrefs(AppConfig.getInstance().getAppContext(),
                    PREF_NAME, Context.MODE_PRIVATE);
        }
        return sInstance;
    }
}
