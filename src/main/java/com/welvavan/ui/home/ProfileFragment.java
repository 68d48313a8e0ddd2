/*
 * Shows the signed-in user's profile page: a header with avatar, nickname, signature and follow
 * counts, activity counts, a message badge, and entries that open other screens. onCreate
 * registers a logout receiver, a message-tip receiver and an event handler, and onDestroy removes
 * all three. onResume and becoming visible both call refreshProfile. That requests profile,
 * account-security, VIP and card-toggle data, and the handler callbacks write the replies into
 * fields and redraw the matching views. Views are looked up in initViews, so every method that
 * touches a view field relies on onCreateView having run first.
 */
package com.welvavan.ui.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Trace;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.HTApplication;
import com.welvavan.app.R;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.StyleSwitchInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.profile.KingCardToggle;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.data.profile.safecenter.AccountSecurityInfo;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.image.core.common.util.ImageUtils;
import com.welvavan.login.AppEventCenter;
import com.welvavan.login.FeatureSwitch;
import com.welvavan.usercenter.UserDataManager;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.module.profile.vip.VipModuleApi;
import com.welvavan.module.profile.vip.VipUserInfo;
import com.welvavan.service.PushBroadcasts;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.DraftPrefs;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.ThemeDressUp;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.ThemeTitleBar;
import com.welvavan.widget.dialog.message.SingleButtonDialog;
import com.welvavan.widget.textview.EmojiTextView;

/**
 * Every clickable entry registers this fragment as its listener in initViews, so all taps go
 * through one onClick that branches on the view id.
 */
public class ProfileFragment extends BaseThemeFragment implements View.OnClickListener {

    /**
     * Sent as the request tag for profile requests, and compared in onRecvProfileInfo so that only
     * replies to this fragment's own requests are applied.
     */
    private static final String TAG = "ProfileFragment";

    /**
     * Registered in onCreate and unregistered and nulled in onDestroy, so it lives from creation
     * to destruction rather than with the view.
     */
    private BroadcastReceiver logoutReceiver;
    private MsgTipReceiver msgTipReceiver;

    private TextView msgBadgeText;

    private Context mContext;
    private View rootView;

    /**
     * Taken from the UserDataManager cache in onCreate, replaced by each accepted profile reply,
     * and set to null on logout or when refreshProfile finds no login. Click handling treats null
     * as user id 0.
     */
    private ProfileInfo profileInfo;
    private VipUserInfo vipUserInfo;
    /**
     * Filled only by a successful account-security reply. While null, tapping the security entry
     * sends a new request instead of acting.
     */
    private AccountSecurityInfo accountSecurityInfo;

    private ViewSwitcher loginSwitcher;
    private PaintView avatarView;
    private EmojiTextView nickText;
    private EmojiTextView signText;
    private TextView loginText;
    private TextView followingCountText;
    private TextView followerCountText;
    private TextView favoriteCountText;
    private TextView topicCountText;
    private TextView commentCountText;
    private TextView gameCommentCountText;

    private ImageButton settingsButton;
    private ImageButton msgButton;
    private ImageView editIcon;
    private ImageView nightModeIcon;

    private ThemeTitleBar titleBar;
    private RelativeLayout headerContainer;

    private View vipEntry;
    private View welvavanCardEntry;

    private View sectionBlock2;
    private View vipBlock;
    private View vipSplit;
    private View gameCommentEntry;
    private View downloadEntry;

    private TextView accountStateText;

    /**
     * Set when a cached profile request goes out and cleared only by a matching reply or by
     * logout, so reload sends at most one profile request at a time.
     */
    private boolean profileLoading = false;
    /**
     * Built from the clock when the instance is created, so account-security replies can be
     * matched to this instance through onRecvProfileAccountSecurity.
     */
    private String requestTag = String.valueOf(System.currentTimeMillis());

    /**
     * Takes no arguments. All state comes from singletons and network replies after creation.
     */
    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        return fragment;
    }

    /**
     * Added to EventNotifyCenter under TopicEvents in onCreate and removed in onDestroy. Each
     * annotated method receives the event whose message id it declares.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 563)
        public void onRecvProfileInfo(String tag, boolean succ, ProfileInfo info, long userid) {
            // A reply is applied only if it carries this fragment's tag, the user is still logged
            // in, and the reply's user id matches the current one. A reply for an account that has
            // since logged out is therefore ignored, and the loading flag stays set.
            if (TAG.equals(tag) && UserManager.getInstance().isLogin() && UserManager.getInstance().getUserid() == userid) {
                // The flag is cleared even when the request failed, so the next reload can try
                // again. Views are redrawn only for a non-null successful result.
                profileLoading = false;
                if (succ && info != null) {
                    profileInfo = info;
                    updateProfileViews();
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 573)
        public void onRecvProfileAccountSecurity(String uniqueTag, boolean succ, AccountSecurityInfo info) {
            // Matching on the per-instance requestTag keeps replies meant for other requesters
            // from changing this view.
            if (requestTag.equals(uniqueTag)) {
                if (succ) {
                    accountSecurityInfo = info;
                    // The successful result is also written to the shared UserDataManager, so
                    // other code reading it sees the same security state.
                    UserDataManager.getInstance().setAccountSecurityInfo(info);
                    updateAccountSecurityView();
                } else if (info != null) {
                    // On failure the server message in info is shown as a toast, if there is one;
                    // the previous accountSecurityInfo is kept.
                    ToastUtil.showShortToast(info.msg);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4354)
        public void onVipUserInfo(boolean succ, String msg, VipUserInfo vipUserInfo) {
            if (succ) {
                // The inner parameter shadows the field, hence the qualified ProfileFragment.this.
                // The field is kept only on success, and onClick reads it for the VIP entry.
                ProfileFragment.this.vipUserInfo = vipUserInfo;
            }
            // The entry is shown only for a successful reply with level above zero. For example,
            // level 0 or a failed reply hides it.
            boolean vipVisible = succ && vipUserInfo.level > 0;
            setVipVisible(vipVisible);
        }

        @EventNotifyCenter.MessageHandler(message = 575)
        public void recvKingCardToggle(final KingCardToggle kingCardToggle) {
            // Failed or null toggle replies leave the card entry as it is. Only a successful reply
            // shows or hides it, according to isOpen.
            if (kingCardToggle != null && kingCardToggle.isSucc()) {
                setKingCardVisible(kingCardToggle.isOpen());
            }
        }

        // 一键登录成功后刷新个人中心
        @EventNotifyCenter.MessageHandler(message = 4620)
        public void onQuickLogin(SessionInfo session) {
            // A successful quick login runs the same refresh as onResume, so the header fills in
            // without leaving the page.
            if (session != null && session.isSucc()) {
                refreshProfile();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 12869)
        public void onRecvStyleSwitchInfoResult(StyleSwitchInfo appStyleSwitchInfo) {
            // Forwards to applyStyleSwitch, which does nothing until onCreateView has set
            // rootView.
            applyStyleSwitch(appStyleSwitchInfo);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the hosting activity as the Context for dialogs, launches and theme lookups in the
        // rest of the class.
        mContext = getActivity();

        profileInfo = UserDataManager.getInstance().getProfileInfo();

        logoutReceiver = new LogoutReceiver();
        PushBroadcasts.registerLogoutReceiver(logoutReceiver);

        msgTipReceiver = new MsgTipReceiver();
        PushBroadcasts.registerMsgTipReceiver(msgTipReceiver);

        // Registering here rather than in onCreateView means replies can arrive before the views
        // exist or after they are destroyed.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the login, settings or edit screens fetches
        // fresh data.
        refreshProfile();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getView() is null before onCreateView. In that case onResume will refresh later, so
        // nothing is requested here.
        if (getView() != null) {
            // Refreshes only when the fragment is both visible and resumed. This covers becoming
            // visible while already resumed, when onResume does not run again.
            if (isVisibleToUser && isResumed()) {
                refreshProfile();
            }
        }
    }

    private void refreshProfile() {
        // When logged out, the cached profile is dropped but no views are redrawn here;
        // LogoutReceiver does the view reset.
        if (!UserManager.getInstance().isLogin()) {
            profileInfo = null;
        } else {
            reload();
        }
        // Sent whether or not the user is logged in, so the card entry is refreshed in both
        // states.
        ProfileApi.getInstance().requestKingCardToggle();
    }

    private void reload() {
        if (UserManager.getInstance().isLogin()) {
            // Only the profile request is guarded by profileLoading. Account-security and VIP data
            // are requested on every call.
            if (!profileLoading) {
                profileLoading = true;
                // Asks for a cached profile for the current user id, tagged with TAG so the reply
                // passes the check in onRecvProfileInfo.
                ProfileApi.getInstance().requestProfileInfoCached(TAG, UserManager.getInstance().getUserid());
            }
            ProfileApi.getInstance().requestAccountSecurity(requestTag);
            VipModuleApi.fetchVipUserInfo();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each receiver is unregistered only when still set and is then nulled, so a second call
        // to onDestroy does not unregister twice.
        if (logoutReceiver != null) {
            PushBroadcasts.unregisterReceiver(logoutReceiver);
            logoutReceiver = null;
        }

        if (msgTipReceiver != null) {
            PushBroadcasts.unregisterReceiver(msgTipReceiver);
            msgTipReceiver = null;
        }

        EventNotifyCenter.remove(callbackHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Tracing is limited to debuggable builds on API 18 or newer, the level where
        // android.os.Trace was added.
        if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isAtLeastApi18()) {
            Trace.beginSection("ProfileFragment-onCreateView");
        }
        // The finally block closes the trace section even if inflation or setup throws, so begin
        // and end calls always match.
        try {
            rootView = inflater.inflate(R.layout.fragment_profile, container, false);

            // Must follow the assignment of rootView, because applyStyleSwitch returns without
            // acting while rootView is null.
            applyStyleSwitch(AppEventCenter.getInstance().styleSwitchInfo);

            // The order matters: initViews fills the view fields that applyIcons and
            // updateProfileViews then read.
            initViews(rootView);
            applyIcons();
            // Draws the cached profile at once, so the header is filled before any network reply
            // arrives.
            updateProfileViews();
        } finally {
            if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isAtLeastApi18()) {
                Trace.endSection();
            }
        }
        return rootView;
    }

    /**
     * Grays out the whole page when the style info has the mine-page switch on. Nothing here
     * undoes an earlier grayscale when the switch is off.
     */
    protected void applyStyleSwitch(@Nullable final StyleSwitchInfo appStyleSwitchInfo) {
        if (rootView != null) {
            if (appStyleSwitchInfo != null && appStyleSwitchInfo.isOpenMinePage()) {
                ThemeDressUp.setViewGrayscale(rootView);
            }
        }
    }

    /**
     * Only looks up views and attaches listeners. Visibility and content are set later by
     * applyIcons, updateProfileViews and the event callbacks.
     */
    private void initViews(View root) {
        View topicEntry = root.findViewById(R.id.rly_topic);
        View commentEntry = root.findViewById(R.id.rly_comment);
        View favoriteEntry = root.findViewById(R.id.rly_favorite);
        View historyEntry = root.findViewById(R.id.rly_history);
        vipEntry = root.findViewById(R.id.rl_vip);
        welvavanCardEntry = root.findViewById(R.id.rl_welvavan_card);
        View accountSecurityEntry = root.findViewById(R.id.rly_account_security);
        View settingEntry = root.findViewById(R.id.rly_setting);
        View followingEntry = root.findViewById(R.id.rly_following);
        View followerEntry = root.findViewById(R.id.rly_follower);
        View juvenileEntry = root.findViewById(R.id.rly_juvenile_model);
        View avatarNotLoginEntry = root.findViewById(R.id.iv_avatar_not_login);

        followingCountText = (TextView) root.findViewById(R.id.tv_following);
        followerCountText = (TextView) root.findViewById(R.id.tv_follower);

        titleBar = (ThemeTitleBar) root.findViewById(R.id.ttb_immersion);
        headerContainer = (RelativeLayout) root.findViewById(R.id.rly_header_container);
        msgBadgeText = (TextView) root.findViewById(R.id.tv_msg_msg);
        settingsButton = (ImageButton) root.findViewById(R.id.ib_settings);
        msgButton = (ImageButton) root.findViewById(R.id.ib_img_msg);

        accountStateText = (TextView) root.findViewById(R.id.tv_account_state);

        topicCountText = (TextView) root.findViewById(R.id.tv_topic_count);
        commentCountText = (TextView) root.findViewById(R.id.tv_comment_count);
        gameCommentCountText = (TextView) root.findViewById(R.id.tv_game_comment_count);
        favoriteCountText = (TextView) root.findViewById(R.id.tv_favorite_count);

        signText = (EmojiTextView) root.findViewById(R.id.tv_sign);
        nickText = (EmojiTextView) root.findViewById(R.id.tv_nick);

        avatarView = (PaintView) root.findViewById(R.id.iv_avatar);
        editIcon = (ImageView) root.findViewById(R.id.iv_edit);
        nightModeIcon = (ImageView) root.findViewById(R.id.iv_night_mode);

        loginSwitcher = (ViewSwitcher) root.findViewById(R.id.view_switcher);

        loginText = (TextView) root.findViewById(R.id.tv_login);

        vipEntry = root.findViewById(R.id.rl_vip);

        sectionBlock2 = root.findViewById(R.id.block_2);
        vipBlock = root.findViewById(R.id.block_vip);
        vipSplit = root.findViewById(R.id.split_vip);

        gameCommentEntry = root.findViewById(R.id.rly_game_comment);
        downloadEntry = root.findViewById(R.id.rly_download);

        // Every entry below sends its clicks to onClick, which branches on getId(). An entry added
        // to the layout needs both a line here and a branch there.
        topicEntry.setOnClickListener(this);
        commentEntry.setOnClickListener(this);
        favoriteEntry.setOnClickListener(this);
        historyEntry.setOnClickListener(this);
        vipEntry.setOnClickListener(this);
        welvavanCardEntry.setOnClickListener(this);
        accountSecurityEntry.setOnClickListener(this);
        settingEntry.setOnClickListener(this);
        followingEntry.setOnClickListener(this);
        followerEntry.setOnClickListener(this);
        juvenileEntry.setOnClickListener(this);
        avatarNotLoginEntry.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        msgButton.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nightModeIcon.setOnClickListener(this);
        loginText.setOnClickListener(this);
        gameCommentEntry.setOnClickListener(this);
        downloadEntry.setOnClickListener(this);
    }

    /**
     * Sets the icons that depend on the night-mode and dress-up theme state, then the game
     * sections, title bar and message badge.
     */
    private void applyIcons() {
        settingsButton.setImageDrawable(ThemeUtils.getAttrDrawable(mContext, R.attr.drawableProfileSettings));

        // The icon shows the mode a tap switches to: the day icon while night mode is on, the
        // night icon otherwise.
        if (ThemeUtils.isNightMode()) {
            nightModeIcon.setImageResource(R.drawable.profile_ic_day_mode);
        } else {
            nightModeIcon.setImageResource(R.drawable.profile_ic_night_mode);
        }

        // A circular placeholder with no fade, so the avatar does not animate when the real image
        // replaces it.
        avatarView.setPlaceHolderResId(R.drawable.place_holder_profile_avatar)
            .setCircle()
            .setFadeDuration(0);

        // With night mode and a dress-up theme both on, the message icon comes from ThemeDressUp
        // and the settings drawable is darkened with the brightness filter. Otherwise both come
        // from theme attributes.
        if (ThemeUtils.isNightMode() && ThemeDressUp.isThemeEnabled()) {
            msgButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            ThemeDressUp.applyThemeDrawable(getActivity(), msgButton, R.drawable.ic_message);
            settingsButton.setImageDrawable(ThemeUtils.getAttrDrawable(mContext, R.attr.drawableProfileSettings));
            ThemeDressUp.applyBrightnessFilter(getActivity(), settingsButton.getDrawable());
        } else {
            msgButton.setImageDrawable(ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawableTitleMsg));
            msgButton.setBackgroundResource(ThemeUtils.getAttrResId(getActivity(), R.attr.backgroundTitleBarButton));
            settingsButton.setImageDrawable(ThemeUtils.getAttrDrawable(mContext, R.attr.drawableProfileSettings));
        }

        updateGameSections();

        applyTitleBarTheme();
        updateMsgBadge();
    }

    /**
     * The game comment entry, download entry and second section block follow
     * FeatureSwitch.isOpenGame together, so the list has no empty section.
     */
    private void updateGameSections() {
        if (FeatureSwitch.isOpenGame()) {
            gameCommentEntry.setVisibility(View.VISIBLE);
            downloadEntry.setVisibility(View.VISIBLE);
            sectionBlock2.setVisibility(View.VISIBLE);
        } else {
            gameCommentEntry.setVisibility(View.GONE);
            downloadEntry.setVisibility(View.GONE);
            sectionBlock2.setVisibility(View.GONE);
        }
    }

    /**
     * Any change to one entry in the VIP block goes through updateVipBlock so that the container
     * and divider stay consistent.
     */
    private void setVipVisible(boolean visible) {
        vipEntry.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateVipBlock();
    }

    private void setKingCardVisible(boolean visible) {
        welvavanCardEntry.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateVipBlock();
    }

    /**
     * The block shows when either entry is visible, and the divider only when both are. For
     * example, VIP visible with the card gone gives a visible block and a hidden divider.
     */
    private void updateVipBlock() {
        if (vipEntry.getVisibility() == View.VISIBLE || welvavanCardEntry.getVisibility() == View.VISIBLE) {
            vipBlock.setVisibility(View.VISIBLE);
            boolean bothVisible = vipEntry.getVisibility() == View.VISIBLE && welvavanCardEntry.getVisibility() == View.VISIBLE;
            vipSplit.setVisibility(bothVisible ? View.VISIBLE : View.GONE);
        } else {
            vipBlock.setVisibility(View.GONE);
        }
    }

    /**
     * With no info the label is blanked. Otherwise it shows the server's levelMessage, colored by
     * securityLevel.
     */
    private void updateAccountSecurityView() {
        if (accountSecurityInfo == null) {
            accountStateText.setText("");
        } else {
            accountStateText.setText(accountSecurityInfo.levelMessage);
            int colorId;
            switch (accountSecurityInfo.securityLevel) {
                case 1://锁定
                // Level 6 shares the lock color with level 1. Level 3 and any unlisted value fall
                // to the default color.
                case 6:
                    colorId = R.color.account_security_level_lock;
                    break;
                case 2://密码保护
                    colorId = R.color.account_security_level_protect;
                    break;
                case 4://中级
                    colorId = R.color.account_security_level_middle;
                    break;
                case 5://低级
                    colorId = R.color.account_security_level_low;
                    break;
                default:
                    colorId = R.color.account_security_level_height;
                    break;
            }
            // Resources.getColor(int) is the older single-argument form; the color ids here all
            // come from R.color.
            accountStateText.setTextColor(getResources().getColor(colorId));
        }
    }

    /**
     * Decides what tapping the security entry does from securityLevel. onClick calls it only when
     * accountSecurityInfo is non-null.
     */
    private void handleSecurityLevel(AccountSecurityInfo accountSecurityInfo) {
        int securityLevel = accountSecurityInfo.securityLevel;
        switch (securityLevel) {
            case 1://锁定
                ActivityLauncher.openUserAppealDefault(mContext);
                break;
            case 6:
                String statusMessage = mContext.getString(R.string.user_account_appealing);
                // A non-empty status message from the server overrides the default string resource
                // for this dialog.
                if (!StringUtils.isEmpty(accountSecurityInfo.userStatusMessage)) {
                    statusMessage = accountSecurityInfo.userStatusMessage;
                }
                final SingleButtonDialog dialog = new SingleButtonDialog(mContext);
                dialog.setMessage(statusMessage);
                dialog.setConfirmText(mContext.getString(R.string.confirm));
                dialog.setCallback(new SingleButtonDialog.ConfirmCallback() {//申诉中
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                    }
                });
                dialog.showDialog();
                break;
            case 2://密码保护
                // Passes the field rather than the parameter, but onClick supplies the field as
                // the argument, so both refer to the same object.
                openChangePassword(this.accountSecurityInfo, mContext);
                break;
            case 3:
            case 4:
            // Levels 3, 4 and 5 open the personal account screen. Unknown levels show a fixed
            // toast instead.
            case 5:
                openSecurityCenter(accountSecurityInfo);
                break;
            default:
                ToastUtil.showShortToastIn(mContext, "请升至最新版本");
                break;
        }
    }

    /**
     * Static, so it takes the context explicitly. It needs a non-null info object, because it
     * reads the bound flags directly.
     */
    public static void openChangePassword(AccountSecurityInfo accountSecurityInfo, Context context) {
        String email = null;
        // Each contact is passed on only if the info reports it as bound; unbound ones stay null.
        if (accountSecurityInfo.hasBindEmail()) {
            email = accountSecurityInfo.email;
        }
        String phone = null;
        if (accountSecurityInfo.hasBindPhone()) {
            phone = accountSecurityInfo.phone;
        }

        // With neither phone nor email, the change screen cannot verify the user, so a toast
        // points them elsewhere. For example, a bound phone with no email still opens the verify
        // screen, with email null.
        if (StringUtils.isEmpty(phone) && StringUtils.isEmpty(email)) {
            ToastUtil.showShortToastIn(context, "请在登录-忘记密码进行修改");
        } else {
            String navTitle = "修改密码";
            // The screen gets a fixed title plus whichever contacts are bound. The final constant
            // is passed through unchanged.
            ActivityLauncher.openVerifyAccountOption(context, navTitle, phone, email, 5);
        }
    }

    private void openSecurityCenter(AccountSecurityInfo accountSecurityInfo) {
        String nick = UserManager.getInstance().getNick();
        String avatar = UserManager.getInstance().getAvatar();
        // Profile data is preferred when loaded, and the UserManager nick and avatar are the
        // fallback when profileInfo is null.
        if (profileInfo != null) {
            nick = profileInfo.getNick();
            avatar = profileInfo.getAvatar();
        }
        ActivityLauncher.openPersonalAccount(mContext, accountSecurityInfo, nick, avatar);
    }

    /**
     * Draws the title bar background. It uses the theme attribute drawable when no dress-up theme
     * is active, and the theme's image file when one is.
     */
    protected void applyTitleBarTheme() {
        if (titleBar != null) {
            // This resource is both the error placeholder for the image load and the fallback
            // background.
            final int holder = ThemeUtils.getAttrResId(getActivity(), R.attr.backgroundTitleBar);
            if (ThemeDressUp.isThemeEnabled()) {
                HlxTheme hlxTheme = ThemeDressUp.getCurrentHlxTheme();
                String path = ThemeDressUp.findBackgroundImage3(hlxTheme);
                // Looks for one theme background image first and the other second. If neither file
                // exists, the title bar background is left as it was.
                if (!FileUtils.fileExists(path)) {
                    path = ThemeDressUp.findBackgroundImage0(hlxTheme);
                }
                if (FileUtils.fileExists(path)) {
                    Config config = Config.defaultConfig();
                    config.errorHolder = holder;
                    titleBar.setImage(ImageUtils.toUri(path), config, new ThemeTitleBar.ImageListener() {
                        @Override
                        public void onFinalImage(Drawable drawable) {
                            // After the image loads, a logged-in user gets the brightness filter
                            // on it, while a logged-out user has it replaced with the plain holder
                            // background.
                            if (UserManager.getInstance().isLogin()) {
                                ThemeDressUp.applyBrightnessFilter(getActivity(), titleBar.getBackground());
                            } else {
                                titleBar.setBackgroundResource(holder);
                            }
                        }

                        @Override
                        public void onFailure() {

                        }

                        @Override
                        public void onProgress(float progress) {

                        }
                    });
                }
            } else {
                titleBar.setBackgroundResource(holder);
            }
        }
    }

    @Override
    protected void onThemeApplied(int t) {
        super.onThemeApplied(t);
        applyTitleBarTheme();
        // The signature is ellipsized to a limit of 15, or replaced by a fixed placeholder when
        // empty. This matches fillProfileData.
        if (signText != null && profileInfo != null) {
            signText.setText(StringUtils.isEmpty(profileInfo.getSignature()) ? "这位葫芦丝还没签名" : FormatUtils.ellipsize(profileInfo.getSignature(), 15));
        }
        if (ThemeUtils.isNightMode()) {
            nightModeIcon.setImageResource(R.drawable.profile_ic_day_mode);
        } else {
            nightModeIcon.setImageResource(R.drawable.profile_ic_night_mode);
        }
    }

    @Override
    protected void onThemeDressUp(HlxTheme hlxTheme) {
        // A null theme leaves the title bar as it is.
        if (hlxTheme != null) {
            applyTitleBarTheme();
        }
    }

    /**
     * Acts only when logged in. The logged-out header and hidden counts are set by LogoutReceiver,
     * not here.
     */
    private void updateProfileViews() {
        if (UserManager.getInstance().isLogin()) {
            setHeaderLoggedIn(true);
            fillProfileData();
        }
    }

    /**
     * Shows the ViewSwitcher's child 1 when logged in and child 0 when logged out, and resizes the
     * header container and title bar to match.
     */
    private void setHeaderLoggedIn(boolean loggedIn) {
        ViewGroup.LayoutParams rlyLayoutParams = headerContainer.getLayoutParams();
        ViewGroup.LayoutParams ivLayoutParams = titleBar.getLayoutParams();
        if (loggedIn) {
            // The heights change only when the displayed child actually switches, so repeated
            // calls in the same state leave the layout alone.
            if (loginSwitcher.getDisplayedChild() != 1) {
                loginSwitcher.setDisplayedChild(1);
                rlyLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.profile_header_height);
                ivLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.profile_title_bar_height);
            }
        } else {
            if (loginSwitcher.getDisplayedChild() != 0) {
                loginSwitcher.setDisplayedChild(0);
                // On switching to the logged-out header, the follow counts are reset to "0" so the
                // previous account's numbers are not left showing.
                followerCountText.setText("0");
                followingCountText.setText("0");
                rlyLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.profile_no_login_header_height);
                ivLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.profile_no_login_title_bar_height);
            }
        }
    }

    /**
     * With a profile, fills the header and count fields. With none, the four activity counts are
     * made INVISIBLE so the layout keeps its spacing.
     */
    private void fillProfileData() {
        if (profileInfo != null) {
            topicCountText.setVisibility(View.VISIBLE);
            commentCountText.setVisibility(View.VISIBLE);
            gameCommentCountText.setVisibility(View.VISIBLE);
            favoriteCountText.setVisibility(View.VISIBLE);

            // The nickname is ellipsized with a limit of 8 and the signature with 15. Follow
            // counts go through formatCount, while activity counts are shown as plain numbers.
            nickText.setText(FormatUtils.ellipsize(profileInfo.getNick(), 8));
            // Requests the avatar in the 160 network format, center-cropped, with the same
            // placeholder set in applyIcons.
            avatarView.setUriWithFormat(UriUtils.parseUri(profileInfo.getAvatar()), Config.NetFormat.FORMAT_160)
                .setPlaceHolderResId(R.drawable.place_holder_profile_avatar)
                .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                .loadImage();

            followingCountText.setText(FormatUtils.formatCount(profileInfo.getFollowingCount()));
            followerCountText.setText(FormatUtils.formatCount(profileInfo.getFollowerCount()));
            favoriteCountText.setText(String.valueOf(profileInfo.favoriteCount));
            topicCountText.setText(String.valueOf(profileInfo.postCount));
            commentCountText.setText(String.valueOf(profileInfo.commentCount));
            gameCommentCountText.setText(String.valueOf(profileInfo.gameCommentCount));
            signText.setText(StringUtils.isEmpty(profileInfo.getSignature()) ? "这位葫芦丝还没签名" : FormatUtils.ellipsize(profileInfo.getSignature(), 15));
            // Stores the space id in DraftPrefs under a fixed key. A profile without a space
            // leaves the stored value unchanged.
            if (profileInfo.space != null) {
                DraftPrefs.getInstance().putInt("space_style_background_picture_id", profileInfo.space.id);
            }
        } else {
            topicCountText.setVisibility(View.INVISIBLE);
            commentCountText.setVisibility(View.INVISIBLE);
            gameCommentCountText.setVisibility(View.INVISIBLE);
            favoriteCountText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Read once per click. With no profile loaded, the list screens receive user id 0.
        long userID = profileInfo == null ? 0 : profileInfo.getUserID();
        int id = v.getId();
        if (id == R.id.rly_topic) {
            ActivityLauncher.openProfileTopicList(getActivity(), userID);
            StatisticsManager.getInstance().logEvent("click_profile_fragment_topic");
        } else if (id == R.id.rly_comment) {
            ActivityLauncher.openProfileCommentList(mContext, userID);
            StatisticsManager.getInstance().logEvent("click_profile_fragment_comment");
        } else if (id == R.id.rly_game_comment) {
            if (!UserManager.getInstance().isLogin()) {
                ActivityLauncher.openLoginGate(mContext);
            } else {
                // Passes the known game comment count along with the user id, or 0 when no profile
                // has loaded yet.
                long gameCommentCount = profileInfo == null ? 0 : profileInfo.gameCommentCount;
                ActivityLauncher.openProfileGameCommentList(mContext, userID, gameCommentCount);
            }
        } else if (id == R.id.rly_favorite) {
            ActivityLauncher.openProfileFavor(mContext, userID);
            StatisticsManager.getInstance().logEvent("click_profile_fragment_favorite");
        } else if (id == R.id.rly_history) {
            ActivityLauncher.openProfileReadTopicList(mContext);
            StatisticsManager.getInstance().logEvent("click_profile_fragment_browsing_history");
        } else if (id == R.id.rl_vip) {
            // Opens the VIP page only for a logged-in user whose last VIP reply had a level above
            // zero. Any other case goes to the login gate.
            if (UserManager.getInstance().isLogin() && vipUserInfo.level > 0) {
                ActivityLauncher.openVip(mContext, vipUserInfo);
                StatisticsManager.getInstance().logEvent("click_profile_fragment_vip");
            } else {
                ActivityLauncher.openLoginGate(mContext);
            }
        } else if (id == R.id.rl_welvavan_card) {
            ActivityLauncher.openKingCardPage(mContext);
            // Opening the card page also sends a security action request with argument 1.
            ProfileApi.getInstance().requestSecurityAction(1);
        } else if (id == R.id.rly_download) {
            ActivityLauncher.openDownloadCenter(mContext, 0, false);
            StatisticsManager.getInstance().logEvent("click_profile_fragment_download_manager");
        } else if (id == R.id.rly_account_security) {
            if (UserManager.getInstance().isLogin()) {
                // With no security info loaded yet, a tap only sends a new request. The reply
                // updates the label, and the next tap can then act on it.
                if (accountSecurityInfo != null) {
                    handleSecurityLevel(accountSecurityInfo);
                } else {
                    ProfileApi.getInstance().requestAccountSecurity(requestTag);
                }
            } else {
                ActivityLauncher.openLoginGate(mContext);
            }
        } else if (id == R.id.iv_night_mode) {
            // Only toggles the mode here. Icons and colors are redrawn through onThemeApplied and
            // the themer.
            ThemeUtils.toggleNightMode();
            StatisticsManager.getInstance().logEvent("click_profile_fragment_night_mode");
        } else if (id == R.id.ib_settings || id == R.id.rly_setting) {
            ActivityLauncher.openSettings(mContext);
            StatisticsManager.getInstance().logEvent("click_profile_fragment_settings");
        } else if (id == R.id.rly_follower) {
            ActivityLauncher.openFollowerList(mContext, userID);
            StatisticsManager.getInstance().logEvent("click_profile_fragment_follower");
        } else if (id == R.id.rly_following) {
            ActivityLauncher.openFollowingList(mContext, userID);
            StatisticsManager.getInstance().logEvent("click_profile_fragment_following");
        } else if (id == R.id.iv_edit || id == R.id.iv_avatar) {
            ActivityLauncher.openProfileDetail(mContext, userID, profileInfo);
            StatisticsManager.getInstance().logEvent("click_profile_fragment_avatar");
        } else if (id == R.id.ib_img_msg) {
            ActivityLauncher.openMessageHistory(getActivity());
            // Logs the event after starting the message screen; it reads the application's message
            // counts, not the badge text.
            trackMessageEntry();
        } else if (id == R.id.tv_login) {
            ActivityLauncher.openLoginGate(mContext);
        } else if (id == R.id.iv_avatar_not_login) {
            ActivityLauncher.openLoginGate(mContext);
        } else if (id == R.id.rly_juvenile_model) {
            StatisticsManager.getInstance().logEventNow("click_juvenile_model_item_entrance");
            ActivityLauncher.openJuvenileModel(mContext, AppPreferences.getInstance().getJuvenileModelState());
        }

    }

    /**
     * Chooses between two event names by whether any unread messages are counted, treating null
     * counts as none.
     */
    private void trackMessageEntry() {
        MsgCounts msgCounts = HTApplication.getMsgCounts();
        boolean hasMsg = msgCounts != null && msgCounts.getAll() > 0;
        if (hasMsg) {
            StatisticsManager.getInstance().logEvent("enter_message_center_by_notification_and_red_tip");
        } else {
            StatisticsManager.getInstance().logEvent("enter_message_center_with_no_notification_and_red_tip");
        }
    }

    /**
     * Counts come from the application. Null is treated as 0, which hides the badge. For example,
     * 150 shows "99+", 42 shows "42" and 0 hides the badge.
     */
    protected void updateMsgBadge() {
        MsgCounts msgCounts = HTApplication.getMsgCounts();
        long allCount = (null == msgCounts) ? 0 : msgCounts.getAll();
        if (allCount > 0) {
            msgBadgeText.setVisibility(View.VISIBLE);
            if (allCount > 99) {
                msgBadgeText.setText("99+");
            } else {
                msgBadgeText.setText(String.valueOf(msgCounts.getAll()));
            }
        } else {
            msgBadgeText.setVisibility(View.GONE);
        }
    }

    /**
     * Declares which view ids or views get which theme attributes for brightness, drawables, text
     * colors, backgrounds and background colors. The theme delegate applies them on each theme
     * change.
     */
    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        builder.brightness(R.id.iv_topic, R.attr.valBrightness)
            .brightness(R.id.iv_comment, R.attr.valBrightness)
            .brightness(R.id.iv_game_comment, R.attr.valBrightness)
            .brightness(R.id.iv_history, R.attr.valBrightness)
            .brightness(R.id.iv_vip, R.attr.valBrightness)
            .brightness(R.id.iv_welvavan_card, R.attr.valBrightness)
            .brightness(R.id.iv_download, R.attr.valBrightness)
            .brightness(R.id.iv_account_security, R.attr.valBrightness)
            .imageDrawable(R.id.iv_topic, R.attr.drawableProfileTopic)
            .imageDrawable(R.id.iv_comment, R.attr.drawableProfileComment)
            .imageDrawable(R.id.iv_favorite, R.attr.drawableProfileFavorite)
            .imageDrawable(R.id.iv_history, R.attr.drawableProfileHistory)
            .imageDrawable(R.id.iv_download, R.attr.drawableProfileDownload)
            .imageDrawable(R.id.iv_vip, R.attr.drawableProfileVip)
            .imageDrawable(R.id.iv_night_mode, R.attr.drawableProfileTheme)
            .imageDrawable(R.id.iv_setting, R.attr.drawableProfileSettings)
            .textColor(R.id.tv_topic, R.attr.textColorPrimaryNew)
            .textColor(R.id.tv_comment, R.attr.textColorPrimaryNew)
            .textColor(R.id.tv_game_comment, R.attr.textColorPrimaryNew)
            .textColor(R.id.tv_favorite, R.attr.textColorPrimaryNew)
            .textColor(R.id.tv_history, R.attr.textColorPrimaryNew)
            .textColor(R.id.tv_vip, R.attr.textColorPrimaryNew)
            .textColor(R.id.tv_welvavan_card, R.attr.textColorPrimaryNew)
            .textColor(R.id.tv_download, R.attr.textColorPrimaryNew)
            .textColor(R.id.tv_juvenile, R.attr.textColorPrimaryNew)
            .textColor(R.id.tv_account_security, R.attr.textColorPrimaryNew)
            .textColor(R.id.tv_game, R.attr.textColorPrimaryNew)
            .textColor(R.id.tv_setting, R.attr.textColorPrimaryNew)
            .viewStyle(followingCountText, R.attr.textColorProfileNum)
            .viewStyle(followerCountText, R.attr.textColorProfileNum)
            .textColor(R.id.tv_follower_text, R.attr.textColorProfileNumIntroduce)
            .textColor(R.id.tv_following_text, R.attr.textColorProfileNumIntroduce)
            .viewStyle(nickText, R.attr.textColorProfileNick)
            .viewStyle(signText, R.attr.textColorProfileSign)
            .textColor(R.id.tv_login, R.attr.textColorProfileNick)
            .viewStyle(settingsButton, R.attr.drawableProfileSettings)
            .viewStyle(msgButton, R.attr.drawableTitleMsg)
            .imageDrawable(R.id.iv_arrow_topic, R.attr.drawableArrowRight)
            .imageDrawable(R.id.iv_arrow_comment, R.attr.drawableArrowRight)
            .imageDrawable(R.id.iv_arrow_game_comment, R.attr.drawableArrowRight)
            .imageDrawable(R.id.iv_arrow_favorite, R.attr.drawableArrowRight)
            .imageDrawable(R.id.iv_arrow_history, R.attr.drawableArrowRight)
            .imageDrawable(R.id.iv_vip_arrow, R.attr.drawableArrowRight)
            .imageDrawable(R.id.iv_welvavan_card_arrow, R.attr.drawableArrowRight)
            .imageDrawable(R.id.iv_arrow_download, R.attr.drawableArrowRight)
            .imageDrawable(R.id.iv_arrow_account_security, R.attr.drawableArrowRight)
            .imageDrawable(R.id.iv_arrow_juvenile, R.attr.drawableArrowRight)
            .imageDrawable(R.id.iv_arrow_game, R.attr.drawableArrowRight)
            .imageDrawable(R.id.iv_arrow_setting, R.attr.drawableArrowRight)
            .backgroundDrawable(R.id.rly_topic, R.attr.listSelector)
            .backgroundDrawable(R.id.rly_comment, R.attr.listSelector)
            .backgroundDrawable(R.id.rly_game_comment, R.attr.listSelector)
            .backgroundDrawable(R.id.rly_history, R.attr.listSelector)
            .backgroundDrawable(R.id.rly_favorite, R.attr.listSelector)
            .backgroundDrawable(R.id.rl_vip, R.attr.listSelector)
            .backgroundDrawable(R.id.rl_welvavan_card, R.attr.listSelector)
            .backgroundDrawable(R.id.rly_download, R.attr.listSelector)
            .backgroundDrawable(R.id.rly_juvenile_model, R.attr.listSelector)
            .backgroundDrawable(R.id.rly_account_security, R.attr.listSelector)
            .backgroundDrawable(R.id.rly_setting, R.attr.listSelector)
            .backgroundDrawable(R.id.ll_following, R.attr.drawableProfileFollowing)
            .backgroundDrawable(R.id.rly_following, R.attr.listSelector)
            .backgroundDrawable(R.id.rly_follower, R.attr.listSelector)
            .viewBackground(followingCountText, R.attr.listSelector)
            .viewBackground(followerCountText, R.attr.listSelector)
            .backgroundColor(R.id.split_topic, R.attr.splitColor)
            .backgroundColor(R.id.split_comment, R.attr.splitColor)
            .backgroundColor(R.id.split_game_comment, R.attr.splitColor)
            .backgroundColor(R.id.split_favorite, R.attr.splitColor)
            .backgroundColor(R.id.split_vip, R.attr.splitColor)
            .backgroundColor(R.id.split_download, R.attr.splitColor)
            .backgroundColor(R.id.ll_profile_content, R.attr.normalBgPrimary)
            .backgroundColor(R.id.rly_header_container, R.attr.backgroundProfileHeader)
            .backgroundColor(R.id.view_header_container_bottom_split, R.attr.bgColorProfileHeader)
            .backgroundColor(R.id.view_bottom_divider, R.attr.splitColorDim)
            .backgroundColor(R.id.block_1, R.attr.splitColorDim)
            .backgroundColor(R.id.block_2, R.attr.splitColorDim)
            .backgroundColor(R.id.block_3, R.attr.splitColorDim)
            .backgroundColor(R.id.block_4, R.attr.splitColorDim)
            .backgroundColor(R.id.block_5, R.attr.splitColorDim)
            .backgroundColor(R.id.block_vip, R.attr.splitColorDim)
            .backgroundColor(R.id.block_6, R.attr.splitColorDim);
    }

    /**
     * Registered through PushBroadcasts in onCreate. Each broadcast only refreshes the badge from
     * the application's current counts.
     */
    protected class MsgTipReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateMsgBadge();
        }
    }

    /**
     * Resets the page to its logged-out state. Header, loading flag, profile, counts and security
     * label are cleared in order, then the stored subscribe phone is cleared.
     */
    private class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Switches to the logged-out header first, which also zeroes the follow counts and
            // resizes the header.
            setHeaderLoggedIn(false);

            // Clearing the flag lets the next login's reload send a profile request, even if an
            // earlier reply never arrived.
            profileLoading = false;
            profileInfo = null;
            // With profileInfo now null, this hides the four activity counts.
            fillProfileData();

            accountSecurityInfo = null;
            // With the info cleared, this blanks the security label, and the next security tap
            // sends a new request.
            updateAccountSecurityView();
            AppPreferences.getInstance().clearSubscribePhone();
        }
    }
}
