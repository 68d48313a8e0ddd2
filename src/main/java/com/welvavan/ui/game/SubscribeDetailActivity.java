/*
 * Shows the detail screen for one subscribable game, with a header, tag chips, a two-page pager
 * (detail and comments) and a footer button that books or unbooks the game. onCreate registers
 * callbackHandler with EventNotifyCenter and a SubscribeReceiver with DownloadService, builds the
 * views, then calls reload, which asks HomeModule for the detail. The answer comes back
 * asynchronously to onRecvSubscribeDetail, which binds the header, builds the pager and applies
 * server colors when the game's view is customized. The shared bookStatus field drives the footer
 * button; the subscribe, unsubscribe and check handlers update it, and each ignores events for any
 * other game id. onDestroy removes both registrations made in onCreate.
 */
package com.welvavan.ui.game;

import com.skin.theme.ThemeDelegate;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.data.UserManager;
import com.welvavan.data.game.GameCommentItem;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.data.topic.MessageCounter;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.ColorUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.area.SubscribeDetail;
import com.welvavan.module.game.CheckSubscribeInfo;
import com.welvavan.module.home.HomeModule;
import com.welvavan.service.DownloadService;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.action.screenshot.ScreenshotCache;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.base.ScrollableFragment;
import com.welvavan.ui.base.ViewPagerAdapter;
import com.welvavan.utils.DownFileType;
import com.welvavan.utils.ThemeDressUp;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.widget.dialog.SubscribeDialog;
import com.welvavan.widget.scrollable.ScrollableView;
import com.welvavan.widget.scrollable.ScrollableLayout;
import com.welvavan.widget.scrollable.Scrollable;
import com.welvavan.widget.scrollable.OnScrollChangedListener;
import com.welvavan.widget.textview.EmojiTextView;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubscribeDetailActivity extends HTBaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Log tag for the color validation and parse errors in applyCustomColors.
     */
    private static final String TAG = "SubscribeDetailActivity";

    /**
     * One key serves both the launching intent extra and the saved-state bundle, so onCreate can
     * read either with the same name.
     */
    public static final String EXTRA_GAME_ID = "GAME_ID";

    /**
     * Exactly five tag chip views; bindDetail and applyCustomColors only fill them when the tag
     * list has fewer than 6 entries, so index i stays within 0..4 (three tags fill tag0..tag2 and
     * leave the others untouched).
     */
    private static final int[] tagViewIds = new int[]{R.id.tag0,R.id.tag1,R.id.tag2,R.id.tag3,R.id.tag4};

    /**
     * Falls back to 0 when neither the saved state nor the intent holds an id; initTabsAndCover
     * treats any value <= 0 as invalid, and every event handler compares incoming ids against it.
     */
    private long mGameId;
    /**
     * Header height measured in onWindowFocusChanged; bindDetail adds 20dp to it for movie
     * entries.
     */
    private int mHeight;
    private ViewPager mPager;

    private BaseLoadingLayout loadingLayout;
    private RelativeLayout userCommentLayout;
    private View footerLayout, footerSplit;
    private ViewSwitcher footerSwitcher;
    private TextView commentButton;
    private TextView downloadButton;
    private CheckBox sortCheckBox;

    private ScrollableLayout scrollableLayout;
    private PagerSlidingTabStrip tabStrip;
    private ViewPagerAdapter pagerAdapter;
    private ImageView screenshotView;

    private PipelineView coverImage;
    private EmojiTextView nameView;
    private TextView versionView;
    private View headerView, rootView;
    /**
     * Alias of this, used as the Context inside anonymous listeners.
     */
    private SubscribeDetailActivity activity;
    /**
     * Stays 0 until the end of initTabsAndCover, so initViews reads 0 here; initTabsAndCover then
     * sets the default cover height.
     */
    private int mCoverFirstHeight;

    private FooterViewHelper footerHelper;

    private SubscribeReceiver subscribeReceiver;
    private SubscribeCommentCuzFragment commentFragment;

    /**
     * Null until the first successful detail response; the theme hooks and the comment click
     * listener check it before use.
     */
    private SubscribeDetail subscribeDetail;
    // 游戏的颜色配置
    private int backgroundColor, textColorPrimary, textColorSecondary;
    /**
     * Set once a detail with viewCustomized == 1 is bound; it picks button drawables instead of
     * the selected state for the sort checkbox.
     */
    private boolean customizedView = false;
    /**
     * A value of 1 shows the sort checkbox as checked; bindDetail only overrides it when the
     * server sends a non-zero value.
     */
    private int commentSort = 0;

    /**
     * 0 means not booked; the click handler and updateSubscribeButton treat every other value as
     * booked.
     */
    private int bookStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_resource_subscribe_detail);

        // Registered before reload so the detail response cannot arrive with no listener; removed
        // again in onDestroy.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        subscribeReceiver = new SubscribeReceiver();
        // Each broadcast this receiver gets triggers a fresh subscription check for mGameId.
        DownloadService.registerReceiver(subscribeReceiver);

        Intent intent = getIntent();
        // A saved id wins over the intent extra, so a recreated activity keeps the game it showed
        // before.
        if (savedInstanceState != null) {
            mGameId = savedInstanceState.getLong(EXTRA_GAME_ID, 0);
        } else {
            mGameId = intent.getLongExtra(EXTRA_GAME_ID, 0);
        }

        // initViews must run before the other setup steps because they use the views it looks up;
        // reload comes last so the asynchronous response binds into views that already exist.
        setupTitleBar();
        initViews();
        initTabsAndCover();
        bindListeners();
        reload();

        // 显示加载中特效
        loadingLayout.showLoading();
        showLoadingState();
    }

    private void showLoadingState() {
        // The previous-screen screenshot is hidden while loading and the loading layout is shown
        // over the header.
        screenshotView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        rootView = findViewById(R.id.root_view);
        headerView = findViewById(R.id.detail_header);
        coverImage = (PipelineView) findViewById(R.id.coverImage);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab);
        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);
        mPager = (ViewPager) findViewById(R.id.view_pager);
        footerLayout = findViewById(R.id.rly_footer);
        footerSplit = findViewById(R.id.split_footer);
        footerSwitcher = (ViewSwitcher) findViewById(R.id.sw_footer);
        userCommentLayout = (RelativeLayout) findViewById(R.id.rly_user_comment);
        commentButton = (TextView) findViewById(R.id.tv_comment);
        sortCheckBox = (CheckBox) findViewById(R.id.tv_sort);
        downloadButton = (TextView) findViewById(R.id.tv_download_action);
        // Starts with the unbooked label, matching what updateSubscribeButton(0) sets.
        downloadButton.setText("预约");
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-out users are only sent to login; booking state is untouched.
                if (!UserManager.getInstance().isLoggedIn()) {
                    ActivityLauncher.startLogin(SubscribeDetailActivity.this);
                    return;
                }

                // Neither branch changes bookStatus here; it changes only when the subscribe or
                // unsubscribe result event reaches the handler.
                if (bookStatus == 0) {
                    showSubscribeDialog();
                }else {
                    HomeModule.getInstance().unsubscribe(mGameId);
                }
            }
        });

        ImageButton sysHeaderFlright = (ImageButton) findViewById(R.id.sys_header_flright_img);
        sysHeaderFlright.setVisibility(View.GONE);

        // Wraps the footer so applyCustomColors can restyle it through applyStyle.
        footerHelper = new FooterViewHelper(footerLayout);

        loadingLayout = (BaseLoadingLayout) findViewById(R.id.game_base_loading_layout);

        PipelineView animationCover = (PipelineView) findViewById(R.id.iv_game_animation_cover);
        // The animation cover is sized to the full screen and shifted up by the screen height
        // minus mCoverFirstHeight, so only its bottom mCoverFirstHeight pixels overlap the layout;
        // with a screen height of 1920 and a cover of 600 the top margin is -1320.
        RelativeLayout.LayoutParams animationCoverLayoutParams = (RelativeLayout.LayoutParams) animationCover.getLayoutParams();
        animationCoverLayoutParams.height = DensityUtils.getScreenHeight(this);
        animationCoverLayoutParams.width = DensityUtils.getScreenWidth(this);
        animationCoverLayoutParams.topMargin = mCoverFirstHeight - DensityUtils.getScreenHeight(this);

        screenshotView = (ImageView) findViewById(R.id.iv_pre_activity_screenshot);
        // The params are changed in place; since this runs in onCreate before the first layout
        // pass, the full-screen size takes effect when the view is first measured.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) screenshotView.getLayoutParams();
        params.height = DensityUtils.getScreenHeight(this);
        params.width = DensityUtils.getScreenWidth(this);
        params.bottomMargin = 0;
        params.topMargin = 0;
    }

    private void showSubscribeDialog(){
        SubscribeDialog subscribeDialog = new SubscribeDialog(this);
        subscribeDialog.showDialog();
        // Both choices subscribe the same game; confirming passes the entered email and skipping
        // subscribes without one.
        subscribeDialog.setOnSubscribeListener(new SubscribeDialog.OnSubscribeListener() {
            @Override
            public void onConfirm(String email) {
                HomeModule.getInstance().subscribe(mGameId, email);
            }

            @Override
            public void onSkip() {
                HomeModule.getInstance().subscribe(mGameId, "");
            }
        });
    }

    private void initTabsAndCover() {
        // An invalid id shows a toast and closes the screen.
        if (mGameId <= 0) {
            Toast.makeText(this, getString(R.string.resource_invalid), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        tabStrip.setTextColor(com.skin.theme.ThemeUtils.getColor(this, android.R.attr.textColorSecondary));
        tabStrip.setIndicatorColor(com.skin.theme.ThemeUtils.getColor(this, R.attr.textColorGreen));
        tabStrip.setTextSize(DensityUtils.dipToPx(this, 15));
        tabStrip.setShouldExpand(true);
        tabStrip.setBackgroundResource(com.skin.theme.ThemeUtils.getResourceId(this, R.attr.backgroundDefault));
        tabStrip.setDividerColor(getResources().getColor(R.color.transparent));
        tabStrip.setHighlightSelectedTab(true);
        tabStrip.setUnderlineColor(com.skin.theme.ThemeUtils.getColor(this, R.attr.splitColor));
        // The tab strip becomes the drag handle of the scrollable layout.
        scrollableLayout.setDraggableView(tabStrip);

        //这里设置上次的截屏数据源
        Bitmap screenshot = ScreenshotCache.getInstance().getScreenshot();
        // The cached screenshot is shown only when one exists and a cover height is already known.
        if (screenshot != null && mCoverFirstHeight > 0) {
            screenshotView.setImageBitmap(screenshot);
        } else {
            screenshotView.setVisibility(View.GONE);
        }
        // 没有设置占位图大小，则使用默认大小
        if (mCoverFirstHeight <= 0) {
            // Default cover is 5/12 of the screen width plus the title bar height; a 1080px wide
            // screen gives 1080*5/12 = 450 plus the title bar.
            int defaultHeight = (int) Math.ceil(DensityUtils.getScreenWidth(activity) * 5 / 12);
            int titleBarHeight = activity.getResources().getDimensionPixelSize(R.dimen.title_bar_height);
            mCoverFirstHeight = defaultHeight + titleBarHeight;
        }
    }

    private void bindListeners() {
        commentButton.setOnClickListener(commentClickListener);
        // The activity itself handles checkbox changes; getFragments and onCommentFinish detach it
        // temporarily.
        sortCheckBox.setOnCheckedChangeListener(this);
        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View view) {
                // Retry just reissues the request; the result comes back through the same detail
                // handler.
                reload();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // update topMargin of others
        int height = headerView.getHeight();
        // This runs on every focus change, so a later call resets the pager margin to the plain
        // header height even after bindDetail added 20dp for movies.
        mHeight = height;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, height, 0, 0);
        mPager.setLayoutParams(lp);
        // Reports the focus change to the method-tracing library.
        AppMethodBeat.at(this, hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same key onCreate reads first on recreation.
        outState.putLong(EXTRA_GAME_ID, mGameId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Undoes the two registrations from onCreate and releases the cached screenshot.
        DownloadService.unregisterReceiver(subscribeReceiver);
        ScreenshotCache.getInstance().destroy();
        EventNotifyCenter.remove(callbackHandler);
        super.onDestroy();
    }

    private void setupTitleBar() {
        // msgButton, backButton and super.downloadButton are title bar buttons from the base
        // class; this class's own downloadButton field is the footer booking button, hence the
        // explicit super.
        msgButton.setBackgroundResource(R.drawable.sl_title_bar_button);
        ThemeDressUp.applyThemeDrawable(this, msgButton, R.drawable.ic_message);

        super.downloadButton.setBackgroundResource(R.drawable.sl_title_bar_button);
        ThemeDressUp.applyThemeDrawable(this, super.downloadButton, R.drawable.ic_home_download);

        backButton.setBackgroundResource(R.drawable.sl_title_bar_button);
        backButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_nav_back), null, null, null);
        // Index 0 of getCompoundDrawables is the left drawable just set above.
        ThemeDressUp.applyBrightnessFilter(this, backButton.getCompoundDrawables()[0]);
    }

    /**
     * Fragments found by tag are reused; only a missing fragment is created and given the current
     * detail. The list order (detail, comment) matches positions 0 and 1 in PageListener.
     */
    private List<ScrollableFragment> getFragments() {
        FragmentManager manager = getSupportFragmentManager();
        List<ScrollableFragment> fragments = new ArrayList<>();
        SubscribeDetailCuzFragment detailFragment = (SubscribeDetailCuzFragment) manager.findFragmentByTag("SubscribeDetailCuzFragment");
        if (detailFragment == null) {
            detailFragment = SubscribeDetailCuzFragment.newInstance(mGameId, "");
            detailFragment.showDetail(subscribeDetail);
        }
        commentFragment = (SubscribeCommentCuzFragment) manager.findFragmentByTag("ResourceCommentCuzFragment");
        if (commentFragment == null) {
            // The listener is detached while the checked state is set, so the setup does not post
            // a sort event through onCheckedChanged; it is reattached afterwards.
            sortCheckBox.setOnCheckedChangeListener(null);
            // On the first bind customizedView is still false here, so the selected-state branch
            // runs and bindDetail then swaps in the drawable.
            if (commentSort == 1) {
                sortCheckBox.setChecked(true);
                if(customizedView){
                    sortCheckBox.setButtonDrawable(R.drawable.comment_defalut_theme);
                } else {
                    sortCheckBox.setSelected(true);
                }
            } else {
                sortCheckBox.setChecked(false);
                if(customizedView){
                    sortCheckBox.setButtonDrawable(R.drawable.comment_time_theme);
                } else {
                    sortCheckBox.setSelected(false);
                }
            }
            sortCheckBox.setOnCheckedChangeListener(this);

            commentFragment = SubscribeCommentCuzFragment.newInstance(mGameId, commentSort);
            commentFragment.setSubscribeDetail(subscribeDetail);
        }
        Collections.addAll(fragments, detailFragment, commentFragment);
        return fragments;
    }

    private void reload() {
        // Asynchronous; the result is delivered to onRecvSubscribeDetail.
        HomeModule.getInstance().requestSubscribeDetail(mGameId);
    }

    private void bindDetail(final SubscribeDetail detail) {
        // Stored first because getFragments and applyCustomColors read the field rather than the
        // parameter.
        subscribeDetail = detail;
        PaintView iconView = (PaintView) findViewById(R.id.avatar);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iconView.getLayoutParams();
        // Movie entries get a 65x85dp poster icon and push the pager 20dp further below the
        // header.
        if (DownFileType.isMovie(detail.gameinfo.downFileType)){
            layoutParams.width = DensityUtils.dipToPx(this, 65);
            layoutParams.height = DensityUtils.dipToPx(this, 85);
            iconView.setLayoutParams(layoutParams);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, mHeight + DensityUtils.dipToPx(this, 20), 0, 0);
            mPager.setLayoutParams(params);
        }
        // The logo is loaded with 8dp rounded corners.
        ActivityLauncher.loadImageRadius(iconView, detail.gameinfo.applogo,
            DensityUtils.dipToPx(activity, 8));

        nameView = (EmojiTextView) findViewById(R.id.nick);
        nameView.setText(detail.gameinfo.getAppTitle());
        versionView = (TextView) findViewById(R.id.version);

        List<String> tags = detail.gameinfo.getTagList();
        if (tags != null && !tags.isEmpty()) {
            // Lists of 6 or more tags are skipped so the index never goes past the five chip
            // views.
            if (tags.size() < 6) {
                for (int i=0; i<tags.size(); i++) {
                    String tag = tags.get(i);
                    TextView tv = (TextView) findViewById(tagViewIds[i]);
                    int color = DrawableUtils.getTagTextColor(tag, this);
                    Drawable background = DrawableUtils.getTagBackground(this, tag);
                    tv.setBackgroundDrawable(background);
                    tv.setTextColor(color);
                    tv.setText(tag);
                    tv.setVisibility(View.VISIBLE);
                }
            }
        }
        // Must be set before setupPager, because getFragments builds the comment fragment and the
        // checkbox state from commentSort.
        if (detail.commentSort != 0) {
            commentSort = detail.commentSort;
        }
        setupPager(detail);

        // Customized games replace the theme look: sort drawable, cover image and server colors.
        if (subscribeDetail.gameinfo.viewCustomized == 1) {
            customizedView = true;
            if(commentSort == 1){
                sortCheckBox.setButtonDrawable(R.drawable.comment_defalut_theme);
            } else {
                sortCheckBox.setButtonDrawable(R.drawable.comment_time_theme);
            }
            loadCoverImage();
            applyCustomColors();
        }
    }

    private void loadCoverImage() {
        String coverImageUrl = subscribeDetail.gameinfo.coverImage;
        // The size suffix is appended to the base url; a base url u requests u_720x0.jpeg.
        coverImageUrl = String.format("%s_720x0.jpeg", coverImageUrl);

        coverImage.loadImage(UriUtils.toUri(coverImageUrl), Config.defaultConfig(), new PipelineView.OnLoadListener() {
            @Override
            public void onLoadFailed() {
            }

            @Override
            public void onProgress(float percent) {
            }

            @Override
            public void onLoadSuccess(Drawable drawable) {
                //高度按比例缩放
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) coverImage.getLayoutParams();
                // Height is 0.5275 of the screen width; 1080px wide gives (int)569.7 = 569. The
                // cover is made visible only on success, so a failed load leaves its layout
                // visibility.
                llp.width = DensityUtils.getScreenWidth(activity);
                llp.height = (int) (llp.width * 0.5275);
                coverImage.setLayoutParams(llp);
                coverImage.setVisibility(View.VISIBLE);
            }
        });
    }

    private void updateSubscribeButton(int bookStatus) {
        // 0 shows the unbooked label; any other value shows the booked label and sets selected so
        // the drawable state changes.
        if (bookStatus == 0) {
            downloadButton.setText("预约");
            downloadButton.setSelected(false);
        } else {
            downloadButton.setText("已预约");
            downloadButton.setSelected(true);
        }
    }

    private void applyCustomColors() {
        // All five server strings must pass the check; one bad value logs them all and leaves the
        // theme colors in place.
        if (!ColorUtils.isValidColor(subscribeDetail.gameinfo.backgroundColor)
                || !ColorUtils.isValidColor(subscribeDetail.gameinfo.fontColor1st)
                || !ColorUtils.isValidColor(subscribeDetail.gameinfo.fontColor2nd)
                || !ColorUtils.isValidColor(subscribeDetail.gameinfo.separatorColor)
                || !ColorUtils.isValidColor(subscribeDetail.gameinfo.backgroundColorQuote)) {

            Logger.e(TAG,
                    "invalid color backgroundColor(%s) fontColor1st(%s) fontColor2nd(%s) separatorColor(%s) backgroundColorQuote(%s)",
                    subscribeDetail.gameinfo.backgroundColor,
                    subscribeDetail.gameinfo.fontColor1st,
                    subscribeDetail.gameinfo.fontColor2nd,
                    subscribeDetail.gameinfo.separatorColor,
                    subscribeDetail.gameinfo.backgroundColorQuote);
            return;
        }

        int separatorColor;
        int backgroundColorQuote;
        // Color.parseColor throws IllegalArgumentException on unknown formats; the catch logs and
        // returns before any view is recolored.
        try {
            this.backgroundColor = Color.parseColor(subscribeDetail.gameinfo.backgroundColor);
            this.textColorPrimary = Color.parseColor(subscribeDetail.gameinfo.fontColor1st);
            this.textColorSecondary = Color.parseColor(subscribeDetail.gameinfo.fontColor2nd);
            separatorColor = Color.parseColor(subscribeDetail.gameinfo.separatorColor);
            backgroundColorQuote = Color.parseColor(subscribeDetail.gameinfo.backgroundColorQuote);

            // only validates the translucent variant of the primary font color
            String fontColor32 = subscribeDetail.gameinfo.fontColor1st.replace("#", "#32");
            Color.parseColor(fontColor32);
        } catch(Exception e) {
            Logger.e(TAG,
                    "backgroundColor(%s) fontColor1st(%s) fontColor2nd(%s) separatorColor(%s) backgroundColorQuote(%s) exception(%s)",
                    subscribeDetail.gameinfo.backgroundColor,
                    subscribeDetail.gameinfo.fontColor1st,
                    subscribeDetail.gameinfo.fontColor2nd,
                    subscribeDetail.gameinfo.separatorColor,
                    subscribeDetail.gameinfo.backgroundColorQuote, e.toString());
            return;
        }

        // The parsed values were stored in fields above so the theme hooks can reuse them; local
        // copies keep the code below short.
        int backgroundColor = this.backgroundColor;
        int fontColor1st = this.textColorPrimary;
        int fontColor2nd = this.textColorSecondary;
        setTitleBarColor(backgroundColor);
        rootView.setBackgroundColor(backgroundColor);
        nameView.setTextColor(fontColor1st);
        versionView.setTextColor(fontColor2nd);
        headerView.setBackgroundColor(backgroundColor);

        tabStrip.setTextColor(fontColor2nd);
        tabStrip.setSelectedTextColor(fontColor1st);
        tabStrip.setShouldExpand(true);
        tabStrip.setUnderlineColor(separatorColor);
        tabStrip.setBackgroundColor(backgroundColor);

        List<String> tags = subscribeDetail.gameinfo.getTagList();
        if (tags != null && !tags.isEmpty()) {
            // Same five-chip bound as in bindDetail; chips are recolored with a background built
            // from the primary font color.
            if (tags.size() < 6) {
                for (int i = 0; i < tags.size(); i++) {
                    String tag = tags.get(i);
                    TextView tv = (TextView) findViewById(tagViewIds[i]);
                    Drawable background = DrawableUtils.createTagBackground(this, fontColor1st);
                    tv.setBackgroundDrawable(background);
                    tv.setTextColor(fontColor1st);
                    tv.setText(tag);
                    tv.setVisibility(View.VISIBLE);
                }
            }
        }

        /*主按钮UI */
        footerLayout.setBackgroundColor(backgroundColorQuote);
        footerSplit.setBackgroundColor(separatorColor);
        commentButton.setTextColor(fontColor1st);
        int px = DensityUtils.dipToPx(activity, 60);
        // Two separate drawables are built with the same arguments so the footer and the comment
        // button do not share one drawable's state.
        Drawable footerBackground = DrawableUtils.createButtonBackground(activity, backgroundColorQuote, backgroundColor, fontColor1st, px);
        Drawable commentButtonBackground = DrawableUtils.createButtonBackground(activity, backgroundColorQuote, backgroundColor, fontColor1st, px);

        footerHelper.applyStyle(footerBackground, fontColor1st);

        // Newer API levels use setBackground, older ones the deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            commentButton.setBackground(commentButtonBackground);
        } else {
            commentButton.setBackgroundDrawable(commentButtonBackground);
        }
    }

    private void setupPager(SubscribeDetail detail) {
        // Runs on each successful detail response, building a new adapter from getFragments and
        // wiring it to the tab strip.
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getResources(), getFragments());
        mPager.setAdapter(pagerAdapter);
        mPager.addOnPageChangeListener(new PageListener());
        tabStrip.setViewPager(mPager);

        // The scrollable layout asks the current page's fragment whether it can still scroll;
        // before an adapter exists it answers false.
        scrollableLayout.setCanScrollVerticallyDelegate(new ScrollableView() {
            @Override
            public boolean canScrollVertically(int direction) {
                if (pagerAdapter != null) {
                    return pagerAdapter.canScrollVertically(mPager.getCurrentItem(), direction);
                }
                return false;
            }
        });
        // Fling momentum left over after the layout stops scrolling is handed to the current
        // page's fragment.
        scrollableLayout.setOnFlingOverListener(new Scrollable() {
            @Override
            public void onFlingOver(int currentY, long duration) {
                if (pagerAdapter != null) {
                    ScrollableFragment fragment = pagerAdapter.getFragment(mPager.getCurrentItem());
                    fragment.onFlingOver(currentY, duration);
                }
            }
        });
        scrollableLayout.addOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {
                // The tab strip stays put until y reaches maxY, then moves by the overshoot so it
                // stays pinned; with maxY 500 and y 520 it moves 20px. The cover moves by y/2 with
                // integer division (520 gives 260), a parallax effect.
                float translationY = y < maxY ? 0 : y - maxY;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    tabStrip.setTranslationY(translationY);
                    coverImage.setTranslationY(y / 2);
                }
            }
        });
        // A limit of 1 keeps both pages alive while the other is shown.
        mPager.setOffscreenPageLimit(1);
        mPager.setCurrentItem(0);
    }

    private View.OnClickListener commentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_comment) {
                // Falls back to the default title when the detail or its title is not loaded yet.
                String appTitle = "游戏";
                if (subscribeDetail != null && subscribeDetail.gameinfo != null
                        && subscribeDetail.gameinfo.getAppTitle() != null) {
                    appTitle = subscribeDetail.gameinfo.getAppTitle();
                }
                ActivityLauncher.openGameComment((Activity) activity, mGameId, appTitle, (GameCommentItem) null);
                StatisticsManager.getInstance().sendEvent("click_app_detail_tab_start_comment");
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkbox stays disabled until the message 1539 handler re-enables it; the posted
        // message id depends only on the checked state.
        sortCheckBox.setEnabled(false);
        int msgId = sortCheckBox.isChecked() ? 1538 : 1537;
        EventNotifyCenter.notifyEvent(TopicEvents.class, msgId);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // Page 0 (detail) shows the footer switcher and page 1 (comments) shows the user
            // comment bar; the second block also sends a statistics event per tab.
            if (position == 0) {
                footerSwitcher.setVisibility(View.VISIBLE);
                userCommentLayout.setVisibility(View.GONE);
            } else if (position == 1) {
                footerSwitcher.setVisibility(View.GONE);
                userCommentLayout.setVisibility(View.VISIBLE);
            }

            if (position == 0) {
                footerSwitcher.setVisibility(View.VISIBLE);
                userCommentLayout.setVisibility(View.GONE);
                StatisticsManager.getInstance().sendEvent("click_app_detail_tab_detail");
            } else if (position == 1) {
                footerSwitcher.setVisibility(View.GONE);
                userCommentLayout.setVisibility(View.VISIBLE);
                StatisticsManager.getInstance().sendEvent("click_app_detail_tab_comment");
            }
        }
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder setter) {
        // Only non-customized details are registered with the theme builder and have their colors
        // cached from the theme.
        if (subscribeDetail != null && subscribeDetail.gameinfo != null
                && subscribeDetail.gameinfo.viewCustomized == 1) {
            //自定义游戏详情，会在回调函数中设置颜色值
            return;
        }

        super.configureTheme(setter);
        if (tabStrip != null) {
            setter.add(tabStrip);
        }

        setter.backgroundColor(R.id.game_base_loading_layout, R.attr.backgroundDefault)
                .backgroundColor(R.id.sliding_tab, R.attr.backgroundDefault)
                .textColor(R.id.nick, android.R.attr.textColorPrimary)
                .textColor(R.id.version, android.R.attr.textColorSecondary)
                .brightness(R.id.avatar, R.attr.valBrightness);
        // Cached so the title bar and other code can reuse the theme colors the same way as server
        // colors.
        backgroundColor = com.skin.theme.ThemeUtils.getColor(activity, R.attr.backgroundDefault);
        textColorPrimary = com.skin.theme.ThemeUtils.getColor(activity, android.R.attr.textColorPrimary);
        textColorSecondary = com.skin.theme.ThemeUtils.getColor(activity, android.R.attr.textColorSecondary);
    }

    @Override
    protected void onThemeApplied(int theme) {
        // A customized detail keeps its own title bar color and skips the base theme handling.
        if (subscribeDetail != null && subscribeDetail.gameinfo != null
                && subscribeDetail.gameinfo.viewCustomized == 1) {
            setTitleBarColor(backgroundColor);
            return;
        }

        super.onThemeApplied(theme);
        // The tab strip is refreshed only after a detail is bound.
        if (tabStrip != null && subscribeDetail != null) {
            tabStrip.refreshTheme();
        }
    }

    @Override
    protected void applyDressUp(ThemeDelegate.ThemeBuilder setter, HlxTheme theme) {
        super.applyDressUp(setter, theme);
        // The base dress-up runs first; a customized detail then puts its own title bar color back
        // on top.
        if (subscribeDetail != null && subscribeDetail.gameinfo != null
                && subscribeDetail.gameinfo.viewCustomized == 1) {
            setTitleBarColor(backgroundColor);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the comment fragment found or created in getFragments.
        if (commentFragment != null) {
            commentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected int getDayThemeRes() {
        return R.style.TransBgAppTheme;
    }

    @Override
    protected int getNightThemeRes() {
        return R.style.TransBgAppTheme_Night;
    }

    private class SubscribeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast triggers a check; its result arrives at the message 1814 handler.
            HomeModule.getInstance().checkSubscribe(mGameId);
        }

    }

    private void updateMessageBadge() {
        // Counts above 99 show as "99+" (150 gives "99+", 5 gives "5"); 0 or less hides the badge.
        int dmCount = MessageCounter.getInstance().getCount();
        TextView tvDm = (TextView) findViewById(R.id.tv_dm);
        if (dmCount > 0) {
            tvDm.setVisibility(View.VISIBLE);
            if (dmCount > 99) {
                tvDm.setText("99" + "+");
            } else {
                tvDm.setText(String.valueOf(dmCount));
            }
        } else {
            tvDm.setVisibility(View.GONE);
        }
    }

    /**
     * EventNotifyCenter routes each message id to the method annotated with it; the handler
     * receives events from its registration in onCreate until its removal in onDestroy.
     */
    private CallbackHandler callbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 1810)
        public void onRecvSubscribeDetail(boolean isSuc, SubscribeDetail detail) {
            // Success needs a non-null detail and gameinfo, and responses for another appid are
            // ignored.
            if (isSuc && detail != null && detail.gameinfo != null) {
                if (detail.gameinfo.appid == mGameId) {
                    loadingLayout.showContent();
                    bindDetail(detail);
                    // Booking state and the date text are set after bindDetail, which runs first
                    // for every matching response.
                    bookStatus = detail.bookStatus;

                    versionView.setText(detail.publishDate);
                    updateSubscribeButton(bookStatus);
                }
            } else {
                Logger.e(this, "onRecvSubscribeDetail no recv, detaill = " + detail);
                // A failure shows the error view only while still loading, so content already on
                // screen is kept.
                if (loadingLayout.getState() == BaseLoadingLayout.STATE_LOADING) {
                    loadingLayout.showError();
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 774)
        public void onRefreshCount() {
            updateMessageBadge();
        }

        @EventNotifyCenter.MessageHandler(message = 1539)
        public void onCommentFinish(boolean isSuc, int totalCount) {
            // Re-enables the checkbox disabled in onCheckedChanged; a non-zero totalCount checks
            // it and 0 unchecks it, with the listener detached so this update posts no new sort
            // event.
            sortCheckBox.setEnabled(true);
            sortCheckBox.setOnCheckedChangeListener(null);
            sortCheckBox.setChecked(totalCount == 0 ? false : true);
            sortCheckBox.setOnCheckedChangeListener(SubscribeDetailActivity.this);
                if(customizedView){
                    sortCheckBox.setButtonDrawable(totalCount == 0 ? R.drawable.comment_time_theme : R.drawable.comment_defalut_theme);
                } else {
                    sortCheckBox.setSelected(totalCount == 0 ? false : true);
                }

        }

        @EventNotifyCenter.MessageHandler(message = 1811)
        public void onResourceSubscribe(boolean isSuc, SimpleBaseInfo info, long appid) {
            // Results for other games are ignored.
            if (appid != mGameId){
                return;
            }

            if (isSuc) {
                // Success marks the game booked and shows the server message; failure shows the
                // returned info instead.
                bookStatus = 1;
                updateSubscribeButton(bookStatus);
                ActivityLauncher.showToast(SubscribeDetailActivity.this, info.msg);
            } else {
                ActivityLauncher.showInfoMessage(SubscribeDetailActivity.this, info);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1812)
        public void onResourceUnsubscribe(boolean isSuc, SimpleBaseInfo info, long appid) {
            if (appid != mGameId){
                return;
            }

            if (isSuc) {
                // Success marks the game unbooked, the mirror of the subscribe handler.
                bookStatus = 0;
                updateSubscribeButton(bookStatus);
                ActivityLauncher.showToast(SubscribeDetailActivity.this, info.msg);
            } else {
                ActivityLauncher.showInfoMessage(SubscribeDetailActivity.this, info);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1814)
        public void onCheckSubscribe(boolean isSuc, CheckSubscribeInfo info, long appid) {
            if (appid != mGameId){
                return;
            }

            // isBook is copied as is, so any non-zero value shows the booked label.
            bookStatus = info.isBook;
            updateSubscribeButton(bookStatus);
        }
    };

}
