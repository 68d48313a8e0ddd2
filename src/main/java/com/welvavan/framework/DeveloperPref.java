/*
 * Developer-only preferences store exposed as a lazily created singleton. getInstance throws
 * IllegalStateException unless AppConfig reports a debuggable build. Otherwise the nested holder
 * class builds one instance on first use, from AppConfig's application context, under the name
 * developer-pref with MODE_PRIVATE.
 */
package com.welvavan.framework;

import android.content.Context;
import android.support.annotation.NonNull;

import com.welvavan.framework.base.utils.prefs.BasePreferences;

public class DeveloperPref extends BasePreferences {

    private static class InstanceHolder {
        public static DeveloperPref instance = new DeveloperPref(AppConfig.getInstance().getAppContext(),
                "developer-pref", Context.MODE_PRIVATE);

    }

    public static DeveloperPref getInstance() {
        if (!AppConfig.getInstance().isDebuggable()) {
            throw new IllegalStateException();
        }
        return InstanceHolder.instance;
    }

    private DeveloperPref(@NonNull Context context, @NonNull String name, int mode) {
        super(context, name, mode);
    }

}
