/*
 * Builds Intents for the app's screens and for a few outside apps, fills them with extras and
 * starts them, alongside small helpers for toasts, build-variant checks, image loading and loading
 * or reload placeholder states. Most launchers create an explicit Intent, put values under string
 * keys the target activity reads, and call startActivity or startActivityForResult; the for-result
 * ones take an Activity and a request code that the caller must match in onActivityResult. Many
 * profile and forum launchers check UserManager's login state first and otherwise route to
 * openLoginGate, which tries quick login before a login screen. The later sections are mostly
 * short aliases that forward to the fuller methods, so changes to extras belong in the method that
 * builds the Intent. The class keeps no instance state; shared state lives in the singletons and
 * static setters it calls, such as HTApplication and PicturePreviewActivity.selectedPictures.
 */
package com.welvavan;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.skin.theme.ThemeUtils;
import com.welvavan.build.BuildInfo;
import com.welvavan.resource.R;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.action.ActionDetailParameter;
import com.welvavan.data.game.AppPermissions;
import com.welvavan.data.game.AppTypes;
import com.welvavan.data.game.CommentDetailActivityParameter;
import com.welvavan.data.game.GameCommentItem;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.data.game.subarea.RecommendImageInfo;
import com.welvavan.data.news.NewsDetailParameter;
import com.welvavan.data.profile.KingCardToggle;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.data.profile.edit.BornTime;
import com.welvavan.data.profile.edit.Hometown;
import com.welvavan.data.profile.edit.School;
import com.welvavan.data.profile.giftconversion.ExchangeRecord;
import com.welvavan.data.profile.giftconversion.GameGiftInfo;
import com.welvavan.data.profile.giftconversion.ProductInfoList;
import com.welvavan.data.profile.giftconversion.UserCredits;
import com.welvavan.data.profile.safecenter.AccountSecurityInfo;
import com.welvavan.data.theme.ThemeStyle;
import com.welvavan.data.topic.CommentItem;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.data.topic.TopicType;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.crypto.Md5Utils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.status.Statement;
import com.welvavan.framework.base.widget.status.state.LoadingStatement;
import com.welvavan.framework.base.widget.status.state.ReloadStatement;
import com.welvavan.logger.Logger;
import com.welvavan.module.BaseInfo;
import com.welvavan.module.GameInfo;
import com.welvavan.module.area.GameDetail;
import com.welvavan.module.area.GameSpecInfo;
import com.welvavan.module.area.GiftPkgInfo;
import com.welvavan.module.area.photo.PhotoWallInfo;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.module.game.GameFilterConditionInfo;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.profile.ProfileSpaceStyle;
import com.welvavan.module.profile.vip.VipUserInfo;
import com.welvavan.login.QuickLoginManager;
import com.welvavan.usercenter.UserDataManager;
import com.welvavan.share.dao.SelectRecode;
import com.welvavan.statistics.GameDownloadTracker;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.tencentgame.activity.ResourceTenCenZoneGiftListActivity;
import com.welvavan.tencentgame.activity.ResourceTenCentZoneActivity;
import com.welvavan.ui.account.CodeVerifyActivity;
import com.welvavan.ui.account.LoginActivity;
import com.welvavan.ui.account.LoginMiActivity;
import com.welvavan.ui.account.PolicyActivity;
import com.welvavan.ui.account.RegisterByMiActivity;
import com.welvavan.ui.account.SetupPasswordActivity;
import com.welvavan.ui.action.ActionDetailActivity;
import com.welvavan.ui.action.ActionListActivity;
import com.welvavan.ui.area.category.GameCategoryListActivity;
import com.welvavan.ui.area.detail.GameStrategyActivity;
import com.welvavan.ui.area.news.CommentNewsActivity;
import com.welvavan.ui.area.news.NewsCommentListActivity;
import com.welvavan.ui.area.news.NewsDetailActivity;
import com.welvavan.ui.area.news.NewsDigestActivity;
import com.welvavan.ui.area.news.NewsReportActivity;
import com.welvavan.ui.area.news.ResourceNewsActivity;
import com.welvavan.ui.area.photo.PhotoActivity;
import com.welvavan.ui.area.photo.PhotoWallActivity;
import com.welvavan.ui.area.ring.RingCatListActivity;
import com.welvavan.ui.area.ring.RingCenterActivity;
import com.welvavan.ui.area.ring.RingContactsActivity;
import com.welvavan.ui.area.ring.RingSelectionActivity;
import com.welvavan.ui.area.spec.SpecialZoneActivity;
import com.welvavan.ui.authentication.ArtificialAuditCertificateActivity;
import com.welvavan.ui.authentication.AuthenticationActivity;
import com.welvavan.ui.authentication.authlimitpage.AuthenticationLimitTipActivity;
import com.welvavan.ui.authentication.authlimitpage.bean.AuthenticationPlateLimitInfo;
import com.welvavan.ui.base.LoginDialogHelper;
import com.welvavan.ui.bbs.AuditTopicActivity;
import com.welvavan.ui.bbs.BbsReportActivity;
import com.welvavan.ui.bbs.CategoryDarenActivity;
import com.welvavan.ui.bbs.CategoryDetailActivity;
import com.welvavan.ui.bbs.CategoryVoteActivity;
import com.welvavan.ui.bbs.ChooseProfileTopicActivity;
import com.welvavan.ui.bbs.ChooseTopicActivity;
import com.welvavan.ui.bbs.CommentTopicActivity;
import com.welvavan.ui.bbs.CompileDraftTopicActivity;
import com.welvavan.ui.bbs.CreditListActivity;
import com.welvavan.ui.bbs.DarenRuleActivity;
import com.welvavan.ui.bbs.DraftBoxListActivity;
import com.welvavan.ui.bbs.MakeWishActivity;
import com.welvavan.ui.bbs.ModifyTopicActivity;
import com.welvavan.ui.bbs.MoveTopicActivity;
import com.welvavan.ui.bbs.PublishTopicActivity;
import com.welvavan.ui.bbs.SelectionCategoryActivity;
import com.welvavan.ui.bbs.SignInRuleActivity;
import com.welvavan.ui.bbs.SoftwareCategoryActivity;
import com.welvavan.ui.bbs.TopicAndUserSearchActivity;
import com.welvavan.ui.bbs.TopicDetailActivity;
import com.welvavan.ui.bbs.TopicDetailOnAuditActivity;
import com.welvavan.ui.bbs.TopicFavoriteSearchActivity;
import com.welvavan.ui.bbs.TopicListDrawerActivity;
import com.welvavan.ui.bbs.TopicSearchActivity;
import com.welvavan.ui.bbs.addzone.ChooseZoneActivity;
import com.welvavan.ui.bbs.topic.RecommendGameSearchActivity;
import com.welvavan.ui.crop.UCropActivity;
import com.welvavan.ui.discovery.CardGameActivity;
import com.welvavan.share.activity.FlashTransferActivity;
import com.welvavan.ui.download.DownloadCenterActivity;
import com.welvavan.ui.game.AppPermissionActivity;
import com.welvavan.ui.game.CategoryListActivity;
import com.welvavan.ui.game.GameCommentDetailActivity;
import com.welvavan.ui.game.GameDetailPrivacyRichTextActivity;
import com.welvavan.ui.game.GameGiftDetailActivity;
import com.welvavan.ui.game.ResourceApplySetActivity;
import com.welvavan.ui.game.ResourceCommentActivity;
import com.welvavan.ui.game.ResourceCuzAcitivity;
import com.welvavan.ui.game.ResourceGameLabelActivity;
import com.welvavan.ui.game.ResourceGameVoucherActivity;
import com.welvavan.ui.game.ResourceGiftPkgActivity;
import com.welvavan.ui.game.ResourceHelpAndFeedbackActivity;
import com.welvavan.ui.game.ResourceLabelActivity;
import com.welvavan.ui.game.ResourceLatestPutAwayToolActivity;
import com.welvavan.ui.game.ResourceMyGameVoucherActivity;
import com.welvavan.ui.game.ResourceOnlineGameActivity;
import com.welvavan.ui.game.ResourceRankActivity;
import com.welvavan.ui.game.ResourceReportActivity;
import com.welvavan.ui.game.ResourceSearchActivity;
import com.welvavan.ui.game.ResourceToolActivity;
import com.welvavan.ui.game.ResourceToolRankActivity;
import com.welvavan.ui.game.ResourceToolRingActivity;
import com.welvavan.ui.game.ResourceTopicActivity;
import com.welvavan.ui.game.ResourceTopicCommentActivity;
import com.welvavan.ui.game.ResourceTopicDetailActivity;
import com.welvavan.ui.game.ResourceUseHelpListActivity;
import com.welvavan.ui.game.ResourceYesterdayHotActivity;
import com.welvavan.ui.game.SimpleBrowserActivity;
import com.welvavan.ui.game.TipNetPanActivity;
import com.welvavan.ui.game.history.ResourceHistoryVersionActivity;
import com.welvavan.ui.game.subarea.HotTopicActivity;
import com.welvavan.ui.game.subarea.RecommendImageListActivity;
import com.welvavan.ui.game.subarea.RecommendImageListDetailActivity;
import com.welvavan.ui.game.subarea.RecommendTopicListActivity;
import com.welvavan.ui.game.subarea.RecommendVideoListActivity;
import com.welvavan.ui.home.HomeActivity;
import com.welvavan.ui.home.ReadArtCache;
import com.welvavan.ui.juvenilemodel.JuvenileModelActivity;
import com.welvavan.ui.juvenilemodel.juvenilelimitpage.JuvenileModelLimitTipActivity;
import com.welvavan.ui.other.FeedbackActivity;
import com.welvavan.ui.other.UserAppealActivity;
import com.welvavan.ui.picture.PhotoViewerActivity;
import com.welvavan.ui.picture.PictureChooserActivity;
import com.welvavan.ui.picture.PictureEditActivity;
import com.welvavan.ui.picture.PicturePreviewActivity;
import com.welvavan.ui.profile.ChooseTopicFavorActivity;
import com.welvavan.ui.profile.FollowerListActivity;
import com.welvavan.ui.profile.FollowingListActivity;
import com.welvavan.ui.profile.FriendListActivity;
import com.welvavan.ui.profile.LevelActivity;
import com.welvavan.ui.profile.MessageHistoryActivity;
import com.welvavan.ui.profile.ProfileCommentListActivity;
import com.welvavan.ui.profile.ProfileDetailActivity;
import com.welvavan.ui.profile.ProfileEditActivity;
import com.welvavan.ui.profile.ProfileFavorActivity;
import com.welvavan.ui.profile.ProfileGameCommentListActivity;
import com.welvavan.ui.profile.ProfileReadTopicListActivity;
import com.welvavan.ui.profile.ProfileScoreActivity;
import com.welvavan.ui.profile.ProfileTopicListActivity;
import com.welvavan.ui.profile.SpaceRecommendActivity;
import com.welvavan.ui.profile.SpaceStyleDetailActivity;
import com.welvavan.ui.profile.TopicFavorActivity;
import com.welvavan.ui.profile.edit.BeenPlaceActivity;
import com.welvavan.ui.profile.edit.BeenPlaceSearchActivity;
import com.welvavan.ui.profile.edit.ChooseAgeActivity;
import com.welvavan.ui.profile.edit.ChooseHometownActivity;
import com.welvavan.ui.profile.edit.LabelCustomActivity;
import com.welvavan.ui.profile.edit.LabelEditActivity;
import com.welvavan.ui.profile.edit.NickEditActivity;
import com.welvavan.ui.profile.edit.PersonalSignatureActivity;
import com.welvavan.ui.profile.edit.ProfileOptionMenuActivity;
import com.welvavan.ui.profile.edit.ProfileSchoolSearchActivity;
import com.welvavan.ui.profile.edit.SchoolEditActivity;
import com.welvavan.ui.profile.giftconversion.ConversionGameGiftDetailActivity;
import com.welvavan.ui.profile.giftconversion.ExchangeSubmitActivity;
import com.welvavan.ui.profile.giftconversion.GameGiftConversionListActivity;
import com.welvavan.ui.profile.giftconversion.MoveGameGiftLabelListActivity;
import com.welvavan.ui.profile.ProfileExchangeCenterActivity;
import com.welvavan.ui.profile.giftconversion.ProfileExchangeDetailActivity;
import com.welvavan.ui.profile.giftconversion.ProfileExchangeRecordActivity;
import com.welvavan.ui.profile.hulubill.HuluBillDetailActivity;
import com.welvavan.ui.profile.kingcard.FreeCdnActivationActivity;
import com.welvavan.ui.profile.kingcard.FullScreenBrowserActivity;
import com.welvavan.ui.profile.safecenter.AccountAppealUserDataActivity;
import com.welvavan.ui.profile.safecenter.BindingEmailActivity;
import com.welvavan.ui.profile.safecenter.BindingPhoneActivity;
import com.welvavan.ui.profile.safecenter.BindingQQWechatActivity;
import com.welvavan.ui.profile.safecenter.ExchangeBindingEmailVerifyActivity;
import com.welvavan.ui.profile.safecenter.ExchangeBindingPhoneVerifyActivity;
import com.welvavan.ui.profile.safecenter.PersonalAccountActivity;
import com.welvavan.ui.profile.safecenter.PhoneAccountAppealActivity;
import com.welvavan.ui.profile.safecenter.PhoneEmailVerifyAccountActivity;
import com.welvavan.ui.profile.safecenter.SecurityQuestionActivity;
import com.welvavan.ui.profile.safecenter.SettingAccountPasswordActivity;
import com.welvavan.ui.profile.safecenter.UnbindingQQWechatActivity;
import com.welvavan.ui.profile.safecenter.VerifyAccountOptionActivity;
import com.welvavan.ui.profile.vip.IdentityAuthActivity;
import com.welvavan.ui.profile.vip.VipActivity;
import com.welvavan.ui.profile.vip.VipCouponActivity;
import com.welvavan.ui.profile.vip.VipGrowthActivity;
import com.welvavan.ui.recorder.EditVideoActivity;
import com.welvavan.ui.recorder.VideoChooseActivity;
import com.welvavan.ui.recorder.VideoPreviewActivity;
import com.welvavan.ui.recorder.VideoRecordActivity;
import com.welvavan.ui.settings.BlacklistManagementActivity;
import com.welvavan.ui.settings.BrowserUaSettingsActivity;
import com.welvavan.ui.settings.ChooseSdCardActivity;
import com.welvavan.ui.settings.DeveloperActivity;
import com.welvavan.ui.settings.DeveloperStreamDownloadActivity;
import com.welvavan.ui.settings.DnsSettingsActivity;
import com.welvavan.ui.settings.FolderSelectActivity;
import com.welvavan.ui.settings.IndividuationActivity;
import com.welvavan.ui.settings.MsgSettingsActivity;
import com.welvavan.ui.settings.SettingsActivity;
import com.welvavan.ui.test.TestApmActivity;
import com.welvavan.ui.test.TestDownloadChannelActivity;
import com.welvavan.ui.test.TestHpkUnzipActivity;
import com.welvavan.ui.test.TestLeakActivity;
import com.welvavan.ui.theme.ThemeCenterActivity;
import com.welvavan.ui.theme.ThemeDetailActivity;
import com.welvavan.utils.DownFileType;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.UtilsEnumBiz;
import com.welvavan.utils.MiuiUtils;
import com.welvavan.widget.Constants;
import com.welvavan.widget.x5web.BrowserActivity;

import java.io.File;
import java.io.Serializable;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ImageView;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.framework.base.http.toolbox.image.NetworkImageView;
import com.welvavan.framework.http.HttpConfig;
import com.welvavan.hwpush.NotifyDetailActivity;
import com.welvavan.module.GameDownloadUrl;
import com.welvavan.module.magicplanet.ChatBotBean;
import com.welvavan.service.PushBroadcasts;
import com.welvavan.ui.area.nest.NestActivity;
import com.welvavan.ui.game.ResourceSubscribeActivity;
import com.welvavan.ui.magicplanet.H5ChatBotActivity;
import com.welvavan.ui.profile.edit.ProfileItemSearchActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Helper class for showing different {@link android.app.Activity}s
 */
public class ActivityLauncher {

    /**
     * Selector values for openTipNetPan. PAN_WEIYUN and PAN_BAIDU each pick their own image array,
     * while PAN_360 shares the final else branch with any other int, so an unknown value shows the
     * pan360TipImages set rather than failing.
     */
    public static final int PAN_WEIYUN = 0;
    public static final int PAN_360 = 1;
    public static final int PAN_BAIDU = 2;

    /**
     * Drawable ids sent under EXTRA_IMAGES when openTipNetPan receives PAN_WEIYUN. The field is
     * final but the array elements are not, and openTipNetPan passes this same array object to
     * putExtra, so writing into it changes what every later launch sends.
     */
    public static final int[] weiyunTipImages = new int[] {
            R.drawable.img_tip_weiyun_1,
            R.drawable.img_tip_weiyun_2,
            R.drawable.img_tip_weiyun_3,
    };

    /**
     * Four drawables used by the else branch of openTipNetPan, reached by PAN_360 and by any
     * netPan value other than PAN_WEIYUN and PAN_BAIDU.
     */
    public static final int[] pan360TipImages = new int[] {
            R.drawable.img_tip_360_1,
            R.drawable.img_tip_360_2,
            R.drawable.img_tip_360_3,
            R.drawable.img_tip_360_4,
    };

    /**
     * Six drawables sent as EXTRA_IMAGES when openTipNetPan receives PAN_BAIDU; adding or removing
     * entries here changes what that branch sends with no other edit needed.
     */
    public static final int[] baiduTipImages = new int[] {
            R.drawable.img_tip_baidu_1,
            R.drawable.img_tip_baidu_2,
            R.drawable.img_tip_baidu_3,
            R.drawable.img_tip_baidu_4,
            R.drawable.img_tip_baidu_5,
            R.drawable.img_tip_baidu_6,
    };

    /**
     * Build-variant test that compares BuildInfo's application id with the fixed gametools id.
     * isToolApp, isToolVersion, isLegacyClient and isCreditsEdition near the end all return this
     * same value, so changing the id here changes all four.
     */
    public static boolean isGameToolsApp() {
        return BuildInfo.getApplicationId().equals("com.welvavan.gametools");
    }

    /**
     * True when the application id equals the fixed iccgame id; isIccVersion and isOtherToolApp
     * are aliases that return this value unchanged.
     */
    public static boolean isIccgameApp() {
        return BuildInfo.getApplicationId().equals("com.welvavan.iccgame");
    }

    /**
     * True for the build whose application id is the fixed com.briveno id. openHomeWithRefresh,
     * openHomeNewTask and openHomeClearTop use it to choose HomeActivity over the ToolHomeActivity
     * class named by string; openHomeTabIndex chooses by product flavor instead and does not call
     * this method.
     */
    public static boolean isHuatiApp() {
        return BuildInfo.getApplicationId().equals("com.briveno");
    }

    /**
     * Asks ActivityManager for at most one running task and compares the package of that task's
     * top activity with this app's package. An empty task list returns false, and only the front
     * task is examined, so the app being present lower in the task list still yields false.
     */
    public static boolean isAppOnTop(Context c) {
        String packageName = c.getPackageName();
        ActivityManager activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            return packageName.equals(tasksInfo.get(0).topActivity.getPackageName());
        }
        return false;
    }

    /**
     * @param context unused
     * @param msg     message shown
     * @deprecated use {@link com.welvavan.utils.ToastUtil#showPlainToast(String)}
     */
    @Deprecated
    public static void showMessage(Context context, String msg) {
        ToastUtil.showPlainToast(msg);
    }

    /**
     * @deprecated use {@link com.welvavan.utils.ToastUtil#showColoredToast(String, int)}
     */
    @Deprecated
    public static void showColoredMessage(String msg, int color) {
        ToastUtil.showColoredToast(msg, color);
    }

    /**
     * show toast with icon
     *
     * @param context     {@link android.content.Context#getTheme()} and {@link
     *                    android.content.Context#getResources()}
     * @param msg         message
     * @param iconResId   icon resource id
     * @deprecated use {@link com.welvavan.utils.ToastUtil#showToast(String, int, int)}
     */
    @Deprecated
    public static void showIconMessage(Context context, String msg, int iconResId) {
        // The text color comes from the caller's theme attribute textColorPrimaryInverse, resolved
        // through ThemeUtils at call time, so the color follows whichever theme the given context
        // carries.
        int color = ThemeUtils.getColor(context, android.R.attr.textColorPrimaryInverse);
        ToastUtil.showToast(msg, iconResId, color);
    }

    /**
     * @param context context
     * @param msg     message
     * @deprecated use {@link com.welvavan.utils.ToastUtil#showErrorToast(String)}
     */
    @Deprecated
    public static void showNotice(Context context, String msg) {
        // Only msg reaches ToastUtil, which shows it in its error style; the context parameter
        // plays no part in the result.
        ToastUtil.showErrorToast(msg);
    }

    /**
     * @param context   context
     * @param info      BaseInfo
     * @deprecated use {@link com.welvavan.utils.ToastUtil#showRequestErrorToast(BaseInfo)}
     */
    @Deprecated
    public static void showInfoMessage(Context context, BaseInfo info) {
        // Hands the whole BaseInfo to ToastUtil.showRequestErrorToast; the context parameter is
        // not read here.
        ToastUtil.showRequestErrorToast(info);
    }


    /**
     * @param context   context
     * @param msg       message
     * @deprecated use {@link com.welvavan.utils.ToastUtil#showSuccessToast(String)}
     */
    @Deprecated
    public static void showError(Context context, String msg) {
        ToastUtil.showSuccessToast(msg);
    }


    /**
     * Shows the login dialog through the LoginDialogHelper singleton; unlike openLoginGate it
     * starts no activity from this class and does not consult QuickLoginManager.
     */
    public static void openLoginDialog(Context context) {
        LoginDialogHelper.getInstance().show(context);
    }

    /**
     * 清空再显示最上面的activity, 默认第一个页签
     */
    public static void openHomeFirstTab(Context context) {
        // Passes tab index 0 and false for the refresh flag, so the home screen is asked for its
        // first tab without a resource-page reload.
        openHomeWithRefresh(context, 0, false);
    }

    /**
     * 清空再显示最上面的activity, 默认第四个页签
     */
    public static void openHomeThirdTab(Context context) {
        // Passes tab index 3 with no refresh request; the number goes into the tab_index extra
        // unchanged, so the tab shown depends on how the home activity maps that index.
        openHomeWithRefresh(context, 3, false);
    }

    /**
     * Opens home with the tab index and refresh flag as extras. FLAG_ACTIVITY_CLEAR_TOP finishes
     * every activity stacked above an existing home instance in the task; because
     * FLAG_ACTIVITY_SINGLE_TOP is not added, a standard-launch-mode home is itself recreated and
     * reads the extras in onCreate. The tool home is given as a class-name string, so renaming
     * that class is not caught at compile time.
     */
    public static void openHomeWithRefresh(Context context, int idx, boolean isRefreshResourcePage) {
        Intent in = new Intent();
        in.putExtra("tab_index", idx);
        in.putExtra("key_is_refresh_resource", isRefreshResourcePage);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String homeClassName = isHuatiApp() ? HomeActivity.class.getName() : "com.welvavan.ui.home.ToolHomeActivity";
        in.setComponent(new ComponentName(context, homeClassName));
        context.startActivity(in);
    }

    /**
     * 在新任务中打开首页，默认第一个页签
     */
    public static void openHomeNewTask(Context context) {
        // Starts home in a new task on tab 0. FLAG_ACTIVITY_NEW_TASK lets this run from a
        // non-Activity context such as a service or receiver; no key_is_refresh_resource extra is
        // set, so the home screen sees its own default for it.
        Intent in = new Intent();
        in.putExtra("tab_index", 0);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String homeClassName = isHuatiApp() ? HomeActivity.class.getName() : "com.welvavan.ui.home.ToolHomeActivity";
        in.setComponent(new ComponentName(context, homeClassName));
        context.startActivity(in);
    }

    /**
     * 以默认浏览器打开OpenUrl链接
     *
     * @param context Activity
     * @param url     OpenUrl链接
     */
    public static void openDefaultBrowser(Context context, String url) {
        // Tries whichever handler the system resolves for a VIEW of url and falls back to the
        // in-app BrowserActivity, with a null title, when any exception is thrown during
        // resolution or launch.
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);

            PackageManager pm = context.getPackageManager();
            ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // resolveActivity returns null when nothing matches; dereferencing it then throws a
            // NullPointerException, which the generic catch below turns into the in-app browser
            // fallback.
            String packageName = resolveInfo.activityInfo.packageName;

            // 没有默认浏览器（解析到系统选择器）时使用系统浏览器
            if ("android".equals(packageName)) {
                // Pins both package and class, so on a device without this stock browser
                // startActivity throws ActivityNotFoundException and the first catch falls back to
                // openBrowser.
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            }

            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("UIHelper", "openDefaultBrowser ActivityNotFoundException error " + e);
            openBrowser(context, url, null);
        } catch (Exception e) {
            Logger.e("UIHelper", "openDefaultBrowser Exception error " + e);
            openBrowser(context, url, null);
        }
    }

    /**
     * 调起系统浏览器
     */
    public static void openUrl(Context context, String url) {
        // A null context or url is logged and ignored with no fallback; an empty url is not caught
        // here and goes on to Uri.parse.
        if (context == null || url == null) {
            Logger.e("UIHelper", "openUrl fail");
            return;
        }
        // The BROWSABLE category limits matches to activities that declare they can be opened from
        // links, and FLAG_ACTIVITY_NEW_TASK puts the handler in its own task. When nothing
        // matches, the catch opens the in-app BrowserActivity with a null title.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("UIHelper", "openUrl error " + e);
            openBrowser(context, url, null);
        }
    }

    /**
     * 用包名是packageName的应用打开链接
     */
    public static void openUrlInPackage(Context context, String url, String packageName) {
        // Restricts the VIEW to one package through setPackage. Any Exception is swallowed, so a
        // missing package or a URL that package does not accept ends with no log and no fallback,
        // unlike openUrl.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * 打开资源搜索页面
     *
     * @param context Activity
     */
    public static void openResourceSearch(Context context) {
        // Same target as openResourceSearchWithSuggest but without the suggestion extras;
        // openSearch and startSearch both forward here.
        Intent in = new Intent();
        in.setClass(context, ResourceSearchActivity.class);
        context.startActivity(in);
    }

    /**
     * 打开资源搜索页面
     *
     * @param context       Activity
     * @param searchSuggest 搜索词列表
     */
    public static void openResourceSearchWithSuggest(Context context, ArrayList<String> searchSuggest,
                                                     int currentSuggest) {
        // The suggestion list goes in as a Serializable ArrayList under EXTRA_SEARCH_SUGGEST and
        // the chosen position under EXTRA_CURRENT_SUGGEST. The two are independent extras, and
        // nothing here checks that currentSuggest falls inside the list.
        Intent in = new Intent();
        in.setClass(context, ResourceSearchActivity.class);
        in.putExtra("EXTRA_SEARCH_SUGGEST", searchSuggest);
        in.putExtra("EXTRA_CURRENT_SUGGEST", currentSuggest);
        context.startActivity(in);
    }

    /**
     * 显示分类投票界面
     *
     * @param context context
     */
    public static void openCategoryVote(Context context) {
        // A plain launch with no extras; any vote context has to come from CategoryVoteActivity
        // itself.
        Intent in = new Intent();
        in.setClass(context, CategoryVoteActivity.class);
        context.startActivity(in);
    }

    /**
     * 显示意见建议界面
     *
     * @param context context
     */
    public static void openFeedback(Context context) {
        // A plain launch of FeedbackActivity with no extras, usable from any context that can
        // start activities.
        Intent in = new Intent();
        in.setClass(context, FeedbackActivity.class);
        context.startActivity(in);
    }

    /**
     * 打开用户申诉界面
     */
    public static void openUserAppealDefault(Context context) {
        // Passes 0L as the appealed user id, the same long extra openUserAppeal writes for a named
        // account.
        openUserAppeal(context, 0L);
    }

    /**
     * 打开用户申诉界面
     *
     * @param context     context
     * @param appealUseId 被申诉账号的id
     */
    public static void openUserAppeal(Context context, long appealUseId) {
        // The id travels as a long under PARAM_USER_ID; openUserAppealDefault sends 0L through
        // this same path.
        Intent intent = new Intent(context, UserAppealActivity.class);
        intent.putExtra("PARAM_USER_ID", appealUseId);
        context.startActivity(intent);
    }

    /**
     * 打开个人账户安全信息界面
     *
     * @param context           context
     * @param accountSecurityInfo 账户安全信息
     * @param userNick 用户昵称
     * @param userAvatar 用户头像
     */
    public static void openPersonalAccount(Context context, @NonNull AccountSecurityInfo accountSecurityInfo, String userNick, String userAvatar) {
        // Bundles the security info as a Parcelable together with the nick and avatar strings,
        // then merges the bundle into the Intent with putExtras. accountSecurityInfo is annotated
        // NonNull but is not checked here, so a null reaches the target as a null Parcelable.
        Intent intent = new Intent(context, PersonalAccountActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("PARAM_ACCOUNT_SECURITY_INFO", accountSecurityInfo);
        bundle.putString("PARAM_USER_NICK", userNick);
        bundle.putString("PARAM_USER_AVATAR", userAvatar);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 打开验证账号方式选择界面（无密保）
     *
     * @param context           context
     * @param backTitle 返回按钮标题
     * @param verifyPhone 验证手机号码
     * @param verifyEmail 验证邮箱地址
     * @param verificationOrder 验证顺序
     */
    public static void openVerifyAccountOption(Context context, String backTitle,
                                               @Nullable String verifyPhone, @Nullable String verifyEmail, int verificationOrder) {
        // Same screen as openVerifyAccountOptionWithSq with hasSq forced to false; every other
        // value passes through unchanged.
        openVerifyAccountOptionWithSq(context, backTitle, verifyPhone, verifyEmail, false, verificationOrder);
    }

    /**
     * 打开验证账号方式选择界面
     *
     * @param context           context
     * @param backTitle 返回按钮标题
     * @param verifyPhone 验证手机号码
     * @param verifyEmail 验证邮箱地址
     * @param hasSq 是否有密保
     * @param verificationOrder 验证顺序
     */
    public static void openVerifyAccountOptionWithSq(Context context, String backTitle,
                                                     @Nullable String verifyPhone, @Nullable String verifyEmail,
                                                     boolean hasSq, int verificationOrder) {
        // Phone and email are both allowed to be null and are stored as they are, so a missing
        // channel reaches the target as a null string. hasSq and verificationOrder are written
        // into the same Bundle under PARAM_HAS_SQ and PARAM_VERIFICATION_ORDER.
        Intent intent = new Intent(context, VerifyAccountOptionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_BACK_TITLE", backTitle);
        bundle.putString("PARAM_VERIFY_PHONE", verifyPhone);
        bundle.putString("PARAM_VERIFY_EMAIL", verifyEmail);
        bundle.putBoolean("PARAM_HAS_SQ", hasSq);
        bundle.putInt("PARAM_VERIFICATION_ORDER", verificationOrder);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 打开手机账号申诉界面
     *
     * @param activity           Activity
     * @param isNeedAppeal 账号是否需要申诉
     */
    public static void openPhoneAccountAppeal(Activity activity, boolean isNeedAppeal) {
        // Started with plain startActivity even though an Activity is taken; the flag goes under
        // USER_PHONE_NEED_APPEAL, and startAccountAppeal forwards here unchanged.
        Intent intent = new Intent(activity, PhoneAccountAppealActivity.class);
        intent.putExtra("USER_PHONE_NEED_APPEAL", isNeedAppeal);
        activity.startActivity(intent);
    }

    /**
     * 打开用户信息提交界面
     *
     * @param context              Activity
     * @param submitNewPhoneAccount 申诉提交的手机号码
     */
    public static void openAccountAppealUserData(Context context, String submitNewPhoneAccount) {
        // The number submitted during the appeal flow is carried as a single string extra; no
        // login check is made on this path.
        Intent intent = new Intent(context, AccountAppealUserDataActivity.class);
        intent.putExtra("USER_SUBMIT_NEW_PHONE_ACCOUNT", submitNewPhoneAccount);
        context.startActivity(intent);
    }

    /**
     * 打开手机或邮箱验证账号界面
     *
     * @param activity           Activity
     * @param requestCode         用于识别启动的请求
     * @param phoneEmail 手机号码或邮箱地址
     * @param businessType        业务类型
     * @param exitAnim            退出动画
     * @param verifyFrom 验证来源
     */
    public static void openPhoneEmailVerify(Activity activity, int requestCode, @Nullable String phoneEmail, int businessType, int verifyFrom, int exitAnim) {
        // Started for a result, so the caller's onActivityResult must handle requestCode. In the
        // signature verifyFrom comes before exitAnim while the keys are written in a different
        // order; because both are ints, swapping them at a call site compiles and silently mixes
        // the two values.
        Intent intent = new Intent(activity, PhoneEmailVerifyAccountActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_PHONE_EMAIL", phoneEmail);
        bundle.putInt("PARAM_BUSINESS_TYPE", businessType);
        bundle.putInt("PARAM_EXIT_ANIM", exitAnim);
        bundle.putInt("PARAM_VERIFY_FROM", verifyFrom);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开密保一验证界面
     *
     * @param activity         Activity
     * @param requestCode       用于识别启动的请求
     * @param title             返回按钮的标题
     */
    public static void openSecurityQuestionOrder1(Activity activity, int requestCode, String title) {
        // Orders 1 and 2 are the for-result variants and need an Activity; orders 3 to 5 go
        // through openSecurityQuestionOrdered with a plain start from any Context.
        openSecurityQuestionForResult(activity, requestCode, title, 1);
    }

    /**
     * 打开密保二验证界面
     *
     * @param activity         Activity
     * @param requestCode       用于识别启动的请求
     * @param title              返回按钮标题
     */
    public static void openSecurityQuestionOrder2(Activity activity, int requestCode, String title) {
        openSecurityQuestionForResult(activity, requestCode, title, 2);
    }

    /**
     * Writes the same title and order keys as openSecurityQuestionOrdered; the difference between
     * the two helpers is that this one starts for a result with the caller's request code.
     */
    private static void openSecurityQuestionForResult(Activity activity, int requestCode, String title, int order) {
        Intent intent = new Intent(activity, SecurityQuestionActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("order", order);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开密保三验证界面
     *
     * @param context         Activity
     * @param title              返回按钮标题
     */
    public static void openSecurityQuestionOrder3(Context context, String title) {
        openSecurityQuestionOrdered(context, title, 3);
    }

    /**
     * 打开密保四验证界面
     *
     * @param context         Activity
     * @param title              返回按钮标题
     */
    public static void openSecurityQuestionOrder4(Context context, String title) {
        openSecurityQuestionOrdered(context, title, 4);
    }

    /**
     * 打开密保五验证界面
     *
     * @param context         Activity
     * @param title              返回按钮标题
     */
    public static void openSecurityQuestionOrder5(Context context, String title) {
        openSecurityQuestionOrdered(context, title, 5);
    }
    /**
     * Result-less counterpart shared by orders 3, 4 and 5; the order number is the only value that
     * differs between those three callers.
     */
    private static void openSecurityQuestionOrdered(Context context, String title, int order) {
        Intent intent = new Intent(context, SecurityQuestionActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }

    /**
     * 打开设置帐号密码界面
     *
     * @param context          Activity
     * @param account           密保手机或密保邮箱
     * @param verificationOrder 密保验证顺序
     * @param verifyFrom 验证来源
     */
    public static void openSettingAccountPassword(Context context, @NonNull String account,
                                                        int verificationOrder, int verifyFrom) {
        // Identifies the account by phone or email under PARAM_ACCOUNT.
        // openSettingAccountPasswordBySq opens the same activity with PARAM_SQ_ID and
        // PARAM_SQ_ANSWER instead, so which set of keys is present marks the route taken; both
        // write PARAM_VERIFICATION_ORDER and PARAM_VERIFY_FROM. openVerifiedContact is an alias of
        // this method.
        Intent intent = new Intent(context, SettingAccountPasswordActivity.class);
        intent.putExtra("PARAM_ACCOUNT", account);
        intent.putExtra("PARAM_VERIFICATION_ORDER", verificationOrder);
        intent.putExtra("PARAM_VERIFY_FROM", verifyFrom);
        context.startActivity(intent);
    }

    /**
     * 打开设置帐号密码界面
     *
     * @param context          Activity
     * @param sqId              密保Id
     * @param sqAnswer          密保答案
     * @param verificationOrder 密保验证顺序
     * @param verifyFrom 验证来源
     */
    public static void openSettingAccountPasswordBySq(Context context , int sqId, @NonNull String sqAnswer,
                                                                int verificationOrder, int verifyFrom) {
        // Security-question route: the question id as an int and the answer string stand in for
        // PARAM_ACCOUNT, which is not set on this path.
        Intent intent = new Intent(context, SettingAccountPasswordActivity.class);
        intent.putExtra("PARAM_SQ_ID", sqId);
        intent.putExtra("PARAM_SQ_ANSWER", sqAnswer);
        intent.putExtra("PARAM_VERIFICATION_ORDER", verificationOrder);
        intent.putExtra("PARAM_VERIFY_FROM", verifyFrom);
        context.startActivity(intent);
    }


    /**
     * 打开手机绑定页面
     *
     * @param context           context
     * @param verificationOrder 绑定验证顺序
     */
    public static void openBindingPhone(Context context, int verificationOrder) {
        // Wraps a single int in a Bundle before putExtras, giving the same extra a direct putExtra
        // would; startBindPhone forwards here.
        Intent intent = new Intent(context, BindingPhoneActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_VERIFICATION_ORDER", verificationOrder);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 打开绑定手机或邮箱验证界面
     *
     * @param context           context
     * @param bindingPhone       已绑定手机
     * @param bindingEmail       已绑定邮箱
     */
    public static void openExchangeBindingPhoneVerify(Context context,@NonNull String bindingPhone, @Nullable String bindingEmail) {
        // The bound phone is required and the bound email may be null.
        // openExchangeBindingEmailVerify writes the same two keys with the null allowance
        // reversed, so both screens read one pair of key names.
        Intent intent = new Intent(context, ExchangeBindingPhoneVerifyActivity.class);
        intent.putExtra("PARAM_BINDING_PHONE", bindingPhone);
        intent.putExtra("PARAM_BINDING_EMAIL", bindingEmail);
        context.startActivity(intent);
    }

    /**
     * 打开绑定邮箱或邮箱验证界面
     *
     * @param context           context
     * @param bindingEmail       已绑定邮箱
     * @param bindingPhone       已绑定手机
     */
    public static void openExchangeBindingEmailVerify(Context context, @NonNull String bindingEmail, @Nullable String bindingPhone) {
        // Same keys as openExchangeBindingPhoneVerify; only the target activity and which value is
        // required differ.
        Intent intent = new Intent(context, ExchangeBindingEmailVerifyActivity.class);
        intent.putExtra("PARAM_BINDING_EMAIL", bindingEmail);
        intent.putExtra("PARAM_BINDING_PHONE", bindingPhone);
        context.startActivity(intent);
    }

    /**
     * 邮箱绑定
     *
     * @param context           context
     * @param verificationOrder 绑定邮箱验证顺序
     */
    public static void openBindingEmail(Context context, int verificationOrder) {
        // Only the verification order is passed; startBindEmail forwards here with the same
        // argument.
        Intent intent = new Intent(context, BindingEmailActivity.class);
        intent.putExtra("PARAM_VERIFICATION_ORDER", verificationOrder);
        context.startActivity(intent);
    }

    /**
     * 绑定QQ/微信
     *
     * @param context           context
     * @param verificationOrder 绑定QQ/微信验证顺序
     */
    public static void openBindingQQWechat(Context context, int verificationOrder) {
        // The QQ/WeChat binding screen receives only the verification order, under the same key
        // the phone and email binding screens use.
        Intent intent = new Intent(context, BindingQQWechatActivity.class);
        intent.putExtra("PARAM_VERIFICATION_ORDER", verificationOrder);
        context.startActivity(intent);
    }

    /**
     * 解绑QQ/微信
     *
     * @param context           context
     * @param bindingPhone 已绑定手机
     * @param bindingEmail 已绑定邮箱
     * @param verificationOrder 验证顺序
     */
    public static void openUnbindingQQWechat(Context context, @Nullable String bindingPhone, @Nullable String bindingEmail,
                                             int verificationOrder) {
        // Both bound contacts may be null and are stored as they are; the verification order goes
        // into the same Bundle as an int.
        Intent intent = new Intent(context, UnbindingQQWechatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_BINDING_PHONE", bindingPhone);
        bundle.putString("PARAM_BINDING_EMAIL", bindingEmail);
        bundle.putInt("PARAM_VERIFICATION_ORDER", verificationOrder);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 打开分类展开页
     *
     * @param context Activity
     * @param typeID  板块ID
     * @param cateID  同 catID
     * @param title   标题
     */
    public static void openCategoryList(Context context, long typeID, long cateID, String title) {
        // cat_id and type_id are written as longs along with the title. openCategoryListOrdered
        // sends the same three values plus an int order, so this method leaves order unset and the
        // target falls back on its own default.
        Intent in = new Intent();
        in.putExtra("cat_id", cateID);
        in.putExtra("type_id", typeID);
        in.putExtra("title", title);
        in.setClass(context, CategoryListActivity.class);
        context.startActivity(in);
    }

    /**
     * 打开分类展开页
     *
     * @param context Activity
     * @param typeID  板块ID
     * @param cateID  同 catID
     * @param title   标题
     */
    public static void openCategoryListOrdered(Context context, long typeID, long cateID, String title, int order) {
        // Adds the int order extra on top of the fields openCategoryList writes; the target class
        // is the same.
        Intent in = new Intent();
        in.putExtra("cat_id", cateID);
        in.putExtra("type_id", typeID);
        in.putExtra("title", title);
        in.putExtra("order", order);
        in.setClass(context, CategoryListActivity.class);
        context.startActivity(in);
    }

    /**
     * 打开铃声分类展开页
     *
     * @param context Activity
     * @param typeId  板块ID
     */
    public static void openRingCategoryList(Context context, int typeId) {
        // The ring type is an int under the camelCase key typeId, unlike the long ids the other
        // category lists send.
        Intent intent = new Intent(context, RingCatListActivity.class);
        intent.putExtra("typeId", typeId);
        context.startActivity(intent);
    }

    /**
     * 打开联系人页面
     *
     * @param mContext 对应的Activity
     * @param path     铃声路径
     * @param info     RingInfo 实例
     */
    public static void openRingContacts(Activity mContext, String path, RingInfo info) {
        // Takes an Activity although only startActivity is used; the ring file path and the
        // Parcelable RingInfo travel together in one Bundle.
        Intent intent = new Intent(mContext, RingContactsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putParcelable("info", info);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * 打开铃声中心
     *
     * @param context Activity
     */
    public static void openRingCenter(Context context) {
        // Opens the ring center with no extras; RingCenterActivity works out its own content.
        Intent intent = new Intent(context, RingCenterActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开铃声选择页
     */
    public static void openRingSelection(Context context, String ringType, String ringTag) {
        // Both values are strings under ringType and ringTag, and neither is checked for null
        // before the launch.
        Intent intent = new Intent(context, RingSelectionActivity.class);
        intent.putExtra("ringType", ringType);
        intent.putExtra("ringTag", ringTag);
        context.startActivity(intent);
    }

    /**
     * 打开资源详情页
     *
     * @param context   Activity
     * @param parameter 参数集
     */
    public static void openResourceDetail(Context context, @NonNull ResourceActivityParameter parameter) {
        // Entry for non-push callers: forwards with isFromPush false, so no NEW_TASK flag is added
        // and the caller should pass an Activity context. startResourceDetail and
        // startResourceActivity both reach here.
        openResourceDetailFromPush(context, parameter, false);
    }

    public static void openResourceDetailFromPush(Context context, @NonNull ResourceActivityParameter parameter,
                                                  boolean isFromPush) {
        // Throws at once when parameter is null; the second checkNotNull on the next line returns
        // the same object, which becomes the PARAMETER_ALL extra.
        Preconditions.checkNotNull(parameter);
        Intent intent = new Intent(context, ResourceCuzAcitivity.class);
        intent.putExtra("PARAMETER_ALL", Preconditions.checkNotNull(parameter));
        // A push arrives outside any activity, and FLAG_ACTIVITY_NEW_TASK is what allows
        // startActivity from such a context.
        if (isFromPush) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // When launched from HomeActivity with the open-animation option, the default window
        // transition is replaced by none. overridePendingTransition takes effect only right after
        // startActivity, so this call must stay after it.
        if (context instanceof HomeActivity && parameter.isOpenActionGameAnimation()) {
            ((HomeActivity)context).overridePendingTransition(0, 0);
        }
    }

    /**
     * 打开资源的游戏帮助与反馈页
     *
     * @param context       Activity
     */
    public static void openResourceHelpAndFeedback(Context context, long app_id, String app_icon, String app_name,
                                                   String app_version, String system_version) {
        // Five plain values under snake_case keys; openResourceReport writes the same five keys
        // plus item_subscript.
        Intent intent = new Intent(context, ResourceHelpAndFeedbackActivity.class);
        intent.putExtra("app_id", app_id);
        intent.putExtra("app_icon", app_icon);
        intent.putExtra("app_name", app_name);
        intent.putExtra("app_version", app_version);
        intent.putExtra("system_version", system_version);
        context.startActivity(intent);
    }

    public static void openResourceUseHelpList(Context context, long appId, int categoryId, String categoryTitle) {
        // The app id is a long and the category id an int, both under PARAM_ keys, with the
        // category title for display.
        Intent intent = new Intent(context, ResourceUseHelpListActivity.class);
        intent.putExtra("PARAM_APP_ID", appId);
        intent.putExtra("PARAM_CATEGORY_ID", categoryId);
        intent.putExtra("PARAM_CATEGORY_TITLE", categoryTitle);
        context.startActivity(intent);
    }

    public static void openSimpleBrowser(Context context, String url) {
        // Passes only the URL under PARAM_URL; no title extra is set on this path.
        Intent intent = new Intent(context, SimpleBrowserActivity.class);
        intent.putExtra("PARAM_URL", url);
        context.startActivity(intent);
    }

    public static void openResourceGameVoucher(Context context, long appId) {
        // The app id is a long under PARAM_APP_ID, the same key the other per-game pages use.
        Intent intent = new Intent(context, ResourceGameVoucherActivity.class);
        intent.putExtra("PARAM_APP_ID", appId);
        context.startActivity(intent);
    }

    public static void openResourceGiftPkg(Activity context, GameDetail gameDetail, String tongjiPage,
                                           String resourceSearchKey, int appBookChannel) {
        // Started for a result with the fixed request code 554, so the caller's onActivityResult
        // must check 554. The GameDetail goes in as an extra object along with the statistics
        // page, search key and booking channel.
        Intent intent = new Intent(context, ResourceGiftPkgActivity.class);
        intent.putExtra("GAME_DETAIL", gameDetail);
        intent.putExtra("TONGJI_PAGE", tongjiPage);
        intent.putExtra("RESOURCE_SEARCH_KEY", resourceSearchKey);
        intent.putExtra("APP_BOOK_CHANNEL", appBookChannel);
        context.startActivityForResult(intent, 554);
    }

    public static void openMyGameVoucher(Context context) {
        // A plain launch of the user's voucher list with no extras; startMyVoucherActivity
        // forwards here.
        Intent intent = new Intent();
        intent.setClass(context, ResourceMyGameVoucherActivity.class);
        context.startActivity(intent);
    }

    public static void openResourceHistoryVersion(Context context, long appId) {
        // Only the app id is passed; the history list is loaded by the target from that id.
        Intent intent = new Intent(context, ResourceHistoryVersionActivity.class);
        intent.putExtra("PARAM_APP_ID", appId);
        context.startActivity(intent);
    }

    public static void openPrivacyRichText(Context context, String richText) {
        // The rich text itself travels inside the Intent, so very large text counts against the
        // binder transaction size limit for extras.
        Intent intent = new Intent(context, GameDetailPrivacyRichTextActivity.class);
        intent.putExtra("PRIVACY_RICH_TEXT_CONTENT", richText);
        context.startActivity(intent);
    }

    /**
     * 打开资源举报页面
     *
     * @param context Activity
     */
    public static void openResourceReportDefault(Context context, long app_id, String app_icon, String app_name,
                                                 String app_version, String system_version) {
        // Forwards every value unchanged with itemIndex 0.
        openResourceReport(context, app_id, app_icon, app_name, app_version, system_version, 0);
    }

    /**
     * 打开资源举报页面
     *
     * @param context Activity
     */
    public static void openResourceReport(Context context, long app_id, String app_icon, String app_name,
                                          String app_version, String system_version, int itemIndex) {
        // itemIndex is stored under item_subscript, a key that differs from the parameter name;
        // the other five keys match openResourceHelpAndFeedback.
        Intent intent = new Intent(context, ResourceReportActivity.class);
        intent.putExtra("app_id", app_id);
        intent.putExtra("app_icon", app_icon);
        intent.putExtra("app_name", app_name);
        intent.putExtra("app_version", app_version);
        intent.putExtra("system_version", system_version);
        intent.putExtra("item_subscript", itemIndex);
        context.startActivity(intent);
    }

    /**
     * 打开礼包详情页
     *
     * @param context      Activity
     * @param gameDetail   GameDetail
     * @param giftInfo     GiftPkgInfo
     * @param tongjiPage   统计相关
     * @param resourceSearchKey 搜索词
     * @param appBookChannel 预约方式
     */
    public static void openGameGiftDetail(Context context, GameDetail gameDetail, GiftPkgInfo giftInfo,
                                          String tongjiPage, String resourceSearchKey, int appBookChannel) {
        // All keys here carry an EXTRA_ prefix, unlike the same kinds of values in
        // openResourceGiftPkg (GAME_DETAIL, TONGJI_PAGE and so on), so the two targets read
        // different key names for the same data.
        Intent intent = new Intent();
        intent.putExtra("EXTRA_GAME_DETAIL", gameDetail);
        intent.putExtra("EXTRA_GIFT_PKG_INFO", giftInfo);
        intent.putExtra("EXTRA_TONGJI_PAGE", tongjiPage);
        intent.putExtra("EXTRA_RESOURCE_SEARCH_KEY", resourceSearchKey);
        intent.putExtra("EXTRA_APP_BOOK_CHANNEL", appBookChannel);
        intent.setClass(context, GameGiftDetailActivity.class);
        context.startActivity(intent);
    }

    public static void openHotTopic(Context context, long moduleId, String title) {
        // The module id is a long under PARAM_MODULE_ID and the title under PARAM_TITLE.
        Intent intent = new Intent();
        intent.putExtra("PARAM_MODULE_ID", moduleId);
        intent.putExtra("PARAM_TITLE", title);
        intent.setClass(context, HotTopicActivity.class);
        context.startActivity(intent);
    }

    public static void openRecommendTopicList(Context context, long postListId, String title,
                                              String subareaName, String gameId) {
        // The title goes under EXTRA_BACK_TITLE. openRecommendVideoList writes the same four keys
        // to another activity, and openRecommendImageList swaps EXTRA_POST_LIST_ID for
        // EXTRA_MODULE_ID.
        Intent intent = new Intent();
        intent.putExtra("EXTRA_BACK_TITLE", title);
        intent.putExtra("EXTRA_POST_LIST_ID", postListId);
        intent.putExtra("EXTRA_SUBAREA_NAME", subareaName);
        intent.putExtra("EXTRA_GAME_ID", gameId);
        intent.setClass(context, RecommendTopicListActivity.class);
        context.startActivity(intent);
    }

    public static void openRecommendVideoList(Context context, long postListId, String title,
                                              String subareaName, String gameId) {
        // Same four keys as openRecommendTopicList; only the target activity differs.
        Intent intent = new Intent();
        intent.putExtra("EXTRA_BACK_TITLE", title);
        intent.putExtra("EXTRA_POST_LIST_ID", postListId);
        intent.putExtra("EXTRA_SUBAREA_NAME", subareaName);
        intent.putExtra("EXTRA_GAME_ID", gameId);
        intent.setClass(context, RecommendVideoListActivity.class);
        context.startActivity(intent);
    }

    public static void openRecommendImageList(Context context, long moduleId, String title,
                                              String subareaName, String gameId) {
        // Uses EXTRA_MODULE_ID where the topic and video lists use EXTRA_POST_LIST_ID.
        Intent intent = new Intent();
        intent.putExtra("EXTRA_BACK_TITLE", title);
        intent.putExtra("EXTRA_MODULE_ID", moduleId);
        intent.putExtra("EXTRA_SUBAREA_NAME", subareaName);
        intent.putExtra("EXTRA_GAME_ID", gameId);
        intent.setClass(context, RecommendImageListActivity.class);
        context.startActivity(intent);
    }

    public static void openRecommendImageDetail(Context context, long moduleId,
                                                ArrayList<RecommendImageInfo.RecommendImageItem> pictures,
                                                int index, int totalCount, String subareaName, String gameId) {
        // Sends the picture list, the tapped index and the total count as separate extras; neither
        // index nor totalCount is checked against pictures.size() here.
        Intent intent = new Intent();
        intent.putExtra("EXTRA_MODULE_ID", moduleId);
        intent.putExtra("EXTRA_IMAGE_LIST",
                pictures);
        intent.putExtra("EXTRA_INDEX", index);
        intent.putExtra("EXTRA_IMAGE_TOTAL_COUNT", totalCount);
        intent.putExtra("EXTRA_SUBAREA_NAME", subareaName);
        intent.putExtra("EXTRA_GAME_ID", gameId);
        intent.setClass(context, RecommendImageListDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开资源专题详情页
     */
    public static void openResourceTopicDetail(Context context, long id, String title, TopicType topicType, String statEnterFrom) {
        // Stores topicType.value rather than the enum, so a null topicType throws a
        // NullPointerException before the launch. The three-argument overload near the end fills
        // in TopicType.GAME and a null enter-from value.
        Intent in = new Intent();
        in.putExtra("topic_id", id);
        in.putExtra("topic_title", title);
        in.putExtra("topic_type", topicType.value);
        in.putExtra("param_topic_enter_from", statEnterFrom);
        in.setClass(context, ResourceTopicDetailActivity.class);
        context.startActivity(in);
    }

    /**
     * 打开评论页面
     *
     * @param context Activity
     * @param id      资源ID
     * @param title   资源名称
     */
    public static void openResourceTopicComment(Context context, long id, String title) {
        // The id and title use the same topic_id and topic_title keys as openResourceTopicDetail.
        Intent intent = new Intent(context, ResourceTopicCommentActivity.class);
        intent.putExtra("topic_id", id);
        intent.putExtra("topic_title", title);
        context.startActivity(intent);
    }

    /**
     * Opens a local APK for installation. A null or empty path, or one FileUtils reports as
     * missing, returns without any message, so callers get no signal that nothing happened.
     */
    public static void installApk(String strApkFile) {
        if (strApkFile == null || strApkFile.length() == 0) {
            return;
        }
        if (!FileUtils.exists(strApkFile)) {
            return;
        }

        Intent intent = new Intent("android.intent.action.VIEW");
        // The application context is used below, and starting from a non-Activity context requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = UriUtils.fileUriForPath(AppConfig.getInstance().getAppContext(), strApkFile);
        // From API 24 on, the Uri from UriUtils.fileUriForPath is given a read grant so the
        // installer, running in another process, can open it.
        if (AndroidVersion.isAtLeastApi24()) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The package-archive MIME type is what routes this VIEW to the system package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        AppConfig.getInstance().getAppContext().startActivity(intent);
    }

    public static void uninstallPackage(String packageName) {
        // Builds a package: URI from the name, for example package:com.example.app, which
        // ACTION_DELETE uses to identify the app to remove.
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        AppConfig.getInstance().getAppContext().startActivity(uninstallIntent);
    }

    /**
     * 启动已安装的应用
     */
    public static void launchApp(String strName, UtilsEnumBiz biz) {
        // Tool-type biz always takes the explicit-component path in the else branch. Other biz
        // values take it only for the six listed package names; every other name falls through to
        // the package manager's launch intent.
        if (!UtilsEnumBiz.isTool(biz)) {
            if (strName.equals("com.welvavan.dota") || strName.equals("com.welvavan.bb")
                    || strName.equals("com.welvavan.pao") || strName.equals("com.welvavan.hlxtoola")
                    || strName.equals("com.welvavan.hlxtoolb") || strName.equals("com.welvavan.hlxtoolc")) {
                Intent intent = new Intent();
                // The component class is the package name plus a fixed suffix: com.welvavan.bb
                // becomes com.welvavan.bb.ui.MainActivity.AppStart. This start is outside any try,
                // so a missing component throws to the caller.
                intent.setComponent(new ComponentName(strName, strName + ".ui.MainActivity.AppStart"));
                intent.putExtra("activityID", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppConfig.getInstance().getAppContext().startActivity(intent);
                return;
            }
        } else {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(strName, strName + ".ui.MainActivity.AppStart"));
            intent.putExtra("activityID", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppConfig.getInstance().getAppContext().startActivity(intent);
            return;
        }

        // Any Exception here is swallowed, including the NullPointerException raised when
        // getLaunchIntentForPackage returns null for a package with no launcher entry, so that
        // failure is silent.
        try {
            PackageManager pkg = AppConfig.getInstance().getAppContext().getPackageManager();
            Intent intent = pkg.getLaunchIntentForPackage(strName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppConfig.getInstance().getAppContext().startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * 打开游戏下载链接
     *
     * @param context Activity
     * @param url     下载地址
     * @param panName 网盘名称
     */
    public static void openGameDownloadLink(Context context, GameInfo gameInfo, String url, String panName,
                                            boolean retry) {
        // An empty URL shows the deprecated error-style notice and returns before any tracking or
        // launch.
        if (StringUtils.isEmpty(url)) {
            showNotice(context, "链接不存在");
            return;
        }

        // Host substrings are checked in order and the first match wins, so a URL containing more
        // than one of them is counted once; URLs matching none of the three are not reported to
        // trackNetPan.
        if (url.contains("pan.baidu.com/")) {
            StatisticsManager.getInstance().trackNetPan("baidu");
        } else if (url.contains("yunpan.cn/")) {
            StatisticsManager.getInstance().trackNetPan("360");
        } else if (url.contains("weiyun.com/")) {
            StatisticsManager.getInstance().trackNetPan("weiyun");
        }

        // The URL is opened before any download tracking, so the launch has already happened when
        // the tracking code runs; a null gameInfo ends the method right after it.
        openUrl(context, url);

        if (url == null || gameInfo == null) {
            return;
        }

        // Movies are reported as a Properties event holding the app id, title, an MD5 hash of the
        // local device id, a fixed bizname and the app version; other file types go to
        // GameDownloadTracker with the URL and GameInfo. Properties extends Hashtable, so a null
        // title from getAppTitle makes put throw a NullPointerException.
        if (DownFileType.isMovie(gameInfo.downFileType)) {
            Properties properties = new Properties();
            properties.put("appid", gameInfo.appid);
            properties.put("name", gameInfo.getAppTitle());
            properties.put("device_id", Md5Utils.md5(ClipboardUtils.getLocalDeviceId()));
            properties.put("bizname", "movie");
            properties.put("version", BuildInfo.getVersionName());
            Logger.v("UIHelper", "properties json" + properties);
            StatisticsManager.getInstance().trackProperties(properties);
        } else {
            GameDownloadTracker.getInstance().trackDownloadLink(url, gameInfo);
        }
    }

    public static void openVip(Context context, VipUserInfo userInfo) {
        // The VIP info is put as a single extra under user_info; no login check is made here.
        Intent intent = new Intent(context, VipActivity.class);
        intent.putExtra("user_info", userInfo);
        context.startActivity(intent);
    }

    public static void openKingCardPage(Context context) {
        // Nothing happens when UserDataManager holds no toggle. Otherwise _key, device_code and
        // market_id are appended to the toggle URL, using & when it already has a ? and ? when it
        // has none: page?a=1 becomes page?a=1&_key=..., while page becomes page?_key=.... The
        // values are inserted as they are, with no URL encoding.
        KingCardToggle kingCardToggle = UserDataManager.getInstance().getKingCardToggle();
        if (kingCardToggle != null) {
            // getToken is read twice; when no token is stored, a blank one is used so the query
            // still carries the _key name.
            String token = StringUtils.isNotEmpty(UserManager.getInstance().getToken()) ? UserManager.getInstance().getToken() : "";
            String kingUrl;
            if(kingCardToggle.url.contains("?")) {
                kingUrl = String.format(Locale.getDefault(), "%s&_key=%s&device_code=%s&market_id=%s",
                        kingCardToggle.url, token, ClipboardUtils.getDeviceId(), HTApplication.getMarketId());
            }else{
                kingUrl = String.format(Locale.getDefault(), "%s?_key=%s&device_code=%s&market_id=%s",
                        kingCardToggle.url, token, ClipboardUtils.getDeviceId(), HTApplication.getMarketId());
            }
            openFullScreenBrowser(context, kingUrl);
        }
    }

    public static void openFreeCdnActivation(Context context) {
        // Builds and starts the Intent in one expression, with no extras.
        context.startActivity(new Intent(context, FreeCdnActivationActivity.class));
    }

    public static void openVipGrowth(Context context) {
        Intent intent = new Intent(context, VipGrowthActivity.class);
        context.startActivity(intent);
    }

    public static void openVipCoupon(Context context) {
        Intent intent = new Intent(context, VipCouponActivity.class);
        context.startActivity(intent);
    }

    public static void openIdentityAuth(Context context) {
        Intent intent = new Intent(context, IdentityAuthActivity.class);
        context.startActivity(intent);
    }


    /**
     * 打开下载管理器
     */
    public static void openDownloadCenter(Context context, int currentIdx, boolean fromFloat) {
        // When fromFloat is true the Intent gets FLAG_ACTIVITY_NEW_TASK, which a non-Activity
        // caller needs; the same boolean is also sent as the fromFloat extra. startDownloadManager
        // and startDownloadCenter both forward here.
        Intent intent = new Intent();
        intent.putExtra("currentIdx", currentIdx);
        intent.putExtra("fromFloat", fromFloat);
        if (fromFloat) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setClass(context, DownloadCenterActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开资源专题列表
     */
    public static void openResourceTopic(Context context, int topicType, String statEnterFrom) {
        // startTopicActivity and startTopicList both forward here with identical arguments.
        Intent intent = new Intent(context, ResourceTopicActivity.class);
        intent.putExtra("PARAM_TOPIC_TYPE", topicType);
        intent.putExtra("PARAM_TOPIC_STAT_ENTER_FROM", statEnterFrom);
        context.startActivity(intent);
    }

    /**
     * 打开游戏权限显示页面
     */
    public static void openAppPermissions(Context context, ArrayList<AppPermissions> appPermissions) {
        // The list goes in as a Serializable ArrayList, so its AppPermissions elements must
        // serialize when the Intent is written out.
        Intent intent = new Intent(context, AppPermissionActivity.class);
        intent.putExtra("APP_PERMISSION_INFOS", appPermissions);
        context.startActivity(intent);
    }

    public static void openSpecialZone(Context context, int openTarget, String title, String desc, int zoneId) {
        // The keys come from SpecialZoneActivity's own constants, so renaming them there keeps
        // this method in step.
        Intent intent = new Intent(context, SpecialZoneActivity.class);
        intent.putExtra(SpecialZoneActivity.EXTRA_OPEN_TARGET, openTarget);
        intent.putExtra(SpecialZoneActivity.EXTRA_ZONE_ID, zoneId);
        intent.putExtra(SpecialZoneActivity.EXTRA_TITLE, title);
        intent.putExtra(SpecialZoneActivity.EXTRA_DESC, desc);
        context.startActivity(intent);
    }

    public static void openFullScreenBrowser(Context context, @NonNull String url) {
        // Rejects a null URL before building the Intent; unlike openBrowser, no title is passed.
        Preconditions.checkNotNull(url);
        Intent intent = new Intent(context, FullScreenBrowserActivity.class);
        intent.putExtra("PARAM_URL", url);
        context.startActivity(intent);
    }

    /**
     * 打开wap版专区
     */
    public static void openSpecWap(Context context, String url, String title) {
        // Logs the product id, then records the URL in ReadArtCache before opening the in-app
        // browser, so the record is made even if the launch throws.
        Logger.f(ActivityLauncher.class, "startSpecWapActivity %d", HTApplication.getProduct());
        ReadArtCache.getInstance().recordUrl(url);
        openBrowser(context, url, title);
    }

    public static void openBrowser(Context context, String url, String title) {
        openBrowserWithWideView(context, url, title, true);
    }

    public static void openBrowserWithWideView(Context context, String url, String title, boolean isWideView) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void openBrowserFull(Context context, String url, String title,
                                       boolean isConvertTitle, boolean hideRefreshIcon,
                                       boolean hideBrowserIcon, boolean hideBottomToolBar) {
        // Writes the same title and url keys as openBrowserWithWideView plus four booleans under
        // use_convert_title and three hide_ keys for the refresh icon, the open-in-other-browser
        // icon and the bottom toolbar.
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("use_convert_title", isConvertTitle);
        intent.putExtra("hide_refresh_icon", hideRefreshIcon);
        intent.putExtra("hide_open_other_browser_icon", hideBrowserIcon);
        intent.putExtra("hide_bottom_toolbar", hideBottomToolBar);
        context.startActivity(intent);
    }

    public static void openBrowserNoBottomBar(Context context, String url, String title,
                                       boolean isConvertTitle, boolean hideRefreshIcon,
                                       boolean hideBrowserIcon) {
        openBrowserFull(context, url, title, isConvertTitle, hideRefreshIcon, hideBrowserIcon, false);
    }

    /**
     * 游戏分类
     */
    public static void openGameCategory(Context context, int id, String title) {
        // Both keys come from GameCategoryListActivity's constants; the id is an int.
        Intent intent = new Intent(context, GameCategoryListActivity.class);
        intent.putExtra(GameCategoryListActivity.EXTRA_CATEGORY_ID, id);
        intent.putExtra(GameCategoryListActivity.EXTRA_TITLE, title);
        context.startActivity(intent);
    }


    public static void openGameStrategy(Context context, int id, String title, boolean fromFloat) {
        // Builds a fresh GameSpecItemInfo holding only the id and title and passes it as the
        // game_spec extra; its other fields stay at their defaults.
        GameSpecInfo.GameSpecItemInfo gameSpecItemInfo = new GameSpecInfo.GameSpecItemInfo();
        gameSpecItemInfo.id = id;
        gameSpecItemInfo.areaName = title;

        Intent intent = new Intent(context, GameStrategyActivity.class);
        intent.putExtra("game_spec", gameSpecItemInfo);
        // The id is also stored through HTApplication.setSpecZoneId before the launch, so code
        // reading the current zone sees it by the time GameStrategyActivity starts.
        HTApplication.setSpecZoneId(gameSpecItemInfo.id);
        if (fromFloat) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

    }

    /**
     * 打开某个板块的帖子列表
     */
    public static void openTopicListDrawer(Context context, long categoryID) {
        // Category 0 needs a logged-in user and is sent to openLoginGate otherwise; any other
        // category opens without a login check.
        if (categoryID == 0L && !UserManager.getInstance().isLogin()) {
            ActivityLauncher.openLoginGate(context);
        } else {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_CAT_ID", categoryID);
            intent.setClass(context, TopicListDrawerActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 打开软件分类页面
     */
    public static void openSoftwareCategory(Context context, long categoryID) {
        // The category id is a long under EXTRA_CATEGORY_ID; no login is required.
        Intent intent = new Intent();
        intent.putExtra("EXTRA_CATEGORY_ID", categoryID);
        intent.setClass(context, SoftwareCategoryActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开签到规则界面
     */
    public static void openSignInRule(Context context, int continueDays) {
        // Signed-out users go to the login gate instead, and continueDays is dropped rather than
        // kept for after login.
        if (UserManager.getInstance().isLogin()) {
            Intent intent = new Intent();
            intent.setClass(context, SignInRuleActivity.class);
            intent.putExtra("CONTINUE_DAY", continueDays);
            context.startActivity(intent);
        } else {
            ActivityLauncher.openLoginGate(context);
        }
    }

    /**
     * 打开分区展开页
     */
    public static void openSelectionCategory(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SelectionCategoryActivity.class);
        context.startActivity(intent);
    }

    /**
     * @param context Activity
     * @param postId  （被赞的）评论或帖子的ID
     * @param isTopic false:(被赞的)评论，true:帖子
     */
    public static void openCreditList(Activity context, long postId, boolean isTopic) {
        Intent intent = new Intent();
        intent.putExtra("post_id", postId);
        intent.putExtra("isTopic", isTopic);
        intent.setClass(context, CreditListActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开发帖页面
     */
    public static void openPublishTopic(Context context, long cat_id) {
        // The publish-click event is tracked only for logged-in users, before the screen starts; a
        // signed-out tap goes to the login gate with no tracking. startPublishTopic forwards here.
        if (UserManager.getInstance().isLogin()) {
            StatisticsManager.getInstance().trackEvent("click_topic_list_publish_topic");
            Intent intent = new Intent();
            intent.putExtra("cat_id", cat_id);
            intent.setClass(context, PublishTopicActivity.class);
            context.startActivity(intent);
        } else {
            openLoginGate(context);
        }
    }

    /**
     * 打开草稿箱页面
     */
    public static void openDraftBox(Activity context , int requestCode) {
        // Started for a result with the caller's request code and no extras.
        Intent intent = new Intent();
        intent.setClass(context, DraftBoxListActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开许愿池页面
     */
    public static void openMakeWish(Context context) {
        // Login-gated in the same way as openPublishTopic, with no extras; startWishActivity
        // forwards here.
        if (UserManager.getInstance().isLogin()) {
            Intent intent = new Intent();
            intent.setClass(context, MakeWishActivity.class);
            context.startActivity(intent);
        } else {
            openLoginGate(context);
        }
    }

    /**
     * 打开详情页
     *
     * @param context Activity
     * @param postID  帖子ID
     */
    public static void openTopicDetail(Context context, long postID, boolean isVideoTopic) {
        // postID and para_video_topic are the two extras the topic-detail launchers here write to
        // TopicDetailActivity; the other variants add cover, notification or subarea extras on
        // top.
        Intent intent = new Intent();
        intent.putExtra("postID", postID);
        intent.putExtra("para_video_topic", isVideoTopic);
        intent.setClass(context, TopicDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开详情页
     *
     * @param context Activity
     * @param postID  帖子ID
     * @param coverUrl  帖子封面地址
     * @param preLoadCoverFinished  封面图片是否提前加载完成
     * @param openActionAnimation   打开活动的动画效果
     * @param firstHeight   封面图片第一张的高度
     */
    public static void openTopicDetailWithCover(Context context, long postID, String coverUrl,
                                                boolean preLoadCoverFinished, boolean openActionAnimation, int firstHeight,
                                                boolean isVideoTopic) {
        // Adds the cover url, preload flag, animation flag and first-image height to the usual
        // postID and video-topic extras.
        Intent intent = new Intent();
        intent.putExtra("postID", postID);
        intent.putExtra("action_topic_cover_url", coverUrl);
        intent.putExtra("pre_load_action_topic_cover_finished", preLoadCoverFinished);
        intent.putExtra("open_action_topic_animation", openActionAnimation);
        intent.putExtra("cover_picture_first_height", firstHeight);
        intent.putExtra("para_video_topic", isVideoTopic);
        intent.setClass(context, TopicDetailActivity.class);
        context.startActivity(intent);
        // overridePendingTransition(0, 0) must follow startActivity directly to replace the
        // default transition; it runs only for HomeActivity callers that asked for the animation.
        if (context instanceof HomeActivity && openActionAnimation) {
            ((HomeActivity)context).overridePendingTransition(0, 0);
        }
    }

    /**
     * 打开详情页
     *
     * @param context Activity
     * @param postID  帖子ID
     */
    public static void openTopicDetailForResult(Activity context, long postID, int requestCode, boolean isVideoTopic) {
        // Same two extras as openTopicDetail, started for a result with the caller's request code.
        Intent intent = new Intent();
        intent.putExtra("postID", postID);
        intent.putExtra("para_video_topic", isVideoTopic);
        intent.setClass(context, TopicDetailActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开详情页
     *
     * @param context        Activity
     * @param postID         帖子ID
     */
    public static void openTopicDetailFromNotification(Context context, long postID, boolean isFromNotification,
                                                       boolean isVideoTopic) {
        // FROM_NOTIFICATION is added only when isFromNotification is true, while NEW_TASK is set
        // and the notification-open event is tracked with 0L in both cases.
        Intent intent = new Intent();
        intent.putExtra("postID", postID);
        intent.putExtra("para_video_topic", isVideoTopic);
        if (isFromNotification) {
            intent.putExtra("FROM_NOTIFICATION", true);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, TopicDetailActivity.class);
        context.startActivity(intent);

        StatisticsManager.getInstance().trackNotificationOpen(0L);
    }

    public static void openTopicDetailFromPush(Context context, long postId, int model) {
        // Push variant: FROM_NOTIFICATION is set unconditionally and the model goes under
        // PUSH_MODEL. No NEW_TASK flag is added, so the caller's context has to be able to start
        // activities without one. startTopicDetail with an int model forwards here.
        Intent in = new Intent(context, TopicDetailActivity.class);
        in.putExtra("postID", postId);
        in.putExtra("FROM_NOTIFICATION", true);
        in.putExtra("PUSH_MODEL", model);
        context.startActivity(in);
    }

    /**
     * 在分区中打开帖子详情页
     *
     * @param context        Activity
     * @param postID         帖子ID
     * @param postListId     帖子列表ID
     * @param subareaName    分区名称
     * @param gameId         游戏ID
     */
    public static void openTopicDetailInSubarea(Context context, long postID, long postListId, boolean isVideoTopic,
                                                String subareaName, String gameId) {
        // POST_LIST_ID is a different key from the EXTRA_POST_LIST_ID written by the recommend
        // list launchers, so the same kind of value is read under separate names.
        Intent intent = new Intent();
        intent.putExtra("postID", postID);
        intent.putExtra("POST_LIST_ID", postListId);
        intent.putExtra("para_video_topic", isVideoTopic);
        intent.putExtra("EXTRA_SUBAREA_NAME", subareaName);
        intent.putExtra("EXTRA_GAME_ID", gameId);
        intent.setClass(context, TopicDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开论坛帖子／评论举报界面
     *
     * @param context Activity
     * @param reportId       被举报的帖子ID或评论ID
     * @param reportType     举报类型
     */
    public static void openBbsReport(Context context, long reportId, int reportType) {
        // The reported id is a long and the report type an int; no login check is made here.
        Intent intent = new Intent(context, BbsReportActivity.class);
        intent.putExtra("REPORT_ID", reportId);
        intent.putExtra("REPORT_TYPE", reportType);
        context.startActivity(intent);
    }

    /**
     * @param context   Activity
     * @param postID    帖子ID
     * @param auditStatus  审核状态
     */
    public static void openTopicAudit(Activity context, long postID, int auditStatus) {
        // The audit status travels as an int under TOPIC_AUDIT_STATUS with the post id under
        // POST_ID.
        Intent intent = new Intent();
        intent.putExtra("POST_ID", postID);
        intent.putExtra("TOPIC_AUDIT_STATUS", auditStatus);
        intent.setClass(context, TopicDetailOnAuditActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开分类详情页
     */
    public static void openCategoryDetail(Context context, long cat_id) {
        // Only the board id is passed; startCategoryRule forwards here.
        Intent intent = new Intent();
        intent.putExtra("cat_id", cat_id);
        intent.setClass(context, CategoryDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开认证界面
     */
    public static void openAuthentication(Context context, boolean isAuthentication) {
        // The boolean is written under IS_AUTHENTICATION; no login check is made.
        Intent intent = new Intent();
        intent.putExtra("IS_AUTHENTICATION", isAuthentication);
        intent.setClass(context, AuthenticationActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开人工审核认证界面
     *
     * @param isAduitPass 是否已通过人工审核
     */
    public static void openArtificialAuditCertificate(Context context, boolean isAduitPass) {
        // The audit-pass flag is the only extra.
        Intent intent = new Intent();
        intent.putExtra("IS_AUDIT_PASS", isAduitPass);
        intent.setClass(context, ArtificialAuditCertificateActivity.class);
        context.startActivity(intent);
    }

    public static void openJuvenileModel(Context context, boolean isOpenJuvenileModel) {
        // The boolean is written under IS_OPEN_JUVENILE_MODEL.
        Intent intent= new Intent();
        intent.setClass(context, JuvenileModelActivity.class);
        intent.putExtra("IS_OPEN_JUVENILE_MODEL", isOpenJuvenileModel);
        context.startActivity(intent);
    }

    public static void openJuvenileModelLimitTip(Context context, JuvenileModelLimitTipActivity.PageTipInfo pageEnumType) {
        Intent intent = new Intent();
        intent.setClass(context, JuvenileModelLimitTipActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP reuses a limit-tip page already at the top of the stack, which
        // then gets the new page info through onNewIntent instead of a second copy being stacked.
        // startJuvenileLimitTip forwards here.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("ENUM_PAGE_TIP_INFO", pageEnumType);
        context.startActivity(intent);
    }

    /**
     * 实名认证提示页
     */
    public static void openAuthenticationLimitTip(Context context, AuthenticationPlateLimitInfo info) {
        Intent intent = new Intent();
        intent.setClass(context, AuthenticationLimitTipActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The page type is fixed to AUTHENTICATION_LIMIT_TIP_FRAGMENT under the same
        // ENUM_PAGE_TIP_INFO key the juvenile tip uses; the plate-limit data goes under
        // AUTHENTICATION_LIMIT_DATA.
        intent.putExtra("ENUM_PAGE_TIP_INFO", AuthenticationLimitTipActivity.PageTipInfo.AUTHENTICATION_LIMIT_TIP_FRAGMENT);
        intent.putExtra("AUTHENTICATION_LIMIT_DATA", info);
        context.startActivity(intent);
    }

    /**
     * 打开达人排行榜
     */
    public static void openCategoryDaren(Context context, long cat_id) {
        // The board id is a long under cat_id; startDarenCenter forwards here.
        Intent intent = new Intent();
        intent.putExtra("cat_id", cat_id);
        intent.setClass(context, CategoryDarenActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开登录页面
     */
    public static void openLogin(Context context) {
        // Tracks enter_login_page before starting LoginActivity directly, without trying quick
        // login; startLoginActivity is an alias.
        StatisticsManager.getInstance().trackEvent("enter_login_page");
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public static void openLoginAuto(Context context) {
        StatisticsManager.getInstance().trackEvent("enter_login_page");
        Intent intent = new Intent();
        // Picks LoginMiActivity only when MiuiUtils reports a version other than
        // Constants.MiVer.nomi and the market id equals the fixed tool market string; every other
        // case gets LoginActivity. getMarketId() is dereferenced, so it must not return null.
        if (MiuiUtils.getMiuiVersion() != Constants.MiVer.nomi && HTApplication.getMarketId().equals("tool_xiaomi")) {
            intent.setClass(context, LoginMiActivity.class);
        } else {
            intent.setClass(context, LoginActivity.class);
        }
        context.startActivity(intent);
    }

    public static void openLoginForResult(Activity context, int requestCode) {
        // The for-result login opens LoginActivity regardless of the device checks in
        // openLoginAuto, after tracking the same event.
        StatisticsManager.getInstance().trackEvent("enter_login_page");
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * The gate used by the login-checking launchers in this class: QuickLoginManager handles the
     * login when it reports availability, otherwise openLoginAuto picks a login screen and tracks
     * the visit. startLogin is an alias.
     */
    public static void openLoginGate(Context context) {
        if (QuickLoginManager.getInstance().isQuickLoginAvailable()) {
            QuickLoginManager.getInstance().startQuickLogin(context);
        } else {
            openLoginAuto(context);
        }
    }

    /**
     * 打开验证码界面
     *
     * @param countTime  倒计时时间
     * @param business   业务类型
     * @param vcode_type 验证码类型
     */
    public static void openCodeVerify(Context context, String phone, int countTime, int business, int vcode_type) {
        // Phone, countdown, business type and code type are each plain extras; nothing here checks
        // login.
        Intent intent = new Intent(context, CodeVerifyActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("count_time", countTime);
        intent.putExtra("business", business);
        intent.putExtra("vcode_type", vcode_type);
        context.startActivity(intent);
    }

    /**
     * 打开设置密码界面
     */
    public static void openSetupPassword(Context context) {
        // Opens the password setup with no extras.
        Intent intent = new Intent(context, SetupPasswordActivity.class);
        context.startActivity(intent);
    }

    /**
     * 跳转到移动帖子页面
     *
     * @param topic   移动对象
     */
    public static void openMoveTopic(Activity context, TopicItem topic) {
        if (UserManager.getInstance().isLogin()) {
            Intent intent = new Intent();
            // The topic is cast to Serializable here but to Parcelable in openModifyTopic, so
            // TopicItem has to implement both for these casts to succeed.
            intent.putExtra("topic", (Serializable) topic);
            intent.setClass(context, MoveTopicActivity.class);
            // Request code 1 is also used by openModifyTopic and openCompileDraft, so a caller
            // handling more than one of these cannot tell them apart by request code alone.
            context.startActivityForResult(intent, 1);
        } else {
            openLoginGate(context);
        }
    }

    /**
     * 跳转到修改帖子页面
     *
     * @param topicItem 被修改的帖子
     */
    public static void openModifyTopic(Activity context, @NonNull TopicItem topicItem, ArrayList<UserBaseInfo> userBaseInfos) {
        if (UserManager.getInstance().isLogin()) {
            Intent intent = new Intent();
            // The same userBaseInfos list is written under both EXTRA_CURRENT_SELECTED and
            // EXTRA_RESERVED_SELECTED, and the author is read from topicItem, which must therefore
            // be non-null.
            intent.putExtra("PARA_TOPIC", (Parcelable) topicItem);
            intent.putExtra("EXTRA_CURRENT_SELECTED", userBaseInfos);
            intent.putExtra("EXTRA_RESERVED_SELECTED", userBaseInfos);
            intent.putExtra("PUBLISH_POST_AUTHOR", (Parcelable) topicItem.getUserInfo());
            intent.setClass(context, ModifyTopicActivity.class);
            context.startActivityForResult(intent, 1);
        } else {
            openLoginGate(context);
        }
    }

    /**
     * 跳转到草稿箱发表帖子详情页面
     *
     * @param draftDetailId     草稿ID
     */
    public static void openCompileDraft(Activity context, int draftDetailId) {
        if (UserManager.getInstance().isLogin()) {
            Intent intent = new Intent();
            // The draft id is an int; the same request code 1 as the move and modify launchers is
            // used.
            intent.putExtra("DRAFT_DETAIL_ID", draftDetailId);
            intent.setClass(context, CompileDraftTopicActivity.class);
            context.startActivityForResult(intent, 1);
        } else {
            openLoginGate(context);
        }
    }

    /**
     * 跳转到评论页面
     *
     * @param topic         帖子
     * @param userInfo      被回复的用户信息
     */
    public static void openCommentTopic(Activity context, TopicItem topic, UserBaseInfo userInfo, boolean isShowPhoto) {
        if (UserManager.getInstance().isLogin()) {
            Intent intent = new Intent();
            // The topic goes as Serializable and the replied-to user as Parcelable; request code
            // 550 is shared with openCommentTopicWithComment.
            intent.putExtra("topic", (Serializable) topic);
            intent.putExtra("user", (Parcelable) userInfo);
            intent.putExtra("PARAMS_IS_SHOW_PHOTO", isShowPhoto);
            intent.setClass(context, CommentTopicActivity.class);
            context.startActivityForResult(intent, 550);
        } else {
            openLoginGate(context);
        }
    }

    /**
     * 跳转到回复页面
     *
     * @param topic         回复的帖子
     * @param commentObj    被回复的评论
     * @param isShowPhoto   是否显示插入图片按钮
     */
    public static void openCommentTopicWithComment(Activity context, TopicItem topic, CommentItem commentObj,
                                                   boolean needResult, boolean isShowPhoto) {
        // Unlike openCommentTopic this method has no login check; needResult decides between
        // startActivityForResult with 550 and a plain start.
        Intent intent = new Intent();
        intent.putExtra("topic", (Serializable) topic);
        intent.putExtra("comment", (Parcelable) commentObj);
        intent.putExtra("PARAMS_IS_SHOW_PHOTO", isShowPhoto);
        intent.setClass(context, CommentTopicActivity.class);
        if (needResult) {
            context.startActivityForResult(intent, 550);
        } else {
            context.startActivity(intent);
        }
    }

    public static void openSpaceRecommend(Context context, ProfileInfo profileInfo) {
        // A null profileInfo does nothing at all, with no message.
        if (profileInfo != null) {
            Intent intent = new Intent(context, SpaceRecommendActivity.class);
            intent.putExtra("EXTRA_PROFILE_INFO", profileInfo);
            context.startActivity(intent);
        }
    }

    public static void openSpaceStyleDetail(Context context, int currentSpaceId, int position,
                                            ArrayList<ProfileSpaceStyle> spaceStyles) {
        // Forwards with backThemeCenterActivity false.
        openSpaceStyleDetailFull(context, currentSpaceId, position, spaceStyles, false);
    }

    public static void openSpaceStyleDetailFull(Context context, int currentSpaceId, int position,
                                                ArrayList<ProfileSpaceStyle> spaceStyles,
                                                boolean backThemeCenterActivity) {
        // The full style list is passed along with the current id and the position to show first;
        // position is not checked against the list size here.
        Intent intent = new Intent(context, SpaceStyleDetailActivity.class);
        intent.putExtra("EXTRA_SPACE_STYLES", spaceStyles);
        intent.putExtra("EXTRA_CURRENT_SPACE_ID", currentSpaceId);
        intent.putExtra("EXTRA_SPACE_STYLE_POSITION", position);
        intent.putExtra("EXTRA_BACK_THEME_CENTER_ACTIVITY", backThemeCenterActivity);
        context.startActivity(intent);
    }

    /**
     * 打开编辑个人资料page
     */
    public static void openProfileEdit(Context context) {
        // Login-gated with no extras; the edit screen loads the current user's data itself.
        if (UserManager.getInstance().isLogin()) {
            Intent intent = new Intent();
            intent.setClass(context, ProfileEditActivity.class);
            context.startActivity(intent);
        } else {
            openLoginGate(context);
        }
    }

    /**
     * 打开个人资料昵称编辑page
     *
     * @param activity 带result activity
     * @param nick     用户昵称
     */
    public static void openNickEdit(Activity activity, String nick, int requestCode) {
        // The original nick goes under ORIGIN_NICK and the result comes back on the caller's
        // request code.
        Intent intent = new Intent();
        intent.putExtra("ORIGIN_NICK", nick);
        intent.setClass(activity, NickEditActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开显示简单菜单
     *
     * @param activity      带result activity
     * @param data          数据
     * @param requestCode   请求码
     */
    public static void openProfileOptionMenu(Activity activity, ArrayList<String> data, String currStr,
                                             String title, int requestCode) {
        Intent intent = new Intent();
        // The request code is passed both as the request_code extra and as the
        // startActivityForResult code, so the menu page can read it from its Intent.
        intent.putStringArrayListExtra("resource_data", data);
        intent.putExtra("request_code", requestCode);
        intent.putExtra("current_string", currStr);
        intent.putExtra("title", title);
        intent.setClass(activity, ProfileOptionMenuActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 编辑个性签名界面
     *
     * @param activity    带result activity
     * @param title       标题
     * @param content     原始内容
     * @param hint        提示词
     * @param maxLength   最大长度
     * @param requestCode 请求码
     */
    public static void openPersonalSignature(Activity activity, String title, String content,
                                             String hint, int maxLength, int requestCode) {
        // title, content and hint use lowercase keys while the length limit is an int under
        // MAX_LENGTH.
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("hint", hint);
        intent.putExtra("MAX_LENGTH", maxLength);
        intent.setClass(activity, PersonalSignatureActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 选择出生年月
     *
     * @param activity    Activity
     * @param title       标题
     * @param bornTime    出生时间
     * @param requestCode 请求码
     */
    public static void openChooseAge(Activity activity, String title, BornTime bornTime, int requestCode) {
        // The back title and the current BornTime are the only extras.
        Intent intent = new Intent();
        intent.putExtra("BACK_TITLE", title);
        intent.putExtra("BORN_TIME", bornTime);
        intent.setClass(activity, ChooseAgeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 选择故乡
     *
     * @param activity    Activity
     * @param title       标题
     * @param hometown    故乡
     * @param requestCode 请求码
     */
    public static void openChooseHometown(Activity activity, String title, Hometown hometown, int requestCode) {
        // The current Hometown goes under USER_HOMETOWN.
        Intent intent = new Intent();
        intent.putExtra("BACK_TITLE", title);
        intent.putExtra("USER_HOMETOWN", hometown);
        intent.setClass(activity, ChooseHometownActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开学校编辑页面
     *
     * @param activity    Activity
     * @param content     原始内容
     * @param school      学校
     * @param requestCode 请求码
     */
    public static void openSchoolEdit(Activity activity, String content, School school,
                                      int requestCode) {
        // The current School goes under ATTEND_SCHOOL beside the raw content string.
        Intent intent = new Intent();
        intent.putExtra("content", content);
        intent.putExtra("ATTEND_SCHOOL", school);
        intent.setClass(activity, SchoolEditActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开学校搜索界面
     *
     * @param activity    Activity
     * @param hint        提示词
     * @param requestCode 请求码
     */
    public static void openProfileSchoolSearch(Activity activity, String hint,
                                               int requestCode) {
        // Only the search hint is passed.
        Intent intent = new Intent();
        intent.putExtra("hint", hint);
        intent.setClass(activity, ProfileSchoolSearchActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开曾到过的地方
     *
     * @param context context
     * @param locations 已选的地方
     */
    public static void openBeenPlace(Context context, ArrayList<String> locations) {
        Intent intent = new Intent();
        // The place list is a String ArrayList under BEEN_LOCATION, started with no result.
        intent.putStringArrayListExtra("BEEN_LOCATION", locations);
        intent.setClass(context, BeenPlaceActivity.class);
        context.startActivity(intent);
    }

    /**
     * 增加地址
     *
     * @param context context
     */
    public static void openBeenPlaceSearch(Context context) {
        // A plain launch with no extras.
        Intent intent = new Intent();
        intent.setClass(context, BeenPlaceSearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * 标签编辑界面
     *
     * @param activity    Activity
     * @param requestCode 请求码
     */
    public static void openLabelEdit(Activity activity, int requestCode) {
        Intent intent = new Intent();
        // Started for a result with the caller's code and no extras.
        intent.setClass(activity, LabelEditActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 自定义标签界面
     */
    public static void openLabelCustom(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, LabelCustomActivity.class);
        // Started for a result with request code 0.
        activity.startActivityForResult(intent, 0);
    }

    /**
     * 打开用户的帖子列表
     */
    public static void openProfileTopicList(Context context, long userID) {
        // Login-gated; the user id is a long under the lowercase userid key shared by several
        // profile lists.
        if (UserManager.getInstance().isLogin()) {
            Intent intent = new Intent();
            intent.putExtra("userid", userID);
            intent.setClass(context, ProfileTopicListActivity.class);
            context.startActivity(intent);
        } else {
            openLoginGate(context);
        }
    }

    /**
     *  打开我的已读列表
     */
    public static void openProfileReadTopicList(Context context) {
        // The read-history list needs no login here; the visit is tracked before the screen
        // starts.
        StatisticsManager.getInstance().trackReadTopicList();

        Intent intent = new Intent();
        intent.setClass(context, ProfileReadTopicListActivity.class);
        context.startActivity(intent);
    }

    /**
     *  打开评论列表界面
     */
    public static void openProfileCommentList(Context context, long userID) {
        // Login-gated with the same userid key as the topic list.
        if (UserManager.getInstance().isLogin()) {
            Intent intent = new Intent();
            intent.putExtra("userid", userID);
            intent.setClass(context, ProfileCommentListActivity.class);
            context.startActivity(intent);
        } else {
            openLoginGate(context);
        }
    }

    /**
     *  打开收藏
     */
    public static void openProfileFavor(Context context, long userID) {
        // Login-gated with the same userid key.
        if (UserManager.getInstance().isLogin()) {
            Intent intent = new Intent();
            intent.putExtra("userid", userID);
            intent.setClass(context, ProfileFavorActivity.class);
            context.startActivity(intent);
        } else {
            openLoginGate(context);
        }
    }

    /**
     * 打开关注列表界面
     */
    public static void openFollowingList(Context context, long userID) {
        // Login-gated with the same userid key as the follower list.
        if (UserManager.getInstance().isLogin()) {
            Intent intent = new Intent();
            intent.putExtra("userid", userID);
            intent.setClass(context, FollowingListActivity.class);
            context.startActivity(intent);
        } else {
            openLoginGate(context);
        }
    }

    public static void openProfileDetailById(Context context, long userID) {
        // Passes a null ProfileInfo, so the detail page starts with only the user id.
        openProfileDetail(context, userID, null);
    }

    /**
     * 打开个人主页详情
     */
    public static void openProfileDetail(Context context, long userID, ProfileInfo profileInfo) {
        // The event is tracked only when logged in. PROFILE_IS_OTHER is true when userID differs
        // from UserManager's current id, so opening your own id sends false.
        if (UserManager.getInstance().isLogin()) {
            StatisticsManager.getInstance().trackEvent("enter_profile_detail_page");
            Intent intent = new Intent();
            intent.putExtra("USER_ID", userID);
            intent.putExtra("PROFILE_INFO", profileInfo);
            intent.putExtra("PROFILE_IS_OTHER", userID != UserManager.getInstance().getUserid());
            intent.setClass(context, ProfileDetailActivity.class);
            context.startActivity(intent);
        } else {
            openLoginGate(context);
        }
    }

    public static void openThemeCenterClearTop(Context context) {
        Intent intent = new Intent();
        // SINGLE_TOP with CLEAR_TOP returns to an existing ThemeCenterActivity in the task,
        // closing everything above it and delivering this Intent to onNewIntent instead of
        // creating another instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(context, ThemeCenterActivity.class);
        context.startActivity(intent);
    }

    public static void openProfileDetailClearTop(Context context) {
        Intent intent = new Intent();
        // Same flag pair as openThemeCenterClearTop; no USER_ID or PROFILE_INFO extras are set on
        // this path.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(context, ProfileDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开粉丝列表界面
     */
    public static void openFollowerList(Context context, long userID) {
        // Login-gated with the userid key.
        if (UserManager.getInstance().isLogin()) {
            Intent intent = new Intent();
            intent.putExtra("userid", userID);
            intent.setClass(context, FollowerListActivity.class);
            context.startActivity(intent);
        } else {
            openLoginGate(context);
        }
    }

    /**
     * 打开等级体系界面
     */
    public static void openLevel(Context context, long userID) {
        // Login-gated; the id goes under USER_ID here, not the lowercase userid key.
        if (UserManager.getInstance().isLogin()) {
            Intent intent = new Intent();
            intent.putExtra("USER_ID", userID);
            intent.setClass(context, LevelActivity.class);
            context.startActivity(intent);
        } else {
            openLoginGate(context);
        }
    }

    /**
     * 选择好友
     *
     * @param activity    Context
     * @param userID      用户id
     * @param remindUsers 当前选择的用户信息
     */
    public static void openFriendList(Activity activity, long userID, ArrayList<UserBaseInfo> remindUsers,
                                      ArrayList<UserBaseInfo> oriRemindUsers) {
        // Two lists are passed, the current selection and the original one, and the result comes
        // back on request code 532.
        if (UserManager.getInstance().isLogin()) {
            Intent intent = new Intent();
            intent.putExtra("userid", userID);
            intent.putExtra("EXTRA_CURRENT_SELECTED", remindUsers);
            intent.putExtra("EXTRA_RESERVED_SELECTED", oriRemindUsers);
            intent.setClass(activity, FriendListActivity.class);
            activity.startActivityForResult(intent, 532);
        } else {
            openLoginGate(activity);
        }
    }

    /**
     * 全部话题
     *
     * @param activity Activity
     */
    public static void openChooseTopic(Activity activity) {
        // ChooseTopicActivity and ChooseProfileTopicActivity share request code 549, so one
        // onActivityResult branch receives both.
        if (UserManager.getInstance().isLogin()) {
            Intent intent = new Intent();
            intent.setClass(activity, ChooseTopicActivity.class);
            activity.startActivityForResult(intent, 549);
        } else {
            openLoginGate(activity);
        }
    }

    /**
     * 选择游戏
     *
     * @param activity Activity
     */
    public static void openRecommendGameSearch(Activity activity, int requestCode) {
        // Started for a result with the caller's code and no extras.
        Intent intent = new Intent();
        intent.setClass(activity, RecommendGameSearchActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 我的话题
     *
     * @param activity Activity
     */
    public static void openChooseProfileTopic(Activity activity) {
        // Shares request code 549 with openChooseTopic.
        if (UserManager.getInstance().isLogin()) {
            Intent intent = new Intent();
            intent.setClass(activity, ChooseProfileTopicActivity.class);
            activity.startActivityForResult(intent, 549);
        } else {
            openLoginGate(activity);
        }
    }

    public static void openSettings(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    public static void openResourceApplySet(Context context) {
        // startAppSet forwards here; no extras are set.
        Intent intent = new Intent();
        intent.setClass(context, ResourceApplySetActivity.class);
        context.startActivity(intent);
    }

    /**
     * orderType is passed as ORDER_TYPE, the same key openResourceRank uses; startToolRank
     * forwards here.
     */
    public static void openToolRank(Context context, int orderType) {
        Intent intent = new Intent();
        intent.setClass(context, ResourceToolRankActivity.class);
        intent.putExtra("ORDER_TYPE", orderType);
        context.startActivity(intent);
    }

    public static void openLatestPutAwayTool(Context context) {
        Intent intent = new Intent();
        // startMoreTools forwards here.
        intent.setClass(context, ResourceLatestPutAwayToolActivity.class);
        context.startActivity(intent);
    }

    public static void openMsgSettings(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MsgSettingsActivity.class);
        context.startActivity(intent);
    }

    public static void openBlacklist(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, BlacklistManagementActivity.class);
        context.startActivity(intent);
    }

    public static void openChooseSdCard(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ChooseSdCardActivity.class);
        context.startActivity(intent);
    }

    /**
     * Started for a result with request code 512; the starting folder goes under current_path.
     */
    public static void openFolderSelect(Activity activity, String path) {
        Intent intent = new Intent();
        intent.setClass(activity, FolderSelectActivity.class);
        intent.putExtra("current_path", path);
        activity.startActivityForResult(intent, 512);
    }

    public static void openIndividuation(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, IndividuationActivity.class);
        context.startActivity(intent);
    }

    public static void openCardGame(Context context) {
        // Login-gated with no extras.
        if (!UserManager.getInstance().isLogin()) {
            ActivityLauncher.openLoginGate(context);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, CardGameActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 打开兑换中心主界面
     */
    public static void openExchangeCenter(Context context, int curIdx) {
        // The starting tab goes under curIdx.
        Intent intent = new Intent();
        intent.putExtra("curIdx", curIdx);
        intent.setClass(context, ProfileExchangeCenterActivity.class);
        context.startActivity(intent);
    }

    /**
     * 获取游戏礼包列表页面
     *
     * @param gameGiftName 游戏礼包名称
     * @param gameId       游戏Id
     */
    public static void openGameGiftConversionList(Context context, String gameGiftName, int gameId) {
        // The game id is an int here, while most game ids elsewhere in this class are longs.
        Intent intent = new Intent();
        intent.putExtra("GAME_GIFT_TITLE_NAME", gameGiftName);
        intent.putExtra("GAME_GIFT_ID", gameId);
        intent.setClass(context, GameGiftConversionListActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开兑换礼包详情页面
     *
     * @param context   上下文
     * @param userInfo  用户的积分信息
     * @param giftInfo  礼包信息
     */
    public static void openConversionGameGiftDetail(Context context, UserCredits userInfo, GameGiftInfo giftInfo) {
        // Login-gated; the user's credits and the gift info travel as two extras.
        if (!UserManager.getInstance().isLogin()) {
            ActivityLauncher.openLoginGate(context);
        } else {
            Intent intent = new Intent();
            intent.putExtra("CONVERSION_USER_INFO", userInfo);
            intent.putExtra("GAME_GIFT_CONVERSION_DETAIL_DATA", giftInfo);
            intent.setClass(context, ConversionGameGiftDetailActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 打开游戏礼包标签页面
     *
     * @param context              上下文
     * @param giftGameRecommendId  推荐礼包id
     */
    public static void openMoveGameGiftLabelList(Context context, long giftGameRecommendId) {
        // The recommend id is a long under PARAM_GIFT_GAME_RECOMMEND_ID.
        Intent intent = new Intent();
        intent.putExtra("PARAM_GIFT_GAME_RECOMMEND_ID", giftGameRecommendId);
        intent.setClass(context, MoveGameGiftLabelListActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开主题中心tab，需要登录
     */
    public static void openThemeCenterTab(Context context, int tabPosition) {
        // Theme center requires login; the tab position goes under TAB_PAGE_POSITION.
        if (!UserManager.getInstance().isLogin()) {
            ActivityLauncher.openLoginGate(context);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, ThemeCenterActivity.class);
            intent.putExtra("TAB_PAGE_POSITION", tabPosition);
            context.startActivity(intent);
        }
    }

    /**
     * 显示主题详情
     */
    public static void openThemeDetail(Context context, ThemeStyle themeStyle, boolean isCurrentTheme) {
        // The theme and whether it is the current one are the only extras.
        Intent intent = new Intent();
        intent.putExtra("theme_style", themeStyle);
        intent.putExtra("IS_CURRENT_THEME", isCurrentTheme);
        intent.setClass(context, ThemeDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开兑换信息填写界面
     *
     * @param activity    Activity
     * @param productInfoList 商品信息
     * @param userCredits 用户积分
     */
    public static void openExchangeSubmit(Activity activity,  ProductInfoList productInfoList,
                                          long userCredits) {
        // Uses the giftconversion ExchangeSubmitActivity with EXTRA_ keys. openProductDetail below
        // starts a different class with the same simple name from com.welvavan.ui.profile, written
        // with full package names because only one can be imported; both use
        // ProfileExchangeCenterActivity.REQUEST_CODE_EXCHANGE.
        if (!UserManager.getInstance().isLogin()) {
            ActivityLauncher.openLoginGate(activity);
        } else {
            Intent intent = new Intent(activity, ExchangeSubmitActivity.class);
            intent.putExtra("EXTRA_PRODUCT_INFO", productInfoList);
            intent.putExtra("EXTRA_USER_CREDITS", userCredits);
            activity.startActivityForResult(intent, ProfileExchangeCenterActivity.REQUEST_CODE_EXCHANGE);
        }
    }

    /**
     * 打开商品兑换信息填写界面
     */
    public static void openProductDetail(Activity activity, com.welvavan.data.profile.ProductItmInfo product,
                                         long userCredits) {
        if (!UserManager.getInstance().isLogin()) {
            ActivityLauncher.openLoginGate(activity);
        } else {
            // The keys here are the other class's PRODUCT_INFO_KEY and USER_CREDITS_KEY constants,
            // not the EXTRA_ strings used above.
            Intent intent = new Intent(activity, com.welvavan.ui.profile.ExchangeSubmitActivity.class);
            intent.putExtra(com.welvavan.ui.profile.ExchangeSubmitActivity.PRODUCT_INFO_KEY, product);
            intent.putExtra(com.welvavan.ui.profile.ExchangeSubmitActivity.USER_CREDITS_KEY, userCredits);
            activity.startActivityForResult(intent, ProfileExchangeCenterActivity.REQUEST_CODE_EXCHANGE);
        }
    }

    /**
     * 打开兑换记录列表
     *
     * @param context Context
     */
     public static void openExchangeRecord(Context context) {
         if (!UserManager.getInstance().isLogin()) {
             ActivityLauncher.openLoginGate(context);
         } else {
             // Login-gated with no extras.
             Intent intent = new Intent(context, ProfileExchangeRecordActivity.class);
             context.startActivity(intent);
         }
    }

    /**
     * 打开兑换记录详情
     *
     * @param context Context
     * @param record  记录对象
     * @param tips    提示信息
     */
    public static void openExchangeDetail(Context context, ExchangeRecord record, String tips) {
        // The record and tips string are passed with no login check.
        Intent intent = new Intent(context, ProfileExchangeDetailActivity.class);
        intent.putExtra("EXTRA_RECORD", record);
        intent.putExtra("EXTRA_TIPS", tips);
        context.startActivity(intent);
    }

    /**
     * 打开服务协议界面
     *
     * @param context Context
     */
    public static void openPolicy(Context context) {
        // A plain launch with no extras and no login check.
        Intent intent = new Intent();
        intent.setClass(context, PolicyActivity.class);
        context.startActivity(intent);
    }

    /**
     * 显示消息历史
     */
    public static void openMessageHistory(Context context) {
        // Login-gated; startMessageCenter and startMessageHistory both forward here.
        if (UserManager.getInstance().isLogin()) {
            Intent intent = new Intent();
            intent.setClass(context, MessageHistoryActivity.class);
            context.startActivity(intent);
        } else {
            openLoginGate(context);
        }
    }

    /**
     * 打开论坛搜索页面（帖子和用户）
     *
     * @param context Activity
     */
    public static void openTopicAndUserSearch(Context context, long id) {
        // Login-gated; the board id goes under cat_id, and startTopicSearch with two arguments
        // forwards here.
        if (UserManager.getInstance().isLogin()) {
            Intent intent = new Intent();
            intent.putExtra("cat_id", id);
            intent.setClass(context, TopicAndUserSearchActivity.class);
            context.startActivity(intent);
        } else {
            openLoginGate(context);
        }
    }

    /**
     * 打开论坛帖子搜索页面
     *
     * @param context         Activity
     * @param catId           板块id
     * @param isLocalSearch   是否本地搜索
     * @param searchKeyWord   搜索关键字
     */
    public static void openTopicSearch(Context context, long catId, boolean isLocalSearch,
                                                 String searchKeyWord) {
        // Login-gated; openSpecificTopicSearch and the four-argument startTopicSearch both forward
        // here.
        if (UserManager.getInstance().isLogin()) {
            Intent intent = new Intent();
            intent.putExtra("cat_id", catId);
            intent.putExtra("local_topic_search", isLocalSearch);
            intent.putExtra("search_word", searchKeyWord);
            intent.setClass(context, TopicSearchActivity.class);
            context.startActivity(intent);
        } else {
            openLoginGate(context);
        }
    }

    /**
     * 打开收藏帖子搜索页面
     */
    public static void openTopicFavoriteSearch(Context context, long userId) {
        // No login check here, unlike the other profile lists.
        Intent intent = new Intent();
        intent.putExtra("user_id", userId);
        intent.setClass(context, TopicFavoriteSearchActivity.class);
        context.startActivity(intent);
    }


    public static void openPhotoFolder(Context context, List<PhotoWallInfo.PhotoWallItemInfo> data, int index) {
        Intent intent = new Intent(context, PhotoActivity.class);
        // The raw cast lets a List be passed to putParcelableArrayListExtra; data must really be
        // an ArrayList, or a ClassCastException is thrown here.
        intent.putParcelableArrayListExtra("photo_wall_info", (ArrayList) data);
        intent.putExtra("photo_folder_id", index);
        context.startActivity(intent);
    }

    public static void openPhotoWall(Context context) {
        // A plain launch with no extras.
        Intent intent = new Intent(context, PhotoWallActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开游戏评论页面
     *
     * @param activity         Activity
     * @param id               游戏ID
     * @param title            游戏标题
     * @param gameCommentInfo  游戏评论信息
     */
    public static void openGameComment(Activity activity, long id, String title, GameCommentItem gameCommentInfo) {
        if (UserManager.getInstance().isLogin()) {
            Intent intent = new Intent();
            // openGameComment and openResourceComment write identical extras, target class and
            // request code 545; only their parameter names differ.
            intent.putExtra("app_id", id);
            intent.putExtra("app_title", title);
            intent.putExtra("game_comment_info", (Parcelable) gameCommentInfo);
            intent.setClass(activity, ResourceCommentActivity.class);
            activity.startActivityForResult(intent, 545);
        } else {
            openLoginGate(activity);
        }
    }

    /**
     * 打开资源评论界面
     *
     * @param activity            Activity
     * @param app_id              游戏ID
     * @param app_title           游戏标题
     * @param gameCommentInfo     游戏评论信息
     */
    public static void openResourceComment(Activity activity, long app_id, String app_title,
                                           GameCommentItem gameCommentInfo) {
        if (UserManager.getInstance().isLogin()) {
            Intent intent = new Intent();
            intent.putExtra("app_id", app_id);
            intent.putExtra("app_title", app_title);
            intent.putExtra("game_comment_info", (Parcelable) gameCommentInfo);
            intent.setClass(activity, ResourceCommentActivity.class);
            activity.startActivityForResult(intent, 545);
        } else {
            openLoginGate(activity);
        }
    }

    /**
     * 打开游戏评论详情
     *
     * @param context               Activity
     * @param activityParameter     参数集
     */
    public static void openGameCommentDetail(Context context, @NonNull CommentDetailActivityParameter activityParameter) {
        // A null parameter throws before the Intent is built.
        Preconditions.checkNotNull(activityParameter);
        Intent intent = new Intent();
        intent.setClass(context, GameCommentDetailActivity.class);
        intent.putExtra("PARAMETER_ALL", activityParameter);
        context.startActivity(intent);
    }

    /**
     * 打开新闻评论界面
     *
     * @param activity   Activity
     * @param newsTitle  新闻标题
     * @param nickname   被回复的人的昵称
     * @param refComment 被回复的人的评论内容
     * @param newsId     新闻id
     * @param commentId  被回复的评论id
     */
    public static void openCommentNews(Activity activity, String newsTitle, String nickname,
                                       String refComment,
                                       long newsId, long commentId) {
        // Login-gated; the comment screen is started with plain startActivity, so no result
        // returns to the caller.
        if (UserManager.getInstance().isLogin()) {
            Intent intent = new Intent();
            intent.putExtra("news_title", newsTitle);
            intent.putExtra("ref_comment", refComment);
            intent.putExtra("nickname", nickname);
            intent.putExtra("news_id", newsId);
            intent.putExtra("comment_id", commentId);
            intent.setClass(activity, CommentNewsActivity.class);
            activity.startActivity(intent);
        } else {
            openLoginGate(activity);
        }
    }

    /**
     * 打开分值明细
     *
     * @param context Context
     * @param info    个人信息
     * @param flag    分值类型
     */
    public static void openProfileScore(Context context, ProfileInfo info, int flag) {
        // Three outcomes: signed out goes to the login gate, signed in with a null info does
        // nothing, and signed in with info opens the score page with the flag.
        if (!UserManager.getInstance().isLogin()) {
            ActivityLauncher.openLoginGate(context);
        } else if (info != null) {
            Intent intent = new Intent(context, ProfileScoreActivity.class);
            intent.putExtra("info", info);
            intent.putExtra("flag", flag);
            context.startActivity(intent);
        }
    }

    /**
     * 打开账单明细
     *
     * @param context Context
     * @param info 个人信息
     */
    public static void openHuluBillDetail(Context context, ProfileInfo info) {
        // Unlike openProfileScore, info is not checked for null here.
        if (!UserManager.getInstance().isLogin()) {
            ActivityLauncher.openLoginGate(context);
        } else {
            Intent intent = new Intent(context, HuluBillDetailActivity.class);
            intent.putExtra("PARAM_HULU_INFO", info);
            context.startActivity(intent);
        }
    }

    /**
     * 打开个人游戏评论界面
     *
     * @param context           Activity
     * @param userIdKey         用户ID
     * @param allPostCommentKey 所有的评论数量
     */
    public static void openProfileGameCommentList(Context context, long userIdKey, long allPostCommentKey) {
        // No login check; both values are longs under PARAM_ keys.
        Intent intent = new Intent(context, ProfileGameCommentListActivity.class);
        intent.putExtra("PARAM_USER_ID", userIdKey);
        intent.putExtra("PARAM_ALL_COMMENT_COUNT", allPostCommentKey);
        context.startActivity(intent);
    }

    /**
     * 在新任务中打开指定界面
     */
    public static void openActivityClass(Context c, Class<?> cls) {
        // FLAG_ACTIVITY_NEW_TASK makes this usable from any Context, and the class is started with
        // no extras.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(c, cls);
        c.startActivity(intent);
    }

    /**
     * 打开审核帖子界面
     *
     * @param context Context
     */
    public static void openAuditTopic(Context context) {
        // A plain launch of the audit list with no extras.
        Intent intent = new Intent();
        intent.setClass(context, AuditTopicActivity.class);
        context.startActivity(intent);
    }

    /**
     * 小米账号注册
     *
     * @param activity    Context
     * @param uid         paramter: uid
     * @param nick        paramter: nickname
     * @param reqCode     paramter: reqCode
     * @param rspCode     paramter: rspCode
     */
    public static void openRegisterByMi(Activity activity, long uid, String nick, int reqCode, int rspCode) {
        Intent intent = new Intent();
        // rspCode is sent as the flag extra, while reqCode becomes the request code of
        // startActivityForResult.
        intent.setClass(activity, RegisterByMiActivity.class);
        intent.putExtra("miUid", uid);
        intent.putExtra("miNick", nick);
        intent.putExtra("flag", rspCode);
        activity.startActivityForResult(intent, reqCode);
    }


    /**
     * 打开mame4all模拟器界面
     */
    public static void openMame4all(Context context, String gameName) {

        // Targets a class in another installed package by explicit component plus a custom action,
        // with the game name as an extra; nothing here catches ActivityNotFoundException when that
        // package is absent.
        Intent i = new Intent();
        ComponentName cn = new ComponentName("com.welvavan.mame4all", "com.seleuco.mame4all.MAME4all");
        i.setComponent(cn);
        i.setAction("com.welvavan.MAME4All");
        i.putExtra("game", gameName);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * 打开mame4droid模拟器界面
     */
    public static void openMame4droid(Context context, String gameName) {

        // Same pattern as openMame4all with its own package, class and action.
        Intent i = new Intent();
        ComponentName cn = new ComponentName("com.welvavan.mame4droid", "com.seleuco.mame4droid.MAME4droid");
        i.setComponent(cn);
        i.setAction("com.welvavan.MAME4droid");
        i.putExtra("game", gameName);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }


    /**
     * The five emulator launchers from here share one pattern: an explicit component in another
     * package, a custom action, the ROM file as data from UriUtils.fileUriForPath, a read grant on
     * API 24 and up, and NEW_TASK. They differ only in package and action strings.
     */
    public static void openGbaEmu(Context context, String filepath) {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.welvavan.GbaEmu", "com.imagine.BaseActivity");
        intent.setComponent(cn);
        intent.setAction("com.welvavan.GbaEmu");
        Uri uri = UriUtils.fileUriForPath(context, filepath);
        // The receiving app runs in another process, so from API 24 on it needs this read grant to
        // open the Uri.
        if (AndroidVersion.isAtLeastApi24()) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openMdEmu(Context context, String filepath) {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.welvavan.MdEmu", "com.imagine.BaseActivity");
        intent.setComponent(cn);
        intent.setAction("com.welvavan.MdEmu");
        Uri uri = UriUtils.fileUriForPath(context, filepath);
        if (AndroidVersion.isAtLeastApi24()) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openSnes9x(Context context, String filepath) {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.welvavan.Snes9xPlus", "com.imagine.BaseActivity");
        intent.setComponent(cn);
        intent.setAction("com.welvavan.SfcEmu");
        Uri uri = UriUtils.fileUriForPath(context, filepath);
        if (AndroidVersion.isAtLeastApi24()) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openNesEmu(Context context, String filepath) {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.welvavan.NesEmu", "com.imagine.BaseActivity");
        intent.setComponent(cn);
        intent.setAction("com.welvavan.FcEmu");
        Uri uri = UriUtils.fileUriForPath(context, filepath);
        if (AndroidVersion.isAtLeastApi24()) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openGbcEmu(Context context, String filepath) {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.welvavan.GbcEmu", "com.imagine.BaseActivity");
        intent.setComponent(cn);
        intent.setAction("com.welvavan.GbcEmu");
        Uri uri = UriUtils.fileUriForPath(context, filepath);
        if (AndroidVersion.isAtLeastApi24()) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Unlike the five launchers above, the file path is a plain string extra named
     * export_file_path, no data Uri or read grant is used, and no NEW_TASK flag is added.
     */
    public static void openAfba(Context context, String filepath) {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.welvavan.afba", "com.greatlittleapps.afba.MainActivity");
        intent.setComponent(cn);
        intent.setAction("com.welvavan.afba");
        intent.putExtra("export_file_path", filepath);
        context.startActivity(intent);
    }

    /**
     * 打开game排行榜界面
     *
     * @param context Context
     */
    public static void openResourceRankDefault(Context context) {
        // Default order type 0; startRankActivity reaches here.
        openResourceRank(context, 0);
    }

    public static void openResourceRank(Context context, int orderType) {
        Intent intent = new Intent();
        intent.putExtra("ORDER_TYPE", orderType);
        intent.setClass(context, ResourceRankActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开网游界面
     *
     * @param context Context
     */
    public static void openOnlineGame(Context context) {
        // A plain launch with no extras.
        Intent intent = new Intent();
        intent.setClass(context, ResourceOnlineGameActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开昨日热玩界面
     *
     * @param context Context
     */
    public static void openYesterdayHot(Context context) {
        // A plain launch with no extras.
        Intent intent = new Intent();
        intent.setClass(context, ResourceYesterdayHotActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开工具铃声首页
     *
     * @param context Context
     */
    public static void openResourceToolRingDefault(Context context) {
        // Passes a null title; startToolActivity supplies one instead.
        openResourceToolRing(context, null);
    }

    public static void openResourceToolRing(Context context, @Nullable String title) {
        Intent intent = new Intent();
        intent.setClass(context, ResourceToolRingActivity.class);
        intent.putExtra("PARAM_BACK_TITLE", title);
        context.startActivity(intent);
    }

    /**
     * 打开工具分类首页
     * @param cateList 分类信息
     * @param context       Activity
     */
    public static void openResourceTool(Context context, @NonNull ArrayList<GameFilterConditionInfo.CateInfo> cateList) {
        // Rejects a null list, then puts it in a Bundle as a Parcelable ArrayList under
        // PARAM_CATEGORY_LIST; startToolCategory forwards here.
        Preconditions.checkNotNull(cateList);
        Intent intent = new Intent();
        intent.setClass(context, ResourceToolActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("PARAM_CATEGORY_LIST", cateList);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 打开游戏或工具标签界面
     *
     * @param context   Activity
     */
    public static void openResourceGameLabelDefault(Context context, int resourceType) {
        // The null AppTypes reaches the target as a null Parcelable under GAME_LABEL_BEAN;
        // startGameList forwards here.
        openResourceGameLabel(context, resourceType, (AppTypes)null);
    }

    public static void openResourceGameLabel(Context context, int resourceType, AppTypes appTypes) {
        Intent intent = new Intent();
        intent.setClass(context, ResourceGameLabelActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_RESOURCE_TYPE", resourceType);
        bundle.putParcelable("GAME_LABEL_BEAN", appTypes);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 打开游戏标签详情
     *
     * @param context   Activity
     */
    public static void openResourceLabel(Context context, int tagId, String backTitle) {
        // The tag id is an int and the back title a string under PARAM_ keys.
        Intent intent = new Intent();
        intent.setClass(context, ResourceLabelActivity.class);
        intent.putExtra("PARAM_TAG_ID", tagId);
        intent.putExtra("PARAM_BACK_TITLE", backTitle);
        context.startActivity(intent);
    }

    /**
     * 打开腾讯专区
     *
     * @param context   Activity
     */
    public static void openTenCentZone(Context context) {
        // Opens the zone with no extras.
        Intent intent = new Intent();
        intent.setClass(context, ResourceTenCentZoneActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开腾讯游戏礼包列表
     *
     * @param context   Activity
     */
    public static void openTenCentZoneGiftList(Context context) {
        // Opens the zone's gift list with no extras.
        Intent intent = new Intent();
        intent.setClass(context, ResourceTenCenZoneGiftListActivity.class);
        context.startActivity(intent);
    }

    public static void openTopicFavor(Context context, long mUserId, long mGroupId, String title) {
        // The user id goes under USER_POST_ID and the group id and title under USER_POST_GROUP_
        // keys.
        Intent intent = new Intent();
        intent.putExtra("USER_POST_ID", mUserId);
        intent.putExtra("USER_POST_GROUP_ID", mGroupId);
        intent.putExtra("USER_POST_GROUP_TITLE", title);
        intent.setClass(context, TopicFavorActivity.class);
        context.startActivity(intent);
    }

    public static void openChooseTopicFavor(Activity activity, long mGroupId, String title) {
        // Started for a result with request code 5444, using CHOOSE_POST_GROUP_ keys for the group
        // id and title.
        Intent intent = new Intent();
        intent.putExtra("CHOOSE_POST_GROUP_ID", mGroupId);
        intent.putExtra("CHOOSE_POST_GROUP_TITLE", title);
        intent.setClass(activity, ChooseTopicFavorActivity.class);
        activity.startActivityForResult(intent, 5444);
    }

    /**
     * 打开游戏新闻界面
     *
     * @param context Activity
     */
    public static void openResourceNews(Context context, int showPage, int areaFlag) {
        // startNewsActivity and startNewsList both forward here.
        Intent intent = new Intent();
        intent.putExtra("show_page", showPage);
        intent.putExtra("area_flag", areaFlag);
        intent.setClass(context, ResourceNewsActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开新闻摘要界面
     *
     * @param context                Activity
     * @param statDownloadPagepath   下载统计界面
     */
    public static void openNewsDigest(Context context, String statDownloadPagepath) {
        // Only the statistics page path is passed; startDigestActivity forwards here.
        Intent intent = new Intent();
        intent.putExtra("PARAM_STAT_DOWNLOAD_PAGEPATH", statDownloadPagepath);
        intent.setClass(context, NewsDigestActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开新闻详情界面
     *
     * @param activity  Activity
     * @param parameter NewsDetailParameter
     */
    public static void openNewsDetail(Context activity, @NonNull NewsDetailParameter parameter) {
        // Forwards with isNewTask false; startNewsDetail and openNewsDetail with a news id reach
        // here.
        openNewsDetailFull(activity, parameter, false);
    }
    public static void openNewsDetailFull(Context activity, @NonNull NewsDetailParameter parameter, boolean isNewTask) {
        Preconditions.checkNotNull(parameter);
        Intent intent = new Intent();
        intent.setClass(activity, NewsDetailActivity.class);
        intent.putExtra("PARAMETER_ALL", parameter);
        // openNewsDetailFromPush passes true, which adds NEW_TASK so the page can start from
        // outside an Activity.
        if (isNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
        // Runs right after startActivity so the zero transition takes effect, and only for
        // HomeActivity callers whose parameter asks for the news animation.
        if (activity instanceof HomeActivity && parameter.isOpenActionNewsAnimation()) {
            ((HomeActivity)activity).overridePendingTransition(0, 0);
        }
    }

    /**
     * 打开新闻举报界面
     *
     * @param context        Activity
     * @param news_id        新闻ID
     * @param app_version    版本
     */
    public static void openNewsReport(Context context, long news_id, String app_version) {
        // openReportDefault is an alias; the id is a long under news_id.
        Intent intent = new Intent(context, NewsReportActivity.class);
        intent.putExtra("news_id", news_id);
        intent.putExtra("app_version", app_version);
        context.startActivity(intent);
    }

    /**
     * 打开新闻评论界面
     *
     * @param context Activity
     */
    public static void openNewsCommentList(Context context, long newId) {
        // The news id goes under NEWS_ID, while openNewsReport uses news_id for the same kind of
        // value.
        Intent intent = new Intent();
        intent.putExtra("NEWS_ID", newId);
        intent.setClass(context, NewsCommentListActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开闪电快传界面
     *
     * @param context Context
     */
    public static void openFlashTransfer(Context context) {
        // A plain launch with no files attached.
        Intent intent = new Intent();
        intent.setClass(context, FlashTransferActivity.class);
        context.startActivity(intent);
    }

    /**
     * 通过某个记录打开闪电快传界面
     *
     * @param context Context
     */
    public static void openFlashTransferWithRecord(Context context, SelectRecode selectRecode) {
        // CLEAR_TOP closes activities above an existing FlashTransferActivity in the task; the
        // single record is wrapped in a one-element ArrayList for putParcelableArrayListExtra.
        Intent intent = new Intent();
        intent.setClass(context, FlashTransferActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ArrayList<SelectRecode> selectRecodeList = new ArrayList<>();
        selectRecodeList.add(selectRecode);
        intent.putParcelableArrayListExtra("param_transfer_files", selectRecodeList);
        context.startActivity(intent);
    }

    /**
     * 打开图片预览
     *
     * @param context         上下文
     * @param requestCode     请求code
     * @param currentPosition 点击预览图片的index
     * @param maxSelectNum    最大可选择数量
     * @param isBottomPreview 是否只预览选中列表
     * @param allowEditPicture     是否可以编辑
     */
    public static void openPicturePreview(Activity context, int requestCode, int currentPosition, int maxSelectNum,
                                          ArrayList<PictureUnit> selectedList, boolean isBottomPreview,
                                          boolean allowEditPicture) {
        // The selection is stored in the static PicturePreviewActivity.selectedPictures on every
        // call, before the launch, so it is in place when the preview starts; the list is also
        // added as an extra only when isBottomPreview is true.
        PicturePreviewActivity.selectedPictures = selectedList;
        Intent intent = new Intent();
        intent.setClass(context, PicturePreviewActivity.class);
        intent.putExtra("extra_position", currentPosition);
        intent.putExtra("extra_max_select_num", maxSelectNum);
        intent.putExtra("extra_bottom_preview", isBottomPreview);
        intent.putExtra("EXTRA_ALLOW_EDIT_PICTURE", allowEditPicture);
        if (isBottomPreview) {
            intent.putExtra("extra_preview_select_list", selectedList);
        }
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开图片编辑
     *
     * @param context            上下文
     * @param request            请求code
     * @param uri                源图uri
     * @param outPutPath         编辑后的图片保存位置
     */
    public static void openPictureEdit(Activity context, int request, Uri uri, @Nullable String outPutPath) {
        // Defaults: free-style crop on and both aspect ratios 0.0f; startPictureEdit forwards
        // here.
        openPictureEditFull(context, request, uri, outPutPath, true, 0.0f, 0.0f);
    }

    public static void openPictureEditFull(Activity context, int request, Uri uri,
                                           String outPutPath, boolean freeStyleCrop,
                                           float aspectRatioX, float aspectRatioY) {
        Intent intent = new Intent();
        intent.setClass(context, PictureEditActivity.class);
        intent.putExtra("EXTRA_PARAM_URI", uri);
        // A null or empty output path is left out entirely rather than sent as an empty extra.
        if (!StringUtils.isEmpty(outPutPath)) {
            intent.putExtra("EXTRA_PARAM_PATH", outPutPath);
        }
        intent.putExtra("EXTRA_FREE_STYLE_CROP", freeStyleCrop);
        intent.putExtra("EXTRA_ASPECT_RATIO_X", aspectRatioX);
        intent.putExtra("EXTRA_ASPECT_RATIO_Y", aspectRatioY);
        context.startActivityForResult(intent, request);
        // Called right after startActivityForResult so the editor opens with no transition
        // animation; the edit-entry event is tracked last.
        context.overridePendingTransition(0, 0);

        StatisticsManager.getInstance().trackEvent("enter_picture_edit");
    }

    /**
     * 图片选择(单选)
     *
     * @param context      上下文
     * @param requestCode  请求code
     * @param shwoCamera   是否显示相机
     */
    public static void openPictureChooser(Activity context, int requestCode, boolean shwoCamera) {
        // Single pick uses the com.welvavan.ACTION_PICK action on the same chooser class that
        // multi-choice starts with ACTION_MULTI_CHOICE; shwoCamera sets EXTRA_SHOW_CAMERA.
        Intent intent = new Intent();
        intent.setClass(context, PictureChooserActivity.class);
        intent.setAction("com.welvavan.ACTION_PICK");
        intent.putExtra("EXTRA_SHOW_CAMERA", shwoCamera);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 图片选择（多选）
     *
     * @param context     上下文
     * @param requestCode 请求code
     * @param maxSelected 最大可选数量
     * @param mData       现已选择项
     * @param fromPage    来自页
     */
    public static void openMultiPictureChooser(Activity context, int requestCode, int maxSelected,
                                               ArrayList<PictureUnit> mData, int fromPage) {
        // Delegation chain: containsGif false here, then allowEditPicture false in
        // openMultiPictureChooserGif, both ending in openMultiPictureChooserFull.
        openMultiPictureChooserGif(context, requestCode, maxSelected, mData, fromPage, false);
    }

    public static void openMultiPictureChooserGif(Activity context, int requestCode, int maxSelected,
                                                  ArrayList<PictureUnit> mData, int fromPage,
                                                  boolean containsGif) {
        openMultiPictureChooserFull(context, requestCode, maxSelected, mData, fromPage, containsGif, false);
    }

    public static void openMultiPictureChooserFull(Activity context, int requestCode, int maxSelected,
                                                ArrayList<PictureUnit> mData, int fromPage,
                                                boolean containsGif, boolean allowEditPicture) {
        Intent intent = new Intent();
        intent.setClass(context, PictureChooserActivity.class);
        intent.setAction("com.welvavan.ACTION_MULTI_CHOICE");
        // The multi-choice path sets EXTRA_SHOW_CAMERA to true on every call, with no parameter to
        // change it.
        intent.putExtra("EXTRA_SHOW_CAMERA", true);
        intent.putExtra("EXTRA_CONTAINS_GIF", containsGif);
        intent.putExtra("EXTRA_ALLOW_EDIT_PICTURE", allowEditPicture);
        intent.putExtra("EXTRA_MAX_SELECTED", maxSelected);
        intent.putExtra("EXTRA_CURRENT_SELECTED", mData);
        intent.putExtra("EXTRA_FROM_PAGE", fromPage);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 图片裁剪界面
     *
     * @param activity       上下文
     * @param requestCode    请求code
     * @param inputUri       被裁剪图像输入
     * @param aspectRatiox   裁剪框长宽比
     * @param aspectRatioY   裁剪框长宽比
     */
    public static void openCrop(Activity activity, int requestCode, Uri inputUri, Uri outputUri,
                                float aspectRatiox, float aspectRatioY) {
        // Fixed-ratio crop: freeStyleCrop is false.
        openCropFull(activity, requestCode, false, inputUri, outputUri, aspectRatiox, aspectRatioY);
    }

    public static void openCropFull(Activity activity, int requestCode, boolean freeStyleCrop,
                                    Uri inputUri, Uri outputUri,
                                float aspectRatiox, float aspectRatioY) {
        // Options are collected in a Bundle and merged with putExtras; the input and output Uris
        // are Parcelable entries. startPictureCrop forwards here with int ratios widened to float.
        Intent intent = new Intent(activity, UCropActivity.class);
        Bundle cropOptionBundle = new Bundle();
        cropOptionBundle.putBoolean("EXTRA_FREE_STYLE_CROP", freeStyleCrop);
        cropOptionBundle.putParcelable("EXTRA_INPUT_URI", inputUri);
        cropOptionBundle.putParcelable("EXTRA_OUTPUT_URI", outputUri);
        cropOptionBundle.putFloat("EXTRA_ASPECT_RATIO_X", aspectRatiox);
        cropOptionBundle.putFloat("EXTRA_ASPECT_RATIO_Y", aspectRatioY);
        intent.putExtras(cropOptionBundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 图片阅读
     *
     * @param context          上下文
     * @param bigPicture       大图url
     * @param currentPage      当前页码
     * @param DETAIL_PHOTO_KEY 统计key
     */
    public static void openPhotoViewer(Context context, ArrayList<String> bigPicture, int currentPage, String DETAIL_PHOTO_KEY) {
        // The big-picture list doubles as the thumbnail list; size adjustment is on, complaint
        // type 0 and id 0L.
        openPhotoViewerWithComplaint(context, bigPicture, bigPicture, DETAIL_PHOTO_KEY, currentPage, true, 0, 0L);
    }

    public static void openPhotoViewerWithComplaint(Context context, ArrayList<String> bigPicture,
                                                    ArrayList<String> thumbPicture, String DETAIL_PHOTO_KEY, int currentPage,
                                                    boolean adjustPictureSize, int complaintTargetType,
                                                    long complaintTargetId) {
        // Forwards with all four target and thumbnail sizes set to 0.
        openPhotoViewerFull(context, bigPicture, thumbPicture, DETAIL_PHOTO_KEY, currentPage, adjustPictureSize,
                complaintTargetType, complaintTargetId, 0, 0, 0, 0);
    }

    public static void openPhotoViewerFull(Context context, ArrayList<String> bigPicture,
                                        ArrayList<String> thumbails, String DETAIL_PHOTO_KEY, int currentPage,
                                        boolean adjustPictureSize, int complaintTargetType,
                                        long complaintTargetId, int targetWidth, int targetHeight,
                                        int thumbWidth, int thumbHeight) {
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        intent.putStringArrayListExtra("EXTRA_PICTURES", bigPicture);
        intent.putStringArrayListExtra("EXTRA_THUMNAILS", thumbails);
        intent.putExtra("EXTRA_TONGJIPAGE", DETAIL_PHOTO_KEY);
        intent.putExtra("EXTRA_INDEX", currentPage);
        intent.putExtra("EXTRA_ADJUST_PICTURE_SIZE", adjustPictureSize);
        intent.putExtra("EXTRA_PICTURE_COMPLAINT_TYPE", complaintTargetType);
        intent.putExtra("EXTRA_PICTURE_COMPLAINT_ID", complaintTargetId);
        intent.putExtra("EXTRA_TARGET_WIDTH", targetWidth);
        intent.putExtra("EXTRA_TARGET_HEIGHT", targetHeight);
        intent.putExtra("EXTRA_THUMB_WIDTH", thumbWidth);
        intent.putExtra("EXTRA_THUMB_HEIGHT", thumbHeight);
        context.startActivity(intent);
        // A scale-in enter animation with a still exit is applied only when the context is an
        // Activity, right after the start.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.anim_scale_in, R.anim.swipeback_slide_no);
        }
    }
    /**
     * PAN_WEIYUN and PAN_BAIDU get their own arrays; PAN_360 and any unknown value fall to
     * pan360TipImages. A non-null downPageIntent is nested as a Parcelable extra, and a null one
     * leaves the key absent.
     */
    public static void openTipNetPan(Context context, int netPan, Intent downPageIntent) {
        Intent intent = new Intent(context, TipNetPanActivity.class);

        if (netPan == PAN_WEIYUN) {
            intent.putExtra("EXTRA_IMAGES", weiyunTipImages);
        } else if (netPan == PAN_BAIDU) {
            intent.putExtra("EXTRA_IMAGES", baiduTipImages);
        } else {
            intent.putExtra("EXTRA_IMAGES", pan360TipImages);
        }
        if (downPageIntent != null) {
            intent.putExtra("EXTRA_DOWN_PAGE_INTENT", downPageIntent);
        }
        context.startActivity(intent);
    }

    /**
     * 打开活动列表页面
     * @param context     Activity
     */
    public static void openActionList(Context context) {
        // A plain launch of the activity list with no extras.
        Intent intent = new Intent(context, ActionListActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开活动详情页面
     *
     * @param actionId                  活动ID
     * @param isFromNotification        是否来自通知
     */
    public static void openActionDetailById(Context context, long actionId, boolean isFromNotification) {
        // Defaults for an id-only launch: empty cover url, height -1, cover not preloaded and no
        // open animation; startActionDetail forwards here.
        openActionDetail(context, actionId, "", -1, false, false, isFromNotification);
    }

    /**
     * 打开活动详情页面
     *
     * @param actionId                  活动ID
     * @param actionCoverUrl            活动封面链接
     * @param coverFirstHeight          封面显示第一张图片高度
     * @param preLoadCoverFinished      封面是否预加载完成
     * @param openActionAnimation       打开活动动画
     * @param isFromNotification        是否来自通知
     */
    public static void openActionDetail(Context context, long actionId, String actionCoverUrl,
                                        int coverFirstHeight, boolean preLoadCoverFinished,
                                        boolean openActionAnimation, boolean isFromNotification) {
        Intent intent = new Intent(context, ActionDetailActivity.class);
        // isFromNotification is not part of the parameter object; it only decides the NEW_TASK
        // flag below.
        ActionDetailParameter parameter = ActionDetailParameter.ActionDetailParameterBuilder.create()
                .setActionId(actionId)
                .setActionCoverUrl(actionCoverUrl)
                .setPreLoadActionCoverFinished(preLoadCoverFinished)
                .setCoverFirstHeight(coverFirstHeight)
                .setOpenActionAnimation(openActionAnimation)
                .build();
        intent.putExtra("PARAMETER_ALL", parameter);
        if (isFromNotification) {
            // setFlags replaces any earlier flags; here NEW_TASK is the only flag set.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The zero transition runs only for HomeActivity callers that asked for the animation,
        // directly after the start.
        if (context instanceof HomeActivity && openActionAnimation) {
            ((HomeActivity)context).overridePendingTransition(0, 0);
        }
    }

    /**
     * 打开活动详情页面
     *
     * @param parameter                 参数集
     */
    public static void openActionDetailWithParam(Context context, @NonNull ActionDetailParameter parameter) {
        // A null parameter throws before the Intent is built; no flags are added on this path.
        Preconditions.checkNotNull(parameter);
        Intent intent = new Intent(context, ActionDetailActivity.class);
        intent.putExtra("PARAMETER_ALL", parameter);
        context.startActivity(intent);
    }

    /**
     * Requests the FORMAT_160 variant and resizes to 160 by 160 along with the corner radius; the
     * placeholder is chosen from the day or night theme at call time.
     */
    public static void loadImage(PaintView imageView, String picUrl, float radius) {
        imageView.setUriWithFormat(UriUtils.parse(picUrl), Config.NetFormat.FORMAT_160)
                .setRadius(radius)
                .setResizeOptions(160, 160)
                .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal :
                        R.drawable.place_holder_night_normal).loadImage();
    }

    /**
     * Circle crop in the caller's chosen format; no radius or resize is set.
     */
    public static void loadImageFormat(PaintView paintView, String url, Config.NetFormat format) {
        paintView.setUriWithFormat(UriUtils.parse(url), format)
                .setCircle()
                .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal :
                        R.drawable.place_holder_night_normal)
                .loadImage();
    }

    public static void loadImage(PaintView imageView, String picUrl) {
        // Forwards a radius of 0.0f to loadImageRadius.
        loadImageRadius(imageView, picUrl, 0.0f);
    }

    public static void loadImageRadius(PaintView imageView, String picUrl, float radius) {
        // Unlike the three-argument loadImage, no format or resize is requested; the URI is used
        // as parsed.
        imageView.setUri(UriUtils.parse(picUrl))
                .setRadius(radius)
                .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal :
                        R.drawable.place_holder_night_normal)
                .loadImage();
    }

    public static void loadLocalImage(PaintView image, String url) {
        // Forwards a radius of 0 to loadLocalImageRadius.
        loadLocalImageRadius(image, url, 0);
    }

    public static void loadLocalImageRadius(PaintView image, String url, int radius) {
        // url is a local filesystem path wrapped in a File, not a network address. The radius is
        // passed to setRadius.
        image.setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal :
                R.drawable.place_holder_night_normal).setRadius(radius).setUri(UriUtils.fileUri(new File(url))).loadImage();
    }

    public static void loadSizedImage(PaintView imageView, String url, int w, int h) {
        // Forwards a radius of 0 to loadSizedImageRadius.
        loadSizedImageRadius(imageView, url, w, h, 0);
    }

    public static void loadSizedImageRadius(PaintView imageView, String url, int w, int h, int radius) {
        // Builds a sized-image URL by appending _WxH.jpeg: url a/b with w 120 and h 90 becomes
        // a/b_120x90.jpeg. Locale.US keeps the digits ASCII whatever the device locale. No resize
        // options are set, unlike loadSizedImageWithRadius.
        String finiUrl = String.format(Locale.US, "%s_%dx%d.jpeg", url, w, h);
        imageView.setUri(UriUtils.parse(finiUrl))
                .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal :
                        R.drawable.place_holder_night_normal)
                .setRadius(radius)
                .loadImage();
    }

    public static void loadSizedImageWithSize(PaintView imageView, String url, int w, int h) {
        // Forwards a radius of 0 to loadSizedImageWithRadius.
        loadSizedImageWithRadius(imageView, url, w, h, 0);
    }

    public static void loadSizedImageWithRadius(PaintView imageView, String url, int w, int h, int radius) {
        // Same URL pattern as loadSizedImageRadius, plus setResizeOptions(w, h) on the request.
        String finiUrl = String.format(Locale.US, "%s_%dx%d.jpeg", url, w, h);
        imageView.setUri(UriUtils.parse(finiUrl))
                .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal :
                        R.drawable.place_holder_night_normal)
                .setRadius(radius)
                .setResizeOptions(w, h)
                .loadImage();
    }

    /**
     * 打开达人规则页面
     *
     * @param context     Activity
     */
    public static void openDarenRule(Context context) {
        // A plain launch of the rule page with no extras.
        Intent intent = new Intent(context, DarenRuleActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开首页，默认第一tab
     */
    public static void openHomeDefault(Context context) {
        // Tab 0 through openHomeTabIndex.
        openHomeTabIndex(context, 0);
    }

    /**
     * 打开首页，指定tab
     */
    public static void openHomeTabIndex(Context context, int tabIndex) {
        Intent intent = new Intent();

        // Picks HomeActivity when the product flavor contains floor and ToolHomeActivity
        // otherwise, a different test from the isHuatiApp check in the other home launchers. Both
        // names are strings, so a class rename is not caught at compile time.
        intent.setClassName(context, HTApplication.getProductFlavor().indexOf("floor") >= 0 ?
                "com.welvavan.ui.home.HomeActivity" : "com.welvavan.ui.home.ToolHomeActivity");
        intent.putExtra("tab_index", tabIndex);

        // SINGLE_TOP with CLEAR_TOP reuses a home instance already in the task and delivers
        // tab_index through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);
    }

    /**
     * 打开开发者模式
     */
    public static void openDeveloper(Context context) {
        // Developer and test pages from here on are plain launches with no extras.
        Intent intent = new Intent(context, DeveloperActivity.class);
        context.startActivity(intent);
    }


    public static void openTestHpkUnzip(Context context) {
        Intent intent = new Intent(context, TestHpkUnzipActivity.class);
        context.startActivity(intent);
    }

    public static void openTestDownloadChannel(Context context) {
        Intent intent = new Intent(context, TestDownloadChannelActivity.class);
        context.startActivity(intent);
    }

    public static void openDeveloperStreamDownload(Context context) {
        Intent intent = new Intent(context, DeveloperStreamDownloadActivity.class);
        context.startActivity(intent);
    }

    public static void openBrowserUaSettings(Context context) {
        Intent intent = new Intent(context, BrowserUaSettingsActivity.class);
        context.startActivity(intent);
    }

    public static void openDnsSettings(Context context) {
        Intent intent = new Intent(context, DnsSettingsActivity.class);
        context.startActivity(intent);
    }

    public static void openTestApm(Context context) {
        Intent intent = new Intent(context, TestApmActivity.class);
        context.startActivity(intent);
    }

    public static void openTestLeak(Context context) {
        Intent intent = new Intent(context, TestLeakActivity.class);
        context.startActivity(intent);
    }

    public static void openVideoRecord(Activity activity) {
        // Started for a result with request code 520.
        Intent intent = new Intent(activity, VideoRecordActivity.class);
        activity.startActivityForResult(intent, 520);
    }

    public static void openEditVideo(Activity activity, @NonNull String targetPath) {
        // Forwards with fromRecorder false.
        openEditVideoFromRecorder(activity, targetPath, false);
    }
    public static void openEditVideoFromRecorder(Activity activity, @NonNull String targetPath, boolean fromRecorder) {
        // Started for a result with request code 518; VIDEO_PATH and FROM_RECORDER are the only
        // extras.
        Intent intent = new Intent(activity, EditVideoActivity.class);
        intent.putExtra("VIDEO_PATH", targetPath);
        intent.putExtra("FROM_RECORDER", fromRecorder);
        activity.startActivityForResult(intent, 518);
    }

    public static void openVideoPreview(Activity activity, @NonNull String videoPath) {
        // Request code 266, with the same VIDEO_PATH key the editor uses.
        Intent intent = new Intent(activity, VideoPreviewActivity.class);
        intent.putExtra("VIDEO_PATH", videoPath);
        activity.startActivityForResult(intent, 266);
    }

    /**
     * Converts dp to pixels with the display density and rounds half up: with density 2.75, 10 dp
     * gives 27.5 + 0.5 = 28.0, so 28. The int cast truncates toward zero, so -10 dp gives -27.5 +
     * 0.5 = -27.0, which is -27. dpToPx is an alias.
     */
    public static int dipToPx(Context context, int dip) {
        float s = context.getResources().getDisplayMetrics().density;
        return (int) (dip * s + 0.5f);
    }

    public static void openVideoChoose(Activity activity) {
        // Started for a result with request code 264.
        Intent intent = new Intent(activity, VideoChooseActivity.class);
        activity.startActivityForResult(intent, 264);
    }

    public static void openChooseZone(Activity activity) {
        // Started with no result even though an Activity is taken.
        Intent intent = new Intent(activity, ChooseZoneActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Builds a new LoadingStatement per call with a 28 by 28 image; the day or night resources are
     * fixed when it is created, so a statement built before a theme switch keeps the old ones.
     */
    public static LoadingStatement createLoadingStatement() {
        LoadingStatement loadingStatement = new LoadingStatement();
        loadingStatement.gerneralImgSize = new Statement.Size(28, 28);
        if (ThemeUtils.isDayMode()) {
            loadingStatement.generalImg = R.drawable.ic_loading_default;
            loadingStatement.background = R.color.background_normal;
        } else {
            loadingStatement.generalImg = R.drawable.ic_loading_default_night;
            loadingStatement.background = R.color.color_split_dim_night;
        }
        return loadingStatement;
    }

    public static ReloadStatement createReloadStatement() {
        // Failed-load statement: the loading_failed string at size 16, with image, background and
        // subtitle color taken from the theme current at creation.
        ReloadStatement reloadStatement = new ReloadStatement();
        reloadStatement.generalSubtitle = R.string.loading_failed;
        reloadStatement.generalSubtitleSize = 16;

        if (ThemeUtils.isDayMode()) {
            reloadStatement.generalImg = R.drawable.ic_loading_failed;
            reloadStatement.background = R.color.background_normal;
            reloadStatement.generalSubtitleColor = R.color.text_color_secondary;
        } else {
            reloadStatement.generalImg = R.drawable.ic_loading_failed_night;
            reloadStatement.background = R.color.color_split_dim_night;
            reloadStatement.generalSubtitleColor = R.color.text_color_secondary_night;
        }
        return reloadStatement;
    }

    // ---- Toasts ----

    public static void showToast(Context context, String msg) {
        // The only toast helper here that passes the context on, to ToastUtil.showShortToastIn;
        // the ones below ignore their context argument.
        ToastUtil.showShortToastIn(context, msg);
    }

    /**
     * showErrorToast, showErrorTip and showWarningToast all produce ToastUtil's error toast.
     */
    public static void showErrorToast(Context context, String msg) {
        ToastUtil.showErrorToast(msg);
    }

    public static void showErrorTip(Context context, String msg) {
        ToastUtil.showErrorToast(msg);
    }

    public static void showWarningToast(Context context, String msg) {
        ToastUtil.showErrorToast(msg);
    }

    /**
     * showSuccessToast and showSuccess both give ToastUtil's success toast.
     */
    public static void showSuccessToast(Context context, String msg) {
        ToastUtil.showSuccessToast(msg);
    }

    public static void showSuccess(Context context, String msg) {
        ToastUtil.showSuccessToast(msg);
    }

    /**
     * showTip, showTipToast and showInfoToast all give ToastUtil's plain toast.
     */
    public static void showTip(Context context, String msg) {
        ToastUtil.showPlainToast(msg);
    }

    public static void showTipToast(Context context, String msg) {
        ToastUtil.showPlainToast(msg);
    }

    public static void showInfoToast(Context context, String msg) {
        ToastUtil.showPlainToast(msg);
    }

    // ---- Build variants ----

    public static boolean isToolApp() {
        // Four aliases of isGameToolsApp and two of isIccgameApp follow; each returns the same
        // value as the method it calls.
        return isGameToolsApp();
    }

    public static boolean isToolVersion() {
        return isGameToolsApp();
    }

    public static boolean isIccVersion() {
        return isIccgameApp();
    }

    public static boolean isOtherToolApp() {
        return isIccgameApp();
    }

    /**
     * The tool app reports the old API version and shows credits (积分) instead of contribution.
     */
    public static boolean isLegacyClient() {
        return isGameToolsApp();
    }

    public static boolean isCreditsEdition() {
        return isGameToolsApp();
    }

    public static int dpToPx(Context context, int dip) {
        // Alias of dipToPx with the same half-up rounding.
        return dipToPx(context, dip);
    }

    // ---- Images ----

    public static void loadImageRounded(PaintView imageView, String picUrl, float radius) {
        // Alias of loadImageRadius.
        loadImageRadius(imageView, picUrl, radius);
    }

    public static void loadImage(NetworkImageView imageView, String url) {
        // Loads through NetworkImageView with the image loader from HttpConfig, parsing with
        // UriUtils.parseUrl rather than the parse used by the PaintView helpers.
        imageView.loadUri(UriUtils.parseUrl(url)).setImageLoader(HttpConfig.getInstance().getImageLoader());
    }

    /**
     * An avatar in its 80x80 size; views other than NetworkImageView keep their default image.
     */
    public static void loadAvatar(ImageView imageView, String url) {
        if (imageView instanceof NetworkImageView) {
            ((NetworkImageView) imageView).loadUriWithFormat(UriUtils.parseUrl(url), Config.NetFormat.FORMAT_80)
                    .setImageLoader(HttpConfig.getInstance().getImageLoader());
        }
    }

    // ---- Screens ----

    /**
     * Home on top of its task: an existing home instance is kept and everything above it closed.
     */
    public static void openHomeClearTop(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, isHuatiApp() ? HomeActivity.class.getName()
                : "com.welvavan.ui.home.ToolHomeActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A non-Activity context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is added;
        // Activity callers stay in the task they are in.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startLogin(Context context) {
        // Alias for the login gate, so quick login is tried first.
        openLoginGate(context);
    }

    public static void startLoginActivity(Context context) {
        // Alias that goes straight to LoginActivity with tracking.
        openLogin(context);
    }

    public static void openReportDefault(Context context, long newsId, String appVersion) {
        // Alias of openNewsReport with the same arguments.
        openNewsReport(context, newsId, appVersion);
    }

    public static void openResourceDetail(Context context, @NonNull ResourceActivityParameter parameter,
                                          boolean isFromPush) {
        // Overload that exposes the push flag; it behaves like openResourceDetailFromPush.
        openResourceDetailFromPush(context, parameter, isFromPush);
    }

    public static void startResourceDetail(Context context, @NonNull ResourceActivityParameter parameter) {
        // startResourceDetail and startResourceActivity are both non-push aliases of
        // openResourceDetail.
        openResourceDetail(context, parameter);
    }

    public static void startResourceActivity(Context context, @NonNull ResourceActivityParameter parameter) {
        openResourceDetail(context, parameter);
    }

    public static void openGameDetail(Context context, long appId) {
        // Passes a null statistics page.
        openGameDetail(context, appId, null);
    }

    public static void openGameDetail(Context context, long appId, String tongjiPage) {
        // Builds a ResourceActivityParameter with only the game id and statistics page set.
        openResourceDetail(context, ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                .setGameId(appId).setTongjiPage(tongjiPage).build());
    }

    /**
     * Game detail with the origin of a later download: source, category, tag, order and topic.
     */
    public static void openGameDetail(Context context, long appId, String tongjiPage, String from, String cate,
                                      String tag, String order, String topic) {
        // The five statistics strings go into the builder as given, with no null checks here.
        openResourceDetail(context, ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                .setGameId(appId).setTongjiPage(tongjiPage).setDownloadStatisticFrom(from)
                .setDownloadStatisticCate(cate).setDownloadStatisticTag(tag)
                .setDownloadStatisticOrder(order).setDownloadStatisticTopic(topic).build());
    }

    public static void openGameDetailFromPush(Context context, long appId, int model) {
        // Marks the download pagepath with a fixed label and starts as a push, so
        // FLAG_ACTIVITY_NEW_TASK is added.
        openResourceDetailFromPush(context, ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                .setGameId(appId).setDownloadStatisticPagepath("推送").build(), true);
    }

    public static void startNewsDetail(Context context, @NonNull NewsDetailParameter parameter) {
        openNewsDetail(context, parameter);
    }

    public static void openNewsDetail(Context context, long newsId) {
        // Builds a parameter holding only the news id.
        openNewsDetail(context, NewsDetailParameter.Builder.create().setNewsId(newsId).build());
    }

    public static void openNewsDetailFromPush(Context context, long newsId, int model) {
        // Push variant: fixed download page page_news_detail, a fixed pagepath label, and
        // isNewTask true.
        openNewsDetailFull(context, NewsDetailParameter.Builder.create().setNewsId(newsId)
                .setDownloadStatisticPage("page_news_detail").setDownloadStatisticPagepath("推送").build(), true);
    }

    public static void startTopicDetail(Context context, long postId, boolean isVideoTopic) {
        // The boolean overload goes to the plain topic detail.
        openTopicDetail(context, postId, isVideoTopic);
    }

    public static void startTopicDetail(Context context, long postId, int model) {
        // The int overload goes to the push variant instead, so which overload a caller picks
        // changes the extras and flags.
        openTopicDetailFromPush(context, postId, model);
    }

    /**
     * A topic of a list: a topic with a voice or video opens in the video layout.
     */
    public static void startTopicDetail(Context context, TopicItem topic, long categoryId) {
        // The video flag is true exactly when topic.getVoice() is non-empty; a null topic throws
        // here.
        openTopicDetail(context, topic.getPostID(), !StringUtils.isEmpty(topic.getVoice()));
    }

    public static void startActionDetail(Context context, long actionId, boolean isFromNotification) {
        // Alias of openActionDetailById.
        openActionDetailById(context, actionId, isFromNotification);
    }

    public static void openSpecificTopicSearch(Context context, long catId, boolean isLocalSearch, String keyWord) {
        openTopicSearch(context, catId, isLocalSearch, keyWord);
    }

    public static void startTopicSearch(Context context, long catId, boolean isLocalSearch, String keyWord) {
        // The four-argument startTopicSearch opens the post search, while the two-argument form
        // below opens the post-and-user search.
        openTopicSearch(context, catId, isLocalSearch, keyWord);
    }

    public static void startTopicSearch(Context context, long catId) {
        // Opens the post-and-user search despite sharing its name with the post-search overload
        // above.
        openTopicAndUserSearch(context, catId);
    }

    public static void openVerifiedContact(Context context, @NonNull String account, int verificationOrder,
                                           int verifyFrom) {
        // Alias of openSettingAccountPassword with the same argument order.
        openSettingAccountPassword(context, account, verificationOrder, verifyFrom);
    }

    public static void startAccountAppeal(Activity activity, boolean isNeedAppeal) {
        openPhoneAccountAppeal(activity, isNeedAppeal);
    }

    public static void startBindPhone(Context context, int verificationOrder) {
        openBindingPhone(context, verificationOrder);
    }

    public static void startBindEmail(Context context, int verificationOrder) {
        openBindingEmail(context, verificationOrder);
    }

    public static void startExchangeVerifyForResult(Activity activity, int requestCode, String phoneEmail,
                                                    int businessType, int verifyFrom, int exitAnim) {
        // Keeps openPhoneEmailVerify's order of verifyFrom before exitAnim.
        openPhoneEmailVerify(activity, requestCode, phoneEmail, businessType, verifyFrom, exitAnim);
    }

    public static void startJuvenileLimitTip(Context context, JuvenileModelLimitTipActivity.PageTipInfo pageTipInfo) {
        openJuvenileModelLimitTip(context, pageTipInfo);
    }

    public static void startAppSet(Context context) {
        // Alias of openResourceApplySet.
        openResourceApplySet(context);
    }

    public static void startMoreTools(Context context) {
        openLatestPutAwayTool(context);
    }

    public static void startToolActivity(Context context, String title) {
        // Passes the title on, unlike openResourceToolRingDefault, which sends null.
        openResourceToolRing(context, title);
    }

    public static void startToolCategory(Context context, ArrayList<GameFilterConditionInfo.CateInfo> cateList) {
        openResourceTool(context, cateList);
    }

    public static void startToolRank(Context context, int orderType) {
        openToolRank(context, orderType);
    }

    public static void startTopicActivity(Context context, int topicType, String statEnterFrom) {
        openResourceTopic(context, topicType, statEnterFrom);
    }

    public static void startTopicList(Context context, int topicType, String statEnterFrom) {
        openResourceTopic(context, topicType, statEnterFrom);
    }

    public static void openResourceTopicDetail(Context context, long id, String title) {
        // Defaults to TopicType.GAME and a null enter-from value.
        openResourceTopicDetail(context, id, title, TopicType.GAME, null);
    }

    /**
     * 0: single-player games, 1: online games.
     */
    public static void startGameList(Context context, int resourceType) {
        openResourceGameLabelDefault(context, resourceType);
    }

    public static void startRankActivity(Context context) {
        openResourceRankDefault(context);
    }

    public static void startWishActivity(Context context) {
        openMakeWish(context);
    }

    public static void startDigestActivity(Context context, String statDownloadPagepath) {
        openNewsDigest(context, statDownloadPagepath);
    }

    public static void startNewsActivity(Context context, int showPage, int areaFlag) {
        openResourceNews(context, showPage, areaFlag);
    }

    public static void startNewsList(Context context, int showPage, int areaFlag) {
        openResourceNews(context, showPage, areaFlag);
    }

    public static void startSearch(Context context) {
        openResourceSearch(context);
    }

    public static void openSearch(Context context) {
        openResourceSearch(context);
    }

    public static void startDownloadManager(Context context, int currentIdx, boolean fromFloat) {
        openDownloadCenter(context, currentIdx, fromFloat);
    }

    public static void startDownloadCenter(Context context, int currentIdx, boolean fromFloat) {
        openDownloadCenter(context, currentIdx, fromFloat);
    }

    public static void startMyVoucherActivity(Context context) {
        openMyGameVoucher(context);
    }

    public static void startMessageCenter(Context context) {
        openMessageHistory(context);
    }

    public static void startMessageHistory(Context context) {
        openMessageHistory(context);
    }

    public static void startPublishTopic(Context context, long catId) {
        openPublishTopic(context, catId);
    }

    public static void startSignInRule(Context context, int continueDays) {
        openSignInRule(context, continueDays);
    }

    public static void startCategoryRule(Context context, long catId) {
        openCategoryDetail(context, catId);
    }

    public static void startDarenCenter(Context context, long catId) {
        openCategoryDaren(context, catId);
    }

    /**
     * The picture chooser with the pictures already chosen; the clicked slot is not used by the
     * chooser.
     */
    public static void startPictureChooser(Activity activity, int requestCode, int maxSelected,
                                           ArrayList<PictureUnit> selected, int clickIndex, boolean containsGif,
                                           boolean allowEditPicture) {
        // fromPage is fixed at 0 and clickIndex is not passed on.
        openMultiPictureChooserFull(activity, requestCode, maxSelected, selected, 0, containsGif, allowEditPicture);
    }

    public static void startPictureCrop(Activity activity, int requestCode, boolean freeStyleCrop, Uri inputUri,
                                        Uri outputUri, int aspectRatioX, int aspectRatioY) {
        // The int ratios widen to float for openCropFull.
        openCropFull(activity, requestCode, freeStyleCrop, inputUri, outputUri, aspectRatioX, aspectRatioY);
    }

    public static void startPictureEdit(Activity activity, int requestCode, Uri uri, String outPutPath) {
        // Uses openPictureEdit's defaults of free-style crop and zero ratios.
        openPictureEdit(activity, requestCode, uri, outPutPath);
    }

    public static void openNest(Context context, int id, String title, String desc, int style, String uri) {
        // All five keys come from NestActivity's constants.
        Intent intent = new Intent(context, NestActivity.class);
        intent.putExtra(NestActivity.EXTRA_OPEN_ID, id);
        intent.putExtra(NestActivity.EXTRA_TITLE, title);
        intent.putExtra(NestActivity.EXTRA_DESC, desc);
        intent.putExtra(NestActivity.EXTRA_OPEN_STYLE, style);
        intent.putExtra(NestActivity.EXTRA_URI, uri);
        context.startActivity(intent);
    }

    public static void openChatBot(Context context, ChatBotBean chatBot) {
        // The ChatBotBean travels under H5ChatBotActivity.KEY_CHAT_BOT_DATA.
        Intent intent = new Intent(context, H5ChatBotActivity.class);
        intent.putExtra(H5ChatBotActivity.KEY_CHAT_BOT_DATA, chatBot);
        context.startActivity(intent);
    }

    public static void openResourceSubscribe(Context context) {
        context.startActivity(new Intent(context, ResourceSubscribeActivity.class));
    }

    public static void openProfileItemSearch(Activity activity, String hint, int requestCode) {
        // Started for a result with the caller's code; the hint goes under
        // ProfileItemSearchActivity.HINT_KEY.
        Intent intent = new Intent(activity, ProfileItemSearchActivity.class);
        intent.putExtra(ProfileItemSearchActivity.HINT_KEY, hint);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A choice of online play links; a tapped one opens in the browser.
     */
    public static void showOnlineList(final Activity activity, final ArrayList<GameDownloadUrl> urls) {
        // One label per link: a blank name becomes a fixed label plus the 1-based position, so the
        // first unnamed link ends in 1 and the third in 3.
        String[] names = new String[urls.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = StringUtils.isEmpty(urls.get(i).name) ? "线路" + (i + 1) : urls.get(i).name;
        }
        new AlertDialog.Builder(activity).setTitle("在线观看").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row and matches the index used for names, so the URL comes
                // from the same GameDownloadUrl; openUrl logs and returns on a null url.
                openUrl(activity, urls.get(which).url);
            }
        }).show();
    }

    // ---- Push ----

    /**
     * New message counts from a push: kept for the badges, which are told to refresh.
     */
    public static void handleMsgCounts(Context context, MsgCounts msgCounts) {
        // The counts are stored first, then the count broadcast and the tip broadcast are sent in
        // that order.
        HTApplication.setMsgCounts(msgCounts);
        PushBroadcasts.sendCountMsgBroadcast();
        PushBroadcasts.sendMsgTipBroadcast();
    }

    /**
     * The app was not running: home is started first, then the push is handled on top of it.
     */
    public static void launchAppWithPushMessage(Context context, String msg) {
        // Home is brought up first with clear-top flags, plus NEW_TASK when the context is not an
        // Activity; the message is then handed to NotifyDetailActivity.dispatchPushMessage.
        openHomeClearTop(context);
        NotifyDetailActivity.dispatchPushMessage(context, msg);
    }
}
