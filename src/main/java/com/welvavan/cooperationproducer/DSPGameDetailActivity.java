/*
 * Shows the detail page of one DSPGameInfo taken from the launch intent or the saved state: a
 * header, a wall with an optional video slot and screenshots, a collapsible introduction, app
 * facts, a download bar and two optional recommend lists. onCreate binds all of it and sends the
 * recommend requests. The replies arrive through the EventNotifyCenter handler, which filters them
 * by requestId, fills the lists and ends the loading state. One IjkVideoView and its coverView are
 * placed in the wall's video slot on play, detached and reattached as the wall scrolls. Its media
 * player is switched between that view and a fullscreen TextureView surface.
 */
package com.welvavan.cooperationproducer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.cooperationproducer.adapter.ResourceDetailDSPRecommendAdapter;
import com.welvavan.cooperationproducer.data.DSPGameGlobalConfig;
import com.welvavan.cooperationproducer.data.DSPGameListInfo;
import com.welvavan.cooperationproducer.data.WXMiniGameGlobalConfig;
import com.welvavan.framework.AppContext;
import com.welvavan.framework.Size;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.logger.Logger;
import com.welvavan.manager.GameActionManager;
import com.welvavan.manager.userinfo.UserInfoManager;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.GameInfo;
import com.welvavan.module.home.HomeDataManager;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.statistics.gameexposure.PageExposureHelper;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.component.immersionbar.ImmersionBar;
import com.welvavan.ui.game.ResourceDownloadBar;
import com.welvavan.ui.game.ResourceDownloadCallback;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.ImageLoadUtils;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.VideoViewUtils;
import com.welvavan.utils.ViewClickUtils;
import com.welvavan.controller.record.manager.DownloadRecordManager;
import com.welvavan.wechatgame.WechatGameAdapter;
import com.welvavan.wechatgame.WechatGameListInfo;
import com.welvavan.wechatgame.WechatGamePageActivity;
import com.welvavan.widget.photoView.ImageViewProvider;
import com.welvavan.widget.photoView.preview.PhotoPreview;
import com.welvavan.widget.textview.EmojiTextView;
import com.welvavan.widget.video.HlxMediaPlayer;
import com.welvavan.widget.video.IjkVideoView;
import com.welvavan.widget.video.PlayerErrorListener;
import com.welvavan.widget.video.VideoCacheManager;
import com.welvavan.widget.video.controller.ResourceFullVideoController;
import com.welvavan.widget.video.controller.ResourceSmallVideoController;

import com.skin.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class DSPGameDetailActivity extends HTBaseThemeActivity {

  private static final String LOG_TAG = "DSPGameDetailActivity";
  /**
   * Key for the DSPGameInfo parcelable. launch uses it for the intent extra and
   * onSaveInstanceState for the saved state, so readGameInfo reads the same key from either
   * source.
   */
  public static final String EXTRA_DSP_GAME_INFO = "param_dsp_game_info";

  private FragmentActivity activity;

  private RelativeLayout pageContainer;
  private View detailContainer;

  private ImageView backButton;
  private TextView barGameName;
  private ImageView barDownIcon;
  private TextView barDownCountRedDot;

  private BaseLoadingLayout loadingLayout;
  private ScrollView contentScrollView;
  private RecyclerView videoPhotoWall;
  private PaintView avatarView;
  private TextView nickView;
  private TextView gameIntroduce;
  private TextView introduceTitle;
  private TextView introduceDesc;
  private ImageView introduceExpandButton;
  private View dspGameContainer;
  private TextView dspRecommendTitle;
  private TextView dspRecommendMore;
  private GridView dspRecommendGrid;
  private View wxGameContainer;
  private TextView wxRecommendTitle;
  private TextView wxRecommendMore;
  private RecyclerView wxRecommendList;
  private TextView apkDetailTitle;
  private TextView apkDetailVersion;
  private TextView apkDetailAuthor;
  private TextView apkDetailSize;
  private TextView apkPrivacyPolicy;
  private TextView apkPermissionInfo;
  private TextView apkIcpRegistration;
  private View footerView;

  private FrameLayout fullscreenContainer;
  private TextureView videoTextureView;
  private ResourceFullVideoController fullVideoController;
  private Surface videoSurface;

  /**
   * Size of the video slot, set in initLayout before the wall is bound. Width is 343/375 of the
   * screen width and height keeps a 343:192 ratio, so a 1080 px wide screen gives 987 x 552, with
   * integer division truncating both.
   */
  private int coverWidth;
  private int coverHeight;

  private IjkVideoView ijkVideoView;
  private HlxMediaPlayer mediaPlayer;
  private boolean isPlaceholderFlag = false;
  private boolean isFullscreen = false;
  /**
   * Becomes true once the user taps mute in either controller. From then on, entering or leaving
   * fullscreen no longer changes the mute state.
   */
  private boolean isManualPlay = false;
  /**
   * Set by showVideoCover. tryPlayCover restarts the video only after the player has been placed
   * in a video slot.
   */
  private boolean isCoverLoaded = false;
  /**
   * Passed to setMuted by bindVideo, so the first play starts muted. onScrolled overwrites it with
   * the player's mute state when the video is scrolled away, so a resumed video keeps that state.
   */
  private boolean isAutoPlay = true;
  /**
   * Position handed to seekTo in bindVideo. onScrolled saves it when the video is detached, and a
   * playback error resets it to 0.
   */
  private long savedPosition;
  private PaintView coverView;

  private ResourceSmallVideoController smallVideoController;

  private ResourceDownloadBar gameActionHelper;

  private boolean isUnusedFlag = false;
  /**
   * Records whether the video was playing when onScrolled detached it. The idle handler brings the
   * player back only when this is true.
   */
  private boolean isResumeOnScroll = false;

  /**
   * Tags the recommend requests sent from this page. Each reply handler drops replies whose
   * request id differs, so replies meant for other pages are ignored.
   */
  private String requestId = String.valueOf(System.currentTimeMillis());
  private ResourceDownloadCallback downloadCallback;

  /**
   * Source of every bound field. onSaveInstanceState writes it back so a recreated activity shows
   * the same game.
   */
  private DSPGameListInfo.DSPGameInfo gameInfo;

  ResourceDetailDSPRecommendAdapter dspRecommendAdapter;

  private PageExposureHelper exposureTracker = new PageExposureHelper("DSP应用详情页");

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = this;
    setContentView(R.layout.activity_dsp_game_detail);
    readGameInfo(savedInstanceState);
    initPage();
  }

  /**
   * The saved state takes precedence over the intent, so a recreated activity uses the value
   * written by onSaveInstanceState rather than the launch extra.
   */
  private void readGameInfo(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      gameInfo = savedInstanceState.getParcelable(EXTRA_DSP_GAME_INFO);
    } else {
      gameInfo = getIntent().getParcelableExtra(EXTRA_DSP_GAME_INFO);
    }

    if (gameInfo == null) {
      finish();
    }
  }

  private void updateScrollState() {
  }

  private void initPage() {
    // The handler is registered before loadDetailData sends the recommend requests, so replies are
    // not missed. showLoading runs last; the event handlers switch to content, or it is shown at
    // once when no request was sent.
    ImmersionBar.with(this).statusBarDarkFont(ThemeUtils.isDayMode()).init();
    EventNotifyCenter.add(TopicEvents.class, eventHandler);
    bindViews();
    initTextStyles();
    loadDetailData();
    bindClickListeners();
    loadingLayout.showLoading();
    if (dspGameContainer.getVisibility() == View.GONE && wxGameContainer.getVisibility() == View.GONE) {
      loadingLayout.showContent();
    }
  }

  private void bindViews() {
    pageContainer = (RelativeLayout) findViewById(R.id.rly_page_container);
    detailContainer = findViewById(R.id.ctl_detail_container);
    backButton = (ImageView) findViewById(R.id.iv_back);
    barGameName = (TextView) findViewById(R.id.tv_bar_game_name);
    barDownIcon = (ImageView) findViewById(R.id.iv_bar_down_icon);
    barDownCountRedDot = (TextView) findViewById(R.id.tv_bar_down_count_reddot);
    loadingLayout = (BaseLoadingLayout) findViewById(R.id.game_base_loading_layout);
    contentScrollView = (ScrollView) findViewById(R.id.sv_content_container);
    videoPhotoWall = (RecyclerView) findViewById(R.id.rv_video_photo_wall);
    avatarView = (PaintView) findViewById(R.id.avatar);
    nickView = (TextView) findViewById(R.id.tv_nick);
    gameIntroduce = (TextView) findViewById(R.id.tv_game_introduce);
    introduceTitle = (TextView) findViewById(R.id.tv_introduce_title);
    introduceDesc = (TextView) findViewById(R.id.tv_introduce_desc);
    introduceExpandButton = (ImageView) findViewById(R.id.iv_introduce_expand_shrink);
    dspGameContainer = findViewById(R.id.ctl_dsp_game_container);
    dspRecommendTitle = (TextView) findViewById(R.id.tv_dsp_game_recommend_title);
    dspRecommendMore = (TextView) findViewById(R.id.tv_dsp_game_recommend_more);
    dspRecommendGrid = (GridView) findViewById(R.id.gv_dsp_game_recommend);
    wxGameContainer = findViewById(R.id.ctl_wx_game_recommend_container);
    wxRecommendTitle = (TextView) findViewById(R.id.tv_wx_game_recommend_title);
    wxRecommendMore = (TextView) findViewById(R.id.tv_wx_game_recommend_more);
    wxRecommendList = (RecyclerView) findViewById(R.id.rv_wx_game_recommend_list);
    apkDetailTitle = (TextView) findViewById(R.id.tv_apk_detail_title);
    apkDetailVersion = (TextView) findViewById(R.id.tv_apk_detail_version);
    apkDetailAuthor = (TextView) findViewById(R.id.tv_apk_detail_author);
    apkDetailSize = (TextView) findViewById(R.id.tv_apk_detail_size);
    apkPrivacyPolicy = (TextView) findViewById(R.id.tv_apk_detail_privacy_policy);
    apkPermissionInfo = (TextView) findViewById(R.id.tv_apk_detail_permission_info);
    apkIcpRegistration = (TextView) findViewById(R.id.tv_apk_detail_icp_registration);
    footerView = findViewById(R.id.rly_footer);
  }

  /**
   * Colors follow the day or night theme read at creation. The DSP adapter is created here, ahead
   * of loadDetailData, because bindRecommend later calls setData on it when the reply arrives.
   */
  private void initTextStyles() {
    barGameName.getPaint().setFakeBoldText(true);
    nickView.getPaint().setFakeBoldText(true);
    introduceTitle.getPaint().setFakeBoldText(true);
    dspRecommendTitle.getPaint().setFakeBoldText(true);
    wxRecommendTitle.getPaint().setFakeBoldText(true);
    apkDetailTitle.getPaint().setFakeBoldText(true);
    gameIntroduce.setTextColor(Color.parseColor(ThemeUtils.isDayMode() ? "#898989" : "#B1B5B4"));
    int moreColor = Color.parseColor(ThemeUtils.isDayMode() ? "#989A98" : "#7B8081");
    dspRecommendMore.setTextColor(moreColor);
    wxRecommendMore.setTextColor(moreColor);

    dspRecommendAdapter = new ResourceDetailDSPRecommendAdapter(activity);
    dspRecommendGrid.setAdapter(dspRecommendAdapter);
  }

  /**
   * coverWidth and coverHeight must be set before bindScreenshots builds the adapter. The
   * fullscreen view is created before the player because bindVideoController attaches
   * fullVideoController to the player's media player.
   */
  private void initLayout() {
    coverWidth = DensityUtils.getScreenWidth() * 343 / 375;
    coverHeight = coverWidth * 192 / 343;
    initFullscreenView();
    initVideoPlayer();
  }

  /**
   * Builds the fullscreen layer once: a match-parent FrameLayout over the page holding the
   * TextureView and the full controller. The texture view starts visible so it gets drawn and
   * receives a SurfaceTexture; SurfaceListener then hides it until enterFullscreen.
   */
  private void initFullscreenView() {
    fullscreenContainer = new FrameLayout(activity);
    videoTextureView = new TextureView(activity);
    fullVideoController = new ResourceFullVideoController(activity);
    fullVideoController.setControlListener(new FullVideoListener());
    ViewGroup.LayoutParams createParams =
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    pageContainer.addView(fullscreenContainer, createParams);

    fullscreenContainer.addView(videoTextureView, createParams);
    fullscreenContainer.addView(fullVideoController, createParams);
    // createParams is a plain ViewGroup.LayoutParams, so FrameLayout stores its own
    // FrameLayout.LayoutParams for each child. That makes this cast valid and limits the gravity
    // change to the texture view.
    FrameLayout.LayoutParams videoLayoutParams = (FrameLayout.LayoutParams) videoTextureView.getLayoutParams();
    videoLayoutParams.gravity = Gravity.CENTER;

    fullVideoController.setVisibility(View.INVISIBLE);
    videoTextureView.setSurfaceTextureListener(new SurfaceListener());
  }

  /**
   * Runs after the wall is bound, only when auto play is allowed. The player is moved into the
   * wall only if the first visible item is the video slot. If that item is a photo or has no
   * holder yet, nothing plays unless a slot was already filled.
   */
  private void tryPlayCover() {
    if (!isCoverLoaded) {
      LinearLayoutManager layoutManager = (LinearLayoutManager) videoPhotoWall.getLayoutManager();
      int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
      RecyclerView.ViewHolder holder = videoPhotoWall.findViewHolderForAdapterPosition(firstVisiblePos);
      if (holder != null && holder instanceof PhotoWallAdapter.VideoViewHolder) {
        PhotoWallAdapter.VideoViewHolder videoHolder = (PhotoWallAdapter.VideoViewHolder) holder;
        showVideoCover(videoHolder.videoContainer);
      }
    }
    if (!isCoverLoaded) {
      return;
    }
    restartVideo();
  }

  private void bindClickListeners() {
    ViewClickUtils.setOnClick(backButton, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    ViewClickUtils.setOnClick(barDownIcon, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ActivityLauncher.startDownloadManager(activity, 0, false);
      }
    });

    ViewClickUtils.setOnClick(introduceExpandButton, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Shows the full description as HTML with no line limit. The button is hidden because
        // nothing collapses the text again.
        introduceExpandButton.setVisibility(View.GONE);
        introduceDesc.setMaxLines(Integer.MAX_VALUE);
        introduceDesc.setText(Html.fromHtml(gameInfo.app_info.apk_desc));
      }
    });

    ViewClickUtils.setOnClick(apkPrivacyPolicy, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DSPGameListInfo.DSPAppInfo appInfo = gameInfo.app_info;
        ActivityLauncher.openBrowser(activity, appInfo.privacy, "隐私政策");
      }
    });

    ViewClickUtils.setOnClick(apkPermissionInfo, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DSPGameListInfo.DSPAppInfo appInfo = gameInfo.app_info;
        ActivityLauncher.openBrowser(activity, appInfo.permissions, "权限信息");
      }
    });

    // View.setOnScrollChangeListener exists only from API 23, so on older versions scrolling never
    // toggles the bar title.
    if (!AndroidVersion.isAtLeastApi23()) {
      return;
    }

    contentScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
      @Override
      public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The bar title is shown once the top of nickView, in window coordinates, is 63 dp or less
        // below the window top. With 63 dp = 189 px, a nick top at 150 px shows it and one at 300
        // px hides it.
        int titleBarHeight = DensityUtils.dipToPx(activity, 63);
        int[] location = new int[2];
        nickView.getLocationInWindow(location);
        int realTop = location[1] - titleBarHeight;
        if (realTop <= 0) {
          barGameName.setVisibility(View.VISIBLE);
        } else {
          barGameName.setVisibility(View.INVISIBLE);
        }
        updateScrollState();
      }
    });
  }

  /**
   * Reads the downloading count from DownloadRecordManager. A count of 0 or less hides the badge,
   * 1 to 99 shows the number, and anything above shows 99+ (for example, 150 shows 99+). Runs on
   * create and on each event handled by onRefreshCount.
   */
  protected void updateDownloadCount() {
    DownloadRecordManager dlMgr = DownloadRecordManager.getInstance();
    int downloadingCount = dlMgr.getDownloadingCount();
    if (downloadingCount > 0) {
      barDownCountRedDot.setVisibility(View.VISIBLE);
      if (downloadingCount > 99) {
        barDownCountRedDot.setText("99+");
      } else {
        barDownCountRedDot.setText(String.valueOf(downloadingCount));
      }
    } else {
      barDownCountRedDot.setVisibility(View.GONE);
    }
  }

  /**
   * initLayout must run first because bindScreenshots needs coverWidth, coverHeight and the player
   * it creates. The DSP info is converted to a GameInfo once and shared by the download bar and
   * both recommend checks.
   */
  private void loadDetailData() {
    initLayout();
    updateDownloadCount();
    GameInfo apkInfo = DSPGameListInfo.covertToGameInfo(gameInfo);
    downloadCallback = new ResourceDownloadCallback();

    // The download bar is built into footerView with the converted appid. onResume and onDestroy
    // forward to it.
    gameActionHelper =
        new ResourceDownloadBar(activity, getLayoutInflater(), footerView, null, apkInfo.appid, 0, false,
          downloadCallback);
    gameActionHelper.bindGameInfo(apkInfo, "");

    updateDownloadBadge(apkInfo);
    updateWxGameVisibility(apkInfo);
    bindHeader();
    bindScreenshots();
    bindIntro();
    bindAppInfo();
  }

  /**
   * Toggles the DSP recommend section. When GameActionManager allows it, the section is shown and
   * 8 games are requested under requestId, with the reply handled by onRefreshDownloadingCount.
   * Otherwise the section is hidden and no request is sent.
   */
  private void updateDownloadBadge(GameInfo apkInfo) {
    if (GameActionManager.getInstance().shouldShowDspRecommend(apkInfo)) {
      dspGameContainer.setVisibility(View.VISIBLE);
      GameActionManager.getInstance().requestDspGameList(requestId, 8);
    } else {
      dspGameContainer.setVisibility(View.GONE);
    }
  }

  /**
   * Same pattern for the wx recommend section. When allowed, the section is shown and a list is
   * requested from HomeDataManager under requestId, answered through onRecvWechatGameList.
   */
  private void updateWxGameVisibility(GameInfo apkInfo) {
    if (GameActionManager.getInstance().shouldShowWxGameRecommend(apkInfo)) {
      wxGameContainer.setVisibility(View.VISIBLE);
      HomeDataManager.getInstance().requestWechatGameList(requestId, 1, "0", 10);
    } else {
      wxGameContainer.setVisibility(View.GONE);
    }
  }

  private void bindAppInfo() {
    DSPGameListInfo.DSPAppInfo dspAppInfo = gameInfo.app_info;
    apkDetailVersion.setText(FormatUtils.truncate(dspAppInfo.version, 20));
    apkDetailAuthor.setText(FormatUtils.truncate(dspAppInfo.developer, 16));
    // Integer division gives whole megabytes rounded down. 52,428,800 bytes shows 50MB, and
    // anything under 1,048,576 bytes shows 0MB.
    apkDetailSize.setText((dspAppInfo.apk_size / 1024L / 1024L) + "MB");
    apkIcpRegistration.setText(dspAppInfo.icp_number);
  }

  private void bindHeader() {
    barGameName.setText(gameInfo.app_info.name);
    nickView.setText(gameInfo.app_info.name);

    ImageLoadUtils.loadRoundImage(avatarView,
        gameInfo.icon,
        Config.NetFormat.FORMAT_160,
        DensityUtils.dipToPx(activity, 20),
        ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal,
        ThemeUtils.isDayMode() ? R.drawable.err_holder_normal : R.drawable.err_holder_night_normal);
    gameIntroduce.setText(gameInfo.description);
  }

  /**
   * Hides the DSP section when the reply is missing, failed or has no bids. The title comes from
   * the global config when one is loaded; otherwise the layout text stays. The more button passes
   * whichever title is shown to DSPGameListActivity.
   */
  private void bindRecommend(DSPGameListInfo info) {
    if (info == null || !info.isSuccess() || !StringUtils.hasItems(info.bidList)) {
      dspGameContainer.setVisibility(View.GONE);
      return;
    }

    DSPGameGlobalConfig config = GameActionManager.getInstance().getDspGameGlobalConfig();
    if (config != null) {
      dspRecommendTitle.setText(config.toggleConfig.gameRecommendTitle);
    }

    ViewClickUtils.setOnClick(dspRecommendMore, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DSPGameListActivity.launch(activity, dspRecommendTitle.getText().toString());
      }
    });

    dspRecommendAdapter.setData(info.bidList);
  }

  /**
   * Only the first screenshot decides the orientation code. When it is taller than wide (for
   * example, 1080 x 1920), isHorizontal is true and the wall uses code 1, which gets tall photo
   * sizes in onBindViewHolder; otherwise the code is 0. All screenshot urls are kept in list
   * order.
   */
  private void bindScreenshots() {
    boolean isHorizontal = false;
    List<String> photos = new ArrayList<>();
    List<DSPGameListInfo.DSPScreenshot> screenshots = gameInfo.app_info.screenshot_list;
    if (StringUtils.hasItems(screenshots)) {
      DSPGameListInfo.DSPScreenshot screenshot = screenshots.get(0);
      isHorizontal = screenshot.width < screenshot.height;
      for (int i = 0; i < StringUtils.sizeOf(screenshots); ++i) {
        photos.add(screenshots.get(i).url);
      }
    }
    bindPhotoWall(photos, isHorizontal ? 1 : 0);
  }

  private void bindPhotoWall(List<String> photos, int screenRatio) {
    // The wall stays hidden only when there are neither screenshots nor a video.
    if (StringUtils.hasItems(photos) || gameInfo.video != null) {
      videoPhotoWall.setVisibility(View.VISIBLE);
    } else {
      videoPhotoWall.setVisibility(View.GONE);
      return;
    }

    final PhotoWallAdapter adapter = new PhotoWallAdapter(this.coverWidth, this.coverHeight);
    adapter.setOnPhotoClickListener(new PhotoWallAdapter.OnPhotoClickListener() {
      @Override
      public void onPhotoPreview(int cur, ArrayList<String> thumbnail, ArrayList<String> origin, String from, int pattern, long linkId) {
        PhotoPreview.from(activity).setIndicatorType(0).setSelectIndicatorColor(0xFFEE3E3E).setNormalIndicatorColor(0xFF3954A0).setAnimDuration(200L)
            .setFullScreen(false).setStatisticsPage(from).setComplaint(linkId, pattern)
            .setThumbSize(adapter.itemWidth, adapter.itemHeight).setPhotoWithSuffixUrls(thumbnail).setActualUrls(origin)
            .setDefaultShowPosition(cur).build()
            .showWithThumbnailFinder(new PhotoViewProvider());

        StatisticsManager.getInstance().reportPhotoPreview("游戏预览图");
      }
    });
    adapter.setPhotos(photos, screenRatio);
    // Auto play needs the preference on and either a non-blank login token or a Wi-Fi connection.
    // It is evaluated once, here, and read by the delayed runnable below.
    final boolean needAutoPlay =
        AppPreferences.getInstance().isAutoPlayEnabled()
            && (StringUtils.isNotBlank(UserInfoManager.getInstance().getToken())
            || NetworkUtils.isWifiConnected(activity));
    // Only a video with a non-blank cover_url produces the video slot, because the adapter's
    // hasVideoCover tests the cover url.
    if (gameInfo.video != null) {
      adapter.setVideoCover(gameInfo.video.cover_url, gameInfo.video.size);
    }

    adapter.setOnVideoLayoutListener(new PhotoWallAdapter.OnVideoLayoutListener() {
      @Override
      public void onVideoLayoutReady(@NonNull FrameLayout layoutContainer) {
        // If the tapped slot already holds the player views, nothing is done, so repeated taps do
        // not rebuild the player.
        if (layoutContainer.getChildCount() != 0) {
          return;
        }
        showVideoCover(layoutContainer);
        restartVideo(); // hit on touch
      }
    });

    videoPhotoWall.setOnScrollListener(new PhotoWallScrollListener());
    videoPhotoWall.setAdapter(adapter);
    // The 100 ms delay gives the wall a layout pass after setAdapter. Before that pass there are
    // no holders, and tryPlayCover would find nothing to play in.
    videoPhotoWall.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (needAutoPlay) {
          tryPlayCover();
        }
      }
    }, 100);
  }

  private void bindIntro() {
    introduceTitle.setText("游戏介绍");
    introduceDesc.setText(gameInfo.app_info.apk_desc);
    // The line count is known only after layout, so it is checked in a one-shot global layout
    // listener. Above 4 lines, the description is cut to fit 4 lines with the given suffix,
    // rendered as HTML, and the expand button is shown. The listener removes itself so its own
    // setText does not trigger it again.
    introduceDesc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        int lineCount = introduceDesc.getLineCount();
        if (lineCount > 4) {
          String ellipse = "... 显";
          String newContent =
              EmojiTextView.getEllipsizedText(introduceDesc.getPaint(), introduceDesc.getWidth(),
                  gameInfo.app_info.apk_desc, 4, ellipse, "...");
          introduceDesc.setText(Html.fromHtml(newContent));
        }
        introduceExpandButton.setVisibility(lineCount > 4 ? View.VISIBLE : View.GONE);
        introduceDesc.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }
    });
  }

  /**
   * Hides the section on a missing, failed or empty reply. Without a global config, the more
   * button is hidden and the layout title stays. A new WechatGameAdapter is installed on each
   * reply.
   */
  private void bindWxRecommend(int listpage, WechatGameListInfo info) {
    if (info == null || !info.isSucc() || !StringUtils.hasItems(info.appInfoList)) {
      wxGameContainer.setVisibility(View.GONE);
      return;
    }

    final WXMiniGameGlobalConfig config;
    config = GameActionManager.getInstance().getWxMiniGameGlobalConfig();
    if (config != null) {
      wxRecommendTitle.setText(config.toggleConfig.gameRecommendTitle);
      wxRecommendMore.setVisibility(View.VISIBLE);
      ViewClickUtils.setOnClick(wxRecommendMore, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          WechatGamePageActivity.start(activity, config.navigator);
        }
      });
    } else {
      wxRecommendMore.setVisibility(View.GONE);
    }

    final WechatGameAdapter adapter = new WechatGameAdapter(activity);
    wxRecommendList.setAdapter(adapter);

    adapter.setListPage(listpage);
    adapter.setData(info.appInfoList, true);
  }

  /**
   * Creates a fresh looping IjkVideoView with the small controller and a new coverView. It runs in
   * initLayout and again in each showVideoCover, so the listeners below always belong to the view
   * currently in use.
   */
  private void initVideoPlayer() {
    ijkVideoView = new IjkVideoView(activity);
    ijkVideoView.setLooping(true);

    smallVideoController = new ResourceSmallVideoController(activity);
    smallVideoController.setControlListener(new SmallVideoListener());
    ijkVideoView.setMediaController(smallVideoController);

    ijkVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(IMediaPlayer iMediaPlayer) {
        // Fits the video into the inline view's current size and sizes the fullscreen texture for
        // the screen. It then keeps the texture hidden and starts inline playback.
        final Size rotatedSize =
            VideoViewUtils.fitVideoSize(ijkVideoView.getWidth(), ijkVideoView.getHeight(), ijkVideoView.getVideoWidth(),
                ijkVideoView.getVideoHeight());
        ijkVideoView.setVideoSize(rotatedSize);
        updateVideoSize();
        videoTextureView.setVisibility(View.INVISIBLE);
        ijkVideoView.setVisibility(View.VISIBLE);
        ijkVideoView.start();
      }
    });

    ijkVideoView.setVideoListener(new PlayerErrorListener() {
      @Override
      public void onPlayerError(HlxMediaPlayer.State state, Exception e) {
        ToastUtil.show("视频播放失败...");
        Logger.error(LOG_TAG, "VideoView play error: " + e.getMessage() + ", state: " + state.name());
        // After an error the player is reset and savedPosition is cleared, so the next play starts
        // from the beginning.
        resetVideo();
        savedPosition = 0;
      }
    });

    ijkVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
      @Override
      public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        // The blurred coverView stays invisible until the first video frame renders, then is
        // shown; returning true marks that info as handled.
        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
          coverView.setVisibility(View.VISIBLE);
          return true;
        }
        return false;
      }
    });

    coverView = new PaintView(activity);
    bindVideoController();
  }

  /**
   * Also called from resetVideo, so after a release the full controller is attached to whatever
   * player ijkVideoView returns.
   */
  private void bindVideoController() {
    // 切换全屏/小窗时mediaPlayer不变，适配2个controller
    mediaPlayer = ijkVideoView.getMediaPlayer();
    mediaPlayer.addObserver(fullVideoController);

    fullVideoController.setMediaPlayer(mediaPlayer);
  }

  /**
   * Loads gameInfo.video into the current view: the duration for the small controller, the cover
   * as poster, mute from isAutoPlay, the start position from savedPosition, and the url routed
   * through VideoCacheManager's proxy.
   */
  private void bindVideo() {
    smallVideoController.updateDuration(gameInfo.video.duration);
    ijkVideoView.setPosterUri(Uri.parse(gameInfo.video.cover_url));
    ijkVideoView.setMuted(isAutoPlay);
    ijkVideoView.seekTo(savedPosition);
    ijkVideoView.setDataSource(VideoCacheManager.getProxyUrl(gameInfo.video.url));
  }

  /**
   * A view in any state other than NONE is stopped and released first. Playback itself starts in
   * onPrepared once prepareAsync completes.
   */
  private void restartVideo() {
    if (ijkVideoView.getState() != HlxMediaPlayer.State.NONE) {
      resetVideo();
    }
    bindVideo();
    ijkVideoView.prepareAsync();
  }

  private void resetVideo() {
    // reset mediaPlayer
    ijkVideoView.stop();
    ijkVideoView.release();
    bindVideoController();
  }

  /**
   * From API 24 the size change is posted to the UI handler and applied after the current message;
   * on older versions it is applied at once.
   */
  private void updateVideoSize() {
    if (AndroidVersion.isAtLeastApi24()) {
      AppContext.get().getUiHandler().post(new Runnable() {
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
   * Fits the video's own dimensions into the full screen size and writes the result directly into
   * the texture view's layout params.
   */
  private void applyVideoSize() {
    final Size rotatedSize =
        VideoViewUtils.fitVideoSize(DensityUtils.getScreenWidth(), DensityUtils.getScreenHeight(),
            ijkVideoView.getVideoWidth(), ijkVideoView.getVideoHeight());
    videoTextureView.getLayoutParams().width = rotatedSize.width;
    videoTextureView.getLayoutParams().height = rotatedSize.height;
  }

  /**
   * Needs the texture surface, so the request is ignored until SurfaceListener has received one.
   * Sound is turned on unless the user has touched mute, the status bar is hidden and the screen
   * is forced to landscape. The same media player is then pointed at the texture surface and
   * resumed.
   */
  private void enterFullscreen() {
    if (videoSurface == null) {
      return;
    }

    isFullscreen = true;
    if (!isManualPlay) {
      mediaPlayer.setMuted(false);
    }
    ImmersionBar.hideStatusBar(getWindow());
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    fullscreenContainer.setVisibility(View.VISIBLE);
    fullVideoController.setVisibility(View.VISIBLE);
    videoTextureView.setVisibility(View.VISIBLE);
    fullscreenContainer.setBackgroundColor(0xFF000000);

    mediaPlayer.setSurface(videoSurface);
    mediaPlayer.start();

    updateVideoSize();
  }

  private void exitFullscreen() {
    isFullscreen = false;
    // The playing state is read before the surface is detached, so playback can resume after the
    // player is handed back to the inline view.
    boolean isPlaying = ijkVideoView.isPlaying();
    // 退出全屏重置当前videoView mediaPlayer状态后，再绑定回去
    mediaPlayer.setSurface(null);
    // Mute is restored only when the user never toggled it, mirroring the unmute in
    // enterFullscreen.
    if (!isManualPlay) {
      mediaPlayer.setMuted(true);
    }
    ImmersionBar.showStatusBar(getWindow());
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    updateVideoSize();

    fullVideoController.setVisibility(View.INVISIBLE);
    videoTextureView.setVisibility(View.INVISIBLE);
    fullscreenContainer.setBackgroundColor(0x00000000);

    ijkVideoView.setMediaPlayer(mediaPlayer);
    if (isPlaying) {
      mediaPlayer.start();
    }
  }

  /**
   * Back first leaves fullscreen; it closes the page only when not in fullscreen.
   */
  @Override
  public void onBackPressed() {
    if (isFullscreen) {
      exitFullscreen();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Tears down a player in use, creates a new view and cover, and adds both to the slot. The cover
   * is added first so the video view draws above it. The cover loads blurred and stays invisible
   * until rendering starts, and isCoverLoaded then lets tryPlayCover play.
   */
  private void showVideoCover(FrameLayout layoutContainer) {
    if (ijkVideoView != null && ijkVideoView.getState() != HlxMediaPlayer.State.NONE) {
      ijkVideoView.stop();
      ijkVideoView.release();
    }
    initVideoPlayer();
    layoutContainer.addView(coverView);
    layoutContainer.addView(ijkVideoView);
    coverView.setVisibility(View.INVISIBLE);
    coverView
        .setUri(Uri.parse(gameInfo.video.cover_url))
        .setPlaceHolderResId(R.drawable.place_holder_normal_landscape).setBoxBlur(3, 9).applyScaleType(ImageView.ScaleType.CENTER_CROP)
        .loadImage();
    isCoverLoaded = true;
  }

  /**
   * Measures only horizontal visibility against the window's left edge; a view whose left is at or
   * right of 0 counts as fully visible. For width 987 with left at -400 the result is 587/987 ≈
   * 0.59, and at -600 it is 387/987 ≈ 0.39.
   */
  @FloatRange(from = 0.0, to = 1.0)
  private float getVisibleRatio(View view) {
    int[] location = new int[2];
    view.getLocationInWindow(location);
    if  (location[0] >= 0) {
      return 1.0f;
    } else if (location[0] + view.getWidth() <= 0) {
      return 0.0f;
    }
    return (location[0] + view.getWidth()) * 1.0f / view.getWidth();
  }

  @Override
  protected int getDayThemeRes() {
    return R.style.ResourceCuzActivityTheme;
  }

  @Override
  protected int getNightThemeRes() {
    return R.style.ResourceCuzActivityTheme_Night;
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (gameActionHelper != null) {
      gameActionHelper.onResume();
    }
  }

  /**
   * Stops and releases the player if it left the NONE state. Removing eventHandler keeps later
   * replies away from the destroyed views.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (gameActionHelper != null) {
      gameActionHelper.onDestroy();
    }
    if (ijkVideoView != null && ijkVideoView.getState() != HlxMediaPlayer.State.NONE) {
      ijkVideoView.stop();
      ijkVideoView.release();
    }
    EventNotifyCenter.remove(eventHandler);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable(EXTRA_DSP_GAME_INFO, gameInfo);
  }

  /**
   * Reports the game's click url through GameActionManager before opening the page.
   */
  public static void launch(Context context, DSPGameListInfo.DSPGameInfo gameInfo) {
    GameActionManager.getInstance().reportClick(gameInfo.click_url);
    Intent it = new Intent(context, DSPGameDetailActivity.class);
    it.putExtra(DSPGameDetailActivity.EXTRA_DSP_GAME_INFO, gameInfo);
    context.startActivity(it);
  }

  /**
   * Handlers are selected by message number. Both reply handlers ignore other request ids, bind
   * their list and switch the loading layout to content 400 ms later, so whichever reply arrives
   * first ends the loading state.
   */
  @SuppressLint("HandlerLeak")
  private CallbackHandler eventHandler = new CallbackHandler() {

    @EventNotifyCenter.MessageHandler(message = 20740)
    public void onRecvWechatGameList(String msgRequestId, int listpage, String source, WechatGameListInfo info) {
      if (!requestId.equals(msgRequestId)) {
        return;
      }

      AppContext.get().getUiHandler().postDelayed(new Runnable() {
        @Override
        public void run() {
          loadingLayout.showContent();
        }
      }, 400);
      bindWxRecommend(listpage, info);
    }

    // Refreshes the download badge on each of these events; no request id is checked.
    @EventNotifyCenter.MessageHandler(message = 774)
    public void onRefreshCount() {
      updateDownloadCount();
    }

    // Receives the DSP recommend reply requested in updateDownloadBadge.
    @EventNotifyCenter.MessageHandler(message = 20743)
    public void onRefreshDownloadingCount(String msgRequestId, DSPGameListInfo info) {
      if (!requestId.equals(msgRequestId)) {
        return;
      }

      AppContext.get().getUiHandler().postDelayed(new Runnable() {
        @Override
        public void run() {
          loadingLayout.showContent();
        }
      }, 400);
      bindRecommend(info);
    }
  };

  /**
   * Gives the photo preview the thumbnail view for a preview index. Preview indices count photos
   * only, so 1 is added when the wall starts with the video slot; the condition matches the
   * adapter's hasVideoCover. Returns null when that item is not laid out.
   */
  private class PhotoViewProvider implements ImageViewProvider {
    @Override
    public View getImageView(int position) {
      int offset = 0;
      if (gameInfo.video != null && StringUtils.isNotBlank(gameInfo.video.cover_url)) {
        offset = 1;
      }

      RecyclerView.ViewHolder holder = videoPhotoWall.findViewHolderForAdapterPosition(position + offset);
      if (holder instanceof PhotoWallAdapter.PhotoViewHolder) {
        PhotoWallAdapter.PhotoViewHolder photoHolder = (PhotoWallAdapter.PhotoViewHolder) holder;
        return photoHolder.itemView.findViewById(R.id.photo);
      } else {
        return null;
      }
    }
  }

  /**
   * Items are the optional video slot at position 0, followed by one item per photo url. Sizes
   * derive from the cover size given at construction and the orientation code from setPhotos.
   * itemWidth and itemHeight keep the last photo size bound, and the preview reads them as its
   * thumbnail size.
   */
  private static class PhotoWallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_PHOTO = 0;
    private static final int TYPE_VIDEO = 1;

    private int baseWidth;
    private int baseHeight;
    private int itemWidth;
    private int itemHeight;
    public PhotoWallAdapter(int coverWidth, int coverHeight) {
      this.baseWidth = coverWidth;
      this.baseHeight = coverHeight;
    }

    private int orientation;
    private String coverUrl;
    private int videoFileSize;

    /**
     * setPhotos copies the list into sourceUrls, and addSourceToPreview appends each url to both
     * displayUrls and originalUrls. getItemCount and onBindViewHolder read displayUrls.
     */
    private ArrayList<String> sourceUrls = new ArrayList<>();
    private ArrayList<String> displayUrls = new ArrayList<>();
    private ArrayList<String> originalUrls = new ArrayList<>();

    private OnPhotoClickListener photoClickListener;
    private OnVideoLayoutListener videoClickListener;
    /**
     * The tag is the photo index set in onBindViewHolder. Down darkens the drawable with a
     * translucent black SRC_ATOP filter. Up opens the preview at that index, reports the event and
     * falls into the cancel case to clear the tint. Returning true consumes every event for the
     * view.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        ImageView iv = (ImageView) v;
        int index = (int) v.getTag();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
          case MotionEvent.ACTION_DOWN:
            if (iv.getDrawable() != null) {
              iv.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
              iv.invalidate();
            }
            break;
          case MotionEvent.ACTION_UP:
            photoClickListener
                .onPhotoPreview(index, displayUrls, originalUrls, "dsp_game_detail", 0, 0);
            StatisticsManager.getInstance().reportEvent("click_app_detail_picture_preview");
            // fall through to clear the pressed tint
          case MotionEvent.ACTION_CANCEL:
            if (iv.getDrawable() != null) {
              iv.getDrawable().clearColorFilter();
              iv.invalidate();
            }
            break;
        }
        return true;
      }
    };

    private void addSourceToPreview() {
      if (StringUtils.isEmpty(sourceUrls)) {
        return;
      }

      for (String pic : sourceUrls) {
        originalUrls.add(pic);
        displayUrls.add(pic);
      }
    }

    @Override
    public int getItemCount() {
      if (hasVideoCover()) {
        return displayUrls.size() + 1;
      } else {
        return displayUrls.size();
      }
    }

    @Override
    public int getItemViewType(int position) {
      if (position == 0 && hasVideoCover()) {
        return TYPE_VIDEO;
      }

      return TYPE_PHOTO;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      if (viewType == TYPE_VIDEO) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gdetail_video_photo_wall, parent, false);
        return new VideoViewHolder(view);
      } else if (viewType == TYPE_PHOTO) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail_photo, parent, false);
        return new PhotoViewHolder(view);
      }
      // getItemViewType produces only the two types above.
      return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      if (holder instanceof VideoViewHolder) {
        final VideoViewHolder videoHolder = (VideoViewHolder) holder;
        ViewGroup.LayoutParams layoutParams = videoHolder.itemContainer.getLayoutParams();
        layoutParams.width = this.baseWidth;
        layoutParams.height = this.baseHeight;
        videoHolder.coverView.setUri(UriUtils.toUri(coverUrl)).setResizeOptions(this.baseWidth, this.baseHeight)
            .setRadius(DensityUtils.dp2px(14))
            .loadImage();
        videoHolder.setFileSize(videoFileSize);
        // The slot is handed to the activity only when the play button is tapped.
        videoHolder.playButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (videoClickListener != null) {
              videoClickListener.onVideoLayoutReady(videoHolder.videoContainer);
            }
          }
        });
      } else if (holder instanceof PhotoViewHolder) {
        PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
        ViewGroup.LayoutParams layoutParams = photoHolder.photoView.getLayoutParams();
        // Photo sizes depend on the orientation code and whether a video slot exists. Code 1 with
        // a video: height equals the cover height and width is 108/192 of it, so 552 gives 310.
        // Code 1 without a video: width is 140/375 of the screen and height is 250/140 of that, so
        // 1080 gives 403 x 719. Code 0 reuses the cover size, or the same 343/375 and 343:192
        // formula without a video.
        if (orientation == 1) {
          if (hasVideoCover()) {
            itemHeight = this.baseHeight;
            itemWidth = itemHeight * 108 / 192;
          } else {
            itemWidth = DensityUtils.getScreenWidth() * 140 / 375;
            itemHeight = itemWidth * 250 / 140;
          }
        } else {
          if (hasVideoCover()) {
            itemWidth = this.baseWidth;
            itemHeight = this.baseHeight;
          } else {
            itemWidth = DensityUtils.getScreenWidth() * 343 / 375;
            itemHeight = itemWidth * 192 / 343;
          }
        }
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        photoHolder.photoView.setLayoutParams(layoutParams);

        // process left margin
        if (!hasVideoCover() && position == 0) {
          photoHolder.leftMarginView.setVisibility(View.GONE);
        } else {
          photoHolder.leftMarginView.setVisibility(View.VISIBLE);
        }

        // Adapter positions past the video slot are shifted back by one to index displayUrls. The
        // shifted index is also the tag the touch listener reads.
        if (hasVideoCover()) {
          position = position - 1;
        }

        String photoUrl = displayUrls.get(position);
        int placeHolderId =
            (orientation == 1 ? R.drawable.placeholder_gdetail_photowall_portrait
                : R.drawable.place_holder_normal_landscape);
        photoHolder.photoView.setUri(UriUtils.toUri(photoUrl)).setPlaceHolderResId(placeHolderId)
            .setRadius(DensityUtils.dp2px(14))
            .loadImage();
        photoHolder.photoView.setTag(position);
        photoHolder.photoView.setOnTouchListener(touchListener);
      }
    }

    public void setPhotos(List<String> photoList, int orientation) {
      sourceUrls.clear();
      this.orientation = orientation;
      if (!StringUtils.isEmpty(photoList)) {
        sourceUrls.addAll(photoList);
        addSourceToPreview();
      }
      notifyDataSetChanged();
    }

    public void setVideoCover(String coverUrl, int videoFileSize) {
      this.coverUrl = coverUrl;
      this.videoFileSize = videoFileSize;
      notifyDataSetChanged();
    }

    public boolean hasVideoCover() {
      return StringUtils.isNotBlank(coverUrl);
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
      this.photoClickListener = listener;
    }

    public void setOnVideoLayoutListener(OnVideoLayoutListener listener) {
      this.videoClickListener = listener;
    }

    private static class PhotoViewHolder extends RecyclerView.ViewHolder {
      PaintView photoView;
      View leftMarginView;

      public PhotoViewHolder(View itemView) {
        super(itemView);
        photoView = (PaintView) itemView.findViewById(R.id.photo);
        leftMarginView = itemView.findViewById(R.id.photo_left_margin);
      }
    }

    private static class VideoViewHolder extends RecyclerView.ViewHolder {
      PaintView coverView;
      LinearLayout playButton;
      ConstraintLayout itemContainer;
      TextView fileSizeView;
      FrameLayout videoContainer;

      public VideoViewHolder(View view) {
        super(view);
        itemContainer = (ConstraintLayout) view.findViewById(R.id.cl_item_container);
        coverView = (PaintView) view.findViewById(R.id.pv_video_cover);
        playButton = (LinearLayout) view.findViewById(R.id.iv_video_play);
        videoContainer = (FrameLayout) view.findViewById(R.id.fl_video_container);
        fileSizeView = (TextView) view.findViewById(R.id.resvc_tv_file_size);

        // Rounded clipping with a 14 dp radius uses the outline API, available from API 21; older
        // versions leave the slot unclipped.
        if (AndroidVersion.isAtLeastApi21()) {
          videoContainer.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
              outline.setRoundRect(
                  0, 0, view.getWidth(), view.getHeight(),
                  DensityUtils.dp2px(14)
              );
            }
          });
          videoContainer.setClipToOutline(true);
        }
      }

      /**
       * Converts bytes to megabytes with one decimal, so 15,728,640 becomes 15.0M. Locale.CHINA
       * fixes the decimal point regardless of the device locale.
       */
      public void setFileSize(long fileSize) {
        fileSizeView.setText(String.format(Locale.CHINA, "%.1fM", fileSize * 1.0 / 1024 / 1024));
      }
    }

    public interface OnPhotoClickListener {
      void onPhotoPreview(int cur, ArrayList<String> thumbnail, ArrayList<String> origin, String from, int pattern, long linkId);
    }

    public interface OnVideoLayoutListener {
      void onVideoLayoutReady(@NonNull FrameLayout layoutContainer);
    }
  }

  /**
   * The video is detached below 46% visibility and reattached only above 54% once scrolling stops.
   * The gap between the two thresholds keeps a video near one threshold from flipping between
   * states.
   */
  private class PhotoWallScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);

      if (newState == RecyclerView.SCROLL_STATE_IDLE) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) videoPhotoWall.getLayoutManager();
        int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
        RecyclerView.ViewHolder holder = videoPhotoWall.findViewHolderForAdapterPosition(firstVisiblePos);
        if (holder != null && holder instanceof PhotoWallAdapter.VideoViewHolder) {
          PhotoWallAdapter.VideoViewHolder videoHolder = (PhotoWallAdapter.VideoViewHolder) holder;
          float ratio = getVisibleRatio(videoHolder.videoContainer);
          // Reattaching needs an empty slot and a video that was playing when detached.
          // showVideoCover builds a new player, and restartVideo resumes from savedPosition with
          // the saved mute state.
          if (ratio > 0.54f && videoHolder.videoContainer.getChildCount() == 0 && isResumeOnScroll) {
            showVideoCover(videoHolder.videoContainer);
            restartVideo(); // hit on scroll
          }
        }
      }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);

      LinearLayoutManager layoutManager = (LinearLayoutManager) videoPhotoWall.getLayoutManager();
      int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
      RecyclerView.ViewHolder holder = videoPhotoWall.findViewHolderForAdapterPosition(firstVisiblePos);
      if (holder != null && holder instanceof PhotoWallAdapter.VideoViewHolder) {
        PhotoWallAdapter.VideoViewHolder videoHolder = (PhotoWallAdapter.VideoViewHolder) holder;
        float ratio = getVisibleRatio(videoHolder.videoContainer);
        // Before the views are removed, the playing state, position and mute state are saved. A
        // playing video is paused, not stopped.
        if (ratio < 0.46f && videoHolder.videoContainer.getChildCount() > 0) {
          isResumeOnScroll = ijkVideoView.isPlaying();
          if (isResumeOnScroll) {
            ijkVideoView.pause();
          }
          savedPosition = ijkVideoView.getCurrentPosition();
          isAutoPlay = ijkVideoView.isMuted();
          videoHolder.videoContainer.removeAllViews();
        }
      }
    }
  }

  /**
   * The small controller's fullscreen button always enters fullscreen; its argument is not used.
   */
  private class SmallVideoListener implements ResourceSmallVideoController.ResourceSmallListener {
    @Override
    public void onFullScreenChanged(boolean isFullscreen) {
      enterFullscreen();
    }

    @Override
    public void onMuteClicked() {
      isManualPlay = true;
    }

    @Override
    public void onProgressChanged(float start) {
    }
  }

  /**
   * The full controller's fullscreen button always leaves fullscreen, and its mute button marks
   * the mute state as user-chosen.
   */
  private class FullVideoListener implements ResourceFullVideoController.ResourceFullListener {
    @Override
    public void onMuteClicked() {
      isManualPlay = true;
    }

    @Override
    public void onFullScreenChanged() {
      exitFullscreen();
    }

    @Override
    public void onProgressChanged(float start) {
    }
  }

  private class SurfaceListener implements TextureView.SurfaceTextureListener {

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
      // enterFullscreen routes the player to the surface kept here. The texture view is hidden as
      // soon as the surface exists.
      videoSurface = new Surface(surface);
      videoTextureView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
      if (videoSurface != null) {
        videoSurface.release();
      }
      videoSurface = null;
      // Returning true lets the TextureView release its SurfaceTexture. videoSurface is cleared so
      // enterFullscreen refuses until a new surface arrives.
      return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
  }
}
