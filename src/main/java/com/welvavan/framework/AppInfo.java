/*
 * Read-only view of application settings: context, name, log directory, version, channel, debug
 * flag and three Integer providers; AppConfig2 implements it.
 */
package com.welvavan.framework;

import android.content.Context;

import com.welvavan.framework.base.utils.Provider;

public interface AppInfo {

    public Context getContext();

    public String getAppName();

    public String getLogDir();

    public Provider<Integer> getPlaceHolder();

    public Provider<Integer> getErrorHolder();

    public Provider<Integer> getBrightness();

    public int getVersionCode();

    public String getVersionName();

    public boolean isDebuggable();

    public String getChannel();

}
