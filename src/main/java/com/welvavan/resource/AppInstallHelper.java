/*
 * Listens for package install and uninstall broadcasts to keep the installed-app cache current and
 * to match new installs against downloaded games. init subscribes to foreground and background
 * events and registers the receiver. Going to the background unregisters it at once, unless
 * installApk or setJumpInstallApp set the install flag; then unregistering waits two minutes, so
 * an install that finishes in that time is still seen. Returning to the foreground cancels any
 * pending unregister, clears the flag and registers again. Every registration change is guarded by
 * the registered flag.
 */
package com.welvavan.resource;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.welvavan.controller.OrderController;
import com.welvavan.db.DownloadDbHelper;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.InstalledAppCache;
import com.welvavan.logger.Logger;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.statistics.GameDownloadTracker;

import java.util.List;

/**
 * App安装助手
 */
public class AppInstallHelper {

    private static final String TAG = "AppInstallHelper";

    private static final int MSG_UNREGISTER = 101;
    /**
     * 2 × 60 × 1000 = 120000 ms: how long the receiver stays registered in the background after an
     * install was launched.
     */
    private static final int UNREGISTER_DELAY_MS = 2 * 60 * 1000;

    private boolean jumpingToInstall = false;
    private boolean registered;

    /**
     * Bound to the main looper, so the delayed unregister runs on the main thread. The queue holds
     * at most one pending MSG_UNREGISTER, because both lifecycle handlers clear it before sending.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_UNREGISTER:
                    unregisterInstallReceiver();
                    break;
            }
        }
    };

    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For the package scheme the filter requires, the data string has the form
            // "package:<name>", so dropping the first 8 characters leaves the package name.
            String packageName = intent.getDataString().substring(8);
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                Logger.i(TAG, "install complete, packageName = " + packageName);
                onPackageInstalled(packageName);

                try {
                    List<ResDbInfo> installList = DownloadDbHelper.getInstance().syncQueryDownloadGameInfos();
                    int packageVersionCode = AndroidApkPackage.getVersionCode(
                            AppConfig.getInstance().getAppContext(), packageName);
                    // Only the first download row with the same package name is handled. It is
                    // tracked as installed only when its versionCode equals the installed one, but
                    // the OrderController event is posted for any version, and then the method
                    // returns.
                    for (ResDbInfo downloadGame : installList) {
                        if (downloadGame.packname.equals(packageName)) {
                            if (downloadGame.versionCode == packageVersionCode) {
                                GameDownloadTracker.getInstance().trackInstalled(downloadGame);
                            }
                            EventNotifyCenter.notifyEvent(OrderController.class,
                                    272, downloadGame);
                            return;
                        }
                    }
                } catch (Exception e) {
                    // A database or version lookup failure is only logged; the cache update and
                    // the TopicEvents notice have already happened by then.
                    Logger.e(TAG, "syncQueryDownloadGameInfos error " + e);
                }
            }
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                Logger.i(TAG, "uninstall complete, packageName = " + packageName);
                onPackageRemoved(packageName);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 20739)
        public void appEnterForeground() {
            // Clearing the queue first cancels a delayed unregister left by a background switch
            // during an install, so a receiver that is still registered stays in place.
            mHandler.removeCallbacksAndMessages(null);
            jumpingToInstall = false;
            if (!registered) {
                registerInstallReceiver();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4642)
        public void appEnterBackground() {
            mHandler.removeCallbacksAndMessages(null);
            // The unregister is posted rather than called directly, so it runs on the main thread
            // after this handler returns.
            if (!jumpingToInstall) {
                // 正常情况退出直接取消广播注册
                mHandler.sendEmptyMessage(MSG_UNREGISTER);
            } else {
                // 安装APP时切到后台，2min取消广播注册
                mHandler.sendEmptyMessageDelayed(MSG_UNREGISTER, UNREGISTER_DELAY_MS);
            }
        }
    };

    public void init() {
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        registerInstallReceiver();
    }

    public void setJumpInstallApp(boolean isJumpInstallApp) {
        jumpingToInstall = isJumpInstallApp;
    }

    public void installApk(Context context, String absPath) {
        //跳转到系统安装界面，等app回到foreground时再置为false
        jumpingToInstall = true;
        AndroidApkPackage.installApk(context, absPath);
    }

    private void registerInstallReceiver() {
        if (!registered) {
            Logger.i(TAG, "registerInstallReceiver... ");
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            // Registered on the application context, so the receiver is not tied to any activity.
            // The flag keeps registerReceiver from being called twice for the same receiver.
            AppConfig.getInstance().getAppContext().registerReceiver(installReceiver, filter);
            registered = true;
        }
    }
    
    public void unregisterInstallReceiver() {
        if (registered) {
            Logger.i(TAG, "unregisterInstallReceiver... ");
            // The flag check matters because unregistering a receiver that is not registered
            // throws IllegalArgumentException.
            AppConfig.getInstance().getAppContext().unregisterReceiver(installReceiver);
            registered = false;
        }
    }

    private void onPackageInstalled(String packageName) {
        // The cache is updated only once it has been initialized; before that, this install is not
        // passed to the cache.
        if (InstalledAppCache.getInstance().isInitialized()) {
            InstalledAppCache.getInstance().onPackageAdded(packageName);
        }
        EventNotifyCenter.notifyEvent(TopicEvents.class, 776, packageName);
    }

    /**
     * Unlike installs, removals only update the cache and post no event.
     */
    private void onPackageRemoved(String packageName) {
        if (InstalledAppCache.getInstance().isInitialized()) {
            InstalledAppCache.getInstance().onPackageRemoved(packageName);
        }
    }

    private AppInstallHelper() {

    }

    private static class SingletonHolder {
        static AppInstallHelper INSTANCE = new AppInstallHelper();
    }

    public static AppInstallHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
