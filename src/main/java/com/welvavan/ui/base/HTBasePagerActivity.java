/*
 * Base for tabbed multi-page screens. onCreate sets a fixed layout, looks up the tab strip and
 * pager, styles the strip, and then has the subclass build its pages through setupPages. By then
 * findViews and setupTabStrip have already run. When a theme is applied, onThemeApplied refreshes
 * the theme-dependent strip colours and binds the strip to the pager.
 */
package com.welvavan.ui.base;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.res.R;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;

/**
 * 带标签栏和ViewPager的多页面基类
 */
public abstract class HTBasePagerActivity extends HTBaseActivity {
    protected ViewPager viewPager;
    protected PagerSlidingTabStrip tabStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, because both ids are looked up in it.
        setContentView(R.layout.activity_base_pager_framework);
        findViews();
        setupTabStrip();
        // Pages are set up last, after both fields are assigned and the strip is styled.
        setupPages();
    }

    protected void findViews() {
        // find ui
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    protected void setupTabStrip() {
        // config tab
        tabStrip.setTextSize(DensityUtils.dipToPx(this, 15));
        tabStrip.setShouldExpand(true);
        tabStrip.setAllCaps(true);
        tabStrip.setTextBold(true);
        tabStrip.setDividerColor(getResources().getColor(R.color.transparent));
        tabStrip.setTextColor(ThemeUtils.getAttrColor(this, R.attr.textColorSecondaryNew));
        tabStrip.setIndicatorColorResource(R.color.color_text_green);
        tabStrip.setUnderlineColor(ThemeUtils.getAttrColor(this, R.attr.splitColorDimNew));
        // The radius is half the height in the same units, so a height of 6 gives a radius of 3
        // and fully rounded ends.
        int indicatorHeight = DensityUtils.dipToPx(this, 3);
        tabStrip.setIndicatorHeight(indicatorHeight);
        tabStrip.setIndicatorRadius(indicatorHeight / 2);
        tabStrip.setDividerWidth(1);
    }

    /**
     * Re-reads the same theme attributes that setupTabStrip uses, so the strip follows a day/night
     * switch.
     */
    protected void applyTabTheme() {
        // update theme
        tabStrip.setUnderlineColor(ThemeUtils.getAttrColor(this, R.attr.splitColorDimNew));
        tabStrip.setTextColor(ThemeUtils.getAttrColor(this, R.attr.textColorSecondaryNew));
        tabStrip.setIndicatorColorResource(R.color.color_text_green);
        // This is the only place in this class that binds the strip to the pager, so binding
        // happens each time a theme is applied.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void onThemeApplied(int themeId) {
        super.onThemeApplied(themeId);
        applyTabTheme();
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);
    }

    /**
     * 设置页面
     */
    protected abstract void setupPages();
}
