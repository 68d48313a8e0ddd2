/*
 * Builds and drives the discovery tab: it inflates a list of entry rows, wires their clicks to
 * activity launches and statistics events, and shows a message badge plus "new theme" and "new
 * action" tips. Setup runs once per view creation through initView, which registers the event
 * handler and broadcast receivers, binds views, and fires the data requests whose answers arrive
 * later through the EventNotifyCenter handler or the LoadingCallback methods. The tips are kept in
 * the latestTheme/themeShown and latestAction/actionShown fields, and every change to either flag
 * is posted as event 1543. Title bar and message button styling follow the current dress-up theme
 * and day mode and are refreshed whenever a theme is applied.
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

import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.HTApplication;
import com.welvavan.res.R;
import com.welvavan.data.StyleSwitchInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.action.ActionInfo;
import com.welvavan.data.action.LatestAction;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.data.theme.LatestThemeInfo;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.login.AppEventCenter;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.request.DataRequest;
import com.welvavan.image.core.common.util.ImageUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.action.ActionModule;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.resource.filter.identity.IdentityChecks;
import com.welvavan.resource.filter.identity.gift.GiftChain;
import com.welvavan.service.PushBroadcasts;
import com.welvavan.statistics.StatisticsKeys;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.ThemeDressUp;
import com.welvavan.widget.ThemeTitleBar;

public class DiscoveryFragment extends BaseThemeFragment implements View.OnClickListener, LoadingCallback {

    /**
     * Captured in onCreate and used as the launch context for every entry click.
     */
    private Context mContext;

    private View mContentView;

    private ThemeTitleBar titleBar;

    private TextView headerTitle;

    /**
     * Registered for login broadcasts; replaced on each view creation and released in onDestroy.
     */
    private BroadcastReceiver reloadReceiver;
    /**
     * Registered for message-tip broadcasts so the badge count is refreshed without the fragment
     * polling.
     */
    private MsgTipReceiver msgTipReceiver;

    private TextView msgCountText;
    private ImageButton msgButton;

    private View themeTip;
    private View actionRedPoint;
    private RelativeLayout cardLayout;
    private TextView themeTitle;
    private TextView actionTitle;

    /**
     * Registered for logout broadcasts; it hides the audit entry and, for some market ids, the
     * gift entry.
     */
    private BroadcastReceiver marketReceiver;

    /**
     * Shared by requestData and reloadAuditStatus; only requestData sets its type, loading flag
     * and callback, so a reload reuses the settings from the first request.
     */
    private DataRequest dataRequest = new DataRequest();

    /**
     * Theme currently advertised by the tip; onClick saves it as seen and clears it for logged-in
     * users.
     */
    private LatestThemeInfo latestTheme;
    /**
     * Whether the theme tip is visible; posted together with actionShown in event 1543.
     */
    private boolean themeShown = false;
    /**
     * Action whose tip was last shown; its start time becomes the stored "seen" mark when the
     * action row is clicked.
     */
    private ActionInfo latestAction;
    private boolean actionShown = false;

    public static DiscoveryFragment newInstance() {
        return new DiscoveryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
    }

    /**
     * Starts four independent loads. The DataRequest (type 1) reports back through onSuccess and
     * decides the audit row. The other three answer through EventNotifyCenter messages handled by
     * eventHandler.
     */
    private void requestData() {
        dataRequest.setRequestType(1);
        dataRequest.setShowLoading(false);
        dataRequest.setCallback(this);
        dataRequest.execute();
        ResourceRequester.getInstance().requestKuaiwanGame();
        ProfileApi.getInstance().requestLatestTheme();
        ActionModule.getInstance().requestLatestAction();
    }

    /**
     * Undoes what registerReceivers set up: removes the event handler and unregisters each
     * receiver that is still held, nulling the fields so a repeated call does nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(eventHandler);
        if (reloadReceiver != null) {
            PushBroadcasts.unregisterReceiver(reloadReceiver);
            reloadReceiver = null;
        }
        if (marketReceiver != null) {
            PushBroadcasts.unregisterReceiver(marketReceiver);
            marketReceiver = null;
        }
        if (msgTipReceiver != null) {
            PushBroadcasts.unregisterReceiver(msgTipReceiver);
            msgTipReceiver = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // android.os.Trace exists only from API 18, so tracing is limited to debuggable builds on
        // those versions; the finally block keeps begin and end paired even if initView throws.
        if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isAtLeastApi18()) {
            Trace.beginSection("DiscoveryFragment-onCreateView");
        }
        try {
            initView(inflater, container, savedInstanceState);
        } finally {
            if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isAtLeastApi18()) {
                Trace.endSection();
            }
        }
        return mContentView;
    }

    /**
     * Re-checked on every resume so a change to the isJuvenileModel preference made elsewhere
     * takes effect when the user returns; the card row is hidden while it is on.
     */
    @Override
    public void onResume() {
        super.onResume();
        cardLayout.setVisibility(AppPreferences.getInstance().isJuvenileModel() ? View.GONE : View.VISIBLE);
    }

    /**
     * The order matters. Inflation must come first because applyStyleSwitch skips a null content
     * view. The event handler is registered before requestData so it is in place when results are
     * posted. bindViews must precede the click binding and the refresh calls, which dereference
     * the bound views.
     */
    private void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_discovery, container, false);
        applyStyleSwitch(AppEventCenter.getInstance().styleSwitchInfo);
        registerReceivers();
        bindViews(mContentView);
        bindMsgClick();
        bindCardClicks();
        requestData();
        refreshMsgCount();
        refreshTitleTheme();
    }

    /**
     * Turns the whole page grayscale when the switch info asks for it, either from the info cached
     * in AppEventCenter at creation or from message 12869 later. Nothing here removes the effect
     * once applied.
     */
    protected void applyStyleSwitch(@Nullable StyleSwitchInfo appStyleSwitchInfo) {
        if (mContentView != null && appStyleSwitchInfo != null) {
            if (appStyleSwitchInfo.isOpenDiscoverPage()) {
                ThemeDressUp.setViewGrayscale(mContentView);
            }
        }
    }

    /**
     * If the view is created again, receivers left from the previous view are unregistered before
     * new ones replace them, so each broadcast type has one live receiver from this fragment.
     */
    private void registerReceivers() {
        EventNotifyCenter.add(TopicEvents.class, eventHandler);

        if (reloadReceiver != null) {
            PushBroadcasts.unregisterReceiver(reloadReceiver);
        }
        if (marketReceiver != null) {
            PushBroadcasts.unregisterReceiver(marketReceiver);
        }
        if (msgTipReceiver != null) {
            PushBroadcasts.unregisterReceiver(msgTipReceiver);
        }
        reloadReceiver = new ReloadReceiver();
        marketReceiver = new MarketFilterReceiver();
        PushBroadcasts.registerLoginReceiver(reloadReceiver);
        PushBroadcasts.registerLogoutReceiver(marketReceiver);

        msgTipReceiver = new MsgTipReceiver();
        PushBroadcasts.registerMsgTipReceiver(msgTipReceiver);
    }

    /**
     * Caches the views that later methods update; the ids come from fragment_discovery.
     */
    private void bindViews(View view) {
        titleBar = (ThemeTitleBar) view.findViewById(R.id.title_bar);
        headerTitle = (TextView) view.findViewById(R.id.header_title);

        msgCountText = (TextView) view.findViewById(R.id.tv_msg);
        msgButton = (ImageButton) view.findViewById(R.id.img_msg);

        themeTitle = (TextView) view.findViewById(R.id.tv_theme_title);
        themeTip = view.findViewById(R.id.theme_tip);
        actionTitle = (TextView) view.findViewById(R.id.tv_action_title);
        actionRedPoint = view.findViewById(R.id.iv_action_red_point_tip);

        cardLayout = (RelativeLayout) view.findViewById(R.id.rl_card);
    }

    /**
     * Sends the message button to msgCenterClickListener instead of the fragment's own onClick.
     */
    protected void bindMsgClick() {
        msgButton.setOnClickListener(msgCenterClickListener);
    }

    /**
     * All entry rows share the fragment's onClick, which tells them apart by view id.
     */
    private void bindCardClicks() {
        cardLayout.setOnClickListener(this);
        mContentView.findViewById(R.id.rl_theme_dress_up).setOnClickListener(this);
        mContentView.findViewById(R.id.rl_gift).setOnClickListener(this);
        mContentView.findViewById(R.id.rl_strategy).setOnClickListener(this);
        mContentView.findViewById(R.id.rl_transfer).setOnClickListener(this);
        mContentView.findViewById(R.id.rly_action).setOnClickListener(this);
        mContentView.findViewById(R.id.rl_game).setOnClickListener(this);
        mContentView.findViewById(R.id.rl_html5).setOnClickListener(this);
        mContentView.findViewById(R.id.rl_audit).setOnClickListener(this);
    }

    /**
     * With dress-up enabled, the title bar gets the theme's background image. Otherwise it takes
     * the backgroundTitleBar attribute of the current skin. The message button is restyled in both
     * cases.
     */
    private void refreshTitleTheme() {
        if (ThemeDressUp.isThemeEnabled()) {
            HlxTheme theme = ThemeDressUp.getCurrentHlxTheme();
            applyThemeBackground(theme);
        } else {
            titleBar.setBackgroundResource(ThemeUtils.getAttrResourceId(getActivity(), R.attr.backgroundTitleBar));
        }
        refreshMsgButton();
    }

    /**
     * Only acts when the theme's background file exists on disk; otherwise the title bar keeps
     * whatever background it already had. If loading fails, the error holder falls back to the
     * skin's title bar background.
     */
    private void applyThemeBackground(HlxTheme theme) {
        String path = ThemeDressUp.findBackgroundImagePath(theme);
        if (FileUtils.exists(path)) {
            Config config = Config.defaultConfig();
            config.errorHolder = ThemeUtils.getAttrResourceId(getActivity(), R.attr.backgroundTitleBar);
            titleBar.setImage(ImageUtils.toUri(path), config, new ThemeTitleBar.ImageListener() {
                @Override
                public void onFinalImage(Drawable drawable) {
                    // After the image arrives, a logged-in user gets the brightness filter applied
                    // to the loaded background. A logged-out user has it replaced with the plain
                    // skin background, so the theme image only stays when logged in.
                    if (UserManager.getInstance().isLoggedIn()) {
                        ThemeDressUp.applyBrightnessFilter(getActivity(), titleBar.getBackground());
                    } else {
                        titleBar.setBackgroundResource(ThemeUtils.getAttrResourceId(getActivity(), R.attr.backgroundTitleBar));
                    }
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onProgress(float progressPercent) {
                }
            });
        }
    }

    /**
     * The themed icon is used only in day mode with dress-up enabled; night mode or no theme falls
     * back to the skin attributes for both icon and background.
     */
    protected void refreshMsgButton() {
        if (ThemeUtils.isDayMode() && ThemeDressUp.isThemeEnabled()) {
            msgButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            ThemeDressUp.applyThemeDrawable(getActivity(), msgButton, R.drawable.ic_message);
        } else {
            msgButton.setImageDrawable(ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawableTitleMsg));
            msgButton.setBackgroundResource(ThemeUtils.getAttrResourceId(getActivity(), R.attr.backgroundTitleBarButton));
        }
    }

    /**
     * Receives TopicEvents messages by id. It is added in registerReceivers and removed in
     * onDestroy, so messages posted outside that window are not seen.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler eventHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 633)
        public void onRecvKwOpen(int state) {
            handleKwOpenState(state);
        }

        // Ignores failures and results without inner info, which showLatestTheme needs for its id
        // and title.
        @EventNotifyCenter.MessageHandler(message = 1541)
        public void getLatestTheme(boolean succ, LatestThemeInfo theme) {
            if (succ && theme != null && theme.getInfo() != null) {
                showLatestTheme(theme);
            }
        }

        // The tip is driven by the nested newActivity, not by the wrapper object.
        @EventNotifyCenter.MessageHandler(message = 1544)
        public void getLatestAction(boolean succ, LatestAction latestAction) {
            if (succ && latestAction != null && latestAction.newActivity != null) {
                showLatestAction(latestAction.newActivity);
            }
        }

        // A count of 0 hides the action tip. onClick posts exactly this message after the action
        // row is opened, so the tip clears here as well. Non-zero counts change nothing.
        @EventNotifyCenter.MessageHandler(message = 1550)
        public void getNewActionCount(long count) {
            if (count == 0) {
                hideActionEntry();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 12869)
        public void onRecvStyleSwitchInfoResult(StyleSwitchInfo appStyleSwitchInfo) {
            applyStyleSwitch(appStyleSwitchInfo);
        }
    };

    /**
     * Most rows just launch a screen and log an event. The theme and action rows also clear their
     * tips and record what the user has now seen, so the same item is not advertised again.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_card) {
            ActivityLauncher.openCardGame(mContext);
            StatisticsManager.getInstance().logEvent("click_play_card_game");
        } else if (id == R.id.rl_theme_dress_up) {
            // Tab 0 is the default; a space-background theme opens tab 1. Saving latestTheme marks
            // its id as seen, so a later showLatestTheme with the same id shows no tip.
            // latestTheme is kept for logged-out users, so the next click saves and clears it
            // again.
            int tab = 0;
            if (latestTheme != null) {
                themeTitle.setVisibility(View.GONE);
                themeTip.setVisibility(View.GONE);
                themeShown = false;
                notifyStateChanged();
                ThemeDressUp.saveLatestThemeInfo(latestTheme);
                if (latestTheme.isSpaceBackgroundTheme()) {
                    tab = 1;
                }
                if (UserManager.getInstance().isLoggedIn()) {
                    latestTheme = null;
                }
            }

            ActivityLauncher.openThemeCenterTab(mContext, tab);
            StatisticsManager.getInstance().logEvent("enter_theme_dress_up_page");
        } else if (id == R.id.rl_gift) {
            // The exchange center opens only when the chain's check returns true for the identity
            // built from the context; otherwise the click does nothing here.
            GiftChain chain = new GiftChain();
            boolean shouldIntercept = chain.check(IdentityChecks.create(mContext));
            if (shouldIntercept) {
                ActivityLauncher.openExchangeCenter(mContext, 0);
                StatisticsManager.getInstance().logEvent("click_gift_exchange_center");
            }
        } else if (id == R.id.rl_audit) {
            ActivityLauncher.openAuditTopic(mContext);
        } else if (id == R.id.rl_transfer) {
            StatisticsManager.getInstance().onEvent(StatisticsKeys.transferMain);
            ActivityLauncher.openFlashTransfer(mContext);
        } else if (id == R.id.rly_action) {
            actionTitle.setVisibility(View.GONE);
            actionRedPoint.setVisibility(View.GONE);
            actionShown = false;
            notifyStateChanged();
            // The stored start time only moves forward. With a stored 100 and an action starting
            // at 150, 150 is saved. A stored 200 stays 200. When latestAction is null the stored
            // value is untouched.
            long time = AppPreferences.getInstance().getPreviousActionStartTime();
            if (latestAction != null) {
                if (latestAction.startTime > time) {
                    AppPreferences.getInstance().setPreviousActionStartTime(latestAction.startTime);
                }
            }

            // Posts a new-action count of 0, which this fragment's own handler turns into
            // hideActionEntry.
            EventNotifyCenter.notifyEvent(TopicEvents.class, 1550, 0);
            ActivityLauncher.openActionList(mContext);
            StatisticsManager.getInstance().logEvent("enter_action_page");
        }
    }

    /**
     * Broadcasts both tip flags together so listeners always get the full state, not just the one
     * that changed.
     */
    private void notifyStateChanged() {
        EventNotifyCenter.notifyEvent(TopicEvents.class, 1543, themeShown, actionShown);
    }

    @Override
    public void onStart(ResponseData res) {

    }

    @Override
    public void onError(ResponseData res) {

    }

    /**
     * Only a successful status (1) for the type-1 request sets the audit row, visible exactly when
     * canAudit is true. Errors and other types leave its visibility as it was.
     */
    @Override
    public void onSuccess(ResponseData res) {
        if (res.getStatus() == 1) {
            if (res.getRequestType() == 1) {
                if (dataRequest.canAudit()) {
                    mContentView.findViewById(R.id.rl_audit).setVisibility(View.VISIBLE);
                } else {
                    mContentView.findViewById(R.id.rl_audit).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A null MsgCounts counts as 0. Any count of 0 hides the badge; 42 shows "42"; 150 shows
     * "99+".
     */
    protected void refreshMsgCount() {
        MsgCounts msg = HTApplication.getMsgCounts();
        long count = msg == null ? 0 : msg.getAll();
        if (count > 0) {
            msgCountText.setVisibility(View.VISIBLE);
            if (count > 99) {
                msgCountText.setText("99+");
            } else {
                msgCountText.setText(String.valueOf(msg.getAll()));
            }
        } else {
            msgCountText.setVisibility(View.GONE);
        }
    }

    public void handleKwOpenState(int state) {

    }

    /**
     * Shows the tip only for a theme not yet marked seen. With a saved theme id of 5, an incoming
     * id of 7 shows the tip and becomes latestTheme. An incoming id of 5 changes nothing. With
     * nothing saved, any theme is shown. The saved theme's info must be non-null, since it is read
     * without a check.
     */
    public void showLatestTheme(LatestThemeInfo theme) {
        LatestThemeInfo latest = ThemeDressUp.getLatestThemeInfo();
        if (latest == null || (latest.getInfo().id != theme.getInfo().id)) {
            themeTitle.setVisibility(View.VISIBLE);
            themeTitle.setText(theme.getInfo().title);
            themeTip.setVisibility(View.VISIBLE);
            themeShown = true;
            notifyStateChanged();
            latestTheme = theme;
        }
    }

    /**
     * The tip appears only when the action started after the stored mark. With a stored 150, an
     * action starting at 150 is not shown and one starting at 151 is. latestAction is updated only
     * in the shown case.
     */
    public void showLatestAction(ActionInfo action) {
        if (action != null) {
            long time = AppPreferences.getInstance().getPreviousActionStartTime();
            if (action.startTime > time) {
                actionTitle.setVisibility(View.VISIBLE);
                actionTitle.setText(action.title);
                actionRedPoint.setVisibility(View.VISIBLE);
                actionShown = true;
                notifyStateChanged();
                latestAction = action;
            }
        }
    }

    /**
     * Clears the action tip without touching the stored start time, so a newer action can still
     * show it later.
     */
    public void hideActionEntry() {
        actionTitle.setVisibility(View.GONE);
        actionRedPoint.setVisibility(View.GONE);
        actionShown = false;
        notifyStateChanged();
    }

    /**
     * On login, re-requests the audit state and shows the gift entry again, undoing a hide done on
     * logout.
     */
    private class ReloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            reloadAuditStatus();
            mContentView.findViewById(R.id.rl_gift).setVisibility(View.VISIBLE);
        }
    }

    /**
     * On logout the audit row is hidden. The gift row is also hidden only for the two listed
     * market ids; other markets keep it.
     */
    private class MarketFilterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mContentView.findViewById(R.id.rl_audit).setVisibility(View.GONE);
            String market = HTApplication.getMarketId();
            if (market.equals("tool_360") || market.equals("floor_360")) {
                mContentView.findViewById(R.id.rl_gift).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Skipped when logged out, so the audit row keeps its current state until a logged-in request
     * succeeds.
     */
    private void reloadAuditStatus() {
        if (UserManager.getInstance().isLoggedIn()) {
            dataRequest.execute();
        }
    }

    protected class MsgTipReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshMsgCount();
        }
    }

    /**
     * Reads the counts at click time to choose which entry event to log, so the badge state the
     * user saw is what gets recorded.
     */
    protected View.OnClickListener msgCenterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ActivityLauncher.openMessageHistory(getActivity());
            reportMsgCenterEntry();
        }
    };

    private void reportMsgCenterEntry() {
        MsgCounts msg = HTApplication.getMsgCounts();
        if (msg != null && msg.getAll() > 0) {
            StatisticsManager.getInstance().logEvent("enter_message_center_by_notification_and_red_tip");
        } else {
            StatisticsManager.getInstance().logEvent("enter_message_center_with_no_notification_and_red_tip");
        }
    }

    /**
     * Maps each view to the skin attribute that colors it, so theme switches restyle the page. It
     * dereferences titleBar and mContentView, so bindViews must already have run.
     */
    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);
        builder.background(titleBar, R.attr.backgroundTitleBar)
                .textColor(headerTitle, R.attr.textColorTitleBarWhite)
                .background(titleBar.findViewById(R.id.img_msg), R.attr.backgroundTitleBarButton)
                .imageDrawable(((ImageView) titleBar.findViewById(R.id.img_msg)), R.attr.drawableTitleMsg)
                .imageDrawableById(R.id.theme_tip, R.attr.theme_tip)
                .imageDrawableById(R.id.iv_action_red_point_tip, R.attr.theme_tip)
                .imageDrawableById(R.id.game_tip, R.attr.theme_tip)
                .imageDrawableById(R.id.iv_arrow_card, R.attr.drawableArrowRight)
                .imageDrawableById(R.id.iv_arrow_theme, R.attr.drawableArrowRight)
                .imageDrawableById(R.id.iv_arrow_gift, R.attr.drawableArrowRight)
                .imageDrawableById(R.id.iv_arrow_strategy, R.attr.drawableArrowRight)
                .imageDrawableById(R.id.iv_arrow_transfer, R.attr.drawableArrowRight)
                .imageDrawableById(R.id.iv_arrow_action, R.attr.drawableArrowRight)
                .imageDrawableById(R.id.iv_arrow_h5_game, R.attr.drawableArrowRight)
                .imageDrawableById(R.id.iv_arrow_game, R.attr.drawableArrowRight)
                .imageDrawableById(R.id.iv_arrow_check, R.attr.drawableArrowRight)
                .backgroundColor(mContentView.findViewById(R.id.split_top), R.attr.splitColorDim)
                .backgroundById(R.id.rl_card, R.attr.listSelector)
                .backgroundById(R.id.rl_theme_dress_up, R.attr.listSelector)
                .backgroundById(R.id.rl_gift, R.attr.listSelector)
                .backgroundById(R.id.rl_transfer, R.attr.listSelector)
                .backgroundById(R.id.rly_action, R.attr.listSelector)
                .backgroundById(R.id.rl_audit, R.attr.listSelector)
                .backgroundById(R.id.rl_game, R.attr.listSelector)
                .backgroundColorById(R.id.split_card, R.attr.splitColorTertiary)
                .backgroundColorById(R.id.split_theme_dress_up, R.attr.splitColorTertiary)
                .backgroundColorById(R.id.split_gift, R.attr.splitColorTertiary)
                .backgroundColorById(R.id.split_transfer, R.attr.splitColorTertiary)
                .backgroundColorById(R.id.split_action, R.attr.splitColorTertiary)
                .backgroundColorById(R.id.split_audit, R.attr.splitColorTertiary)
                .backgroundColorById(R.id.split_game, R.attr.splitColorTertiary)
                .textColorById(R.id.title_card, R.attr.text_discover)
                .textColorById(R.id.title_theme, R.attr.text_discover)
                .textColorById(R.id.title_gift, R.attr.text_discover)
                .textColorById(R.id.title_transfer, R.attr.text_discover)
                .textColorById(R.id.tv_action_name, R.attr.text_discover)
                .textColorById(R.id.title_check, R.attr.text_discover)
                .textColorById(R.id.title_h5_game, R.attr.text_discover)
                .brightnessById(R.id.icon_card, R.attr.valBrightness)
                .brightnessById(R.id.icon_theme, R.attr.valBrightness)
                .brightnessById(R.id.icon_gift, R.attr.valBrightness)
                .brightnessById(R.id.icon_transfer, R.attr.valBrightness)
                .brightnessById(R.id.iv_action_icon, R.attr.valBrightness)
                .brightnessById(R.id.icon_audit, R.attr.valBrightness)
                .brightnessById(R.id.icon_game, R.attr.valBrightness)
                .textColorById(R.id.tv_theme_title, R.attr.discover_theme_tip)
                .textColorById(R.id.tv_action_title, R.attr.discover_theme_tip);
    }

    /**
     * A skin change can reset the title bar and button backgrounds, so the dress-up styling is
     * applied again on top.
     */
    @Override
    protected void onThemeApplied(int currentTheme) {
        super.onThemeApplied(currentTheme);
        refreshTitleTheme();
    }

    /**
     * A null theme leaves the current styling in place.
     */
    @Override
    protected void onThemeDressUp(HlxTheme theme) {
        if (null != theme) {
            refreshTitleTheme();
        }
    }

}
