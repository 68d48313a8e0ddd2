/*
 * Holds application settings in final fields, built through the nested Builder and read through
 * the AppInfo interface. Callers set values on a Builder in any order, then call build, which
 * passes them to the private constructor of a new AppConfig2. Every getter returns a stored value
 * except getLogDir, which joins the stored relative directory onto AppPaths' root on each call.
 */
package com.welvavan.framework;

import android.content.Context;

import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.Provider;

import java.io.File;

public class AppConfig2 implements AppInfo {

    private final Context context;
    private final String appName;
    private final String logDir;
    private final String versionName;
    private final String mChannelId;
    private final boolean debuggable;
    private final int versionCode;
    /**
     * The three Integer providers are stored as given and may be null, because their setters do no
     * check.
     */
    private final Provider<Integer> placeHolder;
    private final Provider<Integer> errorHolder;
    private final Provider<Integer> brightness;

    private AppConfig2(Context app, String appName, String versionName, int versionCode, boolean debuggable,
            String relativeLogDir, Provider<Integer> placeHolder, Provider<Integer> errHolder,
            Provider<Integer> brightness,
            String channelId) {
        this.context = app;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.mChannelId = channelId;
        this.debuggable = debuggable;
        this.appName = appName;
        // Stored relative; the absolute path exists only in what getLogDir returns.
        this.logDir = relativeLogDir;
        this.placeHolder = placeHolder;
        this.errorHolder = errHolder;
        this.brightness = brightness;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getLogDir() {
        // Example: a root of "/data/app" and a logDir of "logs" give "/data/app/logs". The root is
        // read on every call, so a changed root shows up here. If logDir was never set, string
        // concatenation appends the text "null".
        return AppPaths.getRootDir() + File.separator + logDir;
    }

    @Override
    public Provider<Integer> getPlaceHolder() {
        return placeHolder;
    }

    @Override
    public Provider<Integer> getErrorHolder() {
        return errorHolder;
    }

    @Override
    public Provider<Integer> getBrightness() {
        return brightness;
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String getVersionName() {
        return versionName;
    }

    @Override
    public String getChannel() {
        return mChannelId;
    }

    /**
     * Returns the same field as getChannel, but outside the AppInfo interface.
     */
    public String getChannelId() {
        return mChannelId;
    }

    @Override
    public boolean isDebuggable() {
        return debuggable;
    }

    /**
     * Mutable and reusable: build reads the current field values, so one builder can produce
     * several configs, and setter calls made later do not affect configs already built.
     */
    public static class Builder {

        private Context context;
        private String appName;
        private String logDir;
        private Provider<Integer> placeHolder;
        private Provider<Integer> errorHolder;
        private Provider<Integer> brightness;
        private String versionName;
        private int versionCode;
        private boolean debuggable;
        private String mChannelId;

        public Builder setContext(Context app) {
            // Only context, appName and logDir are passed to Preconditions.checkNotNull; the other
            // setters store whatever they receive, null included.
            Preconditions.checkNotNull(app);
            this.context = app;
            return this;
        }

        public Builder setAppName(String appName) {
            Preconditions.checkNotNull(appName);
            this.appName = appName;
            return this;
        }

        public Builder setLogDir(String logDir) {
            Preconditions.checkNotNull(logDir);
            this.logDir = logDir;
            return this;
        }

        public Builder setPlaceHolder(Provider<Integer> placeHolder) {
            this.placeHolder = placeHolder;
            return this;
        }

        public Builder setErrorHolder(Provider<Integer> errorHolder) {
            this.errorHolder = errorHolder;
            return this;
        }

        public Builder setBrightness(Provider<Integer> brightness) {
            this.brightness = brightness;
            return this;
        }

        public Builder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public Builder setChannelId(String channelId) {
            mChannelId = channelId;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        /**
         * No validation happens here, so fields that were never set arrive as null, 0 or false.
         */
        public AppConfig2 build() {
            return new AppConfig2(context, appName, versionName, versionCode, debuggable, logDir,
                    placeHolder, errorHolder, brightness, mChannelId);
        }

        /**
         * Equivalent to new Builder().
         */
        public static Builder create() {
            return new Builder();
        }
    }

}
