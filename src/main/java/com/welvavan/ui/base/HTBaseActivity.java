/*
 * Base activity that puts every screen inside a shared frame with a title bar, search header,
 * filter header and loading overlay. onCreate inflates the frame in initViews, then fills the
 * download badge and applies the title-bar look, so initViews must run first. Both setContentView
 * overloads place the screen's view inside the frame's content container instead of replacing the
 * window content. As a LoadingCallback it shows the overlay when a request starts and hides it on
 * success or error. Theme switches and dress-up themes from the parent class both end in
 * applyTitleBarTheme, which subclasses can follow through onTitleBarThemeApplied.
 */
package com.welvavan.ui.base;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.HTApplication;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.data.topic.DownloadCountsManager;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.response.ResponseData;
import com.welvavan.image.core.common.util.ImageUtils;
import com.welvavan.resources.R;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.utils.ThemeDressUp;
import com.welvavan.widget.ThemeRelativeLayout;
import com.welvavan.widget.textview.EmojiTextView;
import com.welvavan.widget.textview.FilterCheckedTextView;

public abstract class HTBaseActivity extends HTBaseThemeActivity implements LoadingCallback {

    protected ImageButton rightImageButton = null;
    protected Button backButton = null;
    protected Button leftButton = null;
    protected Button rightButton = null;
    protected RelativeLayout backLayout = null;
    protected RelativeLayout downloadLayout = null;
    protected LinearLayout filterLayout;

    protected EmojiTextView nickTextView;

    protected ImageButton rightSecondButton;
    protected ImageButton searchButton;
    protected ImageButton headerImageButton;
    protected ImageButton msgButton;
    protected ImageButton downloadButton;
    protected ThemeRelativeLayout headerLayout;
    private RelativeLayout rootLayout;

    protected View splitView;

    private LayoutInflater mInflater = null;
    private ViewGroup contentContainer = null;
    private View loadingView;
    private TextView progressText;

    protected Button searchBackButton = null;
    protected EditText searchEditText = null;
    protected ImageView clearButton = null;
    protected ImageView searchImageView = null;
    protected Button filterBackButton = null;
    protected FilterCheckedTextView filterTextView = null;


    /**
     * When true, the back button opens the home screen's first tab after finishing this activity.
     */
    protected boolean shouldReturnHome = false;


    /**
     * Fraction of the screen height that the area below the visible frame must exceed to count as
     * an open keyboard.
     */
    private static final float KEYBOARD_HEIGHT_RATIO = 0.2f;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any setContentView(int) call, which inflates with it.
        mInflater = LayoutInflater.from(this);

        // Must precede the badge and theme calls below, which use the views initViews looks up.
        initViews();

        updateMsgCount();
        updateDownloadCount();
        applyTitleBarTheme();
    }

    protected void applyThemeBackground(HlxTheme hlxTheme) {
        // Only a background file that exists on disk is used; otherwise the header keeps its
        // current background.
        String path = ThemeDressUp.findBackgroundImage0(hlxTheme);
        if (FileUtils.exists(path)) {
            Config config = Config.defaultConfig();
            // If the image fails to load, the theme's normal title-bar background is shown
            // instead.
            config.errorHolder = ThemeUtils.resolveThemeResource(this, R.attr.backgroundTitleBar);
            headerLayout.setImage(ImageUtils.toUri(path), config, new ThemeRelativeLayout.ImageLoadCallback() {
                @Override
                public void onImageSet(Drawable drawable) {
                    // The brightness filter is applied to the header background once the image is
                    // in place.
                    ThemeDressUp.applyBrightnessFilter(HTBaseActivity.this, headerLayout.getBackground());
                }

                @Override
                public void onLoadFailed() {
                }

                @Override
                public void onProgressUpdate(float progress) {
                }
            });
        }
    }

    protected void applyTitleBarTheme() {
        // Dress-up themes use the title-bar button selector and themed icons; otherwise every
        // drawable is resolved from the current theme's attributes, so night and day styles differ
        // here.
        if (ThemeDressUp.isThemeEnabled()) {
            HlxTheme hlxTheme = ThemeDressUp.getCurrentHlxTheme();
            applyThemeBackground(hlxTheme);
            msgButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            ThemeDressUp.applyThemeDrawable(this, msgButton, R.drawable.ic_message);
            searchButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            ThemeDressUp.applyThemeDrawable(this, searchButton, R.drawable.ic_main_search);
            downloadButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            ThemeDressUp.applyThemeDrawable(this, downloadButton, R.drawable.ic_home_game_manager);
            rightSecondButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            rightButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            backButton.setBackgroundResource(R.drawable.sl_title_bar_button);

            // The back arrow is replaced first so the filter on the next line acts on the new
            // drawable at compound position 0, the left one.
            backButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_nav_back),
                    null, null, null);
            ThemeDressUp.applyBrightnessFilter(this, backButton.getCompoundDrawables()[0]);

        } else {
            headerLayout.setBackgroundResource(ThemeUtils.resolveThemeResource(this, R.attr.backgroundTitleBar));
            rightSecondButton.setBackgroundResource(ThemeUtils.resolveThemeResource(this, R.attr.backgroundTitleBarButton));
            backButton.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.resolveThemeDrawable(this, R.attr.drawableTitleBack),
                    null, null, null);
            backButton.setBackgroundResource(ThemeUtils.resolveThemeResource(this, R.attr.backgroundTitleBarButton));
            downloadButton.setBackgroundResource(ThemeUtils.resolveThemeResource(this, R.attr.backgroundTitleBarButton));
            searchButton.setImageDrawable(ThemeUtils.resolveThemeDrawable(this, R.attr.drawableTitleSearch));
            searchButton.setBackgroundResource(ThemeUtils.resolveThemeResource(this, R.attr.backgroundTitleBarButton));
            msgButton.setImageDrawable(ThemeUtils.resolveThemeDrawable(this, R.attr.drawableTitleMsg));
            msgButton.setBackgroundResource(ThemeUtils.resolveThemeResource(this, R.attr.backgroundTitleBarButton));
        }

        // Called in both branches, after the title bar has been styled.
        onTitleBarThemeApplied();
    }

    protected void onTitleBarThemeApplied() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the root's XML layout params are not applied when it joins
        // the container.
        View view = mInflater.inflate(layoutResID, null);
        setContentView(view);
    }

    @Override
    protected void onThemeApplied(int theme) {
        super.onThemeApplied(theme);
        // The title bar is restyled after every theme switch so its drawables match the new theme.
        applyTitleBarTheme();
    }

    @Override
    protected void applyDressUp(ThemeBuilder builder, HlxTheme hlxTheme) {
        super.applyDressUp(builder, hlxTheme);
        applyTitleBarTheme();
    }

    @Override
    public void setContentView(View view) {
        // Only one screen view is kept in the container; a second call replaces the first.
        if (contentContainer.getChildCount() > 0) {
            contentContainer.removeAllViews();
        }
        contentContainer.addView(view);
    }

    // Private: almost every screen has its own private initViews(), which must not override this
    // frame setup.
    private void initViews() {
        // Calls the parent's setContentView, so the frame fills the window while this class's
        // overrides route later views into the container.
        super.setContentView(R.layout.activity_framework);

        rootLayout = (RelativeLayout) findViewById(R.id.framework_root);
        headerLayout = (ThemeRelativeLayout) findViewById(R.id.header);
        splitView = findViewById(R.id.split_top);
        // The divider under the header starts hidden; setTitleBarVisible(true) shows it.
        splitView.setVisibility(View.GONE);
        contentContainer = (ViewGroup) findViewById(R.id.childPage);
        backLayout = (RelativeLayout) findViewById(R.id.rl_header_back);

        // 回退按钮
        backButton = (Button) findViewById(R.id.sys_header_back);
        // 左侧按钮
        leftButton = (Button) findViewById(R.id.sys_header_left);
        // 右侧按钮
        rightButton = (Button) findViewById(R.id.sys_header_right);
        rightImageButton = (ImageButton) findViewById(R.id.sys_header_right_img);

        rightSecondButton = (ImageButton) findViewById(R.id.sys_header_right_second_img);
        searchButton = (ImageButton) findViewById(R.id.sys_header_flright_img);

        nickTextView = (EmojiTextView) findViewById(R.id.tv_nick);

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() comes first, so the home tab opens as this activity closes.
                finish();
                if (shouldReturnHome) {
                    ActivityLauncher.openHomeFirstTab(HTBaseActivity.this);
                }
            }
        });

        bodyView = findViewById(R.id.fl_msg);
        bodyView.setVisibility(View.VISIBLE);
        unreadBadge = (TextView) findViewById(R.id.tv_msg);
        msgButton = (ImageButton) bodyView.findViewById(R.id.img_msg);
        msgButton.setVisibility(View.VISIBLE);
        msgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The statistics event is recorded after the message screen is launched.
                ActivityLauncher.openMessageHistory(HTBaseActivity.this);
                enterMessageCenter();
            }
        });

        downloadLayout = (RelativeLayout) findViewById(R.id.fl_dm);
        downloadLayout.setVisibility(View.VISIBLE);
        downloadButton = (ImageButton) findViewById(R.id.img_dm);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openDownloadCenter(HTBaseActivity.this, 0, false);
            }
        });

        searchBackButton = (Button) findViewById(R.id.search_back);
        searchEditText = (EditText) findViewById(R.id.edtSearch);
        clearButton = (ImageView) findViewById(R.id.imgClear);
        searchImageView = (ImageView) findViewById(R.id.imgSearch);

        searchBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        filterLayout = (LinearLayout) findViewById(R.id.ll_filter_left);
        filterTextView = (FilterCheckedTextView) findViewById(R.id.filter_tv);
        filterBackButton = (Button) findViewById(R.id.filter_back);
        filterBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The overlay starts hidden; setLoadingVisible and the LoadingCallback methods toggle it.
        loadingView = findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
        progressText = (TextView) findViewById(R.id.progressTxt);
    }

    protected void setTitleOptions(String title, boolean showDownloadBtn, boolean showMsgBtn) {
        setTitleText(title);
        // GONE drops the button from the bar layout rather than leaving a gap.
        downloadLayout.setVisibility(showDownloadBtn ? View.VISIBLE : View.GONE);
        bodyView.setVisibility(showMsgBtn ? View.VISIBLE : View.GONE);
    }

    protected void enterMessageCenter() {
        MsgCounts msg = HTApplication.getMsgCounts();
        // A null count object is treated like zero unread messages.
        if (msg != null && msg.getAll() > 0) {
            StatisticsManager.getInstance().recordEvent(
                    "enter_message_center_by_notification_and_red_tip");
        } else {
            StatisticsManager.getInstance().recordEvent(
                    "enter_message_center_with_no_notification_and_red_tip");
        }
    }

    public void goBack() {
        setLoadingVisible(false);
        finish();
    }

    /**
     * 设置标题文字
     */
    protected void setTitleText(String titleContent) {
        // The title is shown as the back button's text; null clears it to an empty string.
        if (titleContent == null) {
            backButton.setText("");
        } else {
            backButton.setText(titleContent);
        }
    }

    /**
     * 设置标题条颜色
     */
    public void setTitleBarColor(int color) {
        headerLayout.setBackgroundColor(color);
        // The divider takes the same colour so the bar and its border match.
        splitView.setBackgroundColor(color);
    }

    public void setTitleBarVisible(boolean flag) {
        if (flag) {
            headerLayout.setVisibility(View.VISIBLE);
            splitView.setVisibility(View.VISIBLE);
        } else {
            headerLayout.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);
        }
    }

    public void setSearchHeaderVisible(boolean flag) {
        if (flag) {
            findViewById(R.id.search_header).setVisibility(View.VISIBLE);
            // INVISIBLE keeps the hidden bar's space, so the content does not shift when the two
            // headers swap.
            findViewById(R.id.header).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.search_header).setVisibility(View.INVISIBLE);
            findViewById(R.id.header).setVisibility(View.VISIBLE);
        }
    }

    public void setFilterVisible(boolean flag) {
        if (flag) {
            // The filter header and the back layout are shown in turn, one hidden whenever the
            // other is shown.
            filterLayout.setVisibility(View.VISIBLE);
            backLayout.setVisibility(View.GONE);
        } else {
            filterLayout.setVisibility(View.GONE);
            backLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setLoadingVisible(boolean flag) {
        // The null check makes calls before initViews do nothing.
        if (loadingView != null) {
            if (flag) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /** Shows or hides the page's loading indicator. */
    protected void showLoading(boolean isLoading) {
        setLoadingVisible(isLoading);
    }

    protected void setProgressText(String text) {
        progressText.setText(text);
    }

    public void setContentImmersive(boolean immersive) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
        // Anchor id 0 clears the BELOW rule, letting the content start at the top behind the
        // header; otherwise it is placed under the header.
        int id = immersive ? 0 : headerLayout.getId();
        lp.addRule(RelativeLayout.BELOW, id);
        contentContainer.setLayoutParams(lp);
    }

    protected ViewGroup getContentContainer() {
        return contentContainer;
    }

    protected RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public int getHeaderHeight() {
        // Zero until the header has been laid out.
        return headerLayout.getHeight();
    }

    @Override
    public void onStart(ResponseData data) {
        setLoadingVisible(true);
    }

    @Override
    public void onError(ResponseData data) {
        setLoadingVisible(false);
        // Every failed request shows the same notice besides hiding the overlay.
        ActivityLauncher.showNotice(this, "访问错误");
    }

    @Override
    public void onSuccess(ResponseData data) {
        setLoadingVisible(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setLoadingVisible(false);
    }

    protected void updateDownloadCount() {
        int downCount = DownloadCountsManager.getInstance().getDownloadCount();
        TextView tv = (TextView) findViewById(R.id.tv_dm);
        // Example: 5 shows "5", 150 shows "99+", and 0 or less hides the badge.
        if (downCount > 0) {
            tv.setVisibility(View.VISIBLE);

            if (downCount > 99) {
                tv.setText("99+");
            } else {
                tv.setText(String.valueOf(downCount));
            }
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void configureTheme(ThemeBuilder builder) {
        super.configureTheme(builder);
        // Maps title-bar views to theme attributes so the ThemeBuilder can restyle them on a theme
        // switch; it reads fields set in initViews.
        builder.attr(headerLayout, R.attr.backgroundTitleBar)
                .attrById(R.id.split_top, R.attr.splitColorDim)
                .attr(backButton, R.attr.textColorTitleBarWhite)
                .attr(rightButton, R.attr.backgroundTitleBarButton)
                .attr(bodyView, R.attr.backgroundTitleBarButton)
                .attr(downloadLayout, R.attr.backgroundTitleBarButton)
                .drawableAttr(backButton, R.attr.drawableTitleBack, 1)
                .imageDrawableAttr((ImageView) bodyView.findViewById(R.id.img_msg), R.attr.drawableTitleMsg)
                .imageAttrById(R.id.sys_header_right_img, R.attr.backgroundTitleBarButton)
                .imageAttrById(R.id.sys_header_right_second_img, R.attr.backgroundTitleBarButton)
                .imageAttrById(R.id.sys_header_right_third_img, R.attr.backgroundTitleBarButton)
                .imageAttrById(R.id.sys_header_flright_img, R.attr.backgroundTitleBarButton)
                .imageAttrById(R.id.header_flright_second_img, R.attr.backgroundTitleBarButton)
                .textColor(backButton, android.R.attr.textColorPrimaryInverse)
                .textColor(rightButton, R.attr.textColorTitleBarWhite);
    }

    protected void setKeyboardListener(final OnKeyboardListener listener) {
        // Observes the first child of the window's content frame; if the frame or child is
        // missing, nothing is observed and the listener is never called.
        FrameLayout frame = (FrameLayout) findViewById(android.R.id.content);
        if (frame != null) {
            View child = frame.getChildAt(0);
            if (child != null) {
                observeKeyboard(child, listener);
            }
        }
    }

    protected void observeKeyboard(final View view, final OnKeyboardListener listener) {
        // The listener runs on every global layout and is never removed, so it reports the
        // keyboard state repeatedly, not only when it changes.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);

                Point point = new Point();
                HTBaseActivity.this.getWindow().getWindowManager().getDefaultDisplay().getSize(point);

                // The part of the screen below the visible frame is taken as the keyboard.
                int height = point.y - r.bottom;
                // Example: screen height 1920 and visible bottom 1100 give 820, above 1920 × 0.2 =
                // 384, so the keyboard counts as visible with height 820.
                boolean visible = height > point.y * KEYBOARD_HEIGHT_RATIO;
                listener.onKeyboardVisibilityChanged(visible, height);
            }
        });
    }

    public interface OnKeyboardListener {
        /**
         * keyboardHeight is passed even when visible is false, e.g. a small inset below the
         * visible frame.
         */
        void onKeyboardVisibilityChanged(boolean visible, int keyboardHeight);
    }

}
