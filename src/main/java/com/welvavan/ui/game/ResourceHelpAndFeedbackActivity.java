/*
 * Shows a help-and-feedback screen for one app: a custom title bar and a two-tab pager whose pages
 * are a usage help page and a game feedback page. The app's id, icon, name, version and system
 * version come from the launching intent, or from the saved state after recreation, and
 * onSaveInstanceState writes them back under the same keys. onCreate restores these fields before
 * building the pager, because the adapter passes them to the page fragments it creates. Switching
 * tabs hides the soft keyboard.
 */
package com.welvavan.ui.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;

public class ResourceHelpAndFeedbackActivity extends HTBaseActivity {

    /**
     * These keys name both the intent extras and the saved-state entries, so changing one changes
     * both.
     */
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_APP_ICON = "app_icon";
    public static final String KEY_APP_NAME = "app_name";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_SYSTEM_VERSION = "system_version";

    /**
     * Stays 0 when neither the saved state nor the intent carries an id.
     */
    private long appId;
    private String appIcon;
    private String appName;
    private String appVersion;
    private String systemVersion;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_help_and_feedback);

        // This must run before initViews. The page fragments read the restored fields when the
        // adapter creates them.
        restoreArguments(savedInstanceState);
        initTitleBar();
        initViews();
    }

    private void restoreArguments(Bundle savedInstanceState) {
        // Saved state wins over the intent, so a recreated activity uses the values written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            appId = savedInstanceState.getLong(KEY_APP_ID, 0);
            appIcon = savedInstanceState.getString(KEY_APP_ICON);
            appName = savedInstanceState.getString(KEY_APP_NAME);
            appVersion = savedInstanceState.getString(KEY_APP_VERSION);
            systemVersion = savedInstanceState.getString(KEY_SYSTEM_VERSION);
        } else {
            Intent intent = getIntent();
            appId = intent.getLongExtra(KEY_APP_ID, 0);
            appIcon = intent.getStringExtra(KEY_APP_ICON);
            appName = intent.getStringExtra(KEY_APP_NAME);
            appVersion = intent.getStringExtra(KEY_APP_VERSION);
            systemVersion = intent.getStringExtra(KEY_SYSTEM_VERSION);
        }
    }

    private void initTitleBar() {
        // These views come from HTBaseActivity; they are hidden so only the centered title fills
        // the header.
        downloadLayout.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);
        backButton.setText("");

        TextView tvTitle = new TextView(this);
        tvTitle.setText("帮助与反馈");
        tvTitle.setTextColor(ThemeUtils.getColor(this, R.attr.textColorTitleBarWhite));
        // The plain setTextSize call reads the size in sp.
        tvTitle.setTextSize(18);
        tvTitle.setGravity(Gravity.CENTER);
        headerLayout.addView(tvTitle, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initViews() {
        initViewPager();
        initTabStrip();
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new PagerSelectedAdapter(getSupportFragmentManager()) {
            @Override
            public PagerFragment getItem(int i) {
                return createFragment(i);
            }

            @Override
            public int getCount() {
                // The count must match the cases in getPageTitle and createFragment; a position
                // past 1 would get no fragment.
                return 2;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return "使用帮助";
                    case 1:
                        return "游戏反馈";
                    default:
                        return super.getPageTitle(position);
                }
            }

            // The help page gets only the app id, while the feedback page gets all five fields.
            public BaseThemeFragment createFragment(int position) {
                BaseThemeFragment fragment = null;
                switch (position) {
                    case 0:
                        fragment = ResourceUseHelpFragment.newInstance(appId);
                        break;
                    case 1:
                        fragment = ResourceReportFragment.newInstance(appId, appIcon, appName, appVersion, systemVersion);
                        break;
                }
                return fragment;
            }
        });
    }

    private void initTabStrip() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab);
        tabStrip.setTextColorResource(ThemeUtils.getAttrResId(this, R.attr.textColorTopicDetailContent));
        tabStrip.setSelectedTextColorResource(R.color.color_text_green);
        tabStrip.setTextSize(DensityUtils.dipToPx(this, 15));
        tabStrip.setShouldExpand(true);
        tabStrip.setBackgroundResource(ThemeUtils.getAttrResId(this, R.attr.backgroundDefault));

        // The indicator is 2dp tall with a radius of half its height for round ends: at density 3
        // that is 6px with radius 3px.
        int indicatorHeight = DensityUtils.dipToPx(this, 2);
        tabStrip.setIndicatorHeight(indicatorHeight);
        tabStrip.setIndicatorRadius(indicatorHeight / 2);
        tabStrip.setRoundIndicator(true);
        tabStrip.setDividerColor(getResources().getColor(R.color.transparent));
        tabStrip.setShowUnderline(true);
        // The underline height is passed as a raw value, not converted from dp.
        tabStrip.setUnderlineHeight(1);
        tabStrip.setUnderlineColorResource(ThemeUtils.getAttrResId(this, R.attr.splitColorTertiary));
        // Binding needs the pager adapter, which initViewPager sets before this runs.
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnTabSelectedListener(new PagerSlidingTabStrip.OnTabSelectedListener() {
              @Override
              public void onTabSelected(int position) {
                  // Hides any keyboard left open, such as one opened for the feedback page, when
                  // the user moves to another tab.
                  DensityUtils.hideKeyboard( ResourceHelpAndFeedbackActivity.this);
              }
          }
        );
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same keys that restoreArguments reads back.
        outState.putLong(KEY_APP_ID, appId);
        outState.putString(KEY_APP_ICON, appIcon);
        outState.putString(KEY_APP_NAME, appName);
        outState.putString(KEY_APP_VERSION, appVersion);
        outState.putString(KEY_SYSTEM_VERSION, systemVersion);
    }
}
