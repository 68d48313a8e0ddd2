package com.welvavan.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welvavan.framework.base.utils.StorageUtils;

import java.io.File;
import java.util.List;

/**
 * The application context and main thread handler for code that has no context of its own. Before
 * init (or without it) the context is the one AppConfig was initialised with.
 */
public class AppContext {

    private static final AppContext INSTANCE = new AppContext();

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private volatile FrameworkConfig config;
    private volatile Context context;
    private volatile List<StorageUtils.StorageInfo> storageList;

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public static AppContext get() {
        return INSTANCE;
    }

    public void init(FrameworkConfig config) {
        this.config = config;
        if (config.getContext() != null) {
            this.context = config.getContext().getApplicationContext();
        }
        if (config.getDirName() != null) {
            AppPaths.setAppName(config.getDirName());
        }
    }

    public Context getAppContext() {
        Context c = context;
        return c != null ? c : AppConfig.getInstance().getAppContext();
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    /**
     * The settings given to init, or null.
     */
    public FrameworkConfig getOptions() {
        return config;
    }

    public List<StorageUtils.StorageInfo> getStorageList() {
        List<StorageUtils.StorageInfo> list = storageList;
        if (list == null || list.isEmpty()) {
            list = storageList = StorageUtils.getStorageList();
        }
        return list;
    }

    /**
     * Work that may wait for a background thread: reads the storage list and creates the app's
     * folder and log folder.
     */
    public void runBackgroundInit() {
        getStorageList();
        File root = AppPaths.getRootDir();
        FrameworkConfig c = config;
        if (root != null && c != null && c.getDirName() != null) {
            File appDir = new File(root, c.getDirName());
            appDir.mkdirs();
            if (c.getLogDirName() != null) {
                new File(appDir, c.getLogDirName()).mkdirs();
            }
        }
    }
}
