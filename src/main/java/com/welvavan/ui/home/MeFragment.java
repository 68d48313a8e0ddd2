/*
 * Shows the signed-in user's profile page: a pull-to-refresh list with an animated header,
 * title-bar buttons for settings and messages, a binding tip, and a local download tally. Profile
 * data flows from fetchUserProfile through reload into ProfileInfoRequest, whose callbacks
 * onStart, onError and onSuccess bind the result into both headerLayout and profileAdapter. Login
 * starts in startLogin through the MiCommplatform SDK and returns via finishLoginProcess. From
 * there it hops through handler onto the thread that built the fragment, then sends loginRequest,
 * whose success goes to handleLoginResult. Download and message events arrive through
 * EventNotifyCenter callbacks and broadcast receivers registered in onCreate and released in
 * onDestroy, while the static currentFragment is shared by handler and most toast calls.
 */
package com.welvavan.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.HTApplication;
import com.welvavan.bbs.R;
import com.welvavan.pref.ConfigPrefs;
import com.welvavan.data.UserManager;
import com.welvavan.data.DownloadCount;
import com.welvavan.data.LoginResult;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.db.DatabaseManager;
import com.welvavan.db.DbTypeCodes;
import com.welvavan.controller.record.manager.DownloadRecordManager;
import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.logger.Logger;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.loginAndRegister.LoginRequest;
import com.welvavan.http.profile.ProfileInfoRequest;
import com.welvavan.module.DownloadInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.service.DownloadService;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.bbs.ProfileHeaderListener;
import com.welvavan.ui.bbs.ProfileHeaderxAnimationLayout;
import com.welvavan.ui.profile.ProfileAdapter;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.AppPreferences;
import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.ArrayList;
import java.util.List;

public class MeFragment extends BaseLoadingFragment implements LoadingCallback, ProfileHeaderListener,
        OnLoginProcessListener {
    /**
     * Bundle key under which onSaveInstanceState stores profileInfo and onCreate reads it back,
     * letting refresh bind a cached profile at once after recreation.
     */
    private static final String KEY_CONTENT = "ProfileFragment:info";

    /**
     * ConfigPrefs key for the settings hot dot; an unset value reads as true, so the dot shows
     * until the settings button is tapped once.
     */
    private static final String settingHotDotKey = "setting_hot_dot";
    private RelativeLayout spaceLayout;
    /**
     * User id sent with each profile request; fetchUserProfile sets it from UserManager before
     * reload reads it.
     */
    long userid = 0;
    /**
     * Passed to both the header layout and the adapter; it is always false here.
     */
    private final boolean ownProfile = false;
    ProfileHeaderxAnimationLayout headerLayout = null;
    private View nicknameChangeView;
    private View view;

    private ImageButton settingButton;

    /**
     * Static reference to the most recently created or inflated instance; handler, the login
     * callbacks and several toasts act through it rather than through this.
     */
    static MeFragment currentFragment;

    ProfileAdapter profileAdapter = null;
    ProfileInfo profileInfo = null;

    TextView tipView;

    PullToRefreshListView pullListView;
    private BroadcastReceiver loginReceiver;
    private BroadcastReceiver logoutReceiver;
    private BroadcastReceiver profileReceiver;
    private BroadcastReceiver refreshReceiver;
    private TextView msgCountView;
    private MsgtipReciver msgTipReceiver;
    private ClearMsgReciver clearMsgReceiver;
    private ProfileInfoRequest profileRequest;
    /**
     * Kept by finishLoginProcess for handler to send with loginRequest, and for handleLoginResult
     * when the account still needs registering.
     */
    MiAccountInfo miAccountInfo;
    LoginRequest loginRequest;

    /**
     * Shared by the message and settings buttons, with the view id picking the action. Opening
     * settings also hides the hot dot and stores false, so onTitleBarCreated keeps it hidden on
     * later visits.
     */
    protected View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.sys_header_flright_img) {
                ActivityLauncher.openSettings(getActivity());
                View settingTipView = getTitleBar().findViewById(R.id.setting_imgBtn_tip);
                settingTipView.setVisibility(View.GONE);
                ConfigPrefs.getInstance().putBoolean(settingHotDotKey, false);
            } else if (id == R.id.img_msg) {
                MsgCounts counts = HTApplication.getMsgCounts();
                ActivityLauncher.startMessageCenter(getActivity());
            }
        }
    };

    /**
     * Moves login results onto the thread that created the fragment, since finishLoginProcess is
     * called back by the SDK. 30000 means success: it stores the SDK uid as the last uid and sends
     * loginRequest with that uid and session id. 40000 shows a login-failed error toast. 70000
     * shows a toast but leaves the loading indicator as it is.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 30000:
                    currentFragment.setLoadingVisible(false);
                    AppPreferences.getInstance().setLastUid(miAccountInfo.getUid());
                    loginRequest.setUid(miAccountInfo.getUid());
                    loginRequest.setSessionId(miAccountInfo.getSessionId());
                    loginRequest.sendRequest();
                    break;
                case 40000:
                    currentFragment.setLoadingVisible(false);
                    ActivityLauncher.showErrorToast(currentFragment.getActivity(), "登录失败");
                    break;
                case 70000:
                    ActivityLauncher.showToast(currentFragment.getActivity(), "正在执行，不要重复操作");
                    break;
                default:
                    currentFragment.setLoadingVisible(false);
                    break;
            }
        }
    };

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    public MeFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the query below so its reply can reach downloadCallback; onDestroy
        // removes both callbacks.
        EventNotifyCenter.add(DbTypeCodes.class, downloadCallback);
        EventNotifyCenter.add(TopicEvents.class, messageCallback);
        DatabaseManager.getInstance().queryDownloadInfo(null);

        currentFragment = this;
        // A restored profile lets refresh show content at once instead of the loading view.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            profileInfo = savedInstanceState.getParcelable(KEY_CONTENT);
        }

        profileRequest = new ProfileInfoRequest();
        profileRequest.setResponseListener(this);

        loginRequest = new LoginRequest();
        // Type 1 is how onStart, onError and onSuccess tell login replies apart from profile
        // replies, which take the type 0 branches.
        loginRequest.setRequestType(1);
        loginRequest.setResponseListener(this);

        loginReceiver = new LoginReceiver(this);
        logoutReceiver = new LogoutReceiver(this);
        profileReceiver = new ProfileReceiver(this);
        refreshReceiver = new RefreshReceiver(this);

        // Each receiver is kept in a field so onDestroy can unregister it.
        DownloadService.registerLoginReceiver(loginReceiver);
        DownloadService.registerLogoutReceiver(logoutReceiver);
        DownloadService.registerProfileReceiver(profileReceiver);
        DownloadService.registerRefreshReceiver(refreshReceiver);

        DatabaseManager.getInstance().queryDownloadInfo(null);

        msgTipReceiver = new MsgtipReciver();
        clearMsgReceiver = new ClearMsgReciver();
        DownloadService.registerMsgTipReceiver(msgTipReceiver);
        DownloadService.registerClearMsgReceiver(clearMsgReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventNotifyCenter.remove(downloadCallback);
        EventNotifyCenter.remove(messageCallback);

        // Each receiver is unregistered once and its field nulled, so a repeated call skips it.
        if (loginReceiver != null) {
            DownloadService.unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
        if (logoutReceiver != null) {
            DownloadService.unregisterReceiver(logoutReceiver);
            logoutReceiver = null;
        }
        if (profileReceiver != null) {
            DownloadService.unregisterReceiver(profileReceiver);
            profileReceiver = null;
        }
        if (refreshReceiver != null) {
            DownloadService.unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        if (msgTipReceiver != null) {
            DownloadService.unregisterReceiver(msgTipReceiver);
            msgTipReceiver = null;
        }
        if (clearMsgReceiver != null) {
            DownloadService.unregisterReceiver(clearMsgReceiver);
            clearMsgReceiver = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set again here, as the instance that owns the view becomes the one handler and the
        // toasts act through.
        currentFragment = this;
        view = inflater.inflate(R.layout.include_main_profile, container, false);
        spaceLayout = (RelativeLayout) view.findViewById(R.id.rly_space);
        // Must run before the next line, because it creates headerLayout; refresh below also needs
        // headerLayout and profileAdapter to exist.
        initListView(view);
        nicknameChangeView = headerLayout.findViewById(R.id.iv_nickname_change);
        nicknameChangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openProfileEdit(getActivity());
            }
        });
        tipView = (TextView) view.findViewById(R.id.tv_tip);
        tipView.setOnClickListener(hintClickListener);

        // Fetches or binds the profile now that the list exists.
        refresh();
        return view;
    }

    @Override
    protected void onTitleBarCreated(TitleBar titleBar) {
        titleBar.setLeftLayoutRes(R.layout.home_left_btn);
        titleBar.setRightLayoutRes(R.layout.home_right_btn);
        msgCountView = (TextView) titleBar.findViewById(R.id.tv_msg);
        View settingTipView = titleBar.findViewById(R.id.setting_imgBtn_tip);
        // Defaults to true, so the dot shows until the settings button stores false.
        boolean isHotDotVisible = ConfigPrefs.getInstance().getBoolean(settingHotDotKey, true);
        settingTipView.setVisibility(isHotDotVisible ? View.VISIBLE : View.GONE);
        titleBar.findViewById(R.id.img_msg).setOnClickListener(titleClickListener);
        settingButton = (ImageButton) titleBar.findViewById(R.id.sys_header_flright_img);
        settingButton.setVisibility(View.VISIBLE);
        settingButton.setImageResource(ThemeUtils.getResourceId(getActivity(), R.attr.drawableTitleSetting));
        settingButton.setOnClickListener(titleClickListener);

        setTitleBackVisible(false);
    }

    private void initListView(View parent) {
        pullListView = (PullToRefreshListView) parent.findViewById(R.id.list);
        pullListView.getRefreshableView().setSelector(R.color.transparent);
        // The header is added to the ListView before the adapter is set.
        headerLayout = new ProfileHeaderxAnimationLayout(getActivity(), ownProfile);
        headerLayout.setListener(this);
        pullListView.getRefreshableView().addHeaderView(headerLayout);
        profileAdapter = new ProfileAdapter(getActivity(), ownProfile);
        pullListView.setAdapter(profileAdapter);

        // A pull only fetches when logged in; the pull event listener below ends the spinner in
        // the other case, since no response would arrive to call onRefreshComplete.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (UserManager.getInstance().isLogin()) {
                    fetchUserProfile();
                }
            }
        });
        pullListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
                                    PullToRefreshBase.Mode direction) {
                if (state == PullToRefreshBase.State.REFRESHING && !UserManager.getInstance().isLogin()) { // 未登陆的情况
                    pullListView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // view is null until onCreateView runs, so hints delivered before inflation are ignored;
        // the first refresh then happens in onCreateView.
        if (view != null && isVisibleToUser) {
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reevaluated on each resume because the bind or verify state may have changed while
        // another screen was open.
        updateLoginTip(tipView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // profileInfo is stored even when null; onCreate then restores null and refresh shows the
        // loading view.
        if (outState != null) {
            super.onSaveInstanceState(outState);
            outState.putParcelable(KEY_CONTENT, profileInfo);
        }
    }

    @Override
    public void onStart(ResponseData response) {
        // Only the login request shows the blocking progress text; a profile fetch relies on the
        // pull spinner or the loading view.
        if (response.getRequestType() == 1) {
            setProgressText(R.string.now_login);
            setLoadingVisible(true);
        }
    }

    @Override
    public void onError(ResponseData response) {
        // Type 0 is the profile fetch: with getState() at 0 the whole page shows the error view,
        // otherwise the content already visible stays and a toast reports the failed refresh. Type
        // 1 is the login request.
        switch (response.getRequestType()) {
            case 0:
                pullListView.onRefreshComplete();
                if (getState() == 0) {
                    showError();
                } else {
                    ActivityLauncher.showErrorToast(currentFragment.getActivity(), getResources().getString(R.string.refresh_profile_failed));
                }
                break;
            case 1:
                setLoadingVisible(false);
                ActivityLauncher.showErrorToast(currentFragment.getActivity(), "登录失败" + "\n" + "网络错误");
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(ResponseData response) {
        // Hides the loading indicator for both request types before the status is checked.
        setLoadingVisible(false);
        // A status other than 1 is a failure reported by the server, handled with the same choice
        // between error view and toast as onError, with the text built by ErrorMessageUtils from
        // the response's code and message.
        if (response.getStatus() != 1) {
            if (getState() == 0) {
                showError();
            } else {
                if (response.getRequestType() == 0) {
                    pullListView.onRefreshComplete();
                }
                ActivityLauncher.showErrorToast(currentFragment.getActivity(), ErrorMessageUtils.getTip(response.getErrorCode(), response.getErrorMessage()));
            }
        } else {
            switch (response.getRequestType()) {
                case 0:
                    pullListView.onRefreshComplete();
                    showContent();
                    // The new profile replaces the cached one, which onSaveInstanceState persists,
                    // and goes to both the header and the list adapter.
                    profileInfo = (ProfileInfo) response.getData();
                    headerLayout.bindProfile(profileInfo);
                    profileAdapter.setProfileInfo(profileInfo);
                    break;
                case 1:
                    handleLoginResult(response);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the current user id on every call, so after an account switch the next fetch uses the
     * new account.
     */
    public void fetchUserProfile() {
        userid = UserManager.getInstance().getUserid();
        reload();
    }

    /**
     * Sends the request for whatever userid holds; messageCallback calls this directly, reusing
     * the last id.
     */
    final void reload() {
        profileRequest.setUserId(userid);
        profileRequest.execute();
    }

    /**
     * Latest download rows from the database, replaced wholesale each time message 2 arrives.
     */
    List<DownloadInfo> downloadList = new ArrayList<DownloadInfo>();

    /**
     * Counts downloads by record state: for three rows whose records are completed, in another
     * state, and missing, the result is 1 complete and 1 pending, since rows without a record
     * count in neither. The totals reach HTApplication and the adapter only once the adapter
     * exists.
     */
    final void updateDownloadCount() {
        int countComplete = 0;
        int countTordl = 0;
        for (DownloadInfo info : downloadList) {
            DownloadRecord downloadRecord = DownloadRecordManager.getInstance().getRecord(info.downloadingUrl);
            if (downloadRecord != null) {
                if (downloadRecord.state == DownloadRecord.State.COMPLETION.state) {
                    countComplete++;
                } else {
                    countTordl++;
                }
            }
        }
        if (profileAdapter != null) {
            DownloadCount downloadCount = new DownloadCount(countTordl, countComplete);
            HTApplication.setDownloadCount(downloadCount);
            profileAdapter.setCounts(countTordl, countComplete);
        }
    }

    /**
     * Handles two topic events: one refetches the profile, the other shows errorMsg as a success
     * toast when withurl is true and as an error toast otherwise.
     */
    private CallbackHandler messageCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 544)
        public void onRefreshFollow() {
            reload();
        }

        @EventNotifyCenter.MessageHandler(message = 600)
        public void onCompliant(boolean withurl, String errorMsg) {
            if (withurl) {
                ActivityLauncher.showSuccessToast(MeFragment.this.getActivity(), errorMsg);
            } else {
                ActivityLauncher.showErrorToast(MeFragment.this.getActivity(), errorMsg);
            }
        }
    };

    /**
     * Message 2 carries the full download list; every other handler here only triggers a fresh
     * query, whose answer comes back as message 2 and updates the counts.
     */
    private CallbackHandler downloadCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 2)
        public void onRecvDownloadInfo(boolean isSuccess, List<DownloadInfo> data, Object userData) {
            Logger.error(MeFragment.this,"onRecvDownloadInfo data = " + data ,new Object[0]);
            if (isSuccess) {
                // Only a successful query replaces the list, so a failed one leaves the previous
                // counts.
                downloadList.clear();
                downloadList.addAll(data);
                updateDownloadCount();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 3)
        public void onRecvDownloadInfo(boolean isSuccess, long appid, Object userData) {
            DatabaseManager.getInstance().queryDownloadInfo(null);
        }

        @EventNotifyCenter.MessageHandler(message = 1)
        public void onRecvSaveInfo(boolean isSuccess, DownloadInfo info, Object userData) {
            DatabaseManager.getInstance().queryDownloadInfo(null);
        }

        @EventNotifyCenter.MessageHandler(message = 4)
        public void onRecvUpdateDownloadStatus(boolean isSuccess, long appid, int status, Object userData) {
            DatabaseManager.getInstance().queryDownloadInfo(null);
        }

        @EventNotifyCenter.MessageHandler(message = 5)
        public void onRecvUpdatePath(boolean isSuccess, long appid, String nDownloadUrl, Object userData) {
            Logger.info(MeFragment.this, "onRecvUpdatePath succ = " + isSuccess + ", appid = " +
                    appid + ", filepath = " + nDownloadUrl);
            DatabaseManager.getInstance().queryDownloadInfo(null);
        }

        @EventNotifyCenter.MessageHandler(message = 7)
        public void onRecvUpdateDownloadInfo(boolean isSuccess, long appid, long currentOffset, Object userData) {
            Logger.info(MeFragment.this, "onRecvUpdateDownloadInfo succ = " + isSuccess + ", appid = " +
                    appid + ", length = " + currentOffset);
            DatabaseManager.getInstance().queryDownloadInfo(null);
        }
    };

    @Override
    public void finishLoginProcess(int code, MiAccountInfo userInfo) {
        // Code 0 stores the account before posting 30000, because handler reads miAccountInfo;
        // -18006 posts 70000; any other code posts 40000.
        if (code == 0) {
            miAccountInfo = userInfo;
            handler.sendEmptyMessage(30000);
        } else if (-18006 == code) {
            handler.sendEmptyMessage(70000);
        } else {
            handler.sendEmptyMessage(40000);
        }
    }

    private void handleLoginResult(ResponseData response) {
        LoginResult retLogin = (LoginResult) response.getData();
        // Proceeds when the code is 200 and either the user is not registered yet or a session
        // came back. A registered user with no session, or any other code, gets the re-login
        // toast.
        if (retLogin.getCode() == 200 && (!retLogin.isRegistered() || retLogin.getSessionInfo() != null)) {
            if (retLogin.isRegistered()) {
                ActivityLauncher.showSuccessToast(currentFragment.getActivity(), "登录成功");
                // The session is stored before the login broadcast so receivers see the logged-in
                // state; the session sync request is sent only if a session key results.
                UserManager.getInstance().setSessionInfo(retLogin.getSessionInfo());
                DownloadService.sendLoginBroadcast();

                if (UserManager.getInstance().getSessionKey() != null) {
                    com.welvavan.http.other.SessionSyncRequest otherRequest = new com.welvavan.http.other.SessionSyncRequest();
                    otherRequest.setSessionKey(UserManager.getInstance().getSessionKey());
                    otherRequest.sendRequest();
                }

                com.welvavan.module.account.AccountModule.getInstance().requestUserInfo();
            } else {
                // An unregistered account goes to registration with the SDK uid and nickname kept
                // from finishLoginProcess.
                ActivityLauncher.openRegisterByMi(currentFragment.getActivity(), miAccountInfo.getUid(), miAccountInfo.getNikename(), 21, 21);
            }
        } else {
            ActivityLauncher.showToast(currentFragment.getActivity(), "验证失效，请重新登陆");
        }

    }

    @Override
    public void startLogin() {
        setProgressText(R.string.now_login);
        setLoadingVisible(true);
        UserManager.getInstance().clear();
        UserManager.getInstance().clearLocalData();
        MiCommplatform.getInstance().miLogin(currentFragment.getActivity(), currentFragment);

    }

    /**
     * Badge text: a null MsgCounts or a total of 0 hides it; 42 shows "42"; 150 shows "99+".
     */
    protected void updateMsgCount() {
        long count = 0;
        MsgCounts counts = HTApplication.getMsgCounts();
        if (counts == null) {
            count = 0;
        } else {
            count = counts.getAll();
        }

        if (count > 0) {
            msgCountView.setVisibility(View.VISIBLE);
            if (count > 99) {
                msgCountView.setText("99+");
            } else {
                msgCountView.setText(String.valueOf(counts.getAll()));
            }
        } else {
            msgCountView.setVisibility(View.GONE);
        }
    }

    protected void hideMsgCount() {
        msgCountView.setVisibility(View.GONE);
    }

    protected View.OnClickListener hintClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_tip) {
                ActivityLauncher.openBindingPhone(currentFragment.getActivity(), 0);
            }
        }
    };

    /**
     * Hidden when logged out; when logged in it stays visible unless both the bind and verify
     * states for the stored account and user id equal 1. Tapping it opens phone binding through
     * hintClickListener.
     */
    final void updateLoginTip(View view) {
        if (!UserManager.getInstance().isLogin()) {
            view.setVisibility(View.GONE);
        } else {
            String token = AppPreferences.getInstance().getAccount();
            if (UserManager.getInstance().isLogin() &&
                    AppPreferences.getInstance().getBindState(token, UserManager.getInstance().getUserid()) == 1 &&
                    AppPreferences.getInstance().getVerifyState(token, UserManager.getInstance().getUserid()) == 1) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Logged out shows the content without a request. Logged in with no profile shows the loading
     * view until onSuccess or onError; with a cached profile it binds that first and refetches in
     * the background.
     */
    private void refresh() {
        if (!UserManager.getInstance().isLogin()) {
            showContent();
        } else {
            if (profileInfo == null) {
                showLoading();
                fetchUserProfile();
            } else {
                showContent();
                headerLayout.bindProfile(profileInfo);
                profileAdapter.setProfileInfo(profileInfo);
                fetchUserProfile();
            }
        }
    }

    @Override
    protected void onResumeRefresh() {
        super.onResumeRefresh();

        refresh();
    }

    /**
     * The list skin setter is added only when both list and adapter exist; the chained calls
     * expect the title bar views and tipView created in onTitleBarCreated and onCreateView.
     */
    @Override
    protected void configureThemer(ThemeBuilder builder) {
        super.configureThemer(builder);

        if (profileAdapter != null && pullListView != null) {
            ListViewSkinSetter listSetter = new ListViewSkinSetter(pullListView.getRefreshableView());
            listSetter.setAdapter(profileAdapter);
            builder.addSetter(listSetter);
        }

        builder.addThemeView(headerLayout)
                .setBackgroundColor(view, R.attr.backgroundDefault)
                .setTextColor((TextView) getTitleBar().findViewById(R.id.header_title), android.R.attr.textColorPrimaryInverse)
                .setCompoundDrawable((TextView) getTitleBar().findViewById(R.id.header_title), R.attr.drawableTitleLogo, 1)
                .setBackgroundDrawable(getTitleBar().findViewById(R.id.img_msg), R.attr.backgroundTitleBarButton)
                .setImageDrawable((ImageView) getTitleBar().findViewById(R.id.img_msg), R.attr.drawableTitleMsg)
                .setBackgroundDrawable(settingButton, R.attr.backgroundTitleBarButton)
                .setImageDrawable(settingButton, R.attr.drawableTitleSetting)
                .setTextColor(tipView, android.R.attr.textColorPrimaryInverse);
    }

    @Override
    public void onSelected(int position) {
        super.onSelected(position);

        if (headerLayout != null) {
            headerLayout.playAnimation();
        }
    }

    /**
     * Inner classes, so onReceive can call the fragment's methods; both are registered in onCreate
     * and unregistered in onDestroy. This one recomputes the badge from
     * HTApplication.getMsgCounts.
     */
    public class MsgtipReciver extends BroadcastReceiver {
        protected MsgtipReciver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            updateMsgCount();
        }
    }

    /**
     * Hides the badge without reading the counts.
     */
    public class ClearMsgReciver extends BroadcastReceiver {
        protected ClearMsgReciver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            hideMsgCount();
        }

    }
}
