/*
 * Opens downloaded game files and reacts to the outcomes of a download request with dialogs,
 * toasts or retries. openGameFile chooses an action by file name first and by the game's business
 * type second. It may install an APK, pass a package to the multi-APK installer, open a video, or
 * launch a matching emulator, and it offers the emulator's download when that emulator is absent.
 * startDownload builds DownloadTaskParams and gives them to ResourcePool with a listener. The
 * listener shows consent, permission, share or storage dialogs, and several of its retry paths
 * resubmit the same game with some checks turned off, so a successful retry also ends in
 * openGameFile.
 */
package com.welvavan.ui.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.provider.DocumentFile;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.HTApplication;
import com.welvavan.res.R;
import com.welvavan.controller.AppController;
import com.welvavan.data.game.HintVirus;
import com.welvavan.data.game.identity.IdentityInfo;
import com.welvavan.db.DownloadDbHelper;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.framework.base.widget.dialog.MenuDialog;
import com.welvavan.login.IdentityStore;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameDownloadUrl;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.UpgradeDbInfo;
import com.welvavan.module.game.SmartDownloadHandler;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.pref.ConfigPrefs;
import com.welvavan.resource.AppInstallHelper;
import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.filter2.DownloadListener2;
import com.welvavan.statistics.GameDownloadTracker;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.home.CurrentActivityHolder;
import com.welvavan.ui.multiapkinstall.MultiApkInstallActivity;
import com.welvavan.ui.settings.SettingsFlags;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.AppStorageUtils;
import com.welvavan.utils.DownFileType;
import com.welvavan.utils.DraftPrefs;
import com.welvavan.utils.MiuiUtils;
import com.welvavan.utils.PpssppHelper;
import com.welvavan.utils.ShareHelper;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.UtilsEnumBiz;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.widget.dialog.CommonDialog;
import com.welvavan.widget.dialog.DialogWindowUtil;
import com.welvavan.widget.dialog.message.SingleButtonDialog;
import com.welvavan.widget.dialog.message.ThreeChoiceDialog;
import com.welvavan.widget.dialog.message.TitleDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Holds mostly static helpers; only startDownload and startDownloadWithCompatibility need an
 * instance, and neither reads instance state.
 */
public class GameResourceHelper {

    /**
     * Log tag used by onSpaceInsufficient; the permission dialogs further down log under the same
     * text written as a literal.
     */
    private static final String TAG = "ResourceHelper";

    /**
     * Builds a plain Dialog from the dialog_alert layout and relabels its confirm button as
     * uninstall. Cancel only dismisses. Confirm dismisses first and then asks the platform to
     * uninstall info.packname, so the user can reinstall afterwards. The listeners are set after
     * show(), but no click can be delivered before this method returns on the UI thread.
     */
    private static void showUninstallTipDialog(Context context, GameInfo info, String tipContent){
        final Dialog dialog = new Dialog(context, ThemeUtils.getDialogTheme());
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
        TextView tv_msg = (TextView) layout.findViewById(R.id.alert_msg);
        TextView tv_confirm = (TextView) layout.findViewById(R.id.tv_confirm);
        tv_confirm.setText("卸载");
        tv_msg.setText(tipContent);
        dialog.setContentView(layout);
        dialog.show();
        layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AndroidApkPackage.uninstall(context, info.packname);
            }
        });
    }

    /**
     * The branches are checked in order and the first match wins. The .apk, xapk, .hpk, video and
     * .iso/.cso tests run before any businessType test, so an .apk file is always installed even
     * when its game has an emulator business type. Every emulator branch below that offers
     * DownloadDialog casts context to FragmentActivity, so the caller must pass one.
     */
    public static void openGameFile(final Activity context, File existFile, final GameInfo info) {
        if (existFile.getName().endsWith(".apk")) {
            // Both guards below apply only when the package is already installed; for a fresh
            // package the APK goes straight to the installer.
            if (AndroidApkPackage.isPackageInstalled(context, info.packname)) {
                int installVersion = AndroidApkPackage.getVersionCode(context, info.packname);
                String installSignature = AndroidApkPackage.getPackageSignature(context, info.packname);
                ResDbInfo dbInfo = DownloadDbHelper.getInstance().getResDbInfo(info.appid);
                // The signature test runs only when an installed signature was read and a download
                // record exists. Android refuses to update an app signed with a different key, so
                // on a mismatch the user is asked to uninstall first instead of starting an
                // install that would fail.
                if(!StringUtils.isEmpty(installSignature) && dbInfo != null && !installSignature.equals(dbInfo.signature)){
                    String tip = context.getResources().getString(R.string.notif_uninstall_signature_diff);
                    showUninstallTipDialog(context, info, String.format(tip, info.getAppTitle()));
                }else if (info.isHistoryVersionFlag() && installVersion > info.versionCode) {
                    String tip = context.getResources().getString(R.string.notif_uninstall_app_to_reinstall);
                    showUninstallTipDialog(context, info, String.format(tip, info.getAppTitle()));
                }else{
                    AppInstallHelper.getInstance().installApk(context, existFile.getAbsolutePath());
                }
            } else {
                AppInstallHelper.getInstance().installApk(context, existFile.getAbsolutePath());
            }
        } else if (info.isXapkType()) {
            MultiApkInstallActivity.startMultiInstall(context, existFile.getAbsolutePath());
        }
        else if (existFile.getName().endsWith(".hpk")) {
            // .hpk 文件在此不做处理
        } else if (existFile.getName().toLowerCase().endsWith(".rmvb")
            || existFile.getName().toLowerCase().endsWith(".mp4")) {

            Intent intent = new Intent();
            // NEW_TASK lets the viewer start as its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = UriUtils.contentOrFileUri(context, existFile);
            // From API 24 a bare file URI may not leave the app. The read grant lets the receiving
            // app open the content URI built above.
            if (AndroidVersion.isAtLeastApi24()) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(uri, "video/*");
            // The intent is checked first because startActivity would throw when no app can handle
            // it; the user sees a notice instead.
            if (MiuiUtils.isIntentAvailable(context, intent)) {
                context.startActivity(intent);
            } else {
                ActivityLauncher.showNotice(context, "没有应用可以打开该文件");
            }
        } else if (existFile.getName().endsWith(".iso") || existFile.getName().endsWith(".cso")) {
            if (AndroidApkPackage.isPackageInstalled(context, "org.ppsspp.ppsspp3kqq")) {
                PpssppHelper.setLaunchFile(context, existFile.getAbsolutePath());
                StatisticsManager.getInstance().trackPspLaunch();
                MiuiUtils.prepareAppLaunch(context, "org.ppsspp.ppsspp3kqq");
                AndroidApkPackage.launchApp(context, "org.ppsspp.ppsspp3kqq");
            } else {
                // When the emulator is absent, DownloadDialog gets the business type and the file
                // path.
                DownloadDialog.newInstance(info.businessType, existFile.getAbsolutePath()).show(((FragmentActivity)context).getSupportFragmentManager(),
                    null);
            }
        } else if (info.businessType == UtilsEnumBiz.GBA.getIndex()) {
            Logger.v("", "this is gba file");
            if (AndroidApkPackage.isPackageInstalled(context, "com.welvavan.GbaEmu")) {
                StatisticsManager.getInstance().trackGbaLaunch();
                MiuiUtils.prepareAppLaunch(context, "com.welvavan.GbaEmu");
                ActivityLauncher.openGbaEmu(context, existFile.getAbsolutePath());
            } else {
                DownloadDialog.newInstance(info.businessType, existFile.getAbsolutePath()).show(((FragmentActivity)context).getSupportFragmentManager(),
                    null);
            }
        } else if (info.businessType == UtilsEnumBiz.GBC.getIndex()) {
            Logger.v("", "this is gbc file");
            if (AndroidApkPackage.isPackageInstalled(context, "com.welvavan.GbcEmu")) {
                StatisticsManager.getInstance().trackGbcLaunch();
                MiuiUtils.prepareAppLaunch(context, "com.welvavan.GbcEmu");
                ActivityLauncher.openGbcEmu(context, existFile.getAbsolutePath());
            } else {
                DownloadDialog.newInstance(info.businessType, existFile.getAbsolutePath()).show(((FragmentActivity)context).getSupportFragmentManager(),
                    null);
            }
        } else if (info.businessType == UtilsEnumBiz.NDS.getIndex()) {
            Logger.v("", "this is nds file");
            // NDS, N64 and NGP launch the emulator without a path, so the user is told once where
            // the game files live. Ticking the dialog's check tip calls
            // EmulatorStorageCallback.onTipClick, which sets isEmuPath for this type, and later
            // calls go straight to the else branch.
            if (AndroidApkPackage.isPackageInstalled(context, "com.dsemu.drasticcn")) {
                if (!AppPreferences.getInstance().isEmuPath(UtilsEnumBiz.NDS.getIndex())) {
                    String tip = "NDS游戏文件存储路径为(内置存储卡)"
                            + AppController.getInstance().getDownloadPath();
                    CommonDialog dialog = new CommonDialog(context, new EmulatorStorageCallback(context, UtilsEnumBiz.NDS));
                    dialog.setTitleAndMessage(null, tip);
                    dialog.showCheckTip();
                    dialog.setButtons("取消", null, "确定");
                    // Only confirm launches the emulator, through
                    // EmulatorStorageCallback.onConfirm; cancel does nothing.
                    dialog.showIfActive();
                } else {
                    StatisticsManager.getInstance().trackNdsLaunch();
                    MiuiUtils.prepareAppLaunch(context, "com.dsemu.drasticcn");
                    AndroidApkPackage.launchApp(context, "com.dsemu.drasticcn");
                }
            } else {
                // These path-less emulators get an empty path in DownloadDialog, unlike the
                // file-based ones.
                DownloadDialog.newInstance(info.businessType, "").show(((FragmentActivity)context).getSupportFragmentManager(), null);
            }
        } else if (info.businessType == UtilsEnumBiz.NES.getIndex()) {
            Logger.v("", "this is nes file");
            if (AndroidApkPackage.isPackageInstalled(context, "com.welvavan.NesEmu")) {
                StatisticsManager.getInstance().trackNesLaunch();
                MiuiUtils.prepareAppLaunch(context, "com.welvavan.NesEmu");
                ActivityLauncher.openNesEmu(context, existFile.getAbsolutePath());
            } else {
                DownloadDialog.newInstance(info.businessType, existFile.getAbsolutePath()).show(((FragmentActivity)context).getSupportFragmentManager(),
                    null);
            }
        } else if (info.businessType == UtilsEnumBiz.SFC.getIndex()) {
            Logger.v("", "this is sfc file");
            if (AndroidApkPackage.isPackageInstalled(context, "com.welvavan.Snes9xPlus")) {
                StatisticsManager.getInstance().trackSfcLaunch();
                MiuiUtils.prepareAppLaunch(context, "com.welvavan.Snes9xPlus");
                ActivityLauncher.openSnes9x(context, existFile.getAbsolutePath());
            } else {
                DownloadDialog.newInstance(info.businessType, existFile.getAbsolutePath()).show(((FragmentActivity)context).getSupportFragmentManager(),
                    null);
            }
        } else if (info.businessType == UtilsEnumBiz.SMD.getIndex()) {
            Logger.v("", "this is smd file");
            if (AndroidApkPackage.isPackageInstalled(context, "com.welvavan.MdEmu")) {
                StatisticsManager.getInstance().trackSmdLaunch();
                MiuiUtils.prepareAppLaunch(context, "com.welvavan.MdEmu");
                ActivityLauncher.openMdEmu(context, existFile.getAbsolutePath());
            } else {
                DownloadDialog.newInstance(info.businessType, existFile.getAbsolutePath()).show(((FragmentActivity)context).getSupportFragmentManager(),
                    null);
            }
        } else if (info.businessType == UtilsEnumBiz.N64.getIndex()) {
            Logger.v("", "this is n64 file");
            if (AndroidApkPackage.isPackageInstalled(context, "com.androidemu.n64")) {
                // The tip is built before the isEmuPath test, so it is built even when no dialog
                // follows.
                String tip = "N64游戏文件存储路径为(内置存储卡)"
                        + AppController.getInstance().getDownloadPath();
                if (!AppPreferences.getInstance().isEmuPath(UtilsEnumBiz.N64.getIndex())) {
                    CommonDialog dialog = new CommonDialog(context,
                            new EmulatorStorageCallback(context, UtilsEnumBiz.N64));
                    dialog.setTitleAndMessage(null, tip);
                    dialog.showCheckTip();
                    dialog.setButtons("取消", null, "确定");
                    dialog.showIfActive();
                } else {
                    StatisticsManager.getInstance().trackN64Launch();
                    MiuiUtils.prepareAppLaunch(context, "com.androidemu.n64");
                    AndroidApkPackage.launchApp(context, "com.androidemu.n64");
                }
            } else {
                DownloadDialog.newInstance(info.businessType, "").show(((FragmentActivity)context).getSupportFragmentManager(), null);
            }
        } else if (info.businessType == UtilsEnumBiz.NGP.getIndex()) {
            Logger.v("", "this is ngp file");
            if (AndroidApkPackage.isPackageInstalled(context, "com.explusalpha.NgpEmu")) {
                // NGP's tip points under the storage root rather than the download path. For
                // example, a root of /a/b gives /a/b/NGP.
                String tip = "NGP游戏文件存储路径为(内置存储卡)"
                        + AppController.getInstance().getStorageRootPath()
                        + File.separator
                        + "NGP";
                if (!AppPreferences.getInstance().isEmuPath(UtilsEnumBiz.NGP.getIndex())) {
                    CommonDialog dialog = new CommonDialog(context,
                            new EmulatorStorageCallback(context, UtilsEnumBiz.NGP));
                    dialog.setTitleAndMessage(null, tip);
                    dialog.showCheckTip();
                    dialog.setButtons("取消", null, "确定");
                    dialog.showIfActive();
                } else {
                    StatisticsManager.getInstance().trackNgpLaunch();
                    MiuiUtils.prepareAppLaunch(context, "com.explusalpha.NgpEmu");
                    AndroidApkPackage.launchApp(context, "com.explusalpha.NgpEmu");
                }
            } else {
                DownloadDialog.newInstance(info.businessType, "").show(((FragmentActivity)context).getSupportFragmentManager(), null);
            }
        } else if (info.businessType == UtilsEnumBiz.MAME.getIndex()) {
            // Arcade games here are zip files. The opener gets the absolute path with the last
            // ".zip" cut off: "/d/game.zip" becomes "/d/game", and "a.zip.zip" becomes "a.zip".
            if (AndroidApkPackage.isPackageInstalled(context, "com.welvavan.mame4all")) {
                StatisticsManager.getInstance().trackArcadeLaunch();
                MiuiUtils.prepareAppLaunch(context, "com.welvavan.mame4all");
                ActivityLauncher.openMame4all(context, existFile.getAbsolutePath().substring(0, existFile
                    .getAbsolutePath().lastIndexOf(".zip")));
            } else {
                // When the arcade emulator is absent, DownloadDialog gets info.filename instead of
                // the absolute path.
                DownloadDialog.newInstance(info.businessType, info.filename).show(((FragmentActivity)context).getSupportFragmentManager(),
                    null);
            }
        } else if (info.businessType == UtilsEnumBiz.MAME4DROID.getIndex()) {
            if (AndroidApkPackage.isPackageInstalled(context, "com.welvavan.mame4droid")) {
                StatisticsManager.getInstance().trackArcadeLaunch();
                MiuiUtils.prepareAppLaunch(context, "com.welvavan.mame4droid");
                ActivityLauncher.openMame4droid(context, existFile.getAbsolutePath().substring(0, existFile
                    .getAbsolutePath().lastIndexOf(".zip")));
            } else {
                DownloadDialog.newInstance(info.businessType, info.filename).show(((FragmentActivity)context).getSupportFragmentManager(),
                    null);
            }
        } else if (info.businessType == UtilsEnumBiz.ARCADE.getIndex()) {
            // Unlike the two zip-based arcade branches, this one passes the full path with its
            // extension.
            if (AndroidApkPackage.isPackageInstalled(context, "com.welvavan.afba")) {
                StatisticsManager.getInstance().trackArcadeLaunch();
                MiuiUtils.prepareAppLaunch(context, "com.welvavan.afba");
                ActivityLauncher.openAfba(context, existFile.getAbsolutePath());
            } else {
                DownloadDialog.newInstance(info.businessType, existFile.getAbsolutePath()).show(((FragmentActivity)context).getSupportFragmentManager(),
                    null);
            }
        } else {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = UriUtils.contentOrFileUri(context, existFile);
            if (AndroidVersion.isAtLeastApi24()) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(uri, "*/*");
            if (MiuiUtils.isIntentAvailable(context, intent)) {
                context.startActivity(intent);
            } else {
                ActivityLauncher.showNotice(context, "没有应用可以打开该文件");
            }
        }
    }

    /**
     * Finds the display name of url in clouddownlist. The loop does not stop at the first hit, so
     * the last matching entry's name wins. With no match, name stays empty, and the download link
     * opens with an empty location label.
     */
    public static void startCloudDownload(Context context, GameInfo info, String url) {
        String name = "";
        for (GameDownloadUrl gdUrl : info.clouddownlist) {
            if (url.equals(gdUrl.url)) {
                name = gdUrl.name;
            }
        }

        // 名称含“高速下载”时，下载位置显示为“网盘”
        String cloudname = name;
        // Keeps the text before the first occurrence and appends the new suffix. For example,
        // "X高速下载" becomes "X网盘", and text after the marker is dropped.
        if (name.contains("高速下载")) {
            cloudname = name.substring(0, name.indexOf("高速下载")) + "网盘";
        }

        ActivityLauncher.openGameDownloadLink(context, info, url, cloudname, false);

        // A game reached through search also raises event 1795 carrying its search key; nothing is
        // sent when the key is empty.
        if (!StringUtils.isEmpty(info.searchGameKey)) {
            EventNotifyCenter.notifyEvent(TopicEvents.class, 1795, info.searchGameKey);
        }
    }

    /**
     * Always asks for the compatibility check.
     */
    public void startDownload(GameInfo info, DownloadListener2 listener) {
        startDownloadWithCompatibility(info, true, listener);
    }

    /**
     * Nothing is queued, and the listener gets no callback, when SettingsFlags.isAlwaysSupported()
     * is false. Otherwise Wi-Fi and virus checks are on, the multi-upgrade check is off, and the
     * compatibility check follows isTopCompatible. The retry paths below reuse this builder with
     * chosen checks turned off.
     */
    public void startDownloadWithCompatibility(GameInfo info, boolean isTopCompatible, DownloadListener2 listener) {
        if (SettingsFlags.isAlwaysSupported()) {
            DownloadTaskParams request = DownloadTaskParams.Builder.newBuilder()
                    .setGameInfo(info)
                    .setCheckMultiUpgrade(false)
                    .setCheckCompatible(isTopCompatible)
                    .setCheckWifi(true)
                    .setCheckVirus(true)
                    .build();
            ResourcePool.getInstance()
                    .download(request, listener);
        }
    }

    /**
     * Opens the first URL of the list. When the list is null or empty it opens onlineUrl instead,
     * and when that is null too it does nothing.
     */
    private static void openDownloadUrl(Context context, List<GameDownloadUrl> urlList, String onlineUrl) {
        if (urlList != null && !urlList.isEmpty()) {
            String url = urlList.get(0).url;
            ActivityLauncher.openUrl(context, url);
        } else {
            if (onlineUrl != null) {
                ActivityLauncher.openUrl(context, onlineUrl);
            }
        }
    }

    /**
     * Menu positions match clouddownlist indexes, so the list must not change between showing the
     * menu and a selection.
     */
    private static void showCloudUrlChooser(Context context, GameInfo info) {
        MenuDialog.OnItemSelectedListener dialogListener = new MenuDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int inIndex) {
                GameDownloadUrl item = info.clouddownlist.get(inIndex);
                String url = item.url;
                // An entry with no URL is only logged; the menu offers no feedback.
                if (StringUtils.isEmpty(url)) {
                    Logger.e(this, "download click but url is NULL");
                } else {
                    String stName = item.name;
                    // The entry named "在线观看" opens its URL in place. Every other entry goes
                    // through startCloudDownload, and non-movie games with an origin also count
                    // the origin twice (plain and with appid) and report the Wi-Fi business
                    // statistic.
                    if (stName != null && stName.equals("在线观看")) {
                        ActivityLauncher.openUrl(context, url);
                    } else {
                        startCloudDownload(context, info, url);
                        if (info.originSta != null && !DownFileType.isMovie(info.downFileType)) {
                            StatisticsManager.getInstance().trackOrigin(info.originSta);
                            StatisticsManager.getInstance().trackOrigin(info.originSta, info.appid);
                            SmartDownloadHandler.getInstance().reportBizStatistics("wifi");
                        }
                    }
                }
            }
        };
        List<GameDownloadUrl> list = info.clouddownlist;
        UtilsMenu.createMenuDialog(context, list, dialogListener).createDialog(null);
    }

    /**
     * Fails fast on a null gameInfo, so the listener's callbacks and retries can read it without
     * checks.
     */
    public static DownloadListener2 createDownloadListener(final Activity context, @NonNull GameInfo gameInfo) {
        Preconditions.checkNotNull(gameInfo);
        return new DownloadActionListener(context, gameInfo);
    }

    /**
     * Turns each download outcome into UI for one activity. The gameInfo field is what the retry
     * paths resubmit, while most callbacks act on the info argument they receive. Activity and
     * game are held strongly for as long as the download holds this listener.
     */
    private static class DownloadActionListener implements DownloadListener2 {

        private final Activity activity;
        private final GameInfo gameInfo;

        private DownloadActionListener(Activity context, GameInfo gameInfo) {
            this.activity = context;
            this.gameInfo = gameInfo;
        }

        /**
         * Counts the event on every call. Returns true when no identity is stored. It returns
         * false, after showing a dialog, when the identity is unverified (isIdentify 0), or
         * verified (isIdentify 1) but not adult (isAdult 0). Any other combination is allowed.
         */
        @Override
        public boolean isAllowed() {
            StatisticsManager.getInstance().trackEvent("click_nonage_user_real_name");
            IdentityInfo identityInfo = IdentityStore.getInstance().getIdentityInfo();
            if (identityInfo != null) {
                if (identityInfo.isIdentify == 0) {
                    TitleDialog dialog = new TitleDialog(activity);
                    dialog.setTitle(R.string.dialog_title_nick_change_comfirm);
                    dialog.centerMessage();
                    dialog.setMessage("为响应国家出版的\n【防止未成年人沉迷网络游戏通知】\n你需要进行实名认证方可正常使用");
                    dialog.setConfirmText("实名认证");
                    dialog.showDialog();
                    dialog.setCallback(new TitleDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // Users who have a bound phone (isBind 1) go to identity verification;
                            // others bind a phone first, with entry code 6.
                            if (identityInfo.isBind == 1) {
                                ActivityLauncher.openAuthentication(activity, false);
                            } else {
                                ActivityLauncher.openBindingPhone(activity, 6);
                            }
                            dialog.cancel();
                        }
                    });
                    return false;
                }
                // The verified-minor dialog offers only cancel or a view of the authentication
                // page opened with true; no download follows either choice.
                if (identityInfo.isIdentify == 1 && identityInfo.isAdult == 0) {
                    ThreeChoiceDialog dialog = new ThreeChoiceDialog(activity);
                    dialog.setTitle(R.string.dialog_title_nick_change_comfirm);
                    dialog.setMessage("根据相关政策要求、为保护未成年身心健康成长，该游戏不提供下载服务");
                    dialog.centerMessage();
                    dialog.setLeftChoiceText(activity.getString(R.string.cancel));
                    dialog.setLeftChoiceColor(Color.parseColor("#969696"));
                    dialog.setRightChoiceText("查看");
                    dialog.setCallback(new ThreeChoiceDialog.ChoiceCallback() {
                        @Override
                        public void onLeftChoice() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onCenterChoice() {

                        }

                        @Override
                        public void onRightChoice() {
                            ActivityLauncher.openAuthentication(activity, true);
                            dialog.cancel();
                        }
                    });
                    dialog.showDialog();
                    return false;
                }
            }
            return true;
        }

        @Override
        public void onOfflineNotAllowed() {
            ThreeChoiceDialog dialog = new ThreeChoiceDialog(activity);
            dialog.setTitle(R.string.dialog_title_nick_change_comfirm);
            dialog.setMessage("当前处于青少年模式，暂不提供应用下载");
            dialog.centerMessage();
            dialog.setLeftChoiceText(activity.getString(R.string.confirm));
            dialog.setLeftChoiceColor(Color.parseColor("#969696"));
            dialog.setRightChoiceText("关闭青少年模式");
            dialog.setCallback(new ThreeChoiceDialog.ChoiceCallback() {
                @Override
                public void onLeftChoice() {
                    dialog.dismiss();
                }

                @Override
                public void onCenterChoice() {

                }

                @Override
                public void onRightChoice() {
                    ActivityLauncher.openJuvenileModel(activity, true);
                    dialog.cancel();
                }
            });
            dialog.showDialog();
        }

        @Override
        public void onFileReady(GameInfo info, File file) {
            GameResourceHelper.openGameFile(activity, file, info);
        }

        @Override
        public void onVirusDetected(GameInfo info, HintVirus virus) {
            StatisticsManager.getInstance().trackEvent("show_antivirus_guide_dialog");
            final String url = ThemeUtils.isDayMode() ? virus.dayurl : virus.nighturl;
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_hint_virus, null);
            final Dialog dialog = DialogHelper.showCustomViewWithOptions(view, false, false);
            view.findViewById(R.id.tv_hint_virus_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DraftPrefs.getInstance().putBoolean("show_hint_virus_tip", true);
                    StatisticsManager.getInstance().trackEvent("click_antivirus_guide_dialog_learn_about");
                    dialog.dismiss();
                    // The learn-about button leaves the download stopped and only opens the guide
                    // page.
                    ActivityLauncher.openBrowserNoBottomBar(activity, url, "返回", true, true, true);
                }
            });
            view.findViewById(R.id.tv_hint_virus_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DraftPrefs.getInstance().putBoolean("show_hint_virus_tip", true);
                    StatisticsManager.getInstance().trackEvent("click_antivirus_guide_dialog_known_already");
                    dialog.dismiss();
                    //跳过查毒
                    DownloadTaskParams request = DownloadTaskParams.Builder.newBuilder()
                            .setGameInfo(gameInfo)
                            .setCheckMultiUpgrade(false)
                            .setCheckCompatible(true)
                            .setCheckWifi(true)
                            .setCheckVirus(false)
                            .build();
                    ResourcePool.getInstance()
                            .download(request, createDownloadListener(activity, gameInfo));
                }
            });
        }

        @Override
        public void onIncompatibleSdk(GameInfo info) {
            ThreeChoiceDialog dialog = new ThreeChoiceDialog(activity);
            dialog.setTitleText("温馨提示");
            dialog.setMessage(activity.getResources().getString(R.string.download_incompatibility_tip));
            dialog.setLeftChoiceText("取消");
            dialog.setRightChoiceText("确定");
            dialog.setLeftChoiceColor(ThemeUtils.getColor(activity, R.attr.textColorTertiaryNew));
            dialog.setRightChoiceColor(ThemeUtils.getColor(activity, R.attr.textColorDialogTitle));
            dialog.setCallback(new ThreeChoiceDialog.ChoiceCallback() {
                @Override
                public void onLeftChoice() {
                    dialog.dismiss();
                }

                @Override
                public void onCenterChoice() {

                }

                @Override
                public void onRightChoice() {
                    dialog.dismiss();
                    DownloadTaskParams request = DownloadTaskParams.Builder.newBuilder()
                            .setGameInfo(gameInfo)
                            .setCheckMultiUpgrade(false)
                            .setCheckCompatible(false)
                            .setCheckWifi(true)
                            .setCheckVirus(false)
                            .build();
                    ResourcePool.getInstance()
                            .download(request, createDownloadListener(activity, gameInfo));
                }
            });
            dialog.showDialog();
        }

        @Override
        public void onAppDownDisabled(GameInfo info) {
            ActivityLauncher.openLoginGate(activity);
        }

        @Override
        public void onIgnored(GameInfo info) {
            CommonDialog.CommonDialogCallback callback = new ShareDialogCallback(activity, info);
            CommonDialog dialog = new CommonDialog(activity, callback);
            dialog.setTitleAndMessage(null, "该资源需要分享后才能下载。开始分享?");
            dialog.setButtons("取消", null, "确定");
            dialog.showIfActive();
        }

        @Override
        public void onRelatedUpgrades(GameInfo info, List<UpgradeDbInfo> list) {
            //no-op
        }

        @Override
        public void onOnlineBusiness(GameInfo info) {
            openDownloadUrl(activity, info.onlineurllist, info.onlineurl.url);
        }

        @Override
        public void onMovieNeedsCloud(GameInfo info) {
            ToastUtil.showShortToastIn(activity, "该资源已经下架");
        }

        @Override
        public void onInvalidLocalUrl(GameInfo info) {
            ToastUtil.showShortToastIn(activity, "该资源已经下架");
        }

        @Override
        public void onSingleUrl(GameInfo info, String url) {
            startCloudDownload(activity, info, url);
            if (info.originSta != null && !DownFileType.isMovie(info.downFileType)) {
                StatisticsManager.getInstance().trackOrigin(info.originSta);
                StatisticsManager.getInstance().trackOrigin(info.originSta, info.appid);
                SmartDownloadHandler.getInstance().reportBizStatistics("wifi");
            }
        }

        @Override
        public void onCloudListEmpty(GameInfo info) {
            showCloudUrlChooser(activity, info);
        }

        @Override
        public void onNetworkUnavailable(GameInfo info) {
            ToastUtil.showShortToastIn(activity, "当前没有网络，请稍后重试!");
        }

        @Override
        public void onLocalUrlReady(GameInfo info, String url) {
            StatisticsManager.getInstance().trackLocalUrlDownload(String.valueOf(info.appid));
            GameDownloadTracker.getInstance().trackLocalUrl(info.localurl.url, info);
            ResourceRequester.getInstance().reportAppClick(info.appid);
            ActivityLauncher.openUrl(activity, info.localurl.url);
        }

        @Override
        public void onStorageUnavailable(GameInfo info) {
            // Tells the user the download folder is not readable and writable; the last argument
            // is passed through to AppStorageUtils unchanged.
            AppStorageUtils.showTip(activity,
                    activity.getString(R.string.download_not_rw_permission_tip),
                    1);
        }

        @Override
        public void onInstallPermissionMissing(GameInfo info) {
            GameResourceHelper.showUnknownSourceDialog(activity, info);
        }

        @Override
        public void onSpaceInsufficient(GameInfo info, long needSpace, long availableSpace) {
            Logger.i(TAG, "downloads path " + AppController.getInstance()
                    .getDownloadPath());
            Logger.w(TAG, "手机空间不足，无法下载  need space: " + needSpace + "  availableSpace  :" + availableSpace);
            ToastUtil.showShortToastIn(activity, "空间不足了，请清理空间再下载");
        }

        @Override
        public void onObbDirNoAccess(GameInfo info) {
            GameResourceHelper.showObbPermissionDialog(activity, info);
        }

        @Override
        public void onDataDirNoAccess(GameInfo info) {
            GameResourceHelper.showDataPermissionDialog(activity, info);
        }

        @Override
        public void onObbFileNotWritable(GameInfo info) {
            final Activity context = activity;
            final ThreeChoiceDialog dialog = new ThreeChoiceDialog(activity);
            String appName = HTApplication.getAppName();
            String tipText = "检测到无法解压文件，可参照以下方案：\n" +
                "1、“安装未知应用”的权限未开启，请开启权限后重启"+appName+"\n" +
                "2、如已开启请重启"+appName+"后重试";
            dialog.setMessage(tipText);
            dialog.setLeftChoiceText("确认");
            dialog.setRightChoiceText("开启授权");
            dialog.setLeftChoiceColor(ThemeUtils.getColor(context, R.attr.textColorTertiaryNew));
            dialog.setRightChoiceColor(ThemeUtils.getColor(context, R.attr.textColorDialogTitle));
            dialog.setCallback(new ThreeChoiceDialog.ChoiceCallback() {
                @Override
                public void onLeftChoice() {
                    DialogWindowUtil.dismissSafely(context, dialog);
                }

                @Override
                public void onCenterChoice() {

                }

                @Override
                public void onRightChoice() {
                    Intent selfIntent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                    selfIntent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivityForResult(selfIntent, 2);
                    DialogWindowUtil.dismissSafely(context, dialog);
                }
            });
            DialogWindowUtil.showSafely(context, dialog);
        }
    }

    /**
     * Asks for permission to install unknown apps. The dialog is kept in a Dialog variable so the
     * safe show and dismiss helpers accept it, which is why each setter needs a cast back to
     * ThreeChoiceDialog.
     */
    public static void showUnknownSourceDialog(final Activity context, GameInfo info) {
        String tipContent = "下载应用需要授权“安装未知应用”的权限";

        final Dialog dialog = new ThreeChoiceDialog(context);
        ((ThreeChoiceDialog) dialog).setTitleVisible(false);
        ((ThreeChoiceDialog) dialog).setMessage(tipContent);
        ((ThreeChoiceDialog) dialog).setLeftChoiceText("取消");
        ((ThreeChoiceDialog) dialog).setRightChoiceText("确定");
        ((ThreeChoiceDialog) dialog).setLeftChoiceColor(
                ThemeUtils.getColor(context, R.attr.textColorTertiaryNew));
        ((ThreeChoiceDialog) dialog).setRightChoiceColor(
                ThemeUtils.getColor(context, R.attr.textColorDialogTitle));
        ((ThreeChoiceDialog) dialog).setCallback(new ThreeChoiceDialog.ChoiceCallback() {
            @Override
            public void onLeftChoice() {
                DialogWindowUtil.dismissSafely(context, dialog);
            }

            @Override
            public void onCenterChoice() {

            }

            @Override
            public void onRightChoice() {
                // Opens the per-app unknown-sources setting for this package. The ConfigPrefs flag
                // is written only on this path, after the dialog is dismissed; cancel leaves it
                // unset.
                Intent selfIntent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                selfIntent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivityForResult(selfIntent, 2);
                DialogWindowUtil.dismissSafely(context, dialog);
                ConfigPrefs.getInstance().putBoolean("INSTALLER_PERMISSION_OVER_ANDROID_R", true);
            }
        });
        DialogWindowUtil.showSafely(context, dialog);
    }


    /**
     * Shares the game when the user agrees to the share-before-download prompt. The other three
     * callbacks are left empty on purpose, so cancel simply closes.
     */
    private static class ShareDialogCallback implements CommonDialog.CommonDialogCallback {
        private Activity activity;
        private GameInfo gameInfo;

        private ShareDialogCallback(Activity context, GameInfo gameInfo) {
            this.activity = context;
            this.gameInfo = gameInfo;
        }

        @Override
        public void onTipClick() {
            //no-op
        }

        @Override
        public void onCancel() {
            //no-op
        }

        @Override
        public void onOther() {
            //no-op
        }

        @Override
        public void onConfirm() {
            ShareHelper.getInstance()
                    .shareApp(activity, gameInfo.appid, gameInfo.appdesc,
                            gameInfo.applogo, gameInfo.getAppTitle(), gameInfo.shareurl, true);
        }
    }

    /**
     * Storage-path callback for the NDS, N64 and NGP branches of openGameFile. A weak reference
     * keeps the pending dialog from holding the activity alive.
     */
    private static class EmulatorStorageCallback implements CommonDialog.CommonDialogCallback {
        private WeakReference<Activity> activityRef;
        private UtilsEnumBiz bizType;

        private EmulatorStorageCallback(Activity activity, UtilsEnumBiz bizType) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.bizType = bizType;
        }

        @Override
        public void onTipClick() {
            AppPreferences.getInstance().enableEmuPath(bizType.getIndex());
        }

        @Override
        public void onCancel() {
            //no-op
        }

        @Override
        public void onOther() {
            // no-op
        }

        @Override
        public void onConfirm() {
            // Launches the emulator that matches bizType, counting the launch and preparing it
            // first, as the direct path in openGameFile does. For any other type confirm does
            // nothing.
            if (activityRef != null) {
                Activity activity = activityRef.get();
                if (bizType.equals(UtilsEnumBiz.NDS)) {
                    StatisticsManager.getInstance().trackNdsLaunch();
                    MiuiUtils.prepareAppLaunch(activity, "com.dsemu.drasticcn");
                    AndroidApkPackage.launchApp(activity, "com.dsemu.drasticcn");
                } else if (bizType.equals(UtilsEnumBiz.N64)) {
                    StatisticsManager.getInstance().trackN64Launch();
                    MiuiUtils.prepareAppLaunch(activity, "com.androidemu.n64");
                    AndroidApkPackage.launchApp(activity, "com.androidemu.n64");
                } else if (bizType.equals(UtilsEnumBiz.NGP)) {
                    StatisticsManager.getInstance().trackNgpLaunch();
                    MiuiUtils.prepareAppLaunch(activity, "com.explusalpha.NgpEmu");
                    AndroidApkPackage.launchApp(activity, "com.explusalpha.NgpEmu");
                }
            }
        }
    }

    /**
     * Asks for access to Android/obb before an install that needs it. The grant button opens the
     * system folder picker instead of a settings page.
     */
    public static void showObbPermissionDialog(final Activity context, GameInfo info) {
        String appName = HTApplication.getAppName();
        String tipContent = "安装\"" + info.getAppTitle() + "\"前需要您授予读写\"Android/obb\"目录的权限" +
            "\n(如果无法授权，请重启"+appName+"后再试)";

        final Dialog dialog = new ThreeChoiceDialog(context);
        ((ThreeChoiceDialog) dialog).setTitleVisible(false);
        ((ThreeChoiceDialog) dialog).setMessage(tipContent);
        ((ThreeChoiceDialog) dialog).setLeftChoiceText("取消");
        ((ThreeChoiceDialog) dialog).setRightChoiceText("确定");
        ((ThreeChoiceDialog) dialog).setLeftChoiceColor(
            ThemeUtils.getColor(context, R.attr.textColorTertiaryNew));
        ((ThreeChoiceDialog) dialog).setRightChoiceColor(
            ThemeUtils.getColor(context, R.attr.textColorDialogTitle));

        ((ThreeChoiceDialog) dialog).setCallback(new ThreeChoiceDialog.ChoiceCallback() {
            @Override
            public void onLeftChoice() {
                DialogWindowUtil.dismissSafely(context, dialog);
            }

            @Override
            public void onCenterChoice() {

            }

            @Override
            public void onRightChoice() {
                try {
                    // Tree URI of Android/obb on primary storage. It is wrapped in a DocumentFile
                    // only to get a URI that the picker accepts as its starting folder.
                    Uri uri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fobb");
                    DocumentFile pickedDir = DocumentFile.fromTreeUri(AppConfig.getInstance().getAppContext(), uri);

                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    // Persistable and prefix grants let the chosen tree and everything under it
                    // stay accessible after restarts, if the receiver persists the grant.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    //默认定位到obb文件夹
                    intent.putExtra("android.provider.extra.INITIAL_URI", pickedDir.getUri());
                    // Starts the picker from the foreground activity when one is known, so the
                    // result returns there under request code 30; otherwise it starts from
                    // context.
                    Activity activity = CurrentActivityHolder.getCurrentActivity()!=null?CurrentActivityHolder.getCurrentActivity():context;
                    activity.startActivityForResult(intent, 30);
                    ToastUtil.showShortToastIn(context, "点击\"使用此文件夹\"");
                } catch (Exception e) {
                    Logger.e("ResourceHelper", "obbDirPermissionHasAndroidR err "+e);
                    ToastUtil.showShortToastIn(context, "授权失败，待解决");
                    return;
                } finally {
                    DialogWindowUtil.dismissSafely(context, dialog);
                }
            }
        });
        DialogWindowUtil.showSafely(context, dialog);
    }

    /**
     * Works like showObbPermissionDialog for Android/data, using request code 31, and adds a
     * centre button that downloads without the grant.
     */
    public static void showDataPermissionDialog(final Activity context, GameInfo info) {
        String tipContent = "安装\"" + info.getAppTitle() + "\"前需要您授予读写\"Android/data\"目录的权限" +
            "\n (直接下载可能导致游戏没有存档数据)";

        final Dialog dialog = new ThreeChoiceDialog(context);
        ((ThreeChoiceDialog) dialog).setTitleVisible(false);
        ((ThreeChoiceDialog) dialog).setMessage(tipContent);
        ((ThreeChoiceDialog) dialog).setLeftChoiceText("取消");
        ((ThreeChoiceDialog) dialog).setCenterChoiceText("直接下载");
        ((ThreeChoiceDialog) dialog).setRightChoiceText("确定");
        ((ThreeChoiceDialog) dialog).setLeftChoiceColor(
            ThemeUtils.getColor(context, R.attr.textColorTertiaryNew));
        ((ThreeChoiceDialog) dialog).setCenterChoiceColor(
            ThemeUtils.getColor(context, R.attr.textColorDialogTitle));
        ((ThreeChoiceDialog) dialog).setRightChoiceColor(
            ThemeUtils.getColor(context, R.attr.textColorDialogTitle));

        ((ThreeChoiceDialog) dialog).showCenterChoice();

        ((ThreeChoiceDialog) dialog).setCallback(new ThreeChoiceDialog.ChoiceCallback() {
            @Override
            public void onLeftChoice() {
                DialogWindowUtil.dismissSafely(context, dialog);
            }

            @Override
            public void onCenterChoice() {
                // The "click done" hint is shown only the first time; the flag is saved before the
                // hint appears, so even a hint closed at once is not shown again.
                boolean ignoreTip = DraftPrefs.getInstance().getBoolean(
                    "download_data_dir_permission_ignore_tip", false);
                if(!ignoreTip){
                    DraftPrefs.getInstance().putBoolean("download_data_dir_permission_ignore_tip", true);
                    // 提示点击"完成"，不要重复提示
                    SingleButtonDialog getDlg = new SingleButtonDialog(context);
                    getDlg.setMessage("安装完成后请点击\"完成\"返回"+HTApplication.getAppName());
                    getDlg.setConfirmText("确定");
                    DialogWindowUtil.showSafely(context, getDlg);
                }

                // The direct download turns off the compatibility and virus checks and sets
                // ignoreAndroidDataAuth, so the retry does not arrive back at onDataDirNoAccess in
                // a loop.
                DownloadTaskParams request = DownloadTaskParams.Builder.newBuilder()
                    .setGameInfo(info)
                    .setCheckMultiUpgrade(false)
                    .setCheckCompatible(false)
                    .setCheckWifi(true)
                    .setCheckVirus(false)
                    .setIgnoreAndroidDataAuth(true)
                    .build();
                ResourcePool.getInstance()
                    .download(request, GameResourceHelper.createDownloadListener(context, info));

                // The dialog is dismissed only after the download is queued, so a failure in the
                // builder leaves it on screen.
                DialogWindowUtil.dismissSafely(context, dialog);
            }

            @Override
            public void onRightChoice() {
                try {
                    // Tree URI of Android/data on primary storage, used only as the picker's
                    // starting folder.
                    Uri uri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
                    DocumentFile pickedDir = DocumentFile.fromTreeUri(AppConfig.getInstance().getAppContext(), uri);

                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    //默认定位到data文件夹
                    intent.putExtra("android.provider.extra.INITIAL_URI", pickedDir.getUri());
                    Activity activity = CurrentActivityHolder.getCurrentActivity()!=null?CurrentActivityHolder.getCurrentActivity():context;
                    activity.startActivityForResult(intent, 31);
                    ToastUtil.showShortToastIn(context, "点击\"使用此文件夹\"");
                } catch (Exception e) {
                    Logger.e("ResourceHelper", "dataDirPermissionHasAndroidR err "+e);
                    ToastUtil.showShortToastIn(context, "授权失败，待解决");
                    return;
                } finally {
                    DialogWindowUtil.dismissSafely(context, dialog);
                }
            }
        });
        DialogWindowUtil.showSafely(context, dialog);
    }

}
