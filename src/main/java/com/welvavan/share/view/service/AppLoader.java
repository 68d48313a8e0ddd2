/*
 * Builds the list of user-installed and updated system apps, grouped by first letter, for the app
 * picker. loadApps runs buildAppList on the async pool. That step collects APKs with a readable
 * non-empty file (collectApp), then fills version, dates, display name and spell (fillAppDetails),
 * and groups the result with ApkGrouper. The main thread then swaps the groups into the shared
 * list and posts APPS_LOADED. collectApp must run before fillAppDetails, because it sets the
 * package name that every later lookup uses.
 */
package com.welvavan.share.view.service;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.app.res.R;
import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.event.ShareEvent;
import com.welvavan.share.util.PinyinParser;
import com.welvavan.share.util.ShareSettings;
import com.welvavan.share.view.model.ApkInfo;
import com.welvavan.share.view.identity.ApkGrouper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Process-wide loader for installed apps, grouped by first letter; results are built on a
 * background thread and replaced in place on the main thread.
 */
public class AppLoader {

    private static final String TAG = "LoadAppsThread";
    
    /**
     * True from the start of a background build until the main-thread swap completes. While it is
     * set, loadApps returns early with a warning. It is volatile because it is written on both
     * threads.
     */
    private volatile boolean loading;

    /**
     * One inner list per letter group. The instance is never replaced, only cleared and refilled.
     */
    private List<List<ApkInfo>> appSections = new ArrayList<>();

    /**
     * The holder class creates the instance on first access, and the JVM's class initialisation
     * makes that thread-safe.
     */
    public static AppLoader getInstance() {
        return AppLoader.AppLoaderHolder.INSTANCE;
    }

    /**
     * Returns at once. Listeners learn of the new data through the ShareEvent.APPS_LOADED event.
     */
    public void loadApps() {
        if (loading) {
            Logger.warn(this, "loading apps now!!!");
            return;
        }

        AsyncTaskCenter.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loading = true;

                final List<List<ApkInfo>> data = buildAppList();

                // The list returned by getApps() is this same instance, so callers holding it see
                // the clear and refill, done on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        appSections.clear();
                        appSections.addAll(data);
                        loading = false;

                        EventNotifyCenter.notifyEventUiThread(ShareEvent.class, ShareEvent.APPS_LOADED);
                        Logger.i(TAG, "app loader load ending size " + StringUtils.listSize(appSections));
                    }
                });
            }
        });
    }

    /**
     * The live list. It is empty until the first load finishes and changes on the main thread
     * after each reload.
     */
    public List<List<ApkInfo>> getApps() {
        return appSections;
    }

    private static PinyinParser pinyinParser = null;

    /**
     * Any exception in the listing loop is logged, and whatever was collected up to that point is
     * still grouped and returned.
     */
    private static List<List<ApkInfo>> buildAppList() {
        pinyinParser = PinyinParser.getInstance();
        PackageManager pm = RapidShareApplication.getInstance().getContext().getPackageManager();
        // GET_UNINSTALLED_PACKAGES also includes apps that were uninstalled but kept their data
        // directories. The sourceDir check in collectApp then drops those without an APK.
        List<ApplicationInfo> ins = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        ApplicationInfo appInfo;

        List<ApkInfo> appList = new ArrayList();
        try {
            if (ins != null && ins.size() > 0) {

                ApkInfo apkMsg = null;
                int mLength = ins.size();
                for (int i = 0; i < mLength; i++) {
                    appInfo = ins.get(i);
                    apkMsg = new ApkInfo();
                    // User apps and updated system apps only
                    if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        collectApp(apkMsg, appInfo, appList);
                    }
                }
                // Runs only once every candidate has its package name and size set.
                fillAppDetails(pm, pinyinParser, appList);
            }
        } catch (Exception e) {
            Logger.error(TAG, "get user app error %s", e);
        }
        if (ins != null) {
            ins.clear();
        }
        List<List<ApkInfo>> sortList = ApkGrouper.groupByFirstLetter(appList);
        
        return sortList;
    }

    /**
     * Adds the entry only when the APK at sourceDir exists and has a positive length. It stores
     * the byte size, the size band and the package name. Any exception, such as one from a null
     * sourceDir, is logged and the entry is skipped.
     */
    public static void collectApp(ApkInfo apkMsg, ApplicationInfo appInfo, List<ApkInfo> appList) {
        try {
            File file = new File(appInfo.sourceDir);
            if (file.exists()) {
                if (file.length() > 0) {
                    long fileSize = file.length();
                    apkMsg.setSize(fileSize);
                    setSizeCategory(apkMsg, fileSize);
                    apkMsg.setPackageName(appInfo.packageName);
                    appList.add(apkMsg);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Handles each entry on its own: a failing lookup or label step is logged and the loop moves
     * to the next app. Entries that fail keep their size but have no name or dates.
     */
    public static void fillAppDetails(PackageManager pm, PinyinParser parser, List<ApkInfo> appList) {
        for (ApkInfo apkMsg : appList) {
            try {
                ApplicationInfo appInfo;
                try {
                    appInfo = pm.getApplicationInfo(apkMsg.getPackageName(), 0);
                    PackageInfo info = pm.getPackageInfo(appInfo.packageName, 0);
                    if (info != null) {
                        apkMsg.setVersion(info.versionCode);
                        long firstInstallTime = info.firstInstallTime;
                        // A zero time from PackageInfo falls back to the APK file's last-modified
                        // time.
                        if (firstInstallTime == 0) {
                            firstInstallTime = new File(appInfo.publicSourceDir).lastModified();
                        }
                        long lastUpdateTime = info.lastUpdateTime;
                        if (lastUpdateTime == 0) {
                            lastUpdateTime = new File(appInfo.publicSourceDir).lastModified();
                        }
                        Date lastdate = new Date(lastUpdateTime);
                        apkMsg.setLastUpdateDate(lastdate);
                        // The stored date is the later of install and update. For example, install
                        // 1000 and update 5000 give 5000, so an updated app sorts by its update
                        // time.
                        if (firstInstallTime < lastUpdateTime) {
                            firstInstallTime = lastUpdateTime;
                        }

                        Date date = new Date(firstInstallTime);
                        apkMsg.setDate(date);
                    }
                    if (appInfo == null) {
                        continue;
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage());
                    // Covers lookups that throw, such as NameNotFoundException for a package that
                    // is no longer installed. The name step is skipped for that entry.
                    continue;
                }
                // Display names are cached in ShareSettings, keyed by package name. A missing or
                // blank value loads the label and stores it for next time.
                String name = ShareSettings.getInstance().getString(appInfo.packageName, "");
                if (name != null && name.trim().length() > 0) {
                    apkMsg.setApkName(name);

                    if (name != null && name.trim().length() > 0) {
                        // Spell is the parser's lowercased output. If it is empty or its first
                        // character falls outside ASCII a–z, it becomes "~". A name whose spell
                        // starts with a digit, like "7zip", lands under "~".
                        apkMsg.setSpell(parser.copyTrimmed(name.trim()).toLowerCase());
                        if (apkMsg.getSpell() == null || apkMsg.getSpell().length() <= 0) {
                            apkMsg.setSpell("~");
                        } else {
                            if (apkMsg.getSpell().charAt(0) < 97 || apkMsg.getSpell().charAt(0) > 122) {
                                apkMsg.setSpell("~");
                            }
                        }
                    }
                } else {
                    name = appInfo.loadLabel(pm).toString();
                    // Strips the leading non-breaking space before caching, so the stored name is
                    // already cleaned.
                    name = stripLeadingSymbol(name);
                    ShareSettings.getInstance().putString(appInfo.packageName, name);
                    apkMsg.setApkName(name);

                    if (name != null && name.trim().length() > 0) {
                        apkMsg.setSpell(parser.copyTrimmed(name.trim()).toLowerCase());
                        if (apkMsg.getSpell() == null || apkMsg.getSpell().length() <= 0) {
                            apkMsg.setSpell("~");
                        } else {
                            if (apkMsg.getSpell().charAt(0) < 97 || apkMsg.getSpell().charAt(0) > 122) {
                                apkMsg.setSpell("~");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
        }
    }

    // Removes every non-breaking space (U+00A0) when the name starts with one
    public static String stripLeadingSymbol(String name) {
        // A one-character string's hashCode equals its char code, so 160 matches U+00A0. The name
        // must not be empty: charAt(0) throws on an empty string, and fillAppDetails' outer catch
        // logs that.
        if (String.valueOf(name.charAt(0)).hashCode() == 160) {
            name = name.replaceAll(String.valueOf(name.charAt(0)), "");
        }
        return name;
    }

    /**
     * Bands by bytes, with each lower bound inclusive. For example, 12 MB (12,582,912 bytes) falls
     * in "10MB-25MB" with stage 3, and exactly 50 MB or more gives stage 5.
     */
    public static void setSizeCategory(ApkInfo apk, long size) {
        long oneMB = 1024 * 1024;
        long fiveMB = oneMB * 5;
        long tenMB = oneMB * 10;
        long twentyFiveMB = oneMB * 25;
        long fivety = oneMB * 50;
        if (size < fiveMB) {
            // Fills the localized "small" template with "5MB"; the large band below does the same
            // with "50MB".
            apk.setSizeScope(String.format(RapidShareApplication.getInstance().getContext().getString(R.string.file_small), "5MB"));
            apk.setSizeStage(1L);
        } else if (size >= fiveMB && size < tenMB) {
            apk.setSizeScope("5MB" + '-' + "10MB");
            apk.setSizeStage(2L);
        } else if (size >= tenMB && size < twentyFiveMB) {
            apk.setSizeScope("10MB" + '-' + "25MB");
            apk.setSizeStage(3L);
        } else if (size >= twentyFiveMB && size < fivety) {
            apk.setSizeScope("25MB" + '-' + "50MB");
            apk.setSizeStage(4L);
        } else {
            apk.setSizeScope(String.format(RapidShareApplication.getInstance().getContext().getString(R.string.file_large), "50MB"));
            apk.setSizeStage(5L);
        }
    }
    
    /**
     * Returns the package's last update time, or 0 if the lookup throws.
     */
    @SuppressLint("NewApi")
    private long getLastUpdateTime(String pkgName) {
        PackageManager packageManager = RapidShareApplication.getInstance().getContext().getPackageManager();
        long lastUpdateTime;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
            lastUpdateTime = packageInfo.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
            lastUpdateTime = 0;
        }
        return lastUpdateTime;
    }

    private static class AppLoaderHolder {

        public static AppLoader INSTANCE = new AppLoader();
    }
}
