/*
 * Installs all .apk files found in one directory through a single PackageInstaller session, so
 * they go in as one install, and queues more directories that arrive while a session runs.
 * startMultiInstall checks the API level and that the directory holds APKs, may show a MIUI tip
 * dialog, then starts this activity. onCreate and onNewIntent push directory paths onto
 * pendingApkPaths, and installNext takes them one at a time. Each session is created on the main
 * thread, its APKs are streamed in on a background task, and the commit is posted back to the main
 * thread. The result returns through a PendingIntent to onNewIntent, which moves to the next
 * directory, and the activity finishes once the queue is empty.
 */
package com.welvavan.ui.multiapkinstall;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.WorkerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.pref.ConfigPrefs;
import com.welvavan.resource.AppInstallHelper;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.photoView.preview.span.util.RomUtil;
import com.welvavan.widget.textview.spannable.SpannableUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MultiApkInstallActivity extends HTBaseThemeActivity {
    private static final String TAG = "MultiApkInstallActivity";


    public static final String EXTRA_PACKAGE_DIR_PATH = "PACKAGE_DIR_PATH";
    private static final String ACTION_SESSION_PACKAGE_INSTALLED = "com.welvavan.ui.multiapkinstall.SESSION_API_PACKAGE_INSTALLED";
    /**
     * Main-looper handler used by the background writer to post results, so abandon, commit and
     * queue changes run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * FIFO queue of directory paths still to install: installNext removes index 0, and only paths
     * that passed hasApkFiles are added.
     */
    private List<String> pendingApkPaths = new ArrayList<>();
    /**
     * Time of the last unconfirmed back press; starting at 0 means the first press never exits.
     */
    private long lastBackPressMillis = 0;

    /**
     * Does nothing below API 21 or when path is not a directory with at least one .apk. On MIUI
     * the tip dialog comes first until a successful install has stored the preference flag;
     * elsewhere the installer starts directly.
     */
    public static void startMultiInstall(Context context, String path) {
        if (AndroidVersion.isAtLeastApi21() && hasApkFiles(path)) {
            boolean close = ConfigPrefs.getInstance().getBoolean("MIUI_MUITI_APK_INSTALL_SETTING_CLOSE", false);
            if (RomUtil.isMiui() && !close) {
                // Character range and color handed to colorSpan to highlight part of the tip text.
                final int TS_MIUI = 32;
                final int TE_MIUI = 38;
                final int CON_MIUI = Color.parseColor("#f6525a");
                final String MIUI_OPTIMIZATION_CON = "检测到您正在使用MIUI系统，请在开发者选项中(滑动到底部)关闭MIUI优化，否则无法正常安装该应用！";
                final Dialog dialog = new Dialog(context, ThemeUtils.getDialogTheme());
                View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_miui_system_install_tip, null);
                TextView tv_content= (TextView) contentView.findViewById(R.id.tv_content);
                SpannableUtils.create(tv_content,MIUI_OPTIMIZATION_CON).colorSpan(TS_MIUI,TE_MIUI,CON_MIUI).done();
                dialog.setContentView(contentView);
                dialog.show();
                // Proceed anyway: dismiss the tip and start the installer with the same path.
                contentView.findViewById(R.id.tv_install).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        launchInstaller(context, path);
                    }
                });
                contentView.findViewById(R.id.tv_open_developer_option).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // startActivity throws if no activity handles the settings action; the
                        // exception is swallowed and the dialog stays open.
                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                            context.startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                launchInstaller(context, path);
            }
        }
    }

    /**
     * Passes the directory as an extra and, when the caller is an activity, disables the
     * transition animation.
     */
    private static void launchInstaller(Context context, String path) {
        Intent intent = new Intent(context, MultiApkInstallActivity.class);
        intent.putExtra(EXTRA_PACKAGE_DIR_PATH, path);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * True only when path is non-empty, exists, is a directory, and the .apk suffix filter lists a
     * non-empty array; a plain file such as /x/app.apk gives false because isDirectory fails.
     */
    private static boolean hasApkFiles(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        if (!new File(path).exists()) {
            return false;
        }
        boolean ret = false;
        File dir = new File(path);
        if (dir.isDirectory()) {
            File[] apkFiles = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".apk");
                }
            });
            if (!StringUtils.isEmptyArray(apkFiles)) {
                return true;
            } else {
                return false;
            }
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_apk_install);
        // If the first path has no APKs, nothing is queued, so installNext finds the queue empty
        // and finishes at once.
        final String extra = getIntent().getStringExtra(EXTRA_PACKAGE_DIR_PATH);
        if (hasApkFiles(extra)) {
            pendingApkPaths.add(extra);
        }
        installNext();
    }

    @TargetApi(21)
    private void installFromDir(final String packageDirPath) {
        // Declared outside the try so the catch can abandon a session that was opened before the
        // failure.
        PackageInstaller.Session session = null;
        try {
            PackageInstaller packageInstaller = getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            int sessionId = packageInstaller.createSession(params);
            session = packageInstaller.openSession(sessionId);
            final PackageInstaller.Session finalSession = session;
            // Copying the APK bytes is file I/O, so it runs off the main thread; both outcomes are
            // posted back through mHandler.
            AsyncTaskCenter.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        writeApksToSession(packageDirPath, finalSession);
                    } catch (IOException e) {
                        Logger.e(TAG, "Write apks to session failed! " + e);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On a write failure the half-written session is discarded and the
                                // queue advances to the next directory.
                                finalSession.abandon();
                                ToastUtil.showShortToast("失败了，请重试！");
                                installNext();
                            }
                        });
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            commitSession(finalSession);
                        }
                    });
                }
            });
        } catch (Exception e) {
            if (session != null) {
                session.abandon();
            }
        }
    }
    /**
     * Takes the oldest queued directory or finishes when none is left; it is called after a
     * success, an installer-reported failure, a write failure and a commit failure, so directories
     * are handled one after another.
     */
    private void installNext() {
        if (StringUtils.isNotEmpty(pendingApkPaths)) {
            String currentDirPath = pendingApkPaths.remove(0);
            installFromDir(currentDirPath);
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A relaunch while installing only appends to the queue; the new path is picked up when
        // the current session ends.
        final String filepath = intent.getStringExtra(EXTRA_PACKAGE_DIR_PATH);
        if (hasApkFiles(filepath)) {
            pendingApkPaths.add(filepath);
        }
        Bundle extras = intent.getExtras();
        String action = intent.getAction();
        // Only intents with the session callback action count as install results; their extras
        // hold the status code and message.
        if (ACTION_SESSION_PACKAGE_INSTALLED.equals(action)) {
            int status = extras.getInt(PackageInstaller.EXTRA_STATUS);
            String message = extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE);
            Logger.i("caonima", "multi apk install callback status " + status);
            Logger.i("caonima", "multi apk install callback message " + message);
            switch (status) {
                case PackageInstaller.STATUS_SUCCESS:
                    // Storing this flag makes startMultiInstall skip the MIUI tip dialog from now
                    // on.
                    if (RomUtil.isMiui()) {
                        ConfigPrefs.getInstance().putBoolean("MIUI_MUITI_APK_INSTALL_SETTING_CLOSE", true);
                    }
                    ToastUtil.showShortToast("安装成功");
                    installNext();
                    break;
                case PackageInstaller.STATUS_PENDING_USER_ACTION:
                    // The system asks the user to confirm; the result arrives in a later intent.
                    Intent it = (Intent) extras.get(Intent.EXTRA_INTENT);
                    startActivity(it);
                    break;
                // Any other status, such as STATUS_FAILURE or STATUS_FAILURE_ABORTED, skips this
                // directory and continues with the queue.
                default:
                    ToastUtil.showShortToast("失败了，请重试！");
                    Logger.e(TAG, "Install failed! " + status + ", " + message);
                    installNext();
                    break;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Disables the exit animation, matching the launch in launchInstaller.
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean canSwipeBack() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Example: with lastBackPressMillis at 0, a press at T only shows the toast and stores T;
        // a press at T + 2000 passes (2000 <= 3000) and exits, while one at T + 4000 shows the
        // toast again and restarts the window.
        long currentTimeMills = System.currentTimeMillis();
        // Exit only on a second back press within 3 seconds
        if (currentTimeMills - lastBackPressMillis <= 3000) {
            super.onBackPressed();
        } else {
            lastBackPressMillis = currentTimeMills;
            ToastUtil.showShortToast("再按一次退出");
        }
    }

    @Override
    protected int getDayThemeRes() {
        return R.style.TransBgAppTheme;
    }

    @Override
    protected int getNightThemeRes() {
        return R.style.TransBgAppTheme_Night;
    }

    @TargetApi(21)
    @WorkerThread
    private void writeApksToSession(String packageDirPath, PackageInstaller.Session session) throws IOException {
        File dir = new File(packageDirPath);
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".apk");
            }
        });
        for (File apkFile : files) {
            // Each APK becomes one session entry named after its file name with .apk removed, so
            // base.apk is written as base; replace strips every occurrence of .apk in the name.
            String name = apkFile.getName().replace(".apk", "");
            // The file size is declared as the entry length, telling the installer how many bytes
            // to expect.
            OutputStream out = session.openWrite(name, 0, apkFile.length());
            try {
                InputStream in = new BufferedInputStream(new FileInputStream(apkFile));
                try {
                    byte[] buffer = new byte[32768]; // 32 KB

                    int c;
                    // Copies in chunks of at most 32768 bytes until read returns -1 at end of
                    // file; a 100000-byte APK needs at least four writes, three full chunks and
                    // 1696 bytes.
                    while ((c = in.read(buffer, 0, buffer.length)) > 0) {
                        out.write(buffer, 0, c);
                    }
                    out.flush();
                } finally {
                    // Nested finally blocks close both streams even when a read or write throws,
                    // before the IOException reaches the background task, which abandons the
                    // session.
                    in.close();
                }
            } finally {
                out.close();
            }
        }
    }

    @TargetApi(21)
    private void commitSession(PackageInstaller.Session session) {
        try {
            Intent intent = new Intent(this, MultiApkInstallActivity.class);
            intent.setAction(ACTION_SESSION_PACKAGE_INSTALLED);
            // The install status comes back as an intent for this activity with the custom action
            // and is handled in onNewIntent.
            // Mutable: the installer fills in the status extras (a flag is required from API 31).
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    AndroidVersion.isAtLeastApi31() ? PendingIntent.FLAG_MUTABLE : 0);
            IntentSender statusReceiver = pendingIntent.getIntentSender();
            // Commit the session (this actually installs it.)
            //  记录 jump installing activity 的状态
            AppInstallHelper.getInstance().setJumpInstallApp(true);
            session.commit(statusReceiver);
        } catch (RuntimeException e) {
            // On any RuntimeException from building the PendingIntent or committing, the session
            // is abandoned, a toast is shown and the queue moves on.
            Logger.e(TAG, "Commit session failed! " + e);
            if (session != null) {
                session.abandon();
            }
            ToastUtil.showShortToast("失败了，请重试！");
            installNext();
        }
    }
}
