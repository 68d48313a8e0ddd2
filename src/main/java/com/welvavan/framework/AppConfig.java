/*
 * Process-wide holder of application settings built from an AppInfo: the context, debug flag,
 * channel, version, holder providers, storage list and the log directory. getInstance lazily
 * creates the single instance, and init fills it once; the fields are only set while mContext is
 * still null, so later init calls change nothing. Inside init the order matters: the root
 * directory must be known before setLogDir resolves a relative path, and initLog then opens its
 * logger in that log directory. Until init runs, the plain getters return null, false or 0.
 */
package com.welvavan.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.welvavan.framework.base.utils.Provider;
import com.welvavan.framework.base.utils.StorageUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.logger.old.FileLogger;
import com.welvavan.logger.xlog.Xlog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AppConfig {

    private static final String TAG = "AppConfig";

    /**
     * Set once by init to the application context. While it is null, init still runs its setup.
     */
    private Context mContext;
    private File mRootDir;
    private File logDir;

    private Handler mainHandler;
    private boolean debuggable;
    private String channel;
    private int versionCode;
    private String versionName;

    /**
     * Starts empty and is filled lazily by getSdcards. The filtering getters copy whatever it
     * holds at the time they are called.
     */
    private List<StorageUtils.StorageInfo> sdcards = new ArrayList<>();

    /**
     * Providers are read each time a value is asked for, and an unset provider yields 0.
     */
    private Provider<Integer> placeHolder;
    private Provider<Integer> errHolder;
    private Provider<Integer> extraHolder;

    private AppConfig() {
    }

    private static AppConfig instance;

    /**
     * synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public void init(AppInfo config) {
        // A null config fails even after an earlier successful init, because this check comes
        // before the mContext check.
        if (config == null) {
            throw new IllegalArgumentException("app config can not be NULL");
        }
        if (mContext == null) {
            // The application context is kept rather than the caller's context, so an Activity
            // passed in is not held.
            mContext = config.getContext().getApplicationContext();
            setDebuggable(config.isDebuggable());
            setVersionCode(config.getVersionCode());
            setVersionName(config.getVersionName());
            setChannel(config.getChannel());

            // Handler bound to the main looper, for posting work to the UI thread.
            mainHandler = new Handler(Looper.getMainLooper());

            setHolders(config.getPlaceHolder(),config.getErrorHolder());
            setExtraHolder(config.getBrightness());

            AppPaths.setAppName(config.getAppName());

            // setLogDir resolves a relative name against mRootDir, so initRootDir must run first.
            // initLog then writes into the directory setLogDir chose.
            initRootDir();
            setLogDir(config.getLogDir());
            initLog();
        }
    }

    /** Same as isDebuggable. */
    public boolean isDebug() {
        return isDebuggable();
    }

    /** Every storage found, same as getSdcards. */
    public List<StorageUtils.StorageInfo> getAllStorageList() {
        return getSdcards();
    }

    public List<StorageUtils.StorageInfo> getSdcards() {
        // When StringUtils.isEmpty reports the list empty, the storage list is fetched again, so
        // an empty result is retried on the next call.
        if (StringUtils.isEmpty(sdcards)) {
            sdcards = StorageUtils.getStorageList();
        }
        return sdcards;
    }

    private void initLog() {
        try {
            // The second argument is 1 when debuggable and 2 otherwise, and files go to the log
            // dir with the "HLX_XLOG" prefix. On success, Logger and FileLogger both point at that
            // directory.
            Xlog.open(true, isDebuggable() ? 1 : 2, 0, "",
                    getLogDir().getAbsolutePath(), "HLX_XLOG",
                    "bdb4e9835e0e9f30cc82681d77de20d02def7c12ad0c0e8ede7db602bca4270cbb1bb90fce6feff75948613667611d945aa37f61772f27e4a2ce7087d28fdf10");
            // Console output follows the debug flag.
            Xlog.setConsoleLogOpen(isDebuggable());
            Logger.setLogImpl(new Xlog());
            FileLogger.setLogPath(getLogDir().getAbsolutePath());
        } catch (Throwable throwable) {
            // fall back to the plain file logger when xlog cannot be initialised
            FileLogger.Options options = new FileLogger.Options();
            options.consoleLogOpen = false;
            options.fileName = createLogFileName();
            options.logLevel = 3;
            FileLogger.init(getLogDir().getAbsolutePath(), options);
            Logger.setLogImpl(new FileLogger());
            // The failure itself is recorded through the file logger just set up.
            FileLogger.error(TAG, "init log failed ", throwable);
        }
    }

    /**
     * Builds "HLX_" plus the current date as yyyyMMdd plus ".olog", so the name changes once per
     * calendar day.
     */
    private String createLogFileName() {
        String timeFormat = "yyyyMMdd";
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.getDefault());
        return "HLX_" + sdf.format(date) + ".olog";
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Context getAppContext() {
        return mContext;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    private void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    private void setLogDir(String dir) {
        try {
            // A relative dir resolves against mRootDir; a full path, as AppConfig2 gives, is kept
            // as it is. A failed mkdirs is only logged, so logDir may name a missing directory.
            this.logDir = new File(dir).isAbsolute() ? new File(dir) : new File(mRootDir, dir);
            if (!logDir.exists() && !logDir.mkdirs()) {
                Logger.e(this, "Can't create log dir " + logDir);
            }
        }
        catch (Exception e) {
            Logger.error(this, "Set log dir error", e);
        }
    }

    public File getLogDir() {
        return this.logDir;
    }

    private void initRootDir() {
        // Prefers the parent of the first external files dir, the app's external data dir. Falls
        // back to the internal files dir when no usable external dir is returned.
        File[] dirs = ContextCompat.getExternalFilesDirs(mContext, null);
        if (dirs.length > 0 && dirs[0] != null) {
            File externalFilesDir = dirs[0];
            mRootDir = externalFilesDir.getParentFile();
        } else {
            mRootDir = mContext.getFilesDir();
        }
    }

    /**
     * Reports true when mRootDir differs from getFilesDir, which is the case when initRootDir
     * chose the external location.
     */
    public boolean isRootDirChanged() {
        return !StringUtils.isEqual(mRootDir, mContext.getFilesDir());
    }

    public File getRootDir() {
        return this.mRootDir;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    private void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    private void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return this.versionName;
    }

    private void setHolders(Provider<Integer> placeHolder, Provider<Integer> errHolder) {
        this.placeHolder = placeHolder;
        this.errHolder = errHolder;
    }

    public int getPlaceHolderValue() {
        return placeHolder != null? placeHolder.get() : 0;
    }

    public int getErrHolderValue() {
        return errHolder != null? errHolder.get() : 0;
    }

    public int getExtraHolderValue() {
        return extraHolder != null? extraHolder.get() : 0;
    }

    private void setExtraHolder(Provider<Integer> supplier) {
        extraHolder = supplier;
    }

    /**
     * Works on a copy of sdcards, so filtering never changes the cached list. Entries whose path
     * does not exist or whose writable flag is false are removed.
     */
    public List<StorageUtils.StorageInfo> getWritableSdcards() {
        List<StorageUtils.StorageInfo> sdcards = new ArrayList<>(this.sdcards);
        Iterator<StorageUtils.StorageInfo> iterator = sdcards.iterator();
        while (iterator.hasNext()) {
            StorageUtils.StorageInfo sdcard= iterator.next();
            File file = new File(sdcard.path);
            if (!file.exists() || !sdcard.writable) {
                iterator.remove();
            }
        }
        return sdcards;
    }

    /**
     * Same copy-then-filter approach as getWritableSdcards, keeping entries whose path exists
     * whether or not they are writable.
     */
    public List<StorageUtils.StorageInfo> getExistingSdcards() {
        List<StorageUtils.StorageInfo> sdcards = new ArrayList<>(this.sdcards);
        Iterator<StorageUtils.StorageInfo> iterator = sdcards.iterator();
        while (iterator.hasNext()) {
            StorageUtils.StorageInfo sdcard= iterator.next();
            if (!new File(sdcard.path).exists()) {
                iterator.remove();
            }
        }
        return sdcards;
    }
}
