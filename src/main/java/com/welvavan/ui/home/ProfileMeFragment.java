/*
 * Shows the logged-in user's profile as a list header with space rows below, an optional
 * full-screen space background and an unread-message badge. onCreate reads the arguments and
 * registers broadcast receivers with DownloadService and handlers with EventNotifyCenter;
 * onDestroy removes them again. Resume, becoming visible, and refresh or reload broadcasts lead to
 * reload, which asks ProfileManager for the profile. The answer arrives at profileInfoHandler,
 * which stores profileInfo, hands it to headerLayout and spaceAdapter and calls refreshViews.
 * Space style events edit the held profileInfo in place. Outside home, a loaded background makes
 * scrollHandler scroll the list down and back, gated by needScroll.
 */
package com.welvavan.ui.home;

import com.skin.theme.ThemeDelegate;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.HTApplication;
import com.welvavan.bbs.R;
import com.welvavan.data.UserManager;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.profile.PhotoInfo;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.framework.base.http.toolbox.error.VolleyError;
import com.welvavan.framework.base.http.toolbox.image.NetworkImageView;
import com.welvavan.ImageLoader;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.http.HttpConfig;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.module.profile.SpaceStyleEvents;
import com.welvavan.module.profile.SpaceStyleInfo;
import com.welvavan.service.DownloadService;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.bbs.ProfileHeaderLayout;
import com.welvavan.ui.itemadapter.profile.ProfileSpaceAdapter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.widget.HtImageView;
import com.skin.theme.setter.ListViewSkinSetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ProfileSpaceAdapter.ActionCallback so the adapter can call onActionDone, which
 * cancels a pending auto-scroll.
 */
public class ProfileMeFragment extends BaseThemeFragment implements ProfileSpaceAdapter.ActionCallback{
    private static final String TAG="ProfileMeFragment";
    private View mView;
    private static final String ARG_FROM_HOME_KEY = "ARG_FROM_HOME";
    private static final String ARG_STATUS_HEIGHT_KEY = "ARG_STATUS_HEIGHT";
    private BaseLoadingLayout loadingLayout;
    /**
     * Created and registered in onCreate, then unregistered and nulled in onDestroy, so they live
     * for the whole fragment and not just its view.
     */
    private BroadcastReceiver refreshReceiver, logoutReceiver, reloadReceiver;
    private MsgtipReciver msgTipReceiver;
    private ClearMsgReciver clearMsgReceiver;
    private View loadingView;
    private TextView progressText;
    private NetworkImageView spaceBackground;
    /**
     * spaceLoaded turns true after the first successful background response and nothing here
     * resets it. needScroll gates the auto-scroll; profile and style events set it, and the
     * message button, onActionDone or setNeedScroll(false) clear it.
     */
    private boolean spaceLoaded = false, needScroll = false;

    private HtImageView backButton;
    private HtImageView msgButton;
    private TextView msgCountText;

    /**
     * Read from the arguments in onCreate. fromHome hides the back button, turns off auto-scroll
     * and gives the header a smaller wallpaper height. statusBarHeight adds a top margin to the
     * title bar only when it is positive and the page is not in home.
     */
    private boolean fromHome;
    private int statusBarHeight;

    private ProfileHeaderLayout headerLayout;
    private ProfileSpaceAdapter spaceAdapter;
    private ListView listView;
    private ProfileInfo profileInfo;
    /**
     * Set just before a request is sent and cleared by profileInfoHandler on any response, so
     * repeated reload calls share one request in flight.
     */
    private boolean profileRequesting = false;

    /**
     * The values travel in the arguments Bundle, which the framework keeps when it re-creates the
     * fragment; onCreate reads them back.
     */
    public static ProfileMeFragment newInstance(boolean fromHome, int statusHeight)
    {
        ProfileMeFragment fragment = new ProfileMeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_FROM_HOME_KEY, fromHome);
        bundle.putInt(ARG_STATUS_HEIGHT_KEY, statusHeight);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // With no arguments, fromHome stays false and statusBarHeight stays 0. The page then shows
        // a back button but adds no status bar margin.
        if(getArguments() != null){
            fromHome = getArguments().getBoolean(ARG_FROM_HOME_KEY, false);
            statusBarHeight = getArguments().getInt(ARG_STATUS_HEIGHT_KEY);
        }

        refreshReceiver = new RefreshReceiver();
        logoutReceiver = new LogoutReceiver();
        reloadReceiver = new ReloadReceiver();		
		DownloadService.registerRefreshReceiver(refreshReceiver);
        DownloadService.registerLogoutReceiver(logoutReceiver);
        DownloadService.registerReloadReceiver(reloadReceiver);
        msgTipReceiver = new MsgtipReciver();
        clearMsgReceiver = new ClearMsgReciver();
        DownloadService.registerMsgTipReceiver(msgTipReceiver);
        DownloadService.registerClearMsgReceiver(clearMsgReceiver);
		
		
        // These handlers stay registered from here until onDestroy, so events are delivered even
        // while the view is destroyed.
        EventNotifyCenter.add(TopicEvents.class, profileInfoHandler);
        EventNotifyCenter.add(SpaceStyleEvents.class, spaceEventHandler);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, so a login or logout done on another screen shows when the user
        // comes back.
        refreshProfileState();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);

        // setUserVisibleHint can arrive before onCreateView, when the views used by
        // refreshProfileState do not exist yet. The getView and isResumed checks skip that case
        // and leave it to onResume.
        if(getView() != null){
            if(isVisibleToUser && isResumed()){
                refreshProfileState();
            }
        }
    }

    /**
     * When logged out, clears the held profile and resets the header, adapter and views to their
     * logged-out look. When logged in, both branches call reload, so a held profile is fetched
     * again on every call.
     */
    private void refreshProfileState(){
        if(!UserManager.getInstance().isLoggedIn()){
            loadingLayout.showContent();
            profileInfo = null;
            headerLayout.logout();
            spaceAdapter.setProfileInfo(profileInfo);
            refreshViews();
        }else{
            if(profileInfo == null){
                reload();
            }
            else{
                reload();
            }
        }
    }

    /**
     * Shows the blocking overlay only when ProfileManager holds no profile for the user, so a
     * known user refreshes without it. The request is skipped while one is already outstanding,
     * and its result arrives later at profileInfoHandler.
     */
    private void reload(){
         if(UserManager.getInstance().isLoggedIn()){
             ProfileInfo info = ProfileManager.getInstance().getProfileInfo(UserManager.getInstance().getUserid());
             if(info == null){
                 showLoading(true, "获取用户信息...");
             }
             if(!profileRequesting){
                 profileRequesting = true;
                 ProfileManager.getInstance().requestProfileInfo(UserManager.getInstance().getUserid());
             }
         }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // The listener is put back by restoreLayoutListener when a profile arrives in
        // profileInfoHandler.
        if(headerLayout != null)
            headerLayout.removeLayoutListener();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Each receiver is nulled after it is unregistered, so a second pass does nothing for it.
        if(refreshReceiver != null){
            DownloadService.unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }

        if(logoutReceiver != null){
            DownloadService.unregisterReceiver(logoutReceiver);
            logoutReceiver = null;
        }

        if(reloadReceiver != null){
            DownloadService.unregisterReceiver(reloadReceiver);
            reloadReceiver = null;
        }

        if(msgTipReceiver != null){
            DownloadService.unregisterReceiver(msgTipReceiver);
            msgTipReceiver = null;
        }

        if(clearMsgReceiver != null){
            DownloadService.unregisterReceiver(clearMsgReceiver);
            clearMsgReceiver = null;
        }
	
        EventNotifyCenter.remove(profileInfoHandler);
        EventNotifyCenter.remove(spaceEventHandler);
    }

    @Override
    public @Nullable View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState){
        mView = inflater.inflate(R.layout.fragment_me, container, false);
        loadingLayout = (BaseLoadingLayout) mView.findViewById(R.id.loading_layout);
        // onErrorResponse in loadSpaceBackground replaces this listener, so after an image error,
        // retry reloads the background while a profile is held, and the profile otherwise.
        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener(){
            @Override
            public void onRetryClick(View v){
                reload();
            }
        });

        loadingView = mView.findViewById(R.id.loading);
        progressText = (TextView)mView.findViewById(R.id.progressTxt);

        spaceBackground = (NetworkImageView)mView.findViewById(R.id.iv_space_background);
        backButton = (HtImageView)mView.findViewById(R.id.iv_back);
        // Only the standalone page shows and wires the back button; inside home the button keeps
        // the visibility set in the layout.
        if(!fromHome){
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(clickListener);
        }
        msgButton = (HtImageView)mView.findViewById(R.id.iv_msg);
        msgButton.setOnClickListener(clickListener);
        msgCountText = (TextView)mView.findViewById(R.id.tv_msg);

        if(!fromHome && statusBarHeight > 0){
            // 只给状态栏留出位置
            RelativeLayout rly_title = (RelativeLayout)mView.findViewById(R.id.rly_title);
            // Fresh WRAP_CONTENT params replace the title's params from the layout file. Any rules
            // or margins set there are dropped, and only the top margin equal to statusBarHeight
            // is kept.
            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llp.setMargins(0, statusBarHeight, 0 ,0);
            rly_title.setLayoutParams(llp);
        }
		
		
        // The list, header and adapter must exist before onResume runs refreshProfileState, which
        // uses them.
        initListView(mView);
        return mView;
    }

    private void initListView(View view){
        listView = (ListView)view.findViewById(R.id.list);

        // Example at 3x density on a 1920 px tall screen: home gives 1920 - 222 = 1698 px and
        // standalone gives 1920 - 72 = 1848 px.
        headerLayout = new ProfileHeaderLayout(getActivity(), false, fromHome);
        int minHeight;
        if(fromHome){
            minHeight = DensityUtils.getScreenHeight(getActivity())-  DensityUtils.dipToPx(getActivity(), 74);
        }else {
            minHeight = DensityUtils.getScreenHeight(getActivity()) - DensityUtils.dipToPx(getActivity(), 24);
        }
        headerLayout.setWallpaperHeight(minHeight);

        // The header is added before setAdapter, because older ListView versions reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(headerLayout);

        spaceAdapter = new ProfileSpaceAdapter(getActivity(), false, this);
        listView.setAdapter(spaceAdapter);
    }


    private CallbackHandler profileInfoHandler = new CallbackHandler()
    {
        // Runs for every profile response, including responses for other users. It first clears
        // the in-flight flag and the overlay, then ignores the result unless it belongs to the
        // user who is still logged in.
        @EventNotifyCenter.MessageHandler(message = 563)
        public void onRecvProfileInfo(boolean isSuc,ProfileInfo info, long userId){
            profileRequesting = false;
            showLoading(false, null);
            if(!UserManager.getInstance().isLoggedIn())
            {
                return;
            }
            if(UserManager.getInstance().getUserid() != userId)
            {
                return;
            }
			
            // On success, needScroll is set so the background load that follows can auto-scroll.
            // On failure, the error page is shown only when the loading layout is in state 0; any
            // other state is left alone.
            if(isSuc && info != null){
                needScroll = true;
                profileInfo = info;
                headerLayout.setProfileInfo(profileInfo);
                headerLayout.restoreLayoutListener();
                spaceAdapter.setProfileInfo(profileInfo);
                refreshViews();
            }
            else{
                if(loadingLayout.getState() == 0){
                    loadingLayout.showError();
                }
            }
        }
    };


    private CallbackHandler spaceEventHandler = new CallbackHandler(){
        // Style events change the held profile in place and redraw. If there is no login or no
        // profile, the event is dropped, but needScroll has already been set.
        @EventNotifyCenter.MessageHandler(message = 1)
        public void onRecvSpaceStyleChanged(SpaceStyleInfo space){
            needScroll = true;
            if(!UserManager.getInstance().isLoggedIn())
                return;
            if(profileInfo == null)
                return;

            if(space != null){
                profileInfo.space = space;
                headerLayout.setProfileInfo(profileInfo);
                spaceAdapter.setProfileInfo(profileInfo);
                refreshViews();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2)
        public void onRecvApplyNormalStyle(boolean useSlices, List<PictureUnit> photos){
            needScroll = true;
            if(!UserManager.getInstance().isLoggedIn())
                return;
            if(profileInfo == null)
                return;

            // useSlices gives model 1, otherwise model 0. refreshViews loads a background only for
            // model 2, so applying this style hides any space background.
            profileInfo.model = useSlices ? 1 : 0;
            List<PhotoInfo> photoInfoList = new ArrayList<>();
            // Units with an empty fid are skipped, and each other fid must parse as a long or
            // Long.parseLong throws NumberFormatException. Example: fids "12", "", "7" give two
            // PhotoInfo entries, 12 and 7.
            for(PictureUnit unit : photos){
                if(!StringUtils.isEmpty(unit.fid)){
                    PhotoInfo photoInfo = new PhotoInfo(Long.parseLong(unit.fid), unit.url);
                    photoInfoList.add(photoInfo);
                }
            }
            profileInfo.setPhoto(photoInfoList);
            headerLayout.setProfileInfo(profileInfo);
            spaceAdapter.setProfileInfo(profileInfo);
            refreshViews();
        }

        @EventNotifyCenter.MessageHandler(message = 3)
        public void onRecvUpdatePhoto(List<PictureUnit> photos){
            needScroll = true;
            if(!UserManager.getInstance().isLoggedIn())
                return;
            if(profileInfo == null)
                return;

            List<PhotoInfo> photoInfoList = new ArrayList<>();
            for(PictureUnit unit : photos){
                if(!StringUtils.isEmpty(unit.fid)){
                    PhotoInfo photoInfo = new PhotoInfo(Long.parseLong(unit.fid), unit.url);
                    photoInfoList.add(photoInfo);
                }
            }
            // Unlike the normal-style event, only the header is refreshed here; the adapter and
            // the background keep their current state.
            profileInfo.setPhoto(photoInfoList);
            headerLayout.setProfileInfo(profileInfo);
        }
    };


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            // Opening the message center also cancels a pending auto-scroll by clearing
            // needScroll.
            if(id == R.id.iv_msg){
                ActivityLauncher.startMessageCenter(getActivity());
                needScroll = false;
            }else if(id == R.id.iv_back){
                getActivity().finish();
            }
        }
    };

    /**
     * Called after every profile or style change. It shows the badge only when logged in, and it
     * picks between the remote space background and the default one.
     */
    private void refreshViews(){
        if (UserManager.getInstance().isLoggedIn()) {
            msgButton.setVisibility(View.VISIBLE);
            updateMsgTip();
        }else
        {
            msgButton.setVisibility(View.GONE);
            msgCountText.setVisibility(View.GONE);
        }

        // check space
        if(UserManager.getInstance().isLoggedIn() && profileInfo != null && profileInfo.model == 2 && profileInfo.space != null){
            // This path is taken only for a logged-in user whose profile has model 2 and a space.
            // Every other case shows the content and resets the background to the hidden
            // bg_profile drawable.
            loadSpaceBackground();
        }
        else{
            loadingLayout.showContent();
            spaceBackground.setVisibility(View.GONE);
            spaceBackground.setResource(R.drawable.bg_profile);
        }
    }

    private void loadSpaceBackground(){
        // The value is read before the request starts, so onResponse, which sets spaceLoaded, can
        // still tell whether this was the first successful load.
        final boolean scrollFromCaller = spaceLoaded;
        spaceBackground.setImageUrlWithListener(profileInfo.space.imgurl, HttpConfig.getInstance().getImageLoader(),
                new ImageLoader.ImageListener() {
                    @Override
                    public void onProgress(long total, long progress) {
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // This runs before the activity check, so the loading layout changes state
                        // even while the screen is finishing.
                        if(loadingLayout.getState() != 2){
                            loadingLayout.showContent();
                        }

                        Activity parent =getActivity();
                        if(parent == null || parent.isFinishing()){
                            return ;
                        }

                        spaceLoaded = true;
                        // Only the first successful load schedules the scroll here, 500 ms after
                        // the image arrives.
                        if(!scrollFromCaller)
                            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(1), 500);

                        // Sizes the background to the full screen. The cast requires the view's
                        // parent to be a FrameLayout, otherwise a ClassCastException is thrown.
                        FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams)spaceBackground.getLayoutParams();
                        llp.width = DensityUtils.getScreenWidth(parent);
                        llp.height = DensityUtils.getScreenHeight(parent);
                        spaceBackground.setLayoutParams(llp);

                        spaceBackground.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingLayout.showError();
                        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener(){
                            @Override
                            public void onRetryClick(View v){
                                if(profileInfo == null){
                                    reload();
                                }else{
                                    loadSpaceBackground();
                                }
                            }
                        });
                    }
                });

        // Once one load has succeeded, each later call schedules its scroll here instead of from
        // onResponse.
        if(scrollFromCaller){
            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(1), 500);
        }
    }

    @Override
    public void onActionDone(){
        needScroll = false;
    }

    /**
     * Example: a count of 0 hides the badge, 42 shows "42" and 150 shows "99+". A null MsgCounts
     * counts as 0, so record is read only when countAll is above 0, which means it is not null.
     */
    protected void updateMsgTip() {

        MsgCounts record = HTApplication.getMsgCounts();
        long countAll = (record == null ? 0:record.getAll());

        if (countAll > 0) {
            msgCountText.setVisibility(View.VISIBLE);
            if (countAll > 99) {
                msgCountText.setText("99+");
            }
            else {
                msgCountText.setText(String.valueOf(record.getAll()));
            }
        }
        else {
            msgCountText.setVisibility(View.GONE);
        }
    }


    protected void hideMsgTip(){
        msgCountText.setVisibility(View.GONE);
    }

    /**
     * Each broadcast reads the counts again from HTApplication and redraws the badge.
     */
    protected class MsgtipReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateMsgTip();
        }
    }

    protected class ClearMsgReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideMsgTip();
        }
    }

    /**
     * Message 1 scrolls the list down by the fragment view's height over 4 s and schedules message
     * 2, which 1.5 s later scrolls back up by the list height. Both do nothing when fromHome is
     * set. Message 1 also does nothing unless needScroll is still true when it is handled, so
     * clearing the flag after scheduling still cancels the scroll.
     */
    protected Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!fromHome) {
                        int height = listView.getHeight();
                        if (needScroll) {
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollBy(
                                            mView.getHeight(), 4000);
                                }
                            });
                            if (!fromHome)
                                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(2), 1500);
                        }
                    }
                    break;
                case 2:
                    if (!fromHome) {
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.smoothScrollBy(
                                        -listView.getHeight(), 4000);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);

        final ListViewSkinSetter setter = new ListViewSkinSetter(listView);
        setter.bindAdapter(this.spaceAdapter);

        builder.add(setter)
                .add(headerLayout)
                .brightness(spaceBackground, R.attr.valBrightness)
                .imageDrawable(msgButton, R.attr.drawableProfileTitleMsg)
                .brightness(msgButton, R.attr.valBrightness);
    }

    @Override
    protected void onThemeApplied(int mode) {
        super.onThemeApplied(mode);

        spaceAdapter.notifyDataSetChanged();
        headerLayout.onThemeChanged();
    }

    /**
     * Lets the host turn the auto-scroll on or off. It affects only scroll messages that
     * scrollHandler has not handled yet.
     */
    public void setNeedScroll(boolean flag) {
        needScroll = flag;
    }

    /**
     * A null text falls back to the default loading text. The header's login click stays disabled
     * until the overlay is hidden again.
     */
    private void showLoading(boolean isLoading, String txt){
        if(txt == null){
            txt = "努力加载中...";
        }
        if(isLoading){
            headerLayout.setLoginClickable(false);
            progressText.setText(txt);
            loadingView.setVisibility(View.VISIBLE);
        }
        else{
            headerLayout.setLoginClickable(true);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * A refresh broadcast follows the login state the same way onResume does.
     */
    private class RefreshReceiver extends BroadcastReceiver{
        public void onReceive(Context context, Intent intent){
            refreshProfileState();
        }
    }

    /**
     * Runs the logged-out branch of refreshProfileState directly, without asking UserManager
     * first.
     */
    private class LogoutReceiver extends BroadcastReceiver{
        public void onReceive(Context context, Intent intent){
            loadingLayout.showContent();
            headerLayout.logout();
            profileInfo = null;
            spaceAdapter.setProfileInfo(profileInfo);
            refreshViews();
        }
    }

    /**
     * A reload broadcast fetches the profile again and shares any request already in flight.
     */
    private class ReloadReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    }
}
