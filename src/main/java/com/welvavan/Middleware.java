/*
 * Keeps the Application in a process-wide instance that init sets from a Builder. getInstance
 * throws IllegalArgumentException until init has run, and a later init replaces the instance.
 */
package com.welvavan;

import android.app.Application;

import com.welvavan.framework.base.utils.Preconditions;

public class Middleware {

    private static final String TAG = "Middleware";

    private static Middleware instance;

    /**
     * Only the built instance is checked for null. The Builder's application is not checked, so
     * getApplication can return null when setApplication was skipped.
     */
    public static void init(Middleware.Builder builder) {
        instance = Preconditions.checkNotNull(builder.build());
    }

    public static Middleware getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("middleware not init");
        }
        return instance;
    }

    private final Application application;

    private Middleware(Middleware.Builder builder) {
        this.application = builder.application;
    }

    public Application getApplication() {
        return application;
    }

    public static class Builder {

        Application application;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Middleware build() {
            return new Middleware(this);
        }

        public static Builder create() {
            return new Builder();
        }
    }
}
