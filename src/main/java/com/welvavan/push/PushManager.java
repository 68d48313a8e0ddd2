/*
 * Lazily created singleton facade that forwards push setup, registration, registration-id updates
 * and notification clearing to MiPushManager.
 */
package com.welvavan.push;

import android.content.Context;

import com.welvavan.push.mipush.MiPushManager;

public class PushManager {
    /**
     * The holder class is initialized on the first getInstance() call, so the instance is created
     * lazily, and class initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        public static PushManager INSTANCE = new PushManager();
    }

    public static PushManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PushManager() {
    }

    public void init(Context context) {
        MiPushManager.getInstance().init(context);
    }

    public void register(Context context) {
        MiPushManager.getInstance().registerIfNeeded(context);
    }

    public void onRegisterIdReceived(String miRegisterId) {
        MiPushManager.getInstance().setRegId(miRegisterId);
    }

    public void clearNotifications(Context context) {
        MiPushManager.getInstance().clearNotifications(context);
    }
}
