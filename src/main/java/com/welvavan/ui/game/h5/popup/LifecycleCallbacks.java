package com.welvavan.ui.game.h5.popup;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Moves the running-games float window along with the user: each activity that comes to the front
 * gets it (FloatWindow.attach skips excluded ones and the one already holding it).
 */
class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private final FloatWindow floatWindow;

    LifecycleCallbacks(FloatWindow floatWindow) {
        this.floatWindow = floatWindow;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        floatWindow.attach(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
