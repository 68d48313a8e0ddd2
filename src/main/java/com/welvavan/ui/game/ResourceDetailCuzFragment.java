package com.welvavan.ui.game;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Trace;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.game.AppTypes;
import com.welvavan.data.game.RelateGameRecommendInfo;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.data.profile.KingCardToggle;
import com.welvavan.data.topic.TopicType;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.Size;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.ColorUtils;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.TextLineRecyclers;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ReportInfo;
import com.welvavan.module.area.GameDetail;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.module.topic.ResourceTopicDetail;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.statistics.gameexposure.ExposureInfo;
import com.welvavan.statistics.gameexposure.PageExposureHelper;
import com.welvavan.ui.base.ScrollableFragment;
import com.welvavan.ui.component.immersionbar.ImmersionBar;
import com.welvavan.ui.itemadapter.game.RelateTopicAdapter;
import com.welvavan.usercenter.UserDataManager;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.VideoViewUtils;
import com.welvavan.widget.CusScrollView;
import com.welvavan.widget.ExpandListView;
import com.welvavan.widget.listview.GridViewNotScroll;
import com.welvavan.widget.photoView.ImageViewProvider;
import com.welvavan.widget.photoView.preview.PhotoPreview;
import com.welvavan.widget.photoView.preview.PreviewDialogFragment;
import com.welvavan.widget.video.HlxMediaPlayer;
import com.welvavan.widget.video.IjkVideoView;
import com.welvavan.widget.video.PlayerErrorListener;
import com.welvavan.widget.video.VideoCacheManager;
import com.welvavan.widget.video.controller.ResourceFullVideoController;
import com.welvavan.widget.video.controller.ResourceSmallVideoController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Returns true from handleBackPressed while fullscreen, so a host that forwards back presses can
 * leave fullscreen before the page closes; the host may also implement ContainerProvider to
 * receive the fullscreen video layer.
 */
public class ResourceDetailCuzFragment extends ScrollableFragment {
    public static final String TAG = "ResourceDetailCuzFragment";
    public static final String TITLE = "详情";
    public static final String GAME_ID_KEY = "GAME_ID";
    public static final String GAME_DETAIL_KEY = "GAME_DETAIL";

    private static final String TONGJI_PAGE_KEY = "TONGJI_PAGE";

    /**
     * Id of the shown app, read from arguments on first creation and from saved state after
     * recreation; it is passed to both adapters and used when opening the report page.
     */
    private long gameId;
    /**
     * Statistics page tag from the arguments; bindGameDetail copies it onto gameinfo.tongjiPage on
     * each bind.
     */
    private String tongjiPage;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Built in onCreate from the activity; applyGameInfo in bindGameDetail decides hasCustomColor,
     * which then selects between applyDetailTheme and the attribute-based theming in
     * configureThemer.
     */
    @NonNull
    private ResourceCuzAcitivity.ThemeColors themeConfig;

    private CusScrollView scrollView;
    private HorizontalScrollView labelScroll;
    private LinearLayout labelContainer;
    private View photoMarginView;

    private TextView versionLabel;
    private TextView systemText, privacyPolicyText, privacyDetailText, permissionInfoText;
    private TextView lookPermissionText;
    private TextView icpLabel, icpInfoText;
    private TextView versionText, dateText, gameTypeText;
    private TextView gameVersionLabel, gameVersionText, updateTimeLabel, updateTimeText, appSizeLabel, appSizeText;
    private TextView authorLabel, authorText;
    private TextView pushMoreText, updateHistoryText;
    private View attributeView;
    private TextView detailedInfoText;
    private TextView notesTitleText, notesDescText;
    private RelativeLayout notesDescLayout;
    private ImageView notesArrow;
    private TextView crackDescText, descLabel, descText;
    private ImageView descArrow;
    private RecyclerView videoPhotoWall;
    private View recommendLayout;
    private View relateAppContainer;
    private TextView relateAppTitle;
    private ExpandListView relateAppList;
    private RelateAppAdapter relateAppAdapter;
    private TextView recommendTitle;
    private GridViewNotScroll recommendGrid;
    private TextView relateTopicTitle;
    private RelativeLayout relateTopicContainer;
    private RecyclerView relateTopicList;
    private ConstraintLayout welvavanCardLayout;
    /**
     * Same list instance the topic adapter below is built on, so bindGameDetail refills it in
     * place with clear and addAll and then only needs notifyDataSetChanged; assigning a new list
     * here would leave the adapter on the old one.
     */
    private List<ResourceTopicDetail> relateTopics = new ArrayList<>();
    private RelateTopicAdapter relateTopicAdapter = new RelateTopicAdapter(relateTopics);
    private View firstSplit, secondSplit, thirdSplit, fourthSplit, fifthSplit;

    private AvatarAdapter avatarAdapter;

    /**
     * Current detail, null until bindGameDetail or state restoration supplies it; click handlers
     * and video helpers dereference it, so they assume a detail has been bound.
     */
    private GameDetail gameDetail;

    // 视频相关
    private boolean isFullscreen = false;
    /**
     * Player of the current inline video view, re-read by bindPlayerSurface after each setup and
     * release, so fullscreen calls act on the same player the inline view uses.
     */
    private HlxMediaPlayer mediaPlayer;
    /**
     * Recreated by setupInlineVideo on every attach to a wall cell, so an earlier instance is
     * replaced rather than reused.
     */
    private IjkVideoView videoView;
    /**
     * Set once the user taps mute in either controller; after that, entering or leaving fullscreen
     * stops changing the mute state.
     */
    private boolean userInteracted = false;
    /**
     * Fullscreen rendering target inside fullscreenContainer; SurfaceListener captures its
     * Surface, which enterFullscreen hands to the player.
     */
    private TextureView textureView;
    /**
     * Non-null only between the texture becoming available and being destroyed; enterFullscreen
     * does nothing while it is null.
     */
    private Surface surface;
    private ResourceFullVideoController fullVideoController;
    private ResourceSmallVideoController smallVideoController;
    private FrameLayout fullscreenContainer;
    /**
     * Blurred thumbnail layer placed under the video view in the wall cell; hidden on attach and
     * made visible by the render-start info event.
     */
    private PaintView coverView;
    /**
     * Becomes true after the first attachVideoToContainer and is not set back to false in this
     * class; autoPlayFirstVideo uses it to skip attaching and go straight to playback.
     */
    private boolean coverShown;

    /**
     * Collects exposure records from the related-app list and the similar-app grid whenever
     * trackVisibleExposure finds them on screen.
     */
    private PageExposureHelper exposureTracker = new PageExposureHelper("应用详情页");

    /**
     * One listener shared by several views; independent if blocks compare the clicked id with each
     * target, and since the ids differ one click runs at most the branch for its own view.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Text and arrow toggle the same description, so tapping either expands or collapses
            // it.
            if (id == R.id.tv_desc || id == R.id.iv_desc_expand_shrink) {
                toggleDescExpand(descText, descArrow);
            }
            if (id == R.id.tv_notes_desc || id == R.id.iv_notes_desc_shrink) {
                toggleDescExpand(notesDescText, notesArrow);
            }
            // Opens the report page with the current app's logo, title, version and system,
            // preselecting the report type chosen by findAppTypeIndex.
            if (id == R.id.tv_push_more) {
                GameInfo gameinfo = gameDetail.gameinfo;
                ActivityLauncher.openResourceReport(getActivity(),
                                                    gameId,
                                                    gameinfo.applogo,
                                                    gameinfo.getAppTitle(),
                                                    gameinfo.appversion,
                                                    gameinfo.system,
                                                    findAppTypeIndex());
                StatisticsManager.getInstance().trackEvent("game_detail_urge_update");
            }
            if (id == R.id.tv_privacy_policy_detail) {
                GameInfo gameinfo = gameDetail.gameinfo;
                // policyType 1 opens the policy as a web page and 2 as rich text; other values do
                // nothing.
                if (gameinfo.policyType == 1) {
                    ActivityLauncher.openBrowser(mContext,gameinfo.appPrivacyPolicy,"隐私政策");
                } else if (gameinfo.policyType == 2) {
                    ActivityLauncher.openPrivacyRichText(mContext,gameinfo.appPrivacyPolicy);
                }

            }
            if (id == R.id.tv_look_permission) {
                GameInfo gameinfo = gameDetail.gameinfo;
                ActivityLauncher.openAppPermissions(mContext,gameinfo.appPermissions);
            }
            // An empty jump URL makes a tap on the ICP text a no-op.
            if (id == R.id.tv_app_icp_registration_info) {
                if (StringUtils.isNotEmpty(gameDetail.gameinfo.appIcpJump)){
                    ActivityLauncher.openUrl(mContext,gameDetail.gameinfo.appIcpJump);
                }
            }
        }
    };

    /**
     * Puts the id and statistics tag into the arguments bundle, which survives recreation;
     * onCreate reads the id from here only on first creation.
     */
    public static ResourceDetailCuzFragment newInstance(long appId, String tongjiPage) {
        Bundle b = new Bundle();
        b.putLong(GAME_ID_KEY, appId);
        b.putString(TONGJI_PAGE_KEY, tongjiPage);
        b.putInt("arg.Color", R.color.act_person_gray);
        ResourceDetailCuzFragment fragment = new ResourceDetailCuzFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ContainerProvider leaves containerProvider null, and
        // setupFullscreenVideo then adds the fullscreen layer to no window.
        if (context instanceof ContainerProvider) {
            containerProvider = (ContainerProvider) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();
        themeConfig = new ResourceCuzAcitivity.ThemeColors(getActivity());
        // With saved state, the id and the parcelled detail come from the bundle written by
        // onSaveInstanceState, so createContentView rebinds the restored detail; the statistics
        // tag still comes from arguments.
        if (savedInstanceState == null) {
            gameId = getArguments().getLong(GAME_ID_KEY);
        } else {
            gameId = savedInstanceState.getLong(GAME_ID_KEY);
            gameDetail = savedInstanceState.getParcelable(GAME_DETAIL_KEY);
        }
        tongjiPage = getArguments().getString(TONGJI_PAGE_KEY);
        avatarAdapter = new AvatarAdapter<>(getActivity(), gameId);

        // Wall cell size is 80% of screen width at 16:9, e.g. a 1080 px screen gives 864 px wide
        // and 864 * 9 / 16 = 486 px high; photo cells and preview thumbnails reuse this height.
        mVideoWidth = (int) (DensityUtils.getScreenWidth(mContext) * 0.8);
        mVideoHeight = (mVideoWidth * 9 / 16);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Depends on videoView created during view creation. The mute state goes into
        // shouldPlayOnResume, which prepareVideoSource applies together with the saved position
        // when playback is rebuilt.
        wasPlayingOnPause = videoView.isPlaying();
        if (wasPlayingOnPause) {
            playbackPosition = videoView.getCurrentPosition();
            shouldPlayOnResume = videoView.isMuted();
            videoView.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the player on every destroy before recycling text line caches; releasePlayer
        // ends by re-reading the player through bindPlayerSurface.
        super.onDestroy();
        // 每次都应该保证彻底释放视频资源
        releasePlayer();
        TextLineRecyclers.TextLineRecycler.recycle();
    }

    /**
     * While fullscreen, asks the full controller to leave fullscreen and returns true so the
     * caller consumes the back press; otherwise false lets normal back handling run.
     */
    public boolean handleBackPressed() {
        if (isFullscreen) {
            fullVideoController.setFullScreen(false);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(GAME_ID_KEY, gameId);
        // The detail may still be null here; getParcelable then restores null and the restored
        // page waits for a later bind.
        outState.putParcelable(GAME_DETAIL_KEY, gameDetail);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Trace sections are emitted only in debuggable builds on API 18 and above, where Trace
        // exists; the finally block ends the section even if inflation throws, keeping begin and
        // end paired.
        if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isAtLeastApi18()) {
            Trace.beginSection("ResourceDetailCuzFragment-onCreateView");
        }
        try {
            mInflater = inflater;
            return createContentView(inflater, container, savedInstanceState);
        } finally {
            if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isAtLeastApi18()) {
                Trace.endSection();
            }
        }
    }

    private View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root is the custom scroll view itself, so the inflated view is cast directly;
        // bindGameDetail treats a non-null scrollView as the sign that views exist.
        View view = inflater.inflate(R.layout.fragment_resource_detail, container, false);
        scrollView = (CusScrollView) view;
        labelScroll = (HorizontalScrollView) view.findViewById(R.id.hs_label_sliding);
        labelContainer = (LinearLayout) view.findViewById(R.id.ll_label_container);
        photoMarginView = view.findViewById(R.id.view_photo_margintop);
        versionLabel = (TextView) view.findViewById(R.id.column_version);
        systemText = (TextView) view.findViewById(R.id.tv_system);
        privacyPolicyText = (TextView) view.findViewById(R.id.tv_privacy_policy);
        privacyDetailText = (TextView) view.findViewById(R.id.tv_privacy_policy_detail);
        permissionInfoText = (TextView) view.findViewById(R.id.tv_permission_info);
        lookPermissionText = (TextView) view.findViewById(R.id.tv_look_permission);
        icpLabel = (TextView) view.findViewById(R.id.tv_app_icp_registration);
        icpInfoText = (TextView) view.findViewById(R.id.tv_app_icp_registration_info);
        icpInfoText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        icpInfoText.setOnClickListener(mOnClickListener);
        versionText = (TextView) view.findViewById(R.id.tv_version_number);
        dateText = (TextView) view.findViewById(R.id.tv_date_no);
        gameTypeText = (TextView) view.findViewById(R.id.tv_game_type);
        updateTimeLabel = (TextView) view.findViewById(R.id.column_update_time);
        updateTimeText = (TextView) view.findViewById(R.id.tv_update_time);
        gameVersionLabel = (TextView) view.findViewById(R.id.column_game_version);
        gameVersionText = (TextView) view.findViewById(R.id.tv_game_version);
        appSizeLabel = (TextView) view.findViewById(R.id.column_application_size);
        appSizeText = (TextView) view.findViewById(R.id.tv_application_size);
        authorLabel = (TextView) view.findViewById(R.id.column_author);
        authorText = (TextView) view.findViewById(R.id.tv_author);
        pushMoreText = (TextView) view.findViewById(R.id.tv_push_more);
        attributeView = view.findViewById(R.id.attribute);
        updateHistoryText = (TextView) view.findViewById(R.id.tv_update_history);
        notesTitleText = (TextView) view.findViewById(R.id.tv_column_notes_desc);
        notesTitleText.getPaint().setFakeBoldText(true);
        privacyDetailText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        lookPermissionText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        detailedInfoText = (TextView) view.findViewById(R.id.tv_detailed_info);
        detailedInfoText.getPaint().setFakeBoldText(true);
        notesDescText = (TextView) view.findViewById(R.id.tv_notes_desc);
        notesDescLayout = (RelativeLayout) view.findViewById(R.id.rly_notes_desc);
        notesArrow = (ImageView) view.findViewById(R.id.iv_notes_desc_shrink);
        notesDescText.setOnClickListener(mOnClickListener);
        pushMoreText.setOnClickListener(mOnClickListener);
        privacyDetailText.setOnClickListener(mOnClickListener);
        lookPermissionText.setOnClickListener(mOnClickListener);
        notesArrow.setOnClickListener(mOnClickListener);
        crackDescText = (TextView) view.findViewById(R.id.tv_crackdesc);
        descLabel = (TextView) view.findViewById(R.id.column_desc);
        descLabel.getPaint().setFakeBoldText(true);
        descText = (TextView) view.findViewById(R.id.tv_desc);
        descText.setOnClickListener(mOnClickListener);
        descArrow = (ImageView) view.findViewById(R.id.iv_desc_expand_shrink);
        descArrow.setOnClickListener(mOnClickListener);
        videoPhotoWall = (RecyclerView) view.findViewById(R.id.rv_video_photo_wall);
        recommendLayout = view.findViewById(R.id.app_layout);
        // The similar-app section and its split start hidden; bindSimilarApps shows the split for
        // non-empty input and the section when filtered entries remain.
        recommendLayout.setVisibility(View.GONE);
        relateAppContainer = view.findViewById(R.id.rly_relate_app_container);
        relateAppTitle = (TextView) view.findViewById(R.id.tv_relate_app);
        relateAppTitle.getPaint().setFakeBoldText(true);
        relateAppList = (ExpandListView) view.findViewById(R.id.elv_relate_app_list);
        relateAppAdapter = new RelateAppAdapter(getActivity(), gameId);
        relateAppList.setAdapter(relateAppAdapter);
        recommendTitle = (TextView) view.findViewById(R.id.app_recommend);
        recommendTitle.getPaint().setFakeBoldText(true);
        recommendGrid = (GridViewNotScroll) view.findViewById(R.id.recommend_app_pager);
        recommendGrid.setAdapter(avatarAdapter);
        firstSplit = view.findViewById(R.id.split_1);
        secondSplit = view.findViewById(R.id.split_2);
        thirdSplit = view.findViewById(R.id.split_3);
        fourthSplit = view.findViewById(R.id.split_4);
        fifthSplit = view.findViewById(R.id.split_5);
        secondSplit.setVisibility(View.GONE);
        relateTopicTitle = (TextView) view.findViewById(R.id.tv_relate_topic);
        relateTopicTitle.getPaint().setFakeBoldText(true);
        relateTopicContainer = (RelativeLayout) view.findViewById(R.id.rl_relate_topic);
        relateTopicList = (RecyclerView) view.findViewById(R.id.rv_relate_topic);
        // Related topics scroll horizontally in a fixed-size list backed by the shared
        // relateTopics list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), OrientationHelper.HORIZONTAL, false);
        relateTopicList.setLayoutManager(linearLayoutManager);
        relateTopicList.setAdapter(relateTopicAdapter);
        relateTopicList.setHasFixedSize(true);

        //帖子属性左竖线背景颜色(被引用)
        Drawable attributeDrawable = DrawableUtils.createSolidRoundRect(getActivity(),
                                                                        ThemeUtils.getColor(getActivity(), R.attr.categoryBarBackground),
                                                                        5);
        // The rounded bar beside the attribute block uses the theme's category bar color;
        // applyThemeColors replaces it with the quote color under a custom theme.
        attributeView.setBackgroundDrawable(attributeDrawable);
        relateTopicAdapter.setListener(new RelateTopicAdapter.TopicListener() {
            @Override
            public void onTopicClick(ResourceTopicDetail item) {
                // Category 2 opens topics as a tool and any other category as a game.
                TopicType topicType = (gameDetail.gameinfo.category == 2 ?
                        TopicType.TOOL : TopicType.GAME);
                ActivityLauncher.openResourceTopicDetail(getContext(),
                                                         item.topicid,
                                                         item.topictitle,
                                                         topicType,
                                                         "游戏详情");
            }

            @Override
            public void onMoreClick() {
                int topicType = (gameDetail.gameinfo.category == 2 ?
                        TopicType.TOOL.value : TopicType.GAME.value);
                ActivityLauncher.openResourceTopic(getContext(), topicType, "游戏详情_更多专题");
            }
        });
        updateHistoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.openResourceHistoryVersion(getActivity(),
                                                            gameDetail.gameinfo.appid);
            }
        });
        welvavanCardLayout = view.findViewById(R.id.cl_welvavan_card);
        welvavanCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openKingCardPage(getContext());
                // Besides opening the card page, sends security action code 2 through the profile
                // API.
                ProfileApi.getInstance().requestSecurityAction(2);
            }
        });

        // Listeners and players must exist before bindGameDetail, because binding photos can post
        // auto-play, which attaches the inline player and uses the fullscreen controller.
        setupScrollListener();
        setupVideoPlayers();
        // Binds the restored detail if there is one; with gameDetail still null the call returns
        // early and the host binds later.
        bindGameDetail(gameDetail);

        if (savedInstanceState != null) {
            // A preview dialog that survived recreation is found under its fixed tag and given a
            // PhotoPreviewProvider bound to this new fragment instance and its wall.
            Fragment fragment = getChildFragmentManager().findFragmentByTag("PhotoPreview:59bd2d0f-8474-451d-9bee-3cca00182b31");
            if (fragment instanceof PreviewDialogFragment) {
                ((PreviewDialogFragment) fragment).setThumbnailFinder(new PhotoPreviewProvider());
            }
        }
        return view;
    }

    private void setupScrollListener() {
        // View.OnScrollChangeListener exists from API 23, so older devices get no scroll-driven
        // exposure tracking.
        if (AndroidVersion.isAtLeastApi23()) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    trackVisibleExposure();
                }
            });
        }
    }

    private void trackVisibleExposure() {
        int screenheight = DensityUtils.getScreenHeight(mContext);
        // The visible band is the screen height minus 44 dp; e.g. a 1920 px screen at 3 px per dp
        // gives 1920 - 132 = 1788 px.
        int limit = screenheight - DensityUtils.dpToPx(mContext, 44);

        // A section counts as exposed when its top edge in window coordinates lies between 0 and
        // that limit; the related list is checked only while visible, the similar grid regardless
        // of its visibility.
        if (relateAppList.getVisibility() == View.VISIBLE) {
            int[] relateL = new int[2];
            relateAppList.getLocationInWindow(relateL);
            if (relateL[1] >= 0 && relateL[1] <= limit) {
                exposureTracker.collectFromListView((AbsListView) relateAppList);
            }
        }

        int[] recommendL = new int[2];
        recommendGrid.getLocationInWindow(recommendL);
        if (recommendL[1] >= 0 && recommendL[1] <= limit) {
            exposureTracker.collectFromListView(recommendGrid);
        }
    }

    private void setupVideoPlayers() {
        setupFullscreenVideo();
        setupInlineVideo();
    }

    /**
     * Builds the fullscreen layer: a FrameLayout holding the TextureView and the full controller,
     * both matching parent and hidden until enterFullscreen shows them.
     */
    private void setupFullscreenVideo() {
        // 全屏模式
        fullscreenContainer = new FrameLayout(mContext);
        textureView = new TextureView(mContext);
        fullVideoController = new ResourceFullVideoController(mContext);
        fullVideoController.setControlListener(new FullVideoListener());

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (containerProvider != null) {
            containerProvider.addToContainer(fullscreenContainer, params);
        }
        // FrameLayout.addView converts the plain params into FrameLayout.LayoutParams, so the cast
        // below holds and CENTER gravity can center the texture when applyVideoSize makes it
        // smaller than the screen.
        fullscreenContainer.addView(textureView, params);
        fullscreenContainer.addView(fullVideoController, params);

        FrameLayout.LayoutParams textureParams = ((FrameLayout.LayoutParams) textureView.getLayoutParams());
        textureParams.gravity = Gravity.CENTER;

        // 默认不可见
        fullVideoController.setVisibility(View.INVISIBLE);
        // The listener captures the Surface enterFullscreen needs, so fullscreen works only after
        // the texture has been laid out in a window.
        textureView.setSurfaceTextureListener(new SurfaceListener());
    }

    /**
     * Creates a fresh inline video view with its small controller and listeners, plus a new cover
     * view, then rebinds mediaPlayer; each call replaces the previous instances.
     */
    private void setupInlineVideo() {
        videoView = new IjkVideoView(getContext());
        videoView.setDelayReleaseOnDetach(true);
        smallVideoController = new ResourceSmallVideoController(getContext());
        smallVideoController.setControlListener(new SmallVideoListener());
        videoView.setMediaController(smallVideoController);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Fits the decoded video into the view's current bounds before showing and
                // starting it; the texture is resized too so a later switch to fullscreen already
                // has its size.
                Size size = VideoViewUtils.fitVideoSize(videoView.getWidth(), videoView.getHeight(), videoView.getVideoWidth(), videoView.getVideoHeight());
                videoView.setVideoSize(size);
                applyVideoSizeSafely();
                // Prepared playback is inline, so the fullscreen texture is hidden and the video
                // view shown before start.
                textureView.setVisibility(View.INVISIBLE);
                videoView.setVisibility(View.VISIBLE);
                videoView.start();
            }
        });
        videoView.setVideoListener(new PlayerErrorListener() {
            @Override
            public void onPlayerError(HlxMediaPlayer.State state, Exception objects) {
                ToastUtil.showShortToast("视频播放失败...");
                Logger.e(TAG, "VideoView play error: " + objects.getMessage() + ", state: " + state.name());
                // Releasing rebinds the player; resetting playbackPosition makes
                // prepareVideoSource seek to 0 on the next attempt instead of the failing
                // position.
                releasePlayer();
                // 一旦出错就不再继续了
                playbackPosition = 0;
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // The first rendered frame reveals the cover layer; other info codes return false
                // as not handled.
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    coverView.setVisibility(View.VISIBLE);
                    return true;
                } else {
                    return false;
                }
            }
        });

        // A new cover view per setup; attachVideoToContainer adds it to the cell before the video
        // view.
        coverView = new PaintView(getContext());

        bindPlayerSurface();
    }

    /**
     * Re-reads the player from the current video view and registers the full controller as its
     * observer, so both controllers follow the same player; runs after each setup and each
     * release.
     */
    private void bindPlayerSurface() {
        mediaPlayer = videoView.getMediaPlayer();
        mediaPlayer.addObserver(fullVideoController);
        fullVideoController.setMediaPlayer(mediaPlayer);
    }

    private void addLabels(GameDetail data) {
        // Chip border color is the custom theme color if set, else a gray chosen by day or night
        // mode.
        int color = (themeConfig.hasCustomColor) ? themeConfig.customColor : Color.parseColor(ThemeUtils.isDayMode() ? "#DBDBDB" : "#F0F0F0");
        int transparent = ContextCompat.getColor(getActivity(), R.color.transparent);

        // The ranking chip needs a non-empty rank title and a rank above 0; e.g. rank 3 with title
        // X reads "#3 X" with the tinted ranking icon 8 dp to its left.
        if (StringUtils.isNotEmpty(data.gameinfo.orderTitle) && data.gameinfo.ranking > 0) {
            TextView labelTextField = createLabelView(color, transparent);
            labelTextField.setTextColor((themeConfig.hasCustomColor) ? themeConfig.customColor : ContextCompat.getColor(getActivity(), R.color.alert_yellow));
            labelTextField.setText("#" + data.gameinfo.ranking + " " + data.gameinfo.orderTitle);
            Drawable labelTextLeftDrawable = DrawableUtils.tintDrawable(
                    ThemeUtils.getThemeDrawable(getActivity(), R.attr.backgroundGameRanking),
                    themeConfig.hasCustomColor ? themeConfig.customColor : ContextCompat.getColor(getActivity(), R.color.alert_yellow));
            labelTextField.setCompoundDrawablesWithIntrinsicBounds(labelTextLeftDrawable, null, null, null);
            labelTextField.setCompoundDrawablePadding(DensityUtils.dpToPx(getActivity(), 8));
            labelTextField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Category 2 opens the tool ranking, 1 and 3 the resource ranking, and other
                    // categories do nothing.
                    if (gameDetail.gameinfo.category == 2) {
                        ActivityLauncher.openToolRank(getActivity(), gameDetail.gameinfo.orderType);
                    } else if (gameDetail.gameinfo.category == 1 ||
                            gameDetail.gameinfo.category == 3) {
                        ActivityLauncher.openResourceRank(getActivity(), gameDetail.gameinfo.orderType);
                    }
                }
            });
            labelContainer.addView(labelTextField);
        }
        // One chip per app type, each reading "# " followed by the type name.
        if (StringUtils.isNotEmptyList(data.gameinfo.appTypes)) {
            ForegroundColorSpan tagsTextColor = new ForegroundColorSpan(
                    (themeConfig.hasCustomColor) ? themeConfig.customColor :
                            Color.parseColor(ThemeUtils.isDayMode() ? "#969696" : "#F0F0F0"));
            ForegroundColorSpan symbolTextColor = new ForegroundColorSpan(
                    (themeConfig.hasCustomColor) ? themeConfig.customColor :
                            Color.parseColor(ThemeUtils.isDayMode() ? "#0cc85c" : "#F0F0F0"));

            for (int i = 0; i < data.gameinfo.appTypes.size(); i++) {
                TextView labelTextField = createLabelView(color, transparent);

                String categoryTypeName = data.gameinfo.appTypes.get(i).type_name;
                labelTextField.setText("# " + categoryTypeName);
                SpannableStringBuilder ssb = new SpannableStringBuilder(labelTextField.getText());
                // The first span colors only the "#" sign and the second the space plus name; for
                // "# RPG" the symbol span covers index 0 and the tag span indices 1 to 5.
                ssb.setSpan(symbolTextColor, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(tagsTextColor, 1, labelTextField.getText().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                labelTextField.setText(ssb);
                final AppTypes appTypes = data.gameinfo.appTypes.get(i);
                labelTextField.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int type = -1;
                        if (data.gameinfo.category == 1 ||
                                data.gameinfo.category == 3) {
                            // Only categories 1 and 3 react; category 1 maps to label type 0 and
                            // category 3 to type 1, and the type name is tracked as an event
                            // value.
                            type = data.gameinfo.category != 3 ? 0 : 1;
                            ActivityLauncher.openResourceGameLabel(getActivity(), type, appTypes);
                            StatisticsManager.getInstance().trackEventWithValue("enter_resource_label_with_cateid", appTypes.type_name);
                        }
                    }
                });
                labelContainer.addView(labelTextField);
            }
        }
        // The chip row shows when the container holds any chip, otherwise the spacer above the
        // photos takes its place; chips are appended to what the container already holds.
        labelScroll.setVisibility((labelContainer.getChildCount() > 0) ? View.VISIBLE : View.GONE);
        photoMarginView.setVisibility((labelContainer.getChildCount() > 0) ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds one unattached chip: 12 sp centered text with 9 dp side padding, a 10 dp right margin
     * and a 1 dp stroked outline with 3 dp corners over the given fill color.
     */
    private TextView createLabelView(@ColorInt final int color, @ColorInt final int transparent) {
        // The label width follows its text at a fixed 23 dp height.
        final LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPxApp(23));
        layoutParams.setMargins(0, 0, DensityUtils.dpToPx(getActivity(), 10), 0);
        final TextView labelTextField = new TextView(getActivity());
        labelTextField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        labelTextField.setPadding(DensityUtils.dpToPxApp(9), 0, DensityUtils.dpToPxApp(9), 0);
        labelTextField.setGravity(Gravity.CENTER);
        Drawable bgDrawable = DrawableUtils.createStrokeRoundRectPx(color, DensityUtils.dpToPxApp(1), transparent, DensityUtils.dpToPxApp(3));
        labelTextField.setBackgroundDrawable(bgDrawable);
        labelTextField.setLayoutParams(layoutParams);
        return labelTextField;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only if playback was running when the fragment paused.
        if (wasPlayingOnPause) {
            // When the view cannot resume and still sits in a cell, the cell is cleared and
            // refilled with a fresh player that restarts from the saved position; with no such
            // parent only a new unattached view is made, and playback waits for the next attach.
            if (videoView.canResume()) {
                videoView.resume();
            } else {
                // 销毁的就创建，没销毁的就从暂停到继续播放就行了
                if (videoView.getParent() instanceof FrameLayout) {
                    FrameLayout container = (FrameLayout) videoView.getParent();
                    container.removeAllViews();
                    attachVideoToContainer(container);
                    startVideoPlayback();
                } else {
                    setupInlineVideo();
                }
            }
        }
    }

    /**
     * Stores the detail before checking views, so a call before view creation is kept and
     * createContentView binds it later; null data or missing views return without touching the
     * page.
     */
    public void bindGameDetail(GameDetail data) {
        this.gameDetail = data;
        if (scrollView == null || gameDetail == null) {
            return;
        }

        // applyGameInfo updates themeConfig from this detail, and only after it does
        // hasCustomColor reflect the current app.
        themeConfig.applyGameInfo(gameDetail.gameinfo);
        if (themeConfig.hasCustomColor) {
            applyDetailTheme(data);
        }

        // Blank or whitespace-only system text shows the fallback label; otherwise the trimmed
        // value is shown.
        if (!StringUtils.isEmpty(data.gameinfo.system) && data.gameinfo.system.trim().length() > 0) {
            systemText.setText(data.gameinfo.system.trim());
        } else {
            systemText.setText("未知");
        }
        versionText.setText("版本" + data.gameinfo.appversion);
        // The version row passes 12 as the limit to FormatUtils.truncate, while the header shows
        // the full version with its prefix.
        gameVersionText.setText(FormatUtils.truncate(data.gameinfo.appversion, 12));
        dateText.setText(DateUtils.formatDate(data.gameinfo.updateTime));
        updateTimeText.setText(DateUtils.formatDate(data.gameinfo.updateTime));
        appSizeText.setText(data.gameinfo.appsize + "MB");
        // Tag text drops the "精品" entry and joins at most six remaining tags with " | ", e.g. [A,
        // 精品, B] becomes "A | B"; remove acts on the list getTagList returned.
        List<String> tagList = data.gameinfo.getTagList();
        if (tagList != null && !tagList.isEmpty()) {
            if (StringUtils.isNotEmptyList(tagList)) {
                if (tagList.contains("精品")) {
                    tagList.remove("精品");
                }
                if (!tagList.isEmpty()) {
                    StringBuilder tags = new StringBuilder(tagList.get(0));
                    for (int i = 1; i < tagList.size() && i < 6; i++) {
                        tags.append(" | ").append(tagList.get(i));
                    }
                    gameTypeText.setText(tags);
                }
            }
        }
        if (!StringUtils.isEmpty(data.gameinfo.username) && data.gameinfo.username.trim().length() > 0) {
            authorText.setText(data.gameinfo.username.trim());
            authorText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the author row's space when there is no name.
            authorText.setVisibility(View.INVISIBLE);
        }

        //APP所需权限
        if(StringUtils.isNotEmptyList(data.gameinfo.appPermissions)) {
            permissionInfoText.setVisibility(View.VISIBLE);
            lookPermissionText.setVisibility(View.VISIBLE);
            // The button text carries the permission count, e.g. five entries give "查看(5)>".
            lookPermissionText.setText(String.format(Locale.getDefault(),"查看(%d)>", StringUtils.sizeOf(data.gameinfo.appPermissions)));
        } else {
            permissionInfoText.setVisibility(View.GONE);
            lookPermissionText.setVisibility(View.GONE);
        }

        //APP 备案
        if (StringUtils.isNotEmpty(data.gameinfo.appIcp)){
            icpLabel.setVisibility(View.VISIBLE);
            icpInfoText.setVisibility(View.VISIBLE);
            icpInfoText.setText(data.gameinfo.appIcp);
        } else {
            icpLabel.setVisibility(View.GONE);
            icpInfoText.setVisibility(View.GONE);
        }

        // Release notes are rendered from HTML and shown only when non-empty.
        if (!StringUtils.isEmpty(data.gameinfo.releaseNotes)) {
            notesDescLayout.setVisibility(View.VISIBLE);
            notesDescText.setText(Html.fromHtml(data.gameinfo.releaseNotes.trim()));
            // The arrow depends on the rendered line count, so showArrowIfLong waits for layout
            // before deciding.
            showArrowIfLong(notesDescText, notesArrow);
        }
        if (data.gameinfo.appcrackdesc.trim().length() > 0) {
            crackDescText.setVisibility(View.VISIBLE);
            crackDescText.setText(Html.fromHtml(data.gameinfo.appcrackdesc.trim()));
        }
        // Extracts a value from the trimmed crack description and stores it on gameinfo when
        // found; a null result leaves the previous value.
        String extract360 = FormatUtils.extractExtract360(data.gameinfo.appcrackdesc.trim());
        if (extract360 != null) {
            data.gameinfo.extract360 = extract360;
        }

        if (data.gameinfo.appdesc.trim().length() > 0) {
            descText.setText(Html.fromHtml(data.gameinfo.appdesc.trim()));
            showArrowIfLong(descText, descArrow);
        }

        addLabels(data);
        if (!StringUtils.isEmptyList(data.relativeList)) {
            relateAppContainer.setVisibility(View.VISIBLE);
            // Passing true clears the adapter's rows first, so the related apps replace any
            // earlier ones.
            relateAppAdapter.addRecommendations(data.relativeList, true);
        } else {
            relateAppContainer.setVisibility(View.GONE);
        }

        List<String> images = data.gameinfo.imageresource;
        // The photo wall receives screenshots with their orientation and URL parameters;
        // bindPhotos also decides whether the cover video cell appears.
        bindPhotos(images, data.gameinfo.imageResourceDirection, data.gameinfo.imageParams);

        data.gameinfo.tongjiPage = tongjiPage;
        // Similar apps are bound only when personalised push is enabled; otherwise the section
        // keeps the hidden state set in createContentView.
        if (AppPreferences.getInstance().isIndividuationPush()) {
            bindSimilarApps(data.similarList, String.valueOf(data.gameinfo.appid));
        }

        // Refills the list shared with relateTopicAdapter; the topic block and its split hide when
        // the list ends up empty.
        relateTopics.clear();
        relateTopics.addAll(data.relateTopics);
        if (relateTopics.size() == 0) {
            relateTopicContainer.setVisibility(View.GONE);
            thirdSplit.setVisibility(View.GONE);
        } else {
            relateTopicContainer.setVisibility(View.VISIBLE);
            thirdSplit.setVisibility(View.VISIBLE);
        }
        relateTopicAdapter.notifyDataSetChanged();

        // Without a cached toggle a request is sent and the card row keeps its current visibility;
        // a cached toggle shows the row only when open.
        KingCardToggle cardToggle = UserDataManager.getInstance().getKingCardToggle();
        if (cardToggle == null) {
            ProfileApi.getInstance().requestKingCardToggle();
        } else {
            welvavanCardLayout.setVisibility(cardToggle.isOpen() ? View.VISIBLE : View.GONE);
        }
    }

    // region ***** Views *****

    private void autoPlayFirstVideo() {
        // Attaches the inline player to the first visible wall cell if it is a video cell and no
        // attach has happened yet, then starts playback once an attach has happened; if that cell
        // is a photo and nothing was attached before, nothing plays.
        if (!coverShown) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) videoPhotoWall.getLayoutManager();
            RecyclerView.ViewHolder viewHolder = videoPhotoWall.findViewHolderForAdapterPosition(layoutManager.findFirstVisibleItemPosition());
            if (viewHolder != null && viewHolder instanceof VideoPhotoAdapter.VideoViewHolder) {
                attachVideoToContainer(((VideoPhotoAdapter.VideoViewHolder) viewHolder).videoContainer);
            }
        }
        if (coverShown) {
            startVideoPlayback();
        }
    }

    /**
     * Registers a one-shot layout listener: after layout the line count is known, the arrow shows
     * for more than three lines, and the listener removes itself so later layouts leave the arrow
     * alone.
     */
    private void showArrowIfLong(final TextView tvDesc, final ImageView ivDesc) {
        tvDesc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lines = tvDesc.getLineCount();
                ivDesc.setVisibility((lines > 3) ? View.VISIBLE : View.INVISIBLE);
                tvDesc.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Takes up to the first eight entries, skipping those whose appid equals the current app, and
     * adds the ninth entry when fewer than eight remain; e.g. ten entries with the current app at
     * index 2 yield indices 0, 1, 3 to 7 plus 8. A null appid is kept.
     */
    private void bindSimilarApps(final List<GameDetail.GameSimilarInfo> infos, final String appId) {
        final List<GameDetail.GameSimilarInfo> tempInfos = new ArrayList<>();
        if (infos != null && infos.size() > 0) {
            secondSplit.setVisibility(View.VISIBLE);
            for (int i = 0; i < infos.size() && i < 8; i++) {
                if (infos.get(i).appid == null || !infos.get(i).appid.equals(appId)) {
                    tempInfos.add(infos.get(i));
                }
            }
            if (tempInfos.size() < 8 && infos.size() > 8) {
                tempInfos.add(infos.get(8));
            }
            // An empty filtered list leaves the section hidden, while the split above was already
            // shown.
            if (tempInfos.size() > 0) {
                recommendLayout.setVisibility(View.VISIBLE);
                avatarAdapter.setItems(tempInfos);
                avatarAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The wall shows when there are screenshots or the cover video is enabled; a new adapter with
     * new listeners is built on each call.
     */
    private void bindPhotos(List<String> images, int imageResourceDirection, String imageParams) {
        if (StringUtils.isNotEmptyList(images) || gameDetail.coverVideoEnabled) {
            videoPhotoWall.setVisibility(View.VISIBLE);
            VideoPhotoAdapter videoPhotoAdapter = new VideoPhotoAdapter(mVideoWidth, mVideoHeight);
            videoPhotoAdapter.setPhotoClickListener(new VideoPhotoAdapter.PhotoClickListener() {
                @Override
                public void onPhotoClick(int pos, ArrayList<String> actualUrls, ArrayList<String> suffixedUrls, String statisticSource, int complaintType, long complaintId) {
                    // Opens the preview at the tapped photo with thumbnails sized like the wall
                    // cells, e.g. at height 486 orientation 1 gives 486 / 1.7818 ≈ 272 px wide and
                    // other orientations 486 / 0.5604 ≈ 867 px.
                    PhotoPreview.from(ResourceDetailCuzFragment.this)
                                .setIndicatorType(0)
                                .setSelectIndicatorColor(-1163714)
                                .setNormalIndicatorColor(-13020000)
                                .setAnimDuration(200L)
                                .setFullScreen(false)
                                .setStatisticsPage(statisticSource)
                                .setComplaint(complaintId, complaintType)
                                .setThumbSize(
                                        (int) (imageResourceDirection == 1 ? (mVideoHeight / 1.7818F) : mVideoHeight / 0.5604F),
                                        mVideoHeight)
                                .setActualUrls(actualUrls)
                                .setPhotoWithSuffixUrls(suffixedUrls)
                                .setDefaultShowPosition(pos)
                                .build()
                                .showWithThumbnailFinder(new PhotoPreviewProvider());
                }
            });
            videoPhotoAdapter.setPhotos(images, imageResourceDirection, imageParams);
            // Auto-play needs the Wi-Fi auto-play preference plus either a free-flow CDN token or
            // a Wi-Fi connection.
            boolean autoPlay = AppPreferences.getInstance().isVideoAutoPlayInWifi()
                    && (StringUtils.isNotEmpty(UserDataManager.getInstance().getFreeFlowCdnToken())
                            || NetworkUtils.isWifiConnected(mContext));
            // The cover here is the video thumbnail URL; the adapter uses its presence to make
            // position 0 a video cell.
            videoPhotoAdapter.setCoverVideo(gameDetail.coverVideoThumbnailUrl, gameDetail.coverVideoSize);
            videoPhotoAdapter.setVideoClickListener(new VideoPhotoAdapter.ContainerListener() {
                @Override
                public void onContainerReady(@NonNull FrameLayout videoContainer) {
                    // Attaches only into an empty container, so a play tap on a cell that already
                    // holds the player does not add a second one.
                    if (videoContainer.getChildCount() == 0) {
                        attachVideoToContainer(videoContainer);
                        startVideoPlayback();
                    }
                }
            });
            boolean shouldAutoPlay = autoPlay;
            // Posted so it runs after this method, once the adapter below is set; getHost guards
            // against the fragment having been detached meanwhile, and if no video holder exists
            // yet nothing plays.
            videoPhotoWall.post(new Runnable() {
                @Override
                public void run() {
                    if (shouldAutoPlay) {
                        if (getHost() != null) {
                            autoPlayFirstVideo();
                        }
                    }
                }
            });
            videoPhotoWall.setOnScrollListener(new PhotoScrollListener());
            videoPhotoWall.setAdapter(videoPhotoAdapter);
        } else {
            videoPhotoWall.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a preview page index back to the wall's image view; preview indices skip the video
     * cell, hence +1 when a cover thumbnail exists, e.g. photo 0 is adapter position 1.
     */
    private class PhotoPreviewProvider implements ImageViewProvider {
        @Override
        public View getImageView(int position) {
            // 转换视频的偏移量
            final int pos = StringUtils.isNotEmpty(gameDetail.coverVideoThumbnailUrl) ? position + 1 : position;
            RecyclerView.ViewHolder holder = videoPhotoWall.findViewHolderForAdapterPosition(pos);
            // Off-screen positions and video cells yield null.
            return holder instanceof VideoPhotoAdapter.PhotoViewHolder ? holder.itemView.findViewById(R.id.photo) : null;
        }
    }

    /**
     * Share of the view left of the window's left edge that is still visible: 1 when its left edge
     * is at or right of 0, 0 when fully off to the left, else the remaining width share, e.g. left
     * -300 with width 800 gives 500 / 800 = 0.625; clipping on the right is not measured.
     */
    @FloatRange(from = 0F, to = 1F)
    private float visibleFraction(View view) {
        int[] videoContainerLocation = new int[2];
        view.getLocationInWindow(videoContainerLocation);
        return videoContainerLocation[0] >= 0 ? 1F
                                              : (videoContainerLocation[0] + view.getWidth()) <= 0 ? 0F
                                                                                                   : (videoContainerLocation[0] + view.getWidth()) / (float) view.getWidth();
    }

    /**
     * Index of the first report type whose type is 211 in the list from ReportInfo, or 0 when none
     * matches.
     */
    private int findAppTypeIndex() {
        List<ReportInfo> appTypes = ReportInfo.getGameReportTypes();
        for (ReportInfo appType : appTypes) {
            if (appType.type == 211)
                return appTypes.indexOf(appType);
        }
        return 0;
    }

    /**
     * The tag holds the state, 1 or missing for collapsed and 2 for expanded; collapsed text
     * expands to unlimited lines with the shrink icon and a tracked click, expanded text returns
     * to three lines with the expand icon.
     */
    private void toggleDescExpand(TextView tvDesc, ImageView arrow) {
        int toggle = 0x01;
        if (tvDesc.getTag() != null) {
            toggle = (Integer) tvDesc.getTag();
        }
        tvDesc.setMaxLines(Integer.MAX_VALUE);
        if (toggle > 1) {
                tvDesc.setMaxLines(3);
                tvDesc.setTag(new Integer(1));
                arrow.setImageResource(
                        ThemeUtils.getThemeResId(getActivity(), R.attr.homeGdetailDescExpand));
            } else {
                tvDesc.setMaxLines(Integer.MAX_VALUE);
                tvDesc.setTag(new Integer(2));
                arrow.setImageResource(
                        ThemeUtils.getThemeResId(getActivity(), R.attr.homeGdetailDescShrink));
                StatisticsManager.getInstance().trackEvent("click_app_detail_desc_arrow");
            }
    }


    /**
     * Set in onAttach when the host implements ContainerProvider; the fragment lifecycle runs
     * onAttach before onCreateView, where it is read.
     */
    private ContainerProvider containerProvider;

    /**
     * Lets the host place the fullscreen video layer in its own view hierarchy, outside this tab's
     * scroll view.
     */
    public interface ContainerProvider {
        void addToContainer(View container, ViewGroup.LayoutParams params);
    }

    /**
     * Reverses enterFullscreen: the playing state is read before pausing so playback resumes only
     * if it was running, the player is re-muted unless the user touched mute, and it is handed
     * back to the inline view after orientation and size are restored.
     */
    private void exitFullscreen() {
        isFullscreen = false;

        boolean isPlaying = videoView.isPlaying();
        mediaPlayer.pause();
        if (!userInteracted) {
            mediaPlayer.setMuted(true);
        }

        ImmersionBar.exitFullscreen(getActivity().getWindow());
        // 更新屏幕方向
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Recomputes the texture size for the portrait display; on API 31 and above this runs in a
        // later message.
        applyVideoSizeSafely();
        // 小窗清除黑色背景
        fullVideoController.setVisibility(View.INVISIBLE);
        textureView.setVisibility(View.INVISIBLE);
        fullscreenContainer.setBackgroundColor(Color.TRANSPARENT);
        videoView.setMediaPlayer(mediaPlayer);
        if (isPlaying) {
            mediaPlayer.resume();
        }
    }

    /**
     * True only off Wi-Fi with a free-flow token and a non-empty free video URL.
     */
    private boolean canPlayFreeVideo(@Nullable String freeVideoUrl) {
        return !NetworkUtils.isWifiConnected(mContext)
                && StringUtils.isNotEmpty(UserDataManager.getInstance().getFreeFlowCdnToken())
                && StringUtils.isNotEmpty(freeVideoUrl);
    }

    /**
     * Needs the TextureView surface; without it the call is ignored and isFullscreen stays false.
     * Unmutes unless the user chose mute, so auto-played muted video gets sound in fullscreen.
     */
    private void enterFullscreen() {
        if (surface != null) {
            isFullscreen = true;
            if (!userInteracted) {
                mediaPlayer.setMuted(false);
            }

            // 更新全屏到类状态栏
            ImmersionBar.enterFullscreen(getActivity().getWindow());

            // 更新屏幕方向
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            fullscreenContainer.setVisibility(View.VISIBLE);

            fullVideoController.setVisibility(View.VISIBLE);
            textureView.setVisibility(View.VISIBLE);
            fullscreenContainer.setBackgroundColor(Color.BLACK);
            // The player's output moves to the fullscreen surface before resume, so frames go to
            // the texture instead of the inline view.
            mediaPlayer.setSurface(surface);

            mediaPlayer.resume();

            applyVideoSizeSafely();
        }
    }

    /**
     * On API 31 and above the resize is posted to the main handler and runs in a later message;
     * below that it runs immediately.
     */
    private void applyVideoSizeSafely() {
        if (AndroidVersion.isAtLeastApi31()) {
            AppConfig.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    applyVideoSize();
                }
            });
        } else {
            applyVideoSize();
        }
    }

    /**
     * Fits the video's own size into the display size and writes the result to the texture's
     * layout params; with CENTER gravity set earlier, leftover space is split evenly.
     */
    private void applyVideoSize() {
        Size size = VideoViewUtils.fitVideoSize(
                DensityUtils.getDisplayWidth(),
                DensityUtils.getDisplayHeight(),
                videoView.getVideoWidth(),
                videoView.getVideoHeight());
        textureView.getLayoutParams().width = size.width;
        textureView.getLayoutParams().height = size.height;
    }

    /**
     * Order matters: a fresh inline player is made first, then cover and video are added so the
     * video is drawn above the cover; the cover starts hidden and loads the thumbnail box-blurred
     * and center-cropped, and coverShown records the attach.
     */
    private void attachVideoToContainer(FrameLayout videoContainer) {
        setupInlineVideo();
        videoContainer.addView(coverView);
        videoContainer.addView(videoView);
        coverView.setVisibility(View.INVISIBLE);
        coverView.setUri(Uri.parse(gameDetail.coverVideoThumbnailUrl))
                 .setPlaceHolderResId(R.drawable.place_holder_normal_landscape)
                 .setBoxBlur(3, 9)
                 .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                 .loadImage();
        coverShown = true;
    }

    /**
     * Inline controller callbacks: any fullscreen toggle enters fullscreen regardless of the flag,
     * and a mute tap marks user interaction.
     */
    private class SmallVideoListener implements ResourceSmallVideoController.ResourceSmallListener {
        @Override
        public void onFullScreenChanged(boolean fullScreen) {
            enterFullscreen();
        }

        @Override
        public void onProgressChanged(float progress) {
            // it's safe to ignore here
        }

        @Override
        public void onMuteClicked() {
            userInteracted = true;
        }
    }

    /**
     * Fullscreen controller callbacks: progress updates may show the free-flow logo, the toggle
     * exits fullscreen, and a mute tap marks user interaction.
     */
    private class FullVideoListener implements ResourceFullVideoController.ResourceFullListener {
        @Override
        public void onProgressChanged(float progress) {
            // The logo is shown once the conditions hold; this branch does not hide it again.
            boolean shouldShowLogo = !NetworkUtils.isWifiConnected(mContext)
                                     && canPlayFreeVideo(gameDetail.freeVideoUrl);
            if (shouldShowLogo) {
                fullVideoController.setLogoVisible(true);
            }
        }

        @Override
        public void onFullScreenChanged() {
            exitFullscreen();
        }

        @Override
        public void onMuteClicked() {
            userInteracted = true;
        }
    }

    private class SurfaceListener implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // The texture stays hidden until enterFullscreen makes it visible.
            surface = new Surface(surfaceTexture);
            textureView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (surface != null) {
                surface.release();
            }
            surface = null;
            // Returning true lets the TextureView release the SurfaceTexture itself, after the
            // Surface built on it was released above; enterFullscreen then waits for a new
            // surface.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    }

    /**
     * A player already in a playback state is released first, so each start prepares from scratch;
     * prepareAsync completes in onPrepared, which sizes and starts the video.
     */
    private void startVideoPlayback() {
        if (videoView.isInPlaybackState()) {
            releasePlayer();
        }
        prepareVideoSource();
        videoView.prepareAsync();
    }

    /**
     * Duration is multiplied by 1000, e.g. 45 becomes 45000; mute and position come from the saved
     * fields, so first playback is muted because shouldPlayOnResume starts true, and a rebuilt
     * player seeks to where the cell left off. The URL goes through the cache proxy.
     */
    private void prepareVideoSource() {
        smallVideoController.updateDuration(gameDetail.coverVideoLength * 1000);
        videoView.setPosterUri(Uri.parse(gameDetail.coverVideoThumbnailUrl));
        videoView.setMuted(shouldPlayOnResume);
        videoView.seekTo(playbackPosition);
        videoView.setDataSource(VideoCacheManager.getProxyUrl(getPlayableUrl(gameDetail)));
    }

    /**
     * Prefers the free-flow URL when non-empty, else the cover video URL; a null detail fails the
     * precondition check.
     */
    private String getPlayableUrl(@NonNull GameDetail gameDetail) {
        Preconditions.checkNotNull(gameDetail);
        return StringUtils.isNotEmpty(gameDetail.freeVideoUrl) ? gameDetail.freeVideoUrl : gameDetail.coverVideoUrl;
    }

    /**
     * Stops and releases the inline player, then bindPlayerSurface makes mediaPlayer and the full
     * controller follow whatever player the view returns next.
     */
    private void releasePlayer() {
        videoView.stop();
        videoView.release();
        bindPlayerSurface();
    }

    // endregion

    // region ***** ScrollableFragment *****

    @Override
    public CharSequence getTitle(Resources resources) {
        return TITLE;
    }

    @Override
    public String getTabName() {
        return TAG;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Below API 14 the page reports it cannot scroll; otherwise it asks the scroll view, and
        // reports false before views exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return false;
        }
        return (scrollView != null) && scrollView.canScrollVertically(direction);
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (scrollView != null) {
        }
    }

    // endregion

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);
        // Attribute theming is registered only without a custom color; with one, applyDetailTheme
        // sets colors directly and these views are not registered with the themer.
        if (!themeConfig.hasCustomColor) {
            ListViewSkinSetter setter = new ListViewSkinSetter(recommendGrid);
            setter.addAdapter(avatarAdapter);
            builder.background(scrollView, R.attr.backgroundDefault)
                   .textColor(versionLabel, R.attr.textColorTopicDetailContent)
                   .textColor(privacyPolicyText, R.attr.textColorTopicDetailContent)
                   .textColor(permissionInfoText, R.attr.textColorTopicDetailContent)
                   .textColor(systemText, R.attr.textColorTopicDetailContent)
                   .textColor(authorLabel, R.attr.textColorTopicDetailContent)
                   .textColor(authorText, R.attr.textColorTopicDetailContent)
                   .textColor(notesDescText, R.attr.textColorUserProtocol)
                   .textColor(notesTitleText, R.attr.categoryDetailSecondTitleColor)
                   .textColor(descLabel, R.attr.categoryDetailSecondTitleColor)
                   .textColor(descText, R.attr.textColorUserProtocol)
                   .imageResource(R.id.iv_desc_expand_shrink, R.attr.homeGdetailDescExpand)
                   .imageResource(R.id.iv_desc_expand_shrink, R.attr.homeGdetailDescShrink)
                   .imageResource(R.id.iv_notes_desc_shrink, R.attr.homeGdetailDescExpand)
                   .imageResource(R.id.iv_notes_desc_shrink, R.attr.homeGdetailDescShrink)
                   .textColor(relateAppTitle, R.attr.categoryDetailTitleColor)
                   .textColor(recommendTitle, R.attr.categoryDetailTitleColor)
                   .textColor(relateTopicTitle, R.attr.categoryDetailTitleColor)
                   .backgroundColor(R.id.split_footer, R.attr.splitColorDim)
                   .backgroundColor(R.id.split_1, R.attr.splitColorDim)
                   .backgroundColor(R.id.split_2, R.attr.splitColorDim)
                   .backgroundColor(R.id.split_3, R.attr.splitColorDim);
        }
    }

    /**
     * Pushes explicit colors into the page's labels, texts, splits and attribute bar, and into
     * both adapters; the related-app adapter keeps them for rows bound later.
     */
    public void applyThemeColors(int colorBackground, int colorBgPressed, int colorPrimary, int colorSecondary, int colorSplit,
            int colorQuote) {
        scrollView.setBackgroundColor(colorBackground);
        Drawable attributeDrawable = DrawableUtils.createSolidRoundRect(getActivity(), colorQuote, 5);
        attributeView.setBackgroundDrawable(attributeDrawable);
        versionText.setTextColor(colorSecondary);
        dateText.setTextColor(colorSecondary);
        versionLabel.setTextColor(colorPrimary);
        privacyPolicyText.setTextColor(colorPrimary);
        permissionInfoText.setTextColor(colorPrimary);
        systemText.setTextColor(colorSecondary);
        detailedInfoText.setTextColor(colorPrimary);
        gameTypeText.setTextColor(colorPrimary);
        gameVersionLabel.setTextColor(colorPrimary);
        gameVersionText.setTextColor(colorSecondary);
        updateTimeText.setTextColor(colorSecondary);
        authorLabel.setTextColor(colorPrimary);
        updateTimeLabel.setTextColor(colorPrimary);
        updateTimeText.setTextColor(colorSecondary);
        appSizeLabel.setTextColor(colorPrimary);
        appSizeText.setTextColor(colorSecondary);
        authorText.setTextColor(colorSecondary);
        crackDescText.setTextColor(colorPrimary);
        notesDescText.setTextColor(colorSecondary);
        notesTitleText.setTextColor(colorPrimary);
        descLabel.setTextColor(colorPrimary);
        descText.setTextColor(colorSecondary);
        recommendTitle.setTextColor(colorPrimary);
        relateTopicTitle.setTextColor(colorPrimary);
        relateAppTitle.setTextColor(colorPrimary);
        firstSplit.setBackgroundColor(colorSplit);
        secondSplit.setBackgroundColor(colorSplit);
        thirdSplit.setBackgroundColor(colorSplit);
        fourthSplit.setBackgroundColor(colorSplit);
        fifthSplit.setBackgroundColor(colorSplit);
        relateAppAdapter.applyColors(colorPrimary, colorSecondary, colorSplit, colorBgPressed);
        avatarAdapter.setColorPrimary(colorPrimary);
    }

    private void applyDetailTheme(GameDetail detail) {
        pushMoreText.setTextColor(Color.parseColor("#ffffff"));
        updateHistoryText.setTextColor(Color.parseColor("#ffffff"));
        int colorBgPressed;
        // The pressed color falls back to a fixed translucent value when the detail's string is
        // not a valid color.
        if (!ColorUtils.isValidColor(detail.backgroundColorPressed)) {
            colorBgPressed = Color.parseColor("#33000000");
        } else {
            colorBgPressed = Color.parseColor(detail.backgroundColorPressed);
        }
        int colorBg = themeConfig.backgroundColor;
        int colorPrimary = themeConfig.primaryColor;
        int colorSecondary = themeConfig.secondaryColor;
        int colorSplit = themeConfig.splitColor;
        int colorQuote = themeConfig.quoteColor;
        applyThemeColors(colorBg, colorBgPressed, colorPrimary, colorSecondary, colorSplit, colorQuote);
    }

    /**
     * 适配器
     */
    private static class RelateAppAdapter extends BaseAdapter {

        /**
         * Adapter for the related-app list; it owns its row list and fills it by copying from
         * addRecommendations.
         */
        private Context mContext;
        private long gameId;

        /**
         * Becomes true on the first applyColors and stays so; until then rows keep their layout
         * colors.
         */
        private boolean hasTheme = false;

        @ColorInt
        private int primaryColor, secondaryColor, splitColor, pressedColor;

        private final List<RelateGameRecommendInfo> recommendList;

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        public RelateAppAdapter(Context context, long gameId) {
            mContext = context;
            this.gameId = gameId;
            recommendList = new ArrayList<>();
        }

        /**
         * Null input counts as empty; with isClear the old rows are dropped first, so true
         * replaces and false appends, followed by one notify.
         */
        public void addRecommendations(@Nullable List<RelateGameRecommendInfo> recommendList, boolean isClear) {
            if (recommendList == null) {
                recommendList = new ArrayList<>();
            }
            if (isClear) {
                this.recommendList.clear();
            }
            this.recommendList.addAll(recommendList);
            notifyDataSetChanged();
        }

        public void applyColors(int color0, int color1, int color2, int color3) {
            primaryColor = color0;
            secondaryColor = color1;
            splitColor = color2;
            pressedColor = color3;
            hasTheme = true;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.recommendList.size();
        }

        public RelateGameRecommendInfo getItemAt(int position) {
            return this.recommendList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelateAppViewHolder holder;
            if (convertView == null) {
                // Holder pattern: views are looked up once per inflated row and reused through the
                // view tag.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gdetail_relate_app, null);
                holder = new RelateAppViewHolder();
                holder.itemContainer = convertView.findViewById(R.id.ll_view_container);
                holder.splitLine = convertView.findViewById(R.id.split);
                holder.avatarView = (PaintView) convertView.findViewById(R.id.pv_relate_app_avater);
                holder.modIcon = (ImageView) convertView.findViewById(R.id.iv_mod);
                holder.nickText = (TextView) convertView.findViewById(R.id.tv_relate_app_nick);
                holder.versionText = (TextView) convertView.findViewById(R.id.tv_relate_app_version);
                holder.introText = (TextView) convertView.findViewById(R.id.tv_relate_app_introduction);
                convertView.setTag(holder);
            } else {
                holder = (RelateAppViewHolder) convertView.getTag();
            }
            RelateGameRecommendInfo info = getItemAt(position);
            bindItem(holder, info, position);
            // Stores the bound item's id and title under a separate tag key on every bind, so a
            // recycled row carries the item it currently shows for exposure collection.
            convertView.setTag(R.id.game_exposure_save_data, new ExposureInfo(info.appid, info.apptitle));
            return convertView;
        }

        private class RelateAppViewHolder {
            View itemContainer, splitLine;
            PaintView avatarView;
            ImageView modIcon;
            TextView nickText, versionText, introText;
        }

        private void bindItem(RelateAppViewHolder holder, final RelateGameRecommendInfo info, int currentPosition) {
            // The first row has no split line above it.
            if (currentPosition == 0) {
                holder.splitLine.setVisibility(View.GONE);
            } else {
                holder.splitLine.setVisibility(View.VISIBLE);
            }
            ActivityLauncher.loadImageRadius(holder.avatarView, info.applogo, 6.0F);

            if (info.isScracked()) {
                holder.modIcon.setVisibility(View.VISIBLE);
            } else {
                holder.modIcon.setVisibility(View.GONE);
            }

            holder.nickText.setText(info.apptitle);
            // The second line shows version and size, e.g. "版本1.2   30M".
            holder.versionText.setText("版本" + info.appversion + "   " + info.appsize + "M");
            if (!StringUtils.isEmpty(info.appcrackdesc)) {
                holder.introText.setText(Html.fromHtml(info.appcrackdesc.trim()));
            } else {
                holder.introText.setText("");
            }

            // 酷折扣主题
            if (hasTheme) {
                holder.splitLine.setBackgroundColor(splitColor);
                holder.nickText.setTextColor(primaryColor);
                holder.versionText.setTextColor(secondaryColor);
                // The pressed entry goes in before the empty state set because StateListDrawable
                // picks the first matching entry and an empty set matches any state.
                StateListDrawable stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                        new ColorDrawable(pressedColor));
                stateListDrawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
                // view.setBackground 16之前无法使用
                holder.itemContainer.setBackgroundDrawable(stateListDrawable);
            }

            // A new click listener per bind captures the row's current item; the statistic tag
            // carries the id of the page being shown.
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ResourceActivityParameter.ResourceActivityParameterBuilder builder = ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                            .setGameId(info.appid)
                            .setAstrictTeenagers(info.isTeenagers)
                            .setTongjiPage("recommend")
                            .setDownloadStatisticPage("page_game_detail")
                            .setDownloadStatisticPagepath("相关应用")
                            .setDownloadStatisticTag(String.valueOf(gameId))
                            .setDownloadStatisticFrom("relative_app");
                    ActivityLauncher.openResourceDetail(mContext, builder.build());
                }
            });
        }
    }

    /**
     * 视频及图片框适配器
     */
    private static class VideoPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Position 0 is a video cell when a cover URL exists; every other position is a photo.
         */
        private static final int TYPE_VIDEO = 1;
        private static final int TYPE_PHOTO = 0;
        /**
         * Orientation 1 gets portrait handling throughout: thumbnail suffix, placeholder and cell
         * width.
         */
        private int mOrientation;
        /**
         * rawUrls keeps the given URLs; buildPhotoUrls appends to actualUrls and suffixedUrls in
         * step, so index i of both refers to the same photo.
         */
        private ArrayList<String> rawUrls = new ArrayList<>();
        private ArrayList<String> actualUrls = new ArrayList<>();
        private ArrayList<String> suffixedUrls = new ArrayList<>();
        private int mVideoWidth, mVideoHeight;
        private int photoWidth;
        private String photoParams;
        private String coverVideoUrl;
        private int coverVideoSize;
        private ContainerListener videoClickListener;
        private PhotoClickListener photoClickListener;

        public VideoPhotoAdapter(int videoWidth, int videoHeight) {
            mVideoWidth = videoWidth;
            mVideoHeight = videoHeight;
        }

        public void setVideoClickListener(ContainerListener videoClickListener) {
            this.videoClickListener = videoClickListener;
        }

        public void setPhotoClickListener(PhotoClickListener photoClickListener) {
            this.photoClickListener = photoClickListener;
        }

        /**
         * The cover URL changes both the item count and the view type of position 0, hence the
         * full notify.
         */
        public void setCoverVideo(String videoCoverUrl, int size) {
            this.coverVideoUrl = videoCoverUrl;
            this.coverVideoSize = size;
            notifyDataSetChanged();
        }

        /**
         * Orientation and params are stored before buildPhotoUrls reads them.
         */
        public void setPhotos(List<String> photos, int imageResourceDirection, String params) {
            rawUrls.clear();
            mOrientation = imageResourceDirection;
            photoParams = params;
            if (!StringUtils.isEmptyList(photos)) {
                rawUrls.addAll(photos);
                buildPhotoUrls();
            }
            notifyDataSetChanged();
        }

        private void buildPhotoUrls() {
            if (!StringUtils.isEmptyList(rawUrls)) {
                // For orientation 1 the preview URL is the raw URL and the thumbnail adds the size
                // suffix; otherwise, e.g. url "a" with params "?p" gives actual "a?p" and suffixed
                // "a".
                for (String url : rawUrls) {
                    String imageUrl;
                    String imageUrlWithSuffix;
                    // 纵向图的缩略图使用180宽度，横向图的大图地址拼接图片参数
                    if (mOrientation == 1) {
                        imageUrl = url;
                        imageUrlWithSuffix = String.format("%s_180x0.jpeg", url);
                    } else {
                        imageUrl = url + (StringUtils.isEmpty(photoParams) ? "" : photoParams);
                        imageUrlWithSuffix = url;
                    }
                    suffixedUrls.add(imageUrlWithSuffix);
                    actualUrls.add(imageUrl);
                }
            }
        }

        /**
         * Returns a video or photo holder by view type; getItemViewType yields only these two
         * types.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == TYPE_VIDEO) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_gdetail_video_photo_wall, parent, false);
                holder = new VideoViewHolder(view);
            } else if (viewType == TYPE_PHOTO) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_detail_photo, parent, false);
                holder = new PhotoViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof VideoViewHolder) {
                final VideoViewHolder videoViewHolder = ((VideoViewHolder) holder);
                // The video cell is sized to the fragment's wall size, and the cover loads resized
                // to it with 5 dp corners.
                ViewGroup.LayoutParams layoutParams = videoViewHolder.itemContainer.getLayoutParams();
                layoutParams.width = mVideoWidth;
                layoutParams.height = mVideoHeight;
                videoViewHolder.coverView.setUri(UriUtils.getUri(coverVideoUrl))
                                         .setResizeOptions(mVideoWidth, mVideoHeight)
                                         .setRadius(DensityUtils.dpToPxApp(5))
                                         .loadImage();
                videoViewHolder.bindFileSize(coverVideoSize);
                // A play tap hands the cell's container to the fragment, which attaches and starts
                // the player.
                videoViewHolder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (videoClickListener != null) {
                            videoClickListener.onContainerReady(videoViewHolder.videoContainer);
                        }
                    }
                });
            } else if (holder instanceof PhotoViewHolder) {
                PhotoViewHolder photoViewHolder = ((PhotoViewHolder) holder);
                ViewGroup.LayoutParams llp = photoViewHolder.photoView.getLayoutParams();

                // Photo width derives from the shared height, matching the preview thumb size;
                // e.g. height 486 gives 272 px for orientation 1 and 867 px otherwise.
                if (mOrientation == 1) {
                    photoWidth = (int) (mVideoHeight / 1.7818f);
                } else {
                    photoWidth = (int) (mVideoHeight / 0.5604f);
                }

                llp.width = photoWidth;
                llp.height = mVideoHeight;
                photoViewHolder.photoView.setLayoutParams(llp);

                // 转换视频的偏移量
                final int pos = StringUtils.isNotEmpty(coverVideoUrl) ? position - 1 : position;
                // Positions shift back by one when the video cell occupies position 0, e.g.
                // position 3 reads actualUrls[2].
                String imageUrl = actualUrls.get(pos);
                int placeHolderResId = (mOrientation == 1) ? R.drawable.placeholder_gdetail_photowall_portrait : R.drawable.place_holder_normal_landscape;
                photoViewHolder.photoView.setUri(UriUtils.getUri(imageUrl))
                                         .setPlaceHolderResId(placeHolderResId)
                                         .setRadius(6.0F)
                                         .loadImage();
                // The photo index travels in the tag to the shared touch listener.
                photoViewHolder.photoView.setTag(pos);
                photoViewHolder.photoView.setOnTouchListener(mTouchListener);
            }
        }

        /**
         * Shared by photo cells: darkens the image on press, opens the preview on release and
         * clears the dimming on release or cancel; returning true consumes the whole gesture.
         */
        private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                final int pos = (Integer) v.getTag();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        if (view.getDrawable() != null) {
                            view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                        }
                        break;
                    }
                    // No break here: after opening the preview, control falls into the cancel case
                    // so the dimming is cleared too.
                    case MotionEvent.ACTION_UP:
                        // 启动大图预览
                        photoClickListener.onPhotoClick(pos, actualUrls, suffixedUrls, "resource_detail", 0, 0);
                        StatisticsManager.getInstance().trackEvent("click_app_detail_picture_preview");
                    case MotionEvent.ACTION_CANCEL: {
                        if (view.getDrawable() != null) {
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                        }
                        break;
                    }
                    default:
                        break;
                }

                return true;
            }
        };

        @Override
        public int getItemViewType(int position) {
            // 是否要有封面，重新计算
            return (position == 0) && StringUtils.isNotEmpty(coverVideoUrl) ? TYPE_VIDEO : TYPE_PHOTO;
        }

        /**
         * One more item than photos when a cover video exists, e.g. four photos give five items.
         */
        @Override
        public int getItemCount() {
            return StringUtils.isNotEmpty(coverVideoUrl) ? actualUrls.size() + 1 : actualUrls.size();
        }

        private static class VideoViewHolder extends RecyclerView.ViewHolder {
            ConstraintLayout itemContainer;
            PaintView coverView;
            LinearLayout playButton;
            FrameLayout videoContainer;
            TextView fileSizeText;

            public VideoViewHolder(View itemView) {
                super(itemView);
                itemContainer = (ConstraintLayout) itemView.findViewById(R.id.cl_item_container);
                coverView = (PaintView) itemView.findViewById(R.id.pv_video_cover);
                playButton = (LinearLayout) itemView.findViewById(R.id.iv_video_play);
                videoContainer = (FrameLayout) itemView.findViewById(R.id.fl_video_container);
                fileSizeText = itemView.findViewById(R.id.resvc_tv_file_size);
            }

            public void bindFileSize(long fileSize) {
                // Bytes to megabytes with one decimal, e.g. 5,242,880 gives "5.0M"; Locale.CHINA
                // fixes the dot as decimal separator.
                double kb = 1.0 * fileSize / 1024;
                double mb = kb / 1024;
                fileSizeText.setText(String.format(Locale.CHINA, "%.1fM", mb));
            }
        }

        private static class PhotoViewHolder extends RecyclerView.ViewHolder {
            PaintView photoView;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                photoView = (PaintView) itemView.findViewById(R.id.photo);
            }
        }

        public interface ContainerListener {
            void onContainerReady(@NonNull FrameLayout videoContainer);
        }

        public interface PhotoClickListener {
            void onPhotoClick(int pos, ArrayList<String> actualUrls, ArrayList<String> suffixedUrls, String statisticSource, int complaintType, long complaintId);
        }
    }

    /**
     * Detaches and reattaches the inline player as the video cell leaves and re-enters view; the
     * thresholds differ, below 0.46 to detach and above 0.54 to reattach, so a cell near half
     * visible does not flip between states.
     */
    private class PhotoScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Reattach happens only once scrolling settles, with the cell mostly visible, holding
            // no player, and playback running when it was detached.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) videoPhotoWall.getLayoutManager();
                RecyclerView.ViewHolder viewHolder = videoPhotoWall.findViewHolderForAdapterPosition(layoutManager.findFirstVisibleItemPosition());
                if (viewHolder != null && viewHolder instanceof VideoPhotoAdapter.VideoViewHolder) {
                    VideoPhotoAdapter.VideoViewHolder holder = (VideoPhotoAdapter.VideoViewHolder) viewHolder;
                    // 视频大部分可见且滑出前在播放时，重新挂载并播放
                    if (visibleFraction(holder.videoContainer) > 0.54F
                            && holder.videoContainer.getChildCount() == 0) {
                        if (wasPlayingInList) {
                            attachVideoToContainer(holder.videoContainer);
                            startVideoPlayback();
                        }
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) videoPhotoWall.getLayoutManager();
            RecyclerView.ViewHolder viewHolder = videoPhotoWall.findViewHolderForAdapterPosition(layoutManager.findFirstVisibleItemPosition());
            if (viewHolder != null && viewHolder instanceof VideoPhotoAdapter.VideoViewHolder) {
                VideoPhotoAdapter.VideoViewHolder holder = (VideoPhotoAdapter.VideoViewHolder) viewHolder;
                // 视频大部分滑出时暂停并移除播放器
                if (visibleFraction(holder.videoContainer) < 0.46F && holder.videoContainer.getChildCount() > 0) {
                    // State is saved before the views are removed: whether it was playing, the
                    // position and the mute flag, which prepareVideoSource restores on reattach.
                    wasPlayingInList = videoView.isPlaying();
                    if (wasPlayingInList) {
                        videoView.pause();
                    }

                    playbackPosition = videoView.getCurrentPosition();
                    shouldPlayOnResume = videoView.isMuted();

                    holder.videoContainer.removeAllViews();
                }
            }
        }
    }

    /**
     * 播放相关
     */
    private boolean wasPlayingInList, wasPlayingOnPause, shouldPlayOnResume = true;
    /**
     * Position shared by pause, scroll detach and prepareVideoSource, reset to 0 after a player
     * error. Of the flags above, scroll detach sets wasPlayingInList, onPause sets
     * wasPlayingOnPause, and shouldPlayOnResume holds the mute state to apply, starting as true.
     */
    private long playbackPosition;

    /**
     * Wall cell size computed in onCreate and passed to the photo adapter.
     */
    private int mVideoWidth, mVideoHeight;
}
