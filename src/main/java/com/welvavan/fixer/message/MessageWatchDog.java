/*
 * Installs message-handling hooks chosen by Android version, once, on the main thread. startup
 * records the ActivityThread, then on API 28 and below injects ActivityManagerStub at once, while
 * on API 29 and 30 it registers lifecycle callbacks that inject ActivityTaskManagerStub when an
 * activity is created; newer versions get no stub. init must come first, since that branch uses
 * the Application it stores. getContext and getActivityThread expose what init and startup
 * captured.
 */
package com.welvavan.fixer.message;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.welvavan.fixer.Fixer;
import com.welvavan.fixer.utils.hook.points.ActivityManagerStub;
import com.welvavan.fixer.utils.hook.points.ActivityTaskManagerStub;
import com.welvavan.fixer.utils.hook.points.ActivityThread;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.logger.Logger;

/**
 * @ClassName:MessageWatchDog
 * @PackageName:com.welvavan.fixer.message
 * description:消息看门狗
 */
public class MessageWatchDog implements Fixer {

    public static final String TAG = "MessageWatchDog";

    private boolean started = false;

    private boolean taskManagerHooked = false;

    private Application mApplication;

    private Context mContext;

    private Object activityThread;

    public static MessageWatchDog getInstance() {
        return MessageWatchDog.MessageWatchDogHolder.INSTANCE;
    }

    @Override
    public Fixer init(@NonNull Application application) {
        mApplication = Preconditions.checkNotNull(application);
        mContext = mApplication.getApplicationContext();
        return this;
    }

    @Override
    public void startup() {
        // Repeat calls stop here; started is set even after a caught failure, so a failed startup
        // is not retried.
        if (started) {
            return;
        }
        // Checked before started is set, so a wrong-thread call throws IllegalStateException and
        // can be repeated later from the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(
                    "MessageWatchDog.startup() must called in main thread.");
        }
        try {
            // Kept for getActivityThread; stays null if this call throws, because the catch below
            // skips the version branches.
            activityThread = ActivityThread.currentActivityThread.call();
            // Android 9.0及以下 Hook ActivityManager
            if (AndroidVersion.isSdkAtMost(Build.VERSION_CODES.P)) {
                new ActivityManagerStub().inject();
            } else if (AndroidVersion.isAtLeastApi29() &&
                        AndroidVersion.isSdkAtMost(Build.VERSION_CODES.R)) {
                // Android 10.0-11.0之间在Activity创建时Hook ActivityTaskManager
                mApplication.registerActivityLifecycleCallbacks(
                    new EmptyLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(Activity activity,
                                                      Bundle savedInstanceState) {
                            try {
                                // A failed injection leaves the flag false, so the next created
                                // activity tries again; once set, the still-registered callback
                                // does nothing.
                                if (!taskManagerHooked) {
                                    new ActivityTaskManagerStub().inject();
                                    taskManagerHooked = true;
                                }
                            } catch (Throwable e) {
                                Logger.e(TAG,
                                    "message watch dog init failed in android 10+", e);
                            }
                        }
                    });
            }
        } catch (Throwable throwable) {
            Logger.e(TAG, "message watch dog init failed", throwable);
        }
        started = true;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class.
     */
    private static class MessageWatchDogHolder {

        public static MessageWatchDog INSTANCE = new MessageWatchDog();
    }

    private MessageWatchDog() {
    }

    public Context getContext() {
        return mContext;
    }

    public Object getActivityThread() {
        return activityThread;
    }

    /**
     * No-op versions of every callback, so the anonymous subclass above overrides only
     * onActivityCreated.
     */
    private static class EmptyLifecycleCallbacks
            implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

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
}
