package com.welvavan.framework.base.widget.status;

import android.view.View;

import com.welvavan.framework.base.utils.Provider;

/**
 * Builds the status page of a host. The click listener provider supplies the page's retry
 * listener; without one the page has none.
 */
public abstract class StatusBuilder {
    protected final Object activity;
    protected Provider<View.OnClickListener> clickListenerProvider = new Provider<View.OnClickListener>() {
        @Override
        public View.OnClickListener get() {
            return null;
        }
    };

    protected StatusBuilder(Object page) {
        this.activity = page;
    }

    public StatusBuilder setClickListenerProvider(Provider<View.OnClickListener> provider) {
        clickListenerProvider = provider;
        return getSelf();
    }

    public StatusPage build() {
        return createPage();
    }

    abstract StatusBuilder getSelf();

    protected abstract StatusPage createPage();
}
