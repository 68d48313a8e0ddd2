/*
 * Offers an app update in a themed dialog, downloads the full package and starts its installation.
 * The version data either comes in the arguments bundle or is requested through VersionReporter,
 * and the reply reaches versionHandler through EventNotifyCenter. All three handlers are
 * registered in onCreate and removed in onDestroy. switchLayout shows one of five panels at a
 * time, picked from the ResourcePool download state, the VersionDbManager record and the user's
 * clicks. A finished download yields an apk path that installApk hands to AppInstallHelper. If the
 * delete checkbox is set, installHandler later deletes that file and closes the dialog when the
 * install event names the offered package.
 */
package com.welvavan.version;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.build.BuildInfo;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.manager.StreamManager;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.framework.base.exception.DownloadErrorChecker;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.SafeDialogFragment;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.resource.AppInstallHelper;
import com.welvavan.resource.OrderFactory;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.resource.VersionResource;
import com.welvavan.resource.filter3.VersionDownloadListener;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.utils.DraftPrefs;
import com.welvavan.utils.ToastUtil;

import java.io.File;
import java.util.Locale;
import java.util.Properties;

/**
 * 应用版本更新提示
 */

public class VersionDialog extends SafeDialogFragment {

    /**
     * Used as the log tag and also passed along with the version request in requestVersionInfo.
     */
    private static String TAG = "VersionDialog";
    /**
     * Bundle key that newInstance writes the VersionInfo under and onCreateView reads it back
     * from.
     */
    private static String ARG_VERSION_INFO = "PARA_INFO";

    /**
     * Passing null stores a null parcelable, so onCreateView asks for version info through
     * requestVersionInfo instead of showing data at once.
     */
    public static VersionDialog newInstance(VersionInfo versionInfo) {
        VersionDialog dialog = new VersionDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_VERSION_INFO, versionInfo);
        dialog.setArguments(args);
        return dialog;
    }

    ////////////////////////////////////////////////////////////////////////////////////////

    private enum LayoutIndex {
        /**
         * Update is also the default value of layoutIndex, so a dialog opened with plain show()
         * starts on the update panel.
         */
        Update,
        Install,
        Retry,
        DownloadResume,
        Downloading
    }

    /**
     * onStart converts this to pixels for the window width, and the height follows the content.
     */
    private static final int DIALOG_WIDTH_DP = 270;
    /**
     * Full-package resource type, the only one startDownload actually downloads.
     */
    private static final int RES_TYPE_NORMAL = 0;
    /**
     * Patch resource type; startDownload and onUpdateClick answer it with a not-supported toast
     * and start no download.
     */
    private static final int RES_TYPE_PATCH = 22;

    /**
     * Set from the arguments in onCreateView or replaced by versionHandler when a reply arrives;
     * it may stay null while a request is pending, so the handlers and showVersionInfo check it
     * first.
     */
    private VersionInfo versionInfo;

    private View mContentView;
    private ConstraintLayout updateLayout;
    private ConstraintLayout installLayout;
    private LinearLayout retryLayout;
    private LinearLayout resumeLayout;
    private LinearLayout downloadingLayout;

    /**
     * Read by showVersionInfo to choose the first panel; showInstall changes it to Install.
     */
    private LayoutIndex layoutIndex = LayoutIndex.Update;

    private TextView titleView;
    private TextView versionView;
    private TextView apkSizeView;
    private TextView messageView;
    private TextView nextTimeButton;
    private TextView updateButton;
    private TextView nextTimeInstallButton;
    private TextView installButton;
    /**
     * An ImageView used as a checkbox; its image shows the state of deleteFileAfterInstall.
     */
    private ImageView deleteFileCheckBox;
    private TextView retryButton;
    private TextView restartButton;
    private TextView continueButton;
    private TextView runBackButton;
    private TextView pauseButton;

    /**
     * Starts true to match the selected image set in applyTheme. When true, installApk keeps the
     * dialog open so installHandler can delete the apk after the install; when false, the dialog
     * closes right after the installer is launched.
     */
    private boolean deleteFileAfterInstall = true;

    /**
     * Downloaded apk path, filled by the path callback in startDownload or by getApkPath; the
     * empty start value is treated like null by getApkPath.
     */
    private String apkPath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before onCreateView, so versionHandler is already listening when
        // requestVersionInfo sends its request; onDestroy removes the same three handlers.
        EventNotifyCenter.add(TopicEvents.class, versionHandler);
        EventNotifyCenter.add(OrderController.class, orderHandler);
        EventNotifyCenter.add(TopicEvents.class, installHandler);
        setCancelable(true);
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog style comes from ThemeUtils, so day and night themes get different dialog
        // styles.
        return new Dialog(getActivity(), ThemeUtils.getDialogStyle());
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        if (window != null) {
            // Done in onStart, when the dialog window exists, so the fixed width takes effect.
            int width = DensityUtils.dipToPx(getContext(), DIALOG_WIDTH_DP);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            // requestFeature has to run before the window gets its content, which DialogFragment
            // adds after onCreateView returns.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(R.color.transparent);
        }
        getDialog().setCanceledOnTouchOutside(false);
        // Inflated without a parent; the dialog window becomes its container.
        mContentView = inflater.inflate(R.layout.dialog_version, null);
        initViews();
        applyTheme();
        bindListeners();

        // A VersionInfo in the arguments is shown at once; without one, the content stays hidden
        // until versionHandler gets a reply.
        Bundle args = getArguments();
        versionInfo = args.getParcelable(ARG_VERSION_INFO);
        if (versionInfo == null) {
            requestVersionInfo();
        } else {
            showVersionInfo();
        }

        return mContentView;
    }

    private void initViews() {
        updateLayout = (ConstraintLayout) mContentView.findViewById(R.id.cl_update);
        installLayout = (ConstraintLayout) mContentView.findViewById(R.id.cl_install);
        retryLayout = (LinearLayout) mContentView.findViewById(R.id.ll_retry);
        resumeLayout = (LinearLayout) mContentView.findViewById(R.id.ll_resume);
        downloadingLayout = (LinearLayout) mContentView.findViewById(R.id.ll_downloading);

        titleView = (TextView) mContentView.findViewById(R.id.tv_title);
        versionView = (TextView) mContentView.findViewById(R.id.tv_version);
        apkSizeView = (TextView) mContentView.findViewById(R.id.tv_apk_size);
        messageView = (TextView) mContentView.findViewById(R.id.tv_msg);
        nextTimeButton = (TextView) mContentView.findViewById(R.id.tv_next_time);
        updateButton = (TextView) mContentView.findViewById(R.id.tv_update);
        deleteFileCheckBox = (ImageView) mContentView.findViewById(R.id.iv_delete_file);
        nextTimeInstallButton = (TextView) mContentView.findViewById(R.id.tv_next_time_install);
        installButton = (TextView) mContentView.findViewById(R.id.tv_install);
        retryButton = (TextView) mContentView.findViewById(R.id.tv_retry);
        restartButton = (TextView) mContentView.findViewById(R.id.tv_restart);
        continueButton = (TextView) mContentView.findViewById(R.id.tv_continue);
        runBackButton = (TextView) mContentView.findViewById(R.id.tv_run_back);
        pauseButton = (TextView) mContentView.findViewById(R.id.tv_pause);
    }

    private void applyTheme() {
        // Keeps the whole content hidden until showVersionInfo has data, so empty fields never
        // show while a request is pending.
        mContentView.setVisibility(View.GONE);

        // Only the two buttons and the checkbox get theme-specific drawables here; the other views
        // keep their layout defaults.
        if (ThemeUtils.isNightMode()) {
            nextTimeButton.setBackgroundResource(R.drawable.bg_dialog_version_next_time_night);
            updateButton.setBackgroundResource(R.drawable.bg_dialog_version_confirm_night);
            deleteFileCheckBox.setImageResource(R.drawable.icon_check_box_selected_night);
        } else {
            nextTimeButton.setBackgroundResource(R.drawable.bg_dialog_version_next_time);
            updateButton.setBackgroundResource(R.drawable.bg_dialog_version_confirm);
            deleteFileCheckBox.setImageResource(R.drawable.icon_check_box_selected);
        }
    }

    private void bindListeners() {
        nextTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the postponement through DraftPrefs and closes; dismissAllowingStateLoss
                // also works after the instance state has been saved.
                DraftPrefs.getInstance().postponeVersionRemind();
                dismissAllowingStateLoss();
            }
        });

        nextTimeInstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DraftPrefs.getInstance().postponeVersionRemind();
                dismissAllowingStateLoss();
            }
        });

        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Wi-Fi install event is reported only on Wi-Fi, but installApk runs on any
                // network.
                if (NetworkUtils.isWifiConnected(getContext())) {
                    Properties prop = StatisticsManager.createProperties("version_install_in_wifi");
                    prop.setProperty("new_version_code", String.valueOf(versionInfo.versioncode));
                    StatisticsManager.getInstance().reportEvent(prop);
                }
                installApk();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is reported only off Wi-Fi, but the update proceeds on any network.
                if (!NetworkUtils.isWifiConnected(getContext())) {
                    Properties prop = StatisticsManager.createProperties("version_update_in_data");
                    prop.setProperty("new_version_code", String.valueOf(versionInfo.versioncode));
                    StatisticsManager.getInstance().reportEvent(prop);
                }
                onUpdateClick(versionInfo);
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryDownload(versionInfo);
            }
        });

        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order is cancelled and the saved record deleted before the download starts
                // again, so downloadUpdate starts a new download and isPatchUpdate no longer sees
                // that record.
                cancelDownload(versionInfo);
                downloadUpdate(versionInfo);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadUpdate(versionInfo);
            }
        });

        deleteFileCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, then picks one of four images from the new value and the current
                // night mode.
                deleteFileAfterInstall = !deleteFileAfterInstall;

                int id;
                if (deleteFileAfterInstall) {
                    id = ThemeUtils.isNightMode() ?
                            R.drawable.icon_check_box_selected_night
                            : R.drawable.icon_check_box_selected;
                } else {
                    id = ThemeUtils.isNightMode() ?
                            R.drawable.icon_check_box_unselecte_night
                            : R.drawable.icon_check_box_unselecte;
                }

                deleteFileCheckBox.setImageResource(id);
            }
        });

        runBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showVersionInfo puts the VersionInfo in the tag, so a click before data arrives
                // finds null and does nothing; otherwise it always requests the full package.
                VersionInfo info = (VersionInfo) v.getTag();
                if (info != null) {
                    startDownload(info, RES_TYPE_NORMAL);
                }
            }
        });
    }

    private void requestVersionInfo() {
        // The channel is read from one of two manifest meta-data keys, depending on the
        // ActivityLauncher checks, with a fixed fallback name when the key is missing.
        String app_name = BuildInfo.getApplicationId();
        String channel;
        if (!ActivityLauncher.isToolApp() && !ActivityLauncher.isOtherToolApp()) {
            channel = AndroidApkPackage.getMetaData(getActivity(), "InstallChannel");
            if (channel == null) {
                channel = "floor_welvavan";
            }
        } else {
            channel = AndroidApkPackage.getMetaData(getActivity(), "UMENG_CHANNEL");
            if (channel == null) {
                channel = "tool_welvavan";
            }
        }

        VersionReporter.getInstance().report(app_name, channel, TAG);
    }

    private void showVersionInfo() {
        // Returns before touching any view, so the content stays hidden while versionInfo is null.
        if (versionInfo == null) {
            return;
        }

        // Each field is written only when data exists; otherwise the layout's default text stays.
        if (!StringUtils.isEmpty(versionInfo.name)) {
            titleView.setText(versionInfo.name);
        }
        if (versionInfo.content != null) {
            // Turns the two-character sequence backslash-n into a real line break, so "A\nB"
            // written with a literal backslash shows as two lines.
            String message = versionInfo.content.replace("\\n", "\n");
            messageView.setText(message);
        }
        if (versionInfo.versionname != null) {
            versionView.setText(versionInfo.versionname);
        }

        // Two integer divisions by 1024 cut down to whole megabytes: 15,728,640 bytes gives 15,
        // and anything under 1,048,576 bytes gives 0. Locale.CHINA keeps the number formatting
        // fixed.
        String apkSize = String.format(Locale.CHINA, "共%dM", versionInfo.apksize / 1024 / 1024);
        apkSizeView.setText(apkSize);

        // The tag gives the pause button's click handler the current VersionInfo.
        pauseButton.setTag(versionInfo);

        // The content becomes visible only here, and switchLayout then uses layoutIndex: Update by
        // default, or Install after showInstall.
        mContentView.setVisibility(View.VISIBLE);
        switchLayout(layoutIndex);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the handlers that onCreate added, so events no longer reach this fragment
        // after it is destroyed.
        EventNotifyCenter.remove(versionHandler);
        EventNotifyCenter.remove(orderHandler);
        EventNotifyCenter.remove(installHandler);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets layoutIndex after calling show(); showVersionInfo reads it later, when the view is
     * built.
     */
    public void showInstall(FragmentManager manager, String tag) {
        super.show(manager, tag);
        layoutIndex = LayoutIndex.Install;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Download & install logic.
    ///////////////////////////////////////////////////////////////////////////

    private boolean isNewerVersion(VersionInfo versionInfo) {
        // A missing VersionInfo never counts as newer.
        if (versionInfo == null) {
            return false;
        }

        long curVersionCode = BuildInfo.getVersionCode();
        String curPackageName = BuildInfo.getApplicationId();

        // Needs both a higher version code and the same package name: with a current code of 120,
        // an offer of 121 for this package returns true, and 120 returns false.
        return (versionInfo.versioncode > curVersionCode && versionInfo.packname.equals(curPackageName));
    }

    private void startDownload(@NonNull VersionInfo versionInfo, int resType) {
        Logger.i(TAG, "update version info " + versionInfo + ", resource type " + resType);
        // Patch downloads are refused with a toast; only the full package is downloaded.
        boolean isPatch = resType == RES_TYPE_PATCH;

        if (isPatch) {
            ToastUtil.show(R.string.patch_update_not_supported);
        } else {
            VersionResource versionResource = new VersionResource.Builder()
                    .setVersionInfo(versionInfo)
                    .build();
            // ResourcePool runs the download. onPathReady stores the path and shows the install
            // panel, and VersionDownloadCallback handles ready file, no network and no space.
            ResourcePool.getInstance().downloadVersion(versionResource,
                    new ResourcePool.ApkPathCallback() {
                        @Override
                        public void onPathReady(Order order, String apkPath) {
                            VersionDialog.this.apkPath = apkPath;
                            switchLayout(LayoutIndex.Install);
                        }
                    }, new VersionDownloadCallback());
        }
    }

    private void loadDbState(@NonNull VersionInfo versionInfo) {
        // With no saved record nothing was downloaded, so the update panel is shown; otherwise the
        // record is turned back into a VersionInfo and its stored resource type goes to
        // updateStateUi.
        VersionDbInfo info = VersionDbManager.getInstance().findVersionDbInfo(versionInfo);

        if (info == null) {
            switchLayout(LayoutIndex.Update);
        } else {    // 更新下载状态
            updateStateUi(VersionDbInfo.getInfo(info), info.restype);
        }
    }

    private void updateStateUi(@NonNull VersionInfo versionInfo, int resType) {
        ResourceState state = ResourcePool.getInstance().getVersionState(versionInfo);
        // The downloading panel is shown first; the INIT-type cases and a failed SUCCESS check
        // switch to another panel below.
        switchLayout(LayoutIndex.Downloading);

        switch (state.getState()) {
            case INIT:
            case FILE_DELETE:
            case FILE_DELETE_DOWNLOAD_COMPLETE:
                switchLayout(LayoutIndex.Update);
                break;
            case DOWNLOAD_PAUSE:
                // The paused state sets the button text to continue and shows a paused message.
                pauseButton.setText("继续");
                if (state.getDownloadTotal() > 0) {
                    showProgress(state, "已暂停下载任务");
                } else {
                    showProgress(state, "已暂停下载任务");
                }
                break;
            case DOWNLOAD_ERROR:
                pauseButton.setText("重试");
                // The same failure message is shown whatever DownloadErrorChecker says about the
                // error code.
                int throwable = state.getError();
                if (DownloadErrorChecker.checkError(throwable) ) {
                    showProgress(state, "下载失败请重试");
                } else {
                    showProgress(state, "下载失败请重试");
                }
                break;
            case CONNECTING:
                pauseButton.setText("暂停");
                showProgress(state, "网络连接中...请稍候");
                break;
            case CONNECTING_FAILURE:
                pauseButton.setText("暂停");
                showProgress(state, "网络连接失败...请稍候");
                break;
            case DOWNLOAD_START:
            case WAITING:
            case PREPARE:
                pauseButton.setText("暂停");
                if (state.getDownloadTotal() == 0) {
                    showProgress(state, "任务等待中...请稍候");
                } else if (state.getDownloadProgress() == 0) {
                    showProgress(state, "任务等待中...请稍候");
                } else {
                    showProgress(state, "任务等待中...请稍候");
                }
                break;
            case SUCCESS:
                // checkDownloadSuccess itself switches to the install panel when the file is
                // there. Otherwise the record's downloadStatus is set to 2, the value
                // isPatchUpdate checks on records found by patch URL, and the retry panel is
                // shown.
                if (!checkDownloadSuccess(versionInfo, resType)) {
                    VersionDbInfo info = VersionDbManager.getInstance().findVersionDbInfo(versionInfo);
                    if (info != null) {
                        info.downloadStatus = 2;
                        VersionDbManager.getInstance().updateVersionDbInfo(info);
                    }
                    messageView.setText("下载失败，请重试");
                    switchLayout(LayoutIndex.Retry);
                }
                break;
            default:
                // For any other state, a known total shows a percentage through showProgress with
                // null text, and an unknown total shows the waiting message.
                pauseButton.setText("暂停");
                if (state.getDownloadTotal() > 0) {
                    showProgress(state, null);
                } else {
                    showProgress(state, "任务等待中...请稍候");
                }
        }
    }

    private void showProgress(ResourceState state, String text) {
        // Explicit text wins. With null text the percentage is computed: 3,145,728 of 10,485,760
        // bytes gives 0.3, shown as 30%. The int cast cuts 0.999 down to 99%. A zero total leaves
        // the message unchanged.
        if (text != null) {
            messageView.setText(text);
        } else if (state != null && state.getDownloadTotal() > 0) {
            float progress = ((float) state.getDownloadProgress() / state.getDownloadTotal());
            text = "安装包下载中：" + (int) (progress * 100) + "%";
            messageView.setText(text);
        }
    }

    private boolean checkDownloadSuccess(@NonNull VersionInfo versionInfo, int resType) {
        ResourceState resourceState = ResourcePool.getInstance().getVersionState(versionInfo);

        // Counts as success only for state SUCCESS, an existing file and the full-package type;
        // that case also switches to the install panel, and every other case returns false with
        // the panel unchanged.
        if (resourceState.getState() == ResourceState.State.SUCCESS) {
            File resFile = resourceState.getFile();
            if (resFile != null && resFile.exists() && resType == RES_TYPE_NORMAL) {
                switchLayout(LayoutIndex.Install);
                return true;
            }
        }
        return false;
    }

    private void installApk() {
        // The result is stored back into apkPath. On null nothing is installed, though getApkPath
        // may already have switched to the update panel.
        apkPath = getApkPath();
        if (apkPath != null) {
            AppInstallHelper.getInstance().installApk(getActivity(), apkPath);
            // When the file is to be deleted, the dialog stays open so installHandler can delete
            // it after the install event.
            if (!deleteFileAfterInstall) {
                dismissAllowingStateLoss();
            }
        }
    }

    private @Nullable String getApkPath() {
        // The cached path is reused only while the file still exists; otherwise the path is
        // rebuilt from the database record and ResourcePool, using the same checks as
        // checkDownloadSuccess.
        if (apkPath != null && !apkPath.isEmpty()) {
            File file = new File(apkPath);
            if (file.exists())
                return apkPath;
        }

        String path = null;
        VersionDbInfo info = VersionDbManager.getInstance().findVersionDbInfo(versionInfo);

        if (info == null) {
            // No saved record means there is nothing to install, so the update panel is shown and
            // null is returned.
            switchLayout(LayoutIndex.Update);
        } else {
            ResourceState state = ResourcePool.getInstance().getVersionState(versionInfo);
            if (state.getState() == ResourceState.State.SUCCESS) {
                File resFile = state.getFile();
                if (resFile != null && resFile.exists() && info.restype == RES_TYPE_NORMAL) {
                    path = resFile.getAbsolutePath();
                    apkPath = path;
                }
            }
        }

        return path;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Callback handler define.
    ///////////////////////////////////////////////////////////////////////////

    private class VersionDownloadCallback implements VersionDownloadListener {
        /**
         * onFileReady shows the install panel without storing the file, so installApk later finds
         * the path through getApkPath.
         */
        @Override
        public void onFileReady(VersionInfo versionInfo, File file) {
            switchLayout(LayoutIndex.Install);
        }

        @Override
        public void onNetworkUnavailable(VersionInfo versionInfo) {
            ActivityLauncher.showWarningToast(getActivity(), "当前没有网络，请稍后重试!");
        }

        @Override
        public void onInsufficientSpace(VersionInfo versionInfo) {
            ActivityLauncher.showWarningToast(getActivity(), "空间不足了，请清理空间再下载!");
        }
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler orderHandler = new CallbackHandler() {

        // Acts only when the fragment is visible to the user and the order key matches the offered
        // version; it dismisses first and then shows the interrupted-download warning.
        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderErr(String orderKey) {
            if (getUserVisibleHint() && versionInfo != null && versionInfo.match(orderKey)) {
                dismissAllowingStateLoss();
                ActivityLauncher.showWarningToast(getActivity(), "下载中断啦，请继续下载");
            }
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String orderKey) {

        }

        @EventNotifyCenter.MessageHandler(message = 517)
        public void onOrderCancel(String orderKey) {
            if (getUserVisibleHint() && versionInfo != null && versionInfo.match(orderKey)) {
                dismissAllowingStateLoss();
            }
        }

        // Rebuilds the panel and progress text from the saved record and the current ResourcePool
        // state.
        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if (getUserVisibleHint() && versionInfo != null) {
                loadDbState(versionInfo);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private CallbackHandler versionHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 596)
        public void onRecvVerinfo(boolean succ, VersionInfo versionInfo, String tag) {
            // The field is replaced before the newer-version check, so even a reply that is not
            // newer is stored. A null or not-newer version gives the already-latest toast and a
            // dismiss, and a failed request gives a dismiss, a warning toast and an error log.
            if (succ) {
                if (versionInfo != null) {
                    VersionDialog.this.versionInfo = versionInfo;
                    if (isNewerVersion(versionInfo)) {
                        showVersionInfo();
                    } else {
                        ActivityLauncher.showInfoToast(getActivity(), "当前已是最新版本");
                        dismissAllowingStateLoss();
                    }
                } else {
                    ActivityLauncher.showInfoToast(getActivity(), "当前已是最新版本");
                    dismissAllowingStateLoss();
                }
            } else {
                dismissAllowingStateLoss();
                ActivityLauncher.showWarningToast(getActivity(), "检查版本失败，请稍后重试");
                Logger.e(this, "emu onRecvGameDetail no receive, url = " + VersionDialog.this.versionInfo);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private CallbackHandler installHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 776)
        public void onAppInstallFinish(String pack) {
            // Acts only when deletion is enabled and the package, version and path are known. An
            // empty apkPath gives a File that does not exist, so only the dismiss happens.
            if (pack == null || versionInfo == null || apkPath == null || !deleteFileAfterInstall) {
                return;
            }
            // Only an install event for the offered package deletes the apk and closes the dialog;
            // events for other packages are ignored.
            if (pack.equals(versionInfo.packname)) {
                File apkFile = new File(apkPath);
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                dismissAllowingStateLoss();
            }
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // Update actions.
    ///////////////////////////////////////////////////////////////////////////

    private void onUpdateClick(VersionInfo versionInfo) {
        // Patch-type updates are refused with a toast, just as in startDownload.
        int resType = isPatchUpdate(versionInfo) ? RES_TYPE_PATCH : RES_TYPE_NORMAL;
        if (resType == RES_TYPE_PATCH) {
            ToastUtil.show(R.string.patch_update_not_supported);
        } else {
            ResourceState resourceState = ResourcePool.getInstance().getVersionState(versionInfo);
            // Any state other than INIT means an earlier download exists, so the resume panel asks
            // before anything starts. For SUCCESS the continue button reads install, but its click
            // still goes through downloadUpdate.
            if (resourceState.getState() != ResourceState.State.INIT) {
                if (resourceState.getState() == ResourceState.State.SUCCESS) {   //继续安装
                    continueButton.setText(R.string.install);
                    switchLayout(LayoutIndex.DownloadResume);
                    messageView.setText(R.string.update_package_download_finish_begin_install);
                } else {
                    switchLayout(LayoutIndex.DownloadResume);
                    messageView.setText(R.string.update_package_record_existed);
                }
            } else {
                downloadUpdate(versionInfo);
            }
        }
    }

    private void downloadUpdate(@NonNull VersionInfo versionInfo) {
        // Needs a non-empty url or newRpkUrl; with both empty the click does nothing.
        if (!StringUtils.isEmpty(versionInfo.url) ||
                !StringUtils.isEmpty(versionInfo.newRpkUrl)) {
            startDownload(versionInfo, isPatchUpdate(versionInfo)
                    ? RES_TYPE_PATCH : RES_TYPE_NORMAL);
        }
    }

    private void retryDownload(@NonNull VersionInfo versionInfo) {
        if (!StringUtils.isEmpty(versionInfo.url) ||
                !StringUtils.isEmpty(versionInfo.newRpkUrl)) {
            // A retry always asks for the full package and puts the update content back into the
            // message view.
            startDownload(versionInfo, RES_TYPE_NORMAL);
            messageView.setText(versionInfo.content);
        }
    }

    private void cancelDownload(@NonNull VersionInfo versionInfo) {
        // The order is cancelled only when OrderFactory returns one, but the saved record is
        // deleted either way.
        Order order = OrderFactory.createVersionOrder(versionInfo);
        if (order != null) {
            StreamManager.getInstance().cancel(order, true);
        }
        VersionDbManager.getInstance().deleteVersionDbInfo(versionInfo);
    }

    /**
     * Whether the update should be downloaded as a patch package.
     */
    private boolean isPatchUpdate(VersionInfo versionInfo) {
        // A full-package record means false, and so does an empty patch URL. Otherwise a record
        // found by the patch URL with downloadStatus 2 means false, and any other case, including
        // no record, means true.
        boolean isPatch = false;

        VersionDbInfo info = VersionDbManager.getInstance().findVersionDbInfo(versionInfo);
        if (info != null) {
            Logger.d("VersionDialog", "isApk  apkDbInfo != null");
        } else if (StringUtils.isEmpty(versionInfo.patchurl)) {
            Logger.d("VersionDialog", "isApk  UtilsFunction.empty(info.patchurl)");
            // 全量包数据库没有, 且变更包url为空
            // 此情况，直接下载全量包
        } else {
            info = VersionDbManager.getInstance().findByPatchUrl(versionInfo.patchurl);

            if (info != null && info.downloadStatus == 2) {
                Logger.d("VersionDialog", "isApk  apkDbInfo.downloadStatus == 2");
            } else {
                isPatch = true;
            }
        }
        return isPatch;
    }

    private void switchLayout(LayoutIndex index) {
        // Exactly one of the five panels is visible after each call.
        updateLayout.setVisibility(index == LayoutIndex.Update ? View.VISIBLE : View.GONE);
        installLayout.setVisibility(index == LayoutIndex.Install ? View.VISIBLE : View.GONE);
        retryLayout.setVisibility(index == LayoutIndex.Retry ? View.VISIBLE : View.GONE);
        resumeLayout.setVisibility(index == LayoutIndex.DownloadResume ? View.VISIBLE : View.GONE);
        downloadingLayout.setVisibility(index == LayoutIndex.Downloading ? View.VISIBLE : View.GONE);

        // Entering the install panel replaces any progress text with the update content, using the
        // same line-break conversion as showVersionInfo.
        if (index == LayoutIndex.Install && versionInfo != null && versionInfo.content != null) {
            String message = versionInfo.content.replace("\\n", "\n");
            messageView.setText(message);
        }
    }
}
