/*
 * Hosts a tabbed pager of news categories on top of ResourceListActivity, styling that base
 * class's tabStrip and viewPager. The AREA_FLAG_KEY intent extra decides whether a leading movie
 * tab is present. With flag 1 there are five pages (movie plus four news types); otherwise there
 * are four. Every news page is a ResourceNewsFragment for one of types 1 to 4, and selecting a
 * page sends a statistics event named for its tab. Tab colours follow day or night mode and are
 * reapplied after each theme change.
 */
package com.welvavan.ui.area.news;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.game.ResourceListActivity;
import com.welvavan.ui.game.ResourceMovieFragment;

public class ResourceNewsActivity extends ResourceListActivity {

    public static final String SHOW_PAGE_KEY = "show_page";
    public static final String AREA_FLAG_KEY = "area_flag";

    private int areaFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that createAdapter sees the right flag if the base class
        // builds the adapter during its own onCreate.
        areaFlag = getIntent().getIntExtra(AREA_FLAG_KEY, 0);
        super.onCreate(savedInstanceState);

        setTitleText("资讯");
        // Hides the header's right-hand image and the fl_dm view, which this screen does not use.
        findViewById(R.id.sys_header_flright_img).setVisibility(View.GONE);
        findViewById(R.id.fl_dm).setVisibility(View.GONE);

        initStyle();
        initViewPager();
        applyThemeColors();
    }

    private void initStyle() {
        // Tabs stretch to fill the strip. The indicator is 30dp wide and 3dp high, and the
        // underline is 2dp.
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorVisible(true);
        tabStrip.setIndicatorWidth(DensityUtils.dipToPx(this, 30));
        tabStrip.setIndicatorHeight(DensityUtils.dipToPx(this, 3));
        tabStrip.setUnderlineHeight(DensityUtils.dipToPx(this, 2));
    }

    private void initViewPager() {
        // Keeps up to three pages alive on each side of the current one. With five pages, all
        // fragments stay in memory while the middle page is shown.
        viewPager.setOffscreenPageLimit(3);
        // Opens on the page given by SHOW_PAGE_KEY, defaulting to the first.
        viewPager.setCurrentItem(getIntent().getIntExtra(SHOW_PAGE_KEY, 0));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With flag 1 the movie tab occupies position 0 and every news tab shifts by one.
                // For example, the television event fires for position 1 here but for position 0
                // in the branch below. The final else catches the funny tab at position 4 or 3.
                if (areaFlag == 1) {
                    if (position == 0) {
                        StatisticsManager.getInstance().sendEvent("home_movie_button_click");
                    } else if (position == 1) {
                        StatisticsManager.getInstance().sendEvent("click_news_page_tab_television");
                    } else if (position == 2) {
                        StatisticsManager.getInstance().sendEvent("click_news_page_tab_game");
                    } else if (position == 3) {
                        StatisticsManager.getInstance().sendEvent("click_news_page_tab_cartoon");
                    } else {
                        StatisticsManager.getInstance().sendEvent("click_news_page_tab_funny");
                    }
                } else {
                    if (position == 0) {
                        StatisticsManager.getInstance().sendEvent("click_news_page_tab_television");
                    } else if (position == 1) {
                        StatisticsManager.getInstance().sendEvent("click_news_page_tab_game");
                    } else if (position == 2) {
                        StatisticsManager.getInstance().sendEvent("click_news_page_tab_cartoon");
                    } else {
                        StatisticsManager.getInstance().sendEvent("click_news_page_tab_funny");
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void applyThemeColors() {
        // Both colour sets differ only in text and divider colours; the indicator green is the
        // same in day and night.
        if (ThemeUtils.isDayMode()) {
            applyDayColors();
        } else {
            applyNightColors();
        }
    }

    public void applyDayColors() {
        tabStrip.setTextColor(Color.parseColor("#646464"));
        tabStrip.setIndicatorColor(Color.parseColor("#0cc85c"));
        tabStrip.setDividerColor(Color.parseColor("#e0e0e0"));
    }

    public void applyNightColors() {
        tabStrip.setTextColor(Color.parseColor("#969696"));
        tabStrip.setIndicatorColor(Color.parseColor("#0cc85c"));
        tabStrip.setDividerColor(Color.parseColor("#4b4f4c"));
    }

    @Override
    protected void onThemeApplied(int themeId) {
        super.onThemeApplied(themeId);
        applyThemeColors();
    }

    @Override
    protected PagerSelectedAdapter createAdapter() {
        // The adapter gets the same areaFlag, so its page count and fragment mapping match the
        // statistics branches above.
        return new ResourceNewsAdapter(this, getSupportFragmentManager(), areaFlag);
    }

    private static class ResourceNewsAdapter extends PagerSelectedAdapter {

        /**
         * Used when the movie tab is absent. FULL_TITLES has the movie title first, followed by
         * the same four titles.
         */
        private static final int[] SHORT_TITLES = {
                R.string.film_tv, R.string.game, R.string.cartoon, R.string.funny
        };

        private static final int[] FULL_TITLES = {
                R.string.movie, R.string.film_tv, R.string.game, R.string.cartoon, R.string.funny
        };

        private Context context;

        private int areaFlag;

        public ResourceNewsAdapter(Context context, FragmentManager fm, int flag) {
            super(fm);
            this.context = context;
            this.areaFlag = flag;
        }

        @Override
        public int getCount() {
            // Five pages with flag 1, four otherwise, matching the title array that getPageTitle
            // indexes.
            return areaFlag == 1 ? FULL_TITLES.length : SHORT_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position indexes the title array chosen by the flag, so it must be below
            // getCount.
            return areaFlag == 1 ? context.getString(FULL_TITLES[position])
                    : context.getString(SHORT_TITLES[position]);
        }

        @Override
        public PagerFragment getItem(int i) {
            // With flag 1, page i maps to news type i for i from 1 to 4; without the flag, page i
            // maps to type i+1. A position outside these ranges returns null.
            BaseThemeFragment fragment = null;
            if (areaFlag == 1) {
                switch (i) {
                    case 0:
                        fragment = new ResourceMovieFragment();
                        break;
                    case 1:
                        fragment = ResourceNewsFragment.newInstance(1);
                        break;
                    case 2:
                        fragment = ResourceNewsFragment.newInstance(2);
                        break;
                    case 3:
                        fragment = ResourceNewsFragment.newInstance(3);
                        break;
                    case 4:
                        fragment = ResourceNewsFragment.newInstance(4);
                        break;
                }
            } else {
                switch (i) {
                    case 0:
                        fragment = ResourceNewsFragment.newInstance(1);
                        break;
                    case 1:
                        fragment = ResourceNewsFragment.newInstance(2);
                        break;
                    case 2:
                        fragment = ResourceNewsFragment.newInstance(3);
                        break;
                    case 3:
                        fragment = ResourceNewsFragment.newInstance(4);
                        break;
                }
            }
            return fragment;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
