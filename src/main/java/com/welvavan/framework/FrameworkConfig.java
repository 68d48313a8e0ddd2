package com.welvavan.framework;

import android.content.Context;

import com.welvavan.framework.base.utils.ValueProvider;

/**
 * Settings given to AppContext.init: the context, the app's folder and log folder names and the
 * image place holders.
 */
public class FrameworkConfig {
    private final Context context;
    private final String dirName;
    private final String logDirName;
    private final ValueProvider placeHolder;
    private final ValueProvider errorHolder;

    private FrameworkConfig(Builder builder) {
        context = builder.context;
        dirName = builder.dirName;
        logDirName = builder.logDirName;
        placeHolder = builder.placeHolder;
        errorHolder = builder.errorHolder;
    }

    public Context getContext() {
        return context;
    }

    public String getDirName() {
        return dirName;
    }

    public String getLogDirName() {
        return logDirName;
    }

    public ValueProvider getPlaceHolder() {
        return placeHolder;
    }

    public ValueProvider getErrorHolder() {
        return errorHolder;
    }

    public static class Builder {
        private Context context;
        private String dirName;
        private String logDirName;
        private ValueProvider placeHolder;
        private ValueProvider errorHolder;

        public static Builder create() {
            return new Builder();
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setDirName(String dirName) {
            this.dirName = dirName;
            return this;
        }

        public Builder setLogDirName(String logDirName) {
            this.logDirName = logDirName;
            return this;
        }

        public Builder setPlaceHolder(ValueProvider placeHolder) {
            this.placeHolder = placeHolder;
            return this;
        }

        public Builder setErrorHolder(ValueProvider errorHolder) {
            this.errorHolder = errorHolder;
            return this;
        }

        public FrameworkConfig build() {
            return new FrameworkConfig(this);
        }
    }
}
