/*
 * Shows one resource topic as a styled list of app items whose rows can play a video inline, with
 * a fullscreen mode that reuses the same player. requestTopicData sends the topic and favorite
 * requests, and the replies come back through EventNotifyCenter to TopicMessageHandler, whose
 * onTopicLoaded fills the shared item list, restyles the page and may start autoplay. Scroll
 * callbacks fade the header and pick a candidate row: updateCandidatePosition chooses it,
 * startInlinePlayback attaches a fresh video view to that row, prepareCandidate loads its source,
 * and onPrepared starts playback when shouldAutoPlay is set. Fullscreen routes the same media
 * player to a TextureView surface and gives it back to the inline view on exit.
 */
package com.welvavan.ui.game;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.app.R;
import com.welvavan.data.UserManager;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.data.topic.TopicType;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.Size;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.usercenter.UserDataManager;
import com.welvavan.logger.Logger;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.ResourceTopic;
import com.welvavan.module.topic.ResourceTopicDetail;
import com.welvavan.module.topic.ResourceTopicItem;
import com.welvavan.module.topic.ResourceTopicStyle;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.module.weixin.WXEventCodes;
import com.welvavan.service.WXShareManager;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.statistics.gameexposure.PageExposureHelper;
import com.welvavan.statistics.gameexposure.RecyclerViewExposureScrollListener;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.game.ResourceTopicAdapter2;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.ShareHelper;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.VideoViewUtils;
import com.welvavan.widget.video.HlxMediaPlayer;
import com.welvavan.widget.video.IjkVideoView;
import com.welvavan.widget.video.PlayerErrorListener;
import com.welvavan.widget.video.controller.BaseVideoController;
import com.welvavan.widget.video.controller.TopicItemVideoController;
import com.welvavan.widget.video.controller.TopicVideoController;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Acts as its own adapter action listener and as the player's error, state, info and prepared
 * listener; initItemVideo registers it on every newly created video view, so these callbacks
 * always refer to the current videoView.
 */
public class ResourceTopicDetailActivity extends HTBaseLoadingActivity
    implements ResourceTopicAdapter2.OnTopicActionListener, PlayerErrorListener, BaseVideoController.PlayerStateCallback,
    IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {

    /**
     * These keys name both the launch Intent extras and the saved-state entries, so readArguments
     * and onSaveInstanceState stay in step by sharing them.
     */
    public static final String EXTRA_TOPIC_ID = "topic_id";
    public static final String EXTRA_TOPIC_TITLE = "topic_title";
    public static final String EXTRA_TOPIC_TYPE = "topic_type";
    public static final String EXTRA_TOPIC_INFO = "topic_info";
    public static final String EXTRA_PARAM_TOPIC_ENTER_FROM = "param_topic_enter_from";

    /**
     * A row becomes the play candidate at 50% or more visible, and an inline video that drops
     * below 50% is paused; the separate release threshold of 0.2 is in onScrolled.
     */
    private static final float PLAY_VISIBLE_RATIO = 0.5f;
    /**
     * Marks "no item" for playingPosition and candidatePosition; as an adapter position it matches
     * no row, which is how removeAllCoverViews excludes nothing.
     */
    private static final int NO_POSITION = -1;

    private static final String TAG = ResourceTopicDetailActivity.class.getSimpleName();
    private Context mContext;
    private ViewGroup pageContainer;
    private ConstraintLayout rootLayout;
    //header views.
    private ImageButton favoriteButton;
    private ImageButton shareButton;
    private SwipeRefreshLayout refreshLayout;
    //video widget
    private FrameLayout videoContainer;
    private TextureView videoTextureView;
    private Surface videoSurface;
    private TopicVideoController topicVideoController;
    private IjkVideoView videoView; // inline video view of the list items.
    private HlxMediaPlayer mediaPlayer;
    private TopicItemVideoController itemVideoController; // custom video controls.
    private PaintView coverView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager layoutManager;
    private FrameLayout discussionContainer;
    private View discussionDivider;
    private TextView discussionText;
    /**
     * Title bar height in pixels, used for the header fade in onScrolled and as the negative top
     * margin in adjustTopMargin.
     */
    private float titleBarHeight;
    private long topicId;
    private String topicTitle;
    private String topicTag;
    private String enterFrom;
    private boolean isFavorite = false;
    private ResourceTopicDetail topicDetail;
    /**
     * The adapter is built over this same list object, and onTopicLoaded refills it in place with
     * clear and addAll; assigning a new list here would leave the adapter showing the old one.
     */
    private List<ResourceTopicItem> topicItems = new ArrayList<>();
    private ResourceTopicAdapter2 topicAdapter = new ResourceTopicAdapter2(topicItems);
    /**
     * Holds the activity only weakly, so the event center registration cannot keep a destroyed
     * activity alive.
     */
    private TopicMessageHandler topicHandler = new TopicMessageHandler(this);
    private TopicType topicType = TopicType.GAME;
    /**
     * Last playback offset per item position; releasePlayer and onPause write it, and
     * setupPlayerSource reads it as the seek target and then resets it to 0.
     */
    private SparseArray<Long> playPositions = new SparseArray<>();
    /**
     * True once startInlinePlayback has put the cover and video views into a row;
     * removeCoverViewsExcept clears it and tryPlayCandidate uses it to decide whether to attach
     * first.
     */
    private boolean coverAttached = false;
    /**
     * Item index (not adapter index) whose source is loaded into the player; candidatePosition is
     * the item chosen by the latest visibility scan or play click.
     */
    private int playingPosition = NO_POSITION;
    private int candidatePosition = NO_POSITION; // candidate play position which is over 50%
    /**
     * Inline playback starts muted; fullscreen always unmutes, and exitFullscreen restores this
     * remembered preference.
     */
    private boolean muted = true;
    /**
     * Decides whether onPrepared starts playback and whether an idle scroll moves playback to a
     * new row; clicks, refresh and completion set it, while onPause and player errors clear it.
     */
    private boolean shouldAutoPlay = false;
    private boolean wasPlayingBeforePause = false;
    /**
     * Reused buffer for getLocationInWindow, so each visibility check during scrolling avoids a
     * new array.
     */
    private int[] videoLocation = new int[2];
    private boolean inFullscreen = false; // true when play video fullscreen.
    private boolean portrait = true;
    /**
     * Guards adjustTopMargin so the page container is shifted only on the first successful load,
     * not again on refresh.
     */
    private boolean topMarginPending = true;
    /**
     * Tag unique to this instance by creation time; the share result handler ignores replies with
     * any other tag, so shares started from another topic page do not toast or report here.
     */
    private String shareTag = String.valueOf(System.currentTimeMillis());
    /**
     * Height of the 16:9 header cover derived from display width, e.g. 1080 px wide gives 1080 * 9
     * / 16 = 607 after integer division.
     */
    private int coverHeight;
    private boolean useFreeVideo = false; // true when the free-flow video url is used
    private TopicColors topicColors = new TopicColors();
    private PageExposureHelper exposureTracker = new PageExposureHelper("专题详情页");
    private RecyclerViewExposureScrollListener exposureListener = new RecyclerViewExposureScrollListener(exposureTracker);
    /**
     * Registered in onCreate and removed in onDestroy; only a successful share counts, reported as
     * type "5" for timeline and "4" otherwise, while the button press itself reports "1" in
     * shareTopic.
     */
    private CallbackHandler shareResultHandler = new CallbackHandler(){
        @EventNotifyCenter.MessageHandler(message = 258)
        public void onRecvWechatShareResult(WXShareManager.ShareAttachInfo attachInfo, BaseResp resp){
            if (attachInfo == null || !shareTag.equals(attachInfo.tag)) {
                return;
            }
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ToastUtil.showShortToast("成功分享到微信");
                String shareAction = attachInfo.shareToTimeline ? "5" : "4";
                Properties properties = StatisticsManager.createProperties("new_topic_detail_share");
                properties.put("topicid", String.valueOf(topicId));
                properties.put("type", shareAction);
                StatisticsManager.getInstance().report(properties);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_topic_detail);
        mContext = this;
        titleBarHeight = getResources().getDimension(R.dimen.title_bar_height);
        coverHeight = DensityUtils.getDisplayWidth(mContext) * 9 / 16;
        //event handler.
        EventNotifyCenter.add(TopicEvents.class, topicHandler);
        EventNotifyCenter.add(WXEventCodes.class, shareResultHandler);
        setup(savedInstanceState);
    }

    /**
     * Order matters: arguments first because updateTopicTag and requestTopicData use topicType,
     * topicTitle and topicId; views are found before initViewState touches them; loading is shown
     * before the request whose reply switches to content or error.
     */
    private void setup(Bundle savedInstanceState) {
        readArguments(savedInstanceState);
        findViews();
        initViewState();
        bindListeners();
        showLoading();
        requestTopicData();
    }

    /**
     * 读取参数
     */
    private void readArguments(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            topicId = getIntent().getLongExtra(EXTRA_TOPIC_ID, 0);
            topicTitle = getIntent().getStringExtra(EXTRA_TOPIC_TITLE);
            topicType = TopicType.fromValue(getIntent().getIntExtra(EXTRA_TOPIC_TYPE, TopicType.GAME.value));
            enterFrom = getIntent().getStringExtra(EXTRA_PARAM_TOPIC_ENTER_FROM);
            Properties properties = StatisticsManager.createProperties("click_resource_topic_detail");
            properties.put("from", StringUtils.nullToEmpty(enterFrom));
            properties.put("title", StringUtils.nullToEmpty(topicTitle));
            properties.put("type", topicType == TopicType.GAME ? "游戏" : "工具");
            properties.put("id", String.valueOf(topicId));
            StatisticsManager.getInstance().report(properties);
        } else {
            topicDetail = savedInstanceState.getParcelable(EXTRA_TOPIC_INFO);
            topicId = savedInstanceState.getLong(EXTRA_TOPIC_ID);
            topicTitle = savedInstanceState.getString(EXTRA_TOPIC_TITLE);
            topicType = TopicType.fromValue(savedInstanceState.getInt(EXTRA_TOPIC_TYPE, TopicType.GAME.value));
            enterFrom = savedInstanceState.getString(EXTRA_PARAM_TOPIC_ENTER_FROM);
        }
        // auto play when enabled in settings and on wifi or with a free-flow cdn token.
        shouldAutoPlay = AppPreferences.getInstance().isVideoAutoPlayInWifi()
            && (StringUtils.isNotEmpty(UserDataManager.getInstance().getFreeFlowCdnToken()) || NetworkUtils.isWifiConnected(this));
    }

    private void findViews() {
        pageContainer = (ViewGroup) findViewById(R.id.childPage);
        rootLayout = (ConstraintLayout) findViewById(R.id.restpdtl_cl_root);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.restpdtl_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.restpdtl_rv_topics);
        discussionContainer = (FrameLayout) findViewById(R.id.restpdtl_fl_discussion);
        discussionDivider = findViewById(R.id.restpdtl_discussion_divider);
        discussionText = (TextView) findViewById(R.id.restpdtl_tv_discussion);
        // header views.
        favoriteButton = (ImageButton) findViewById(R.id.sys_header_flright_img);
        shareButton = (ImageButton) findViewById(R.id.header_flright_second_img);
    }

    /**
     * The favorite icon starts unset and is corrected when the favorite check reply reaches
     * onRecvFavoriteCheck.
     */
    private void initViewState() {
        // header views.
        favoriteButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setImageResource(R.drawable.ic_topic_share);
        setFavoriteState(false);
        // topic tag
        updateTopicTag();
        initVideoContainer();
        initItemVideo();
        initRecyclerView();
    }

    /**
     * Builds the statistics tag passed to the download page, e.g. a GAME topic titled "X" gives
     * "game_X"; a null title concatenates as "null". Runs again in onTopicLoaded because the title
     * is replaced by the server's.
     */
    private void updateTopicTag() {
        topicTag = topicType == TopicType.GAME ? "game_" + topicTitle : "tool_" + topicTitle;
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the fullscreen layer over the whole root layout: a TextureView with the fullscreen
     * controller on top. Both stay invisible and the container transparent until enterFullscreen,
     * and SurfaceListener supplies the surface that mode draws into.
     */
    private void initVideoContainer() {
        videoContainer = new FrameLayout(this);
        videoTextureView = new TextureView(this);
        topicVideoController = new TopicVideoController(this);
        // add to ui
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getRootLayout().addView(videoContainer, params);
        videoContainer.addView(videoTextureView, params);
        videoContainer.addView(topicVideoController, params);
        // reset the gravity of texture view.
        FrameLayout.LayoutParams textureLp = (FrameLayout.LayoutParams) videoTextureView.getLayoutParams();
        textureLp.gravity = Gravity.CENTER;
        // video display params
        topicVideoController.setVisibility(View.INVISIBLE);
        videoTextureView.setSurfaceTextureListener(new SurfaceListener());
        topicVideoController.setListener(new TopicVideoControllerListener());
    }

    /**
     * Creates a new inline video view, controller and cover on each call: once from initViewState
     * and again for every row startInlinePlayback plays, so the videoView, itemVideoController and
     * coverView references are replaced each time.
     */
    private void initItemVideo() {
        videoView = new IjkVideoView(this);
        itemVideoController = new TopicItemVideoController(this, topicColors.backgroundColor);
        itemVideoController.setListener(new ItemVideoControllerListener());
        itemVideoController.setPlayerStateCallback(this);
        // set itemVideoController
        videoView.setMediaController(itemVideoController);
        videoView.setOnPreparedListener(this);
        videoView.setOnInfoListener(this);
        videoView.setVideoListener(this);
        coverView = new PaintView(this);
        // bind the fullscreen controller and the media player
        bindMediaPlayer();
    }

    /**
     * Re-reads the player from videoView and makes the fullscreen controller observe and drive it;
     * releasePlayer and initItemVideo call this so both controllers always follow the player
     * videoView currently holds.
     */
    private void bindMediaPlayer() {
        mediaPlayer = videoView.getMediaPlayer();
        mediaPlayer.addObserver(topicVideoController);
        topicVideoController.setMediaPlayer(mediaPlayer);
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(topicAdapter);
        mRecyclerView.setHasFixedSize(true);
    }

    /**
     * Needs topicDetail set, so it is only called from onTopicLoaded after the assignment; colours
     * come from TopicColors and the label shows the comment count.
     */
    private void applyTopicStyle() {
        topicColors.applyStyle(topicDetail.topicStyle);
        itemVideoController.tintCorners(topicColors.backgroundColor);
        Drawable gdTvDiscussion = DrawableUtils.createStrokedRoundRectDp(this, topicColors.primaryColor,
            topicColors.backgroundColor, 15);
        discussionText.setBackgroundDrawable(gdTvDiscussion);
        discussionText.setTextColor(topicColors.primaryColor);
        discussionContainer.setBackgroundColor(topicColors.backgroundColor);
        discussionDivider.setBackgroundColor(topicColors.splitColor);
        rootLayout.setBackgroundColor(topicColors.backgroundColor);
        String text = String.format(Locale.CHINA, "专题讨论（%d）", topicDetail.commentCount);
        discussionText.setText(text);
    }

    /**
     * Colour set for the page: day or night defaults first, then, in day mode only, the topic's
     * own style colours.
     */
    public static class TopicColors {
        public int primaryColor;
        public int secondaryColor;
        public int backgroundColor;
        public int splitColor;

        public TopicColors() {
            initDefaultColors();
        }

        public TopicColors(@Nullable ResourceTopicStyle topicStyle) {
            initDefaultColors();
            applyStyle(topicStyle);
        }

        /**
         * Night mode or a missing style keeps the defaults. Parsing stops at the first bad value,
         * so colours parsed before it keep their new values, e.g. an invalid backgroundColor
         * leaves primary and secondary from the style but background and split at the defaults.
         */
        public void applyStyle(@Nullable ResourceTopicStyle topicStyle) {
            if (!ThemeUtils.isDayMode() || topicStyle == null) {
                return;
            }
            try {
                primaryColor = Color.parseColor(topicStyle.primaryColor);
                secondaryColor = Color.parseColor(topicStyle.secondaryColor);
                backgroundColor = Color.parseColor(topicStyle.backgroundColor);
                splitColor = Color.parseColor(topicStyle.splitColor);
            } catch (Exception ignore) {
            }
        }

        private void initDefaultColors() {
            primaryColor = ThemeUtils.isDayMode() ? Color.parseColor("#323232") : Color.parseColor("#bdbdbd");
            secondaryColor = ThemeUtils.isDayMode() ? Color.parseColor("#646464") : Color.parseColor("#969696");
            backgroundColor = ThemeUtils.isDayMode() ? Color.parseColor("#FFFFFF") : Color.parseColor("#3e3e3e");
            splitColor = ThemeUtils.isDayMode() ? Color.parseColor("#E0E0E0") : Color.parseColor("#4b4f4c");
        }
    }

    /**
     * The stored flag is what the favorite click reads to choose between adding and removing.
     */
    public void setFavoriteState(boolean isFavorite) {
        this.isFavorite = isFavorite;
        if (isFavorite) {
            favoriteButton.setImageResource(R.drawable.ic_topic_gdetail_favoriteed);
        } else {
            favoriteButton.setImageResource(R.drawable.ic_topic_gdetail_favorite);
        }
    }

    private void bindListeners() {
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is required; the button is then disabled until the add or remove reply
                // re-enables it in TopicMessageHandler, which stops repeated requests while one is
                // pending.
                if (!UserManager.getInstance().isLogin()) {
                    ActivityLauncher.openLoginGate(mContext);
                    return;
                }
                favoriteButton.setEnabled(false);
                if (isFavorite) {
                    TopicRequestManager.getInstance().removeResourceTopicFavorite(topicId);
                } else {
                    TopicRequestManager.getInstance().addResourceTopicFavorite(topicId);
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTopic();
            }
        });
        discussionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openResourceTopicComment(ResourceTopicDetailActivity.this, topicId, topicTitle);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Autoplay after the reload only happens if a video was playing when the user
                // pulled; the player and row views are cleared because the reloaded list may place
                // items differently.
                shouldAutoPlay = videoView.isPlaying();
                releasePlayer();
                playingPosition = NO_POSITION;
                removeAllCoverViews();
                requestTopicData();
            }
        });
        topicAdapter.setListener(this);
        mRecyclerView.setOnScrollListener(new TopicScrollListener());
    }

    /**
     * Sharing needs the loaded detail, at least one item (its app logo is the share image) and a
     * non-empty share URL; the "1" statistic is reported whether or not the share could start.
     */
    private void shareTopic() {
        if (topicDetail != null && topicItems != null && topicItems.size() > 0
            && StringUtils.isNotEmpty(topicDetail.topicShareUrl)) {
            ShareHelper.getInstance().shareResourceTopic(shareTag, this, topicDetail, topicItems.get(0).appInfo.applogo,
                true);
        } else {
            ToastUtil.showShortToast("分享失败");
        }
        //statistics
        Properties properties = StatisticsManager.createProperties("new_topic_detail_share");
        properties.put("topicid", String.valueOf(topicId));
        properties.put("type", "1");
        StatisticsManager.getInstance().report(properties);
    }

    /**
     * GAME topics use one request and all other types the alternate one; the favorite state is
     * checked again on every load, including refresh and retry.
     */
    private void requestTopicData() {
        if (topicType == TopicType.GAME) {
            TopicRequestManager.getInstance().requestResourceTopic(topicId);
        } else {
            TopicRequestManager.getInstance().requestResourceTopicAlternate(topicId);
        }
        TopicRequestManager.getInstance().checkResourceTopicFavorite(topicId);
    }

    /**
     * Called from the error state shown by onRecvResourceTopicInfo when the first load fails.
     */
    @Override
    protected void onRetry() {
        super.onRetry();
        requestTopicData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // save current state
        playPositions.put(playingPosition, videoView.getCurrentPosition());
        wasPlayingBeforePause = videoView.isPlaying();
        muted = videoView.isMuted();
        shouldAutoPlay = false;
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // restore current state
        if (!videoView.isPlaying() && wasPlayingBeforePause && videoView.canResume()) {
            videoView.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Handlers are removed before the player is released, so late topic or share replies stop
        // reaching this activity.
        EventNotifyCenter.remove(topicHandler);
        EventNotifyCenter.remove(shareResultHandler);
        releasePlayer();
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back leaves fullscreen instead of closing the page.
        if (inFullscreen) {
            exitFullscreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_TOPIC_ID, topicId);
        outState.putString(EXTRA_TOPIC_TITLE, topicTitle);
        outState.putInt(EXTRA_TOPIC_TYPE, topicType.value);
        outState.putParcelable(EXTRA_TOPIC_INFO, topicDetail);
        outState.putString(EXTRA_PARAM_TOPIC_ENTER_FROM, enterFrom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only completion is reported: request code 10104 counts as QZone with type "3" and 10103
        // as type "2"; errors, cancels and warnings are ignored.
        if (requestCode == 10104 || requestCode == 10103) {// qq & qzone share
            final boolean isQZone = (requestCode == 10104);
            Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    String shareAction = isQZone ? "3" : "2";
                    Properties properties = StatisticsManager.createProperties("new_topic_detail_share");
                    properties.put("topicid", String.valueOf(topicId));
                    properties.put("type", shareAction);
                    StatisticsManager.getInstance().report(properties);
                }

                @Override
                public void onError(UiError uiError) {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onWarning(int i) {

                }
            });
        }
    }

    /**
     * The adapter has one row before the items, so item positions are adapter positions minus one,
     * e.g. adapter 3 is item 2 and adapter 0 gives -1, which no item has.
     */
    private int toItemPosition(int adapterPosition) {
        return adapterPosition - 1;
    }

    private int toAdapterPosition(int itemPosition) {
        return itemPosition + 1;
    }

    /**
     * pendingResume records that this listener paused a playing video for dropping below the
     * visible ratio, so only that case is resumed when the row becomes the candidate again.
     */
    private class TopicScrollListener extends RecyclerView.OnScrollListener {

        private boolean pendingResume = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            //数据收集
            exposureListener.onScrollStateChanged(recyclerView, newState);

            // When scrolling stops outside fullscreen: no candidate removes all row video views;
            // the same row resumes if this listener paused it, or just keeps its views while other
            // rows are cleared; a different row gets playback moved to it only if autoplay is on.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !inFullscreen) {
                updateCandidatePosition();
                if (candidatePosition == NO_POSITION) {
                    removeAllCoverViews();
                } else if (candidatePosition == playingPosition && pendingResume && videoView.isPaused()) {
                    removeCoverViewsExcept(toAdapterPosition(playingPosition));
                    videoView.resume();
                    pendingResume = false;
                } else if (candidatePosition == playingPosition) {
                    removeCoverViewsExcept(toAdapterPosition(playingPosition));
                } else if (shouldAutoPlay) {
                    startInlinePlayback();
                    prepareCandidate();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            //数据收集
            exposureListener.onScrolled(recyclerView, dx, dy);

            // handle title transparent
            if (StringUtils.hasItems(topicItems)) {
                // The header fades in while the first row scrolls under the title bar, e.g.
                // coverHeight 607, titleBarHeight 144 and row top -231 give 231 / 463 * 255 = 127;
                // at top -463 or beyond, or once row 0 is gone, alpha is 255 and the title text
                // appears.
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int alpha;
                if (firstVisibleItem == 0) {
                    View firstChild = layoutManager.findViewByPosition(firstVisibleItem);
                    if (firstChild.getTop() + coverHeight <= titleBarHeight) {
                        alpha = 255;
                    } else {
                        alpha = (int) (Math.abs(firstChild.getTop()) / (coverHeight - titleBarHeight) * 255);
                    }
                } else {
                    alpha = 255;
                }
                setTitleText(alpha == 255 ? topicTitle : null);
                headerLayout.getBackground().setAlpha(alpha);
            }
            // Video handling below needs an inline item and does nothing while the fullscreen
            // layer owns the player.
            if (playingPosition == NO_POSITION || inFullscreen) {
                return;
            }
            // handle video play state
            ResourceTopicAdapter2.TopicViewHolder viewHolder =
                (ResourceTopicAdapter2.TopicViewHolder) mRecyclerView.findViewHolderForAdapterPosition(
                    toAdapterPosition(playingPosition));
            if (viewHolder != null && viewHolder.videoContainer != null) {
                float playingVisiblePercent = getVisiblePercent(toAdapterPosition(playingPosition));
                // Below 50% visible a playing video pauses; at 20% or less it is released and its
                // row emptied, e.g. a 600 px container with 480 px hidden is exactly 0.2 and gets
                // released.
                if (playingVisiblePercent < PLAY_VISIBLE_RATIO && videoView.isPlaying()) {
                    videoView.pause();
                    pendingResume = true;
                }
                if (playingVisiblePercent <= 0.2f) {
                    releasePlayer();
                    viewHolder.videoContainer.removeAllViews();
                    playingPosition = candidatePosition = NO_POSITION;
                }
            }
        }
    }

    /**
     * Used after a load: attaches views to the candidate row first if none are attached, then
     * prepares only if that attach worked, which needs the row's view holder to be laid out.
     */
    private void tryPlayCandidate() {
        updateCandidatePosition();
        if (candidatePosition != NO_POSITION) {
            if (!coverAttached) {
                startInlinePlayback();
            }
            if (coverAttached) {
                prepareCandidate();
            }
        }
    }

    /**
     * A player already in a playback state is released before the new source is set, then
     * preparation runs asynchronously and onPrepared decides whether to start.
     */
    private void prepareCandidate() {
        if (candidatePosition == NO_POSITION) {
            return;
        }

        if (videoView.isInPlaybackState()) {
            releasePlayer();
        }
        setupPlayerSource();
        videoView.prepareAsync();
    }

    /**
     * Seeks to the saved offset before setting the source, then resets the saved entry to 0, e.g.
     * item 2 saved at 15000 seeks there and its entry becomes 0 until releasePlayer or onPause
     * writes a new one.
     */
    private void setupPlayerSource() {
        long position = playPositions.get(candidatePosition, 0L);
        ResourceTopicItem topicItem = topicItems.get(candidatePosition);
        videoView.seekTo(position);
        videoView.setMuted(muted);
        videoView.setPosterUri(Uri.parse(topicItem.coverUrl));
        // set video items
        playingPosition = candidatePosition;
        playPositions.put(playingPosition, 0L);
        videoView.setDataSource(resolveVideoUrl(topicItem));
    }

    /**
     * Prefers the free-flow URL when present and records that choice for canShowFreeVideoTip.
     */
    private String resolveVideoUrl(ResourceTopicItem topicItem) {
        useFreeVideo = StringUtils.isNotEmpty(topicItem.freeVideoUrl);
        return useFreeVideo ? topicItem.freeVideoUrl : topicItem.videoUrl;
    }

    /**
     * Saves the offset only when an item is loaded, then stops and releases the player and rebinds
     * the fullscreen controller to whatever player videoView holds afterwards.
     */
    private void releasePlayer() {
        if (playingPosition != NO_POSITION) {
            playPositions.put(playingPosition, videoView.getCurrentPosition());
        }
        videoView.stop();
        videoView.release();
        bindMediaPlayer();
    }

    // 更新可播放位置
    private void updateCandidatePosition() {
        candidatePosition = NO_POSITION;
        int firstVisibleAdapterPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleAdapterPosition = layoutManager.findLastVisibleItemPosition();
        // find the first video item that is visible enough to play
        for (int itemPosition = firstVisibleAdapterPosition > 0 ?
            toItemPosition(firstVisibleAdapterPosition) : 0;
             itemPosition <= toItemPosition(lastVisibleAdapterPosition) && itemPosition < topicItems.size();
             itemPosition++) {
            if (topicItems.get(itemPosition).hasVideo) {
                float visPercent = getVisiblePercent(toAdapterPosition(itemPosition));
                if (visPercent >= PLAY_VISIBLE_RATIO) {
                    candidatePosition = itemPosition;
                    break;
                }
            }
        }

        if (candidatePosition == playingPosition || candidatePosition == NO_POSITION || playingPosition == NO_POSITION) {
            return;
        }

        // prefer playingPosition if it is still visible enough.
        for (int itemPosition = firstVisibleAdapterPosition > 0 ?
            toItemPosition(firstVisibleAdapterPosition) : 0;
             itemPosition <= toItemPosition(lastVisibleAdapterPosition) && itemPosition < topicItems.size();
             itemPosition++) {
            if (topicItems.get(itemPosition).hasVideo && itemPosition == playingPosition) {
                float visPercent = getVisiblePercent(toAdapterPosition(itemPosition));
                if (visPercent >= PLAY_VISIBLE_RATIO) {
                    candidatePosition = itemPosition;
                    break;
                }
            }
        }
    }
    

    /**
     * Visible share of a row's video container, subtracting what lies under the header and what
     * lies behind the discussion bar, e.g. height 400 at y 100 with header height 200 hides 100 at
     * the top, giving 0.75 if the bottom clears the bar. Rows without a laid-out view holder count
     * as 0.
     */
    private float getVisiblePercent(int adapterPosition) {
        float percent = 0.f;
        ResourceTopicAdapter2.TopicViewHolder viewHolder =
            (ResourceTopicAdapter2.TopicViewHolder) mRecyclerView.findViewHolderForAdapterPosition(adapterPosition);
        if (viewHolder != null && viewHolder.videoContainer != null) {
            viewHolder.videoContainer.getLocationInWindow(videoLocation);
            int height = viewHolder.videoContainer.getHeight();
            // hide the part below header.
            int heightHideInHeader = Math.max(getHeaderHeight() - videoLocation[1], 0);
            // hide the part above discussion text.
            int heightHideInFooter = 0;
            int screenHeight = DensityUtils.getScreenHeight();
            if (videoLocation[1] + height > screenHeight - discussionContainer.getHeight()) {
                heightHideInFooter = videoLocation[1] + height + discussionContainer.getHeight() - screenHeight;
            }
            int totalHide = heightHideInHeader + heightHideInFooter;
            int visibleHeight = height - totalHide;
            percent = visibleHeight * 1.0f / height;
        }
        return percent;
    }

    // 全屏播放
    private void enterFullscreen() {
        if (videoSurface != null) {
            inFullscreen = true;
            boolean wasPlaying = videoView.isPlaying();
            videoView.pause();
            topicVideoController.setVisibility(View.VISIBLE);
            videoTextureView.setVisibility(View.VISIBLE);
            videoContainer.setBackgroundColor(0xFF000000);
            videoView.setMuted(false);
            mediaPlayer.setSurface(videoSurface);
            if (wasPlaying) {
                mediaPlayer.resume();
            }
        }
    }

    // 退出全屏
    private void exitFullscreen() {
        // Returns to portrait first if rotated, hides the layer, restores the muted preference and
        // hands the same player back to videoView so it draws inline again, resuming only if it
        // was playing.
        inFullscreen = false;
        boolean wasPlaying = videoView.isPlaying();
        mediaPlayer.pause();
        if (!portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            portrait = true;
            requestVideoSizeUpdate();
        }
        topicVideoController.setVisibility(View.INVISIBLE);
        videoTextureView.setVisibility(View.INVISIBLE);
        videoContainer.setBackgroundColor(0x00000000);
        videoView.setMuted(muted);
        videoView.setMediaPlayer(mediaPlayer);
        if (wasPlaying) {
            mediaPlayer.resume();
        }
    }

    /**
     * Clearing playingPosition lets startInlinePlayback pass its same-row check, so the same
     * candidate is reattached and prepared; releasePlayer then saves nothing and the entry set to
     * 0 in setupPlayerSource makes it replay from the start.
     */
    @Override
    public void onCompletion(HlxMediaPlayer.State state) {
        // play the candidate item again once playback has finished.
        playingPosition = NO_POSITION;
        shouldAutoPlay = true;
        startInlinePlayback();
        prepareCandidate();
    }

    /**
     * Here position is an item index used directly on topicItems; the topic tag and entry source
     * go with it for download statistics.
     */
    @Override
    public void onDownloadClick(int position) {
        ResourceTopicItem item = topicItems.get(position);
        ResourceActivityParameter.ResourceActivityParameterBuilder params =
            ResourceActivityParameter.ResourceActivityParameterBuilder.create()
            .setGameId(item.appId)
            .setAstrictTeenagers(item.appInfo.isTeenagers)
            .setTongjiPage("gdetail_resource_topic_detail")
            .setDownloadStatisticPage("page_resource_topic_detail")
            .setDownloadStatisticPagepath(enterFrom)
            .setDownloadStatisticTopic(topicTag);
        ActivityLauncher.openResourceDetail(this, params.build());
    }

    /**
     * A tap on a row that is buffering is ignored, a tap on the playing row pauses it and turns
     * off autoplay, and any other tap makes that row the candidate and starts it.
     */
    @Override
    public void onVideoPlayClick(int position) {
        if (videoView.isBuffering() && playingPosition == position) {
            return;
        }

        if (videoView.isPlaying() && (playingPosition == position)) {
            videoView.pause();
            shouldAutoPlay = false;
        } else {
            shouldAutoPlay = true;
            candidatePosition = position;
            startInlinePlayback();
            prepareCandidate();
        }
    }

    // 在列表项中开始播放视频
    private void startInlinePlayback() {
        if (candidatePosition == NO_POSITION || candidatePosition == playingPosition) {
            return; // do nothing
        }
        releasePlayer();
        removeAllCoverViews();
        // start play
        ResourceTopicAdapter2.TopicViewHolder viewHolder =
            (ResourceTopicAdapter2.TopicViewHolder) mRecyclerView.findViewHolderForAdapterPosition(
                toAdapterPosition(candidatePosition));
        if (viewHolder != null && viewHolder.videoContainer != null) {
            initItemVideo();
            viewHolder.videoContainer.addView(coverView);
            viewHolder.videoContainer.addView(videoView);
            ResourceTopicItem topicItem = topicItems.get(candidatePosition);
            // The blurred cover stays invisible until onInfo sees the first rendered frame.
            coverView.setVisibility(View.INVISIBLE);
            coverView.setUri(Uri.parse(topicItem.coverUrl))
                .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                .setBoxBlur(3, 9)
                .loadImage();
            // cover and video view are attached to the item now.
            coverAttached = true;
            // apply new video data.
            itemVideoController.setDuration(topicItems.get(candidatePosition).videoDuration);
            topicVideoController.setDuration(topicItems.get(candidatePosition).videoDuration);
        }
    }

    /**
     * NO_POSITION matches no adapter position, so every visible row is cleared.
     */
    private void removeAllCoverViews() {
        removeCoverViewsExcept(NO_POSITION);
    }

    /**
     * Only visible rows are cleared, and coverAttached is reset even when the excluded row keeps
     * its views.
     */
    private void removeCoverViewsExcept(int adapterPositionExclude) {
        int firstVisibleAdapterPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleAdapterPosition = layoutManager.findLastVisibleItemPosition();
        for (int adapterPosition = firstVisibleAdapterPosition;
             adapterPosition <= lastVisibleAdapterPosition; adapterPosition++) {
            ResourceTopicAdapter2.TopicViewHolder viewHolder =
                (ResourceTopicAdapter2.TopicViewHolder) mRecyclerView.findViewHolderForAdapterPosition(
                    adapterPosition);
            if (viewHolder != null && viewHolder.videoContainer != null) {
                if (adapterPosition == adapterPositionExclude) {
                    continue;
                }
                viewHolder.videoContainer.removeAllViews();
            }
        }
        coverAttached = false;
    }


    /**
     * Fits the video inside the inline view's bounds, also refreshes the fullscreen texture size,
     * and starts only when shouldAutoPlay is set; otherwise the player stays prepared on its
     * poster.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        //init videoView when video prepared.
        Size actualSize = VideoViewUtils.fitVideoSize(videoView.getWidth(), videoView.getHeight(),
            videoView.getVideoWidth(), videoView.getVideoHeight());
        videoView.setVideoSize(actualSize);
        requestVideoSizeUpdate();
        videoTextureView.setVisibility(View.INVISIBLE);
        if (shouldAutoPlay) {
            videoView.setVisibility(View.VISIBLE);
            videoView.start();
        }
    }

    /**
     * On API 31 and above the size update is posted to the main handler and runs later; on older
     * versions it is applied at once.
     */
    private void requestVideoSizeUpdate() {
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
     * Fits the video to the full screen size, which is what the centered TextureView uses in
     * fullscreen.
     */
    private void applyVideoSize() {
        Size playerSize = VideoViewUtils.fitVideoSize(DensityUtils.getScreenWidth(), DensityUtils.getScreenHeight(),
            videoView.getVideoWidth(), videoView.getVideoHeight());
        videoTextureView.getLayoutParams().width = playerSize.width;
        videoTextureView.getLayoutParams().height = playerSize.height;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Returning true marks the rendering-start event as handled; every other info code is left
        // to the player.
        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            // show the cover view once the video starts rendering
            coverView.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * After a failure the player is released and autoplay turned off, so the next idle scroll does
     * not retry right away.
     */
    @Override
    public void onPlayerError(HlxMediaPlayer.State state, Exception e) {
        ToastUtil.showShortToast("视频播放失败……");
        releasePlayer();
        Logger.e(TAG, "VideoView play error: " + e.getMessage() + ", state: " + state.name());
        shouldAutoPlay = false;
    }

    /**
     * All three must hold: not on Wi-Fi, a free-flow token present, and the current source chosen
     * as the free-flow URL by resolveVideoUrl.
     */
    private boolean canShowFreeVideoTip() {
        return !NetworkUtils.isWifiConnected(mContext)
            && StringUtils.isNotEmpty(UserDataManager.getInstance().getFreeFlowCdnToken()) && useFreeVideo;
    }

    private class TopicVideoControllerListener implements TopicVideoController.TopicControlListener {
        // quit fullscreen play
        @Override
        public void onCloseClick() {
            exitFullscreen();
        }

        // switch between portrait/landscape.
        @Override
        public void onRotateClick() {
            boolean wasPlaying = videoView.isPlaying();
            videoView.pause();
            portrait = !portrait;
            if (portrait) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            requestVideoSizeUpdate();
            if (wasPlaying) {
                videoView.resume();
            }
        }

        @Override
        public void onProgressChanged(float position) {
            boolean show = canShowFreeVideoTip();
            topicVideoController.setCdnLogoVisible(show);
        }
    }


    private class ItemVideoControllerListener implements TopicItemVideoController.TopicItemControlListener {
        @Override
        public void onPlayClick() {
            // Sets autoplay from the player state seen when the controller reports the click; a
            // player not yet in a playback state always turns autoplay on.
            if (videoView.isInPlaybackState()) {
                shouldAutoPlay = videoView.isPlaying();
            } else {
                shouldAutoPlay = true;
            }
        }

        @Override
        public void onMuteChanged(boolean isMuted) {
            muted = isMuted;
        }

        @Override
        public void onPlaybackTap() {
            enterFullscreen();
        }

        @Override
        public void onPlaybackCompleted() {
            // Clearing the loaded item lets the next idle scroll or play click treat the same row
            // as new.
            playingPosition = NO_POSITION;
        }

        @Override
        public void onProgressChanged(float position) {
            boolean show = canShowFreeVideoTip();
            itemVideoController.setCdnLogoVisible(show);
        }
    }

    // 用于响应全屏播放过程中TextureView的Surface变化
    private class SurfaceListener implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            SurfaceTexture texture = surface;
            videoSurface = new Surface(texture);
            videoTextureView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // do nothing
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (videoSurface != null) {
                videoSurface.release();
            }
            videoSurface = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // do nothing
        }
    }

    /**
     * Static with a weak reference so the event center cannot keep the activity alive; each
     * handler ignores replies for any topic id other than the activity's current one.
     */
    private static class TopicMessageHandler extends CallbackHandler {

        private WeakReference<ResourceTopicDetailActivity> activityRef;

        private TopicMessageHandler(ResourceTopicDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @EventNotifyCenter.MessageHandler(message = 541)
        public void onRecvResourceTopicInfo(long topicId, ResourceTopic info) {
            ResourceTopicDetailActivity activity = activityRef.get();
            if (activity == null || activity.topicId != topicId) {
                return;
            }
            activity.refreshLayout.setRefreshing(false);
            // A failure during the first load shows the error page, from which onRetry requests
            // again; a failure after content is shown, such as on refresh, only toasts the server
            // message or a default and keeps the current list.
            if (info == null || !info.isSucc()) {
                if (activity.getState() == STATE_LOADING) {
                    activity.showError();
                } else {
                    String message = "数据请求失败";
                    if (info != null && StringUtils.isNotEmpty(info.msg)) {
                        message = info.msg;
                    }
                    ToastUtil.showShortToast(message + "，请下拉刷新重试");
                }
                return;
            }
            activity.showContent();
            activity.onTopicLoaded(info);
        }

        @EventNotifyCenter.MessageHandler(message = 4625)
        public void onRecvFavoriteCheck(long topicId, @Nullable SimpleBaseInfo info) {
            ResourceTopicDetailActivity activity = activityRef.get();
            if (activity == null || activity.topicId != topicId) {
                return;
            }
            // A null or unsuccessful check shows the topic as not favorited.
            activity.setFavoriteState(info != null && info.isSucc());
        }

        @EventNotifyCenter.MessageHandler(message = 4626)
        public void onRecvFavoriteAdd(long topicId, @Nullable SimpleBaseInfo info) {
            ResourceTopicDetailActivity activity = activityRef.get();
            if (activity == null || activity.topicId != topicId) {
                return;
            }
            // Re-enables the button disabled by the click; the state only turns to favorited on
            // success.
            activity.favoriteButton.setEnabled(true);
            if (info == null || !info.isSucc()) {
                String msg = info != null && StringUtils.isNotEmpty(info.msg) ? info.msg : "收藏失败，请重试！";
                ToastUtil.showShortToastIn(activity.mContext, msg);
            } else {
                activity.setFavoriteState(true);
                ToastUtil.showShortToastIn(activity.mContext, StringUtils.isEmpty(info.msg) ? "收藏成功" : info.msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4627)
        public void onRecvFavoriteRemove(long topicId, @Nullable SimpleBaseInfo info) {
            ResourceTopicDetailActivity activity = activityRef.get();
            if (activity == null || activity.topicId != topicId) {
                return;
            }
            activity.favoriteButton.setEnabled(true);
            if (info == null || !info.isSucc()) {
                String msg = info != null && StringUtils.isNotEmpty(info.msg) ? info.msg : "取消收藏失败，请重试！";
                ToastUtil.showShortToastIn(activity.mContext, msg);
            } else {
                activity.setFavoriteState(false);
                ToastUtil.showShortToastIn(activity.mContext, StringUtils.isEmpty(info.msg) ? "取消收藏成功" : info.msg);
            }
        }
    }

    /**
     * Replaces the title with the server's, rebuilds the tag and style, and refills the shared
     * list in place. Autoplay is posted to the list so it runs after the new rows are laid out,
     * since candidate selection needs their view holders.
     */
    private void onTopicLoaded(@NonNull ResourceTopic info) {
        // 顶部间距调整
        adjustTopMargin();
        topicDetail = info.topicInfo;
        topicTitle = topicDetail.topictitle;
        updateTopicTag();
        applyTopicStyle();
        topicItems.clear();
        topicItems.addAll(info.applist);
        topicAdapter.setTopicDetail(info.topicInfo);
        topicAdapter.notifyDataSetChanged();
        //数据收集
        exposureTracker.scheduleRecyclerViewCollect(mRecyclerView);
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (shouldAutoPlay) {
                    tryPlayCandidate();
                }
            }
        });
    }

    /**
     * Shifts the page container up by the title bar height once, so the list starts under the
     * header whose background alpha onScrolled fades.
     */
    private void adjustTopMargin() {
        if (topMarginPending) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pageContainer.getLayoutParams();
            params.topMargin = -(int) titleBarHeight;
            topMarginPending = false;
        }
    }

}
