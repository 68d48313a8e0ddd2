/*
 * Tabbed page for one resource category. On first creation it reads the category id, type id and
 * title from the intent; after recreation it reads them from the saved state. If the category id
 * is not positive, it stops before building any UI. Otherwise it sets the title, hides the base
 * activity's body and download areas, and builds a ViewPager of "hot" and "new" fragments, plus a
 * third "classic" tab only for the movie category, linked to a themed sliding tab strip. The
 * starting tab always comes from the intent's "order" extra.
 */
package com.welvavan.ui.game;

import com.skin.theme.ThemeDelegate;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.skin.theme.ThemeUtils;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.resource.R;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;

public class CategoryListActivity extends HTBaseActivity {
    
    public final static String CAT_ID_KEY = "cat_id";
    public final static String TYPE_ID_KEY = "type_id";
    public final static String TITLE = "title";

    private ViewPager mPager;
    private PagerSlidingTabStrip tabStrip;

    private long catId;
    private long typeId;
    private String title;
    private int order;
    
    /**
     * Only this category id gets a third tab. getCount and getPageTitle both compare against it,
     * so the tab count and the titles stay in step.
     */
    private static final int MOVIE_CAT_ID = 36;// 电影栏目的分类ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_category);
        // Read from the intent even after recreation and never saved, so the pager always starts
        // at this tab.
        order = getIntent().getIntExtra("order", 0);
        if (savedInstanceState == null) {
            catId = getIntent().getLongExtra(CAT_ID_KEY, 0);
            typeId = getIntent().getLongExtra(TYPE_ID_KEY, 0);
            title = getIntent().getStringExtra(TITLE);
        } else {
            catId = savedInstanceState.getLong(CAT_ID_KEY, 0);
            typeId = savedInstanceState.getLong(TYPE_ID_KEY, 0);
            title = savedInstanceState.getString(TITLE);
        }
        
        // With no valid category, the activity keeps its layout but never sets the title or builds
        // the pager, so mPager and tabStrip stay null.
        if (catId <= 0) {
            return;
        }
        
        setTitleText(title);
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);

        initUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same three values onCreate reads back when savedInstanceState is not null.
        outState.putLong(CAT_ID_KEY, catId);
        outState.putLong(TYPE_ID_KEY, typeId);
        outState.putString(TITLE, title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initUI() {
        mPager = (ViewPager) findViewById(R.id.view_pager);
        // Two off-screen pages on each side is enough to keep all three movie tabs alive once they
        // are built.
        mPager.setOffscreenPageLimit(2);
        mPager.setAdapter(new PagerSelectedAdapter(getSupportFragmentManager()) {
            @Override
            public PagerFragment getItem(int position) {
                // Positions outside 0..2 return null. getCount never exceeds 3, so the pager does
                // not ask for them.
                PagerFragment attachFragment = null;
                switch (position) {
                case 0: {
                    attachFragment = ResourceCatHotFragment.newInstance(catId, typeId);
                    break;
                }
                case 1: {
                    attachFragment = ResourceCatNewFragment.newInstance(catId, typeId);
                    break;
                }
                case 2: {
                	attachFragment = ResourceMovieClassicFragment.newInstance();
                	break;
                }
                default:
                    break;
                }
                return attachFragment;
            }

            @Override
            public int getCount() {
            	// Example: catId 36 gives the tabs hot, new and classic; any other positive id
            	// gives hot and new.
            	return (catId == MOVIE_CAT_ID) ? 3 : 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                case 0:
                    return "最热";
                case 1:
                    return "最新";
                case 2:
                	// For position 2 in a non-movie category, this case falls through to the
                	// default title. getCount stops that position from existing.
                	if (catId == MOVIE_CAT_ID) {
                		return "经典";
                	}
                default:
                    return super.getPageTitle(position);
                }
            }
        });
        // Called after setAdapter so the index refers to real pages. ViewPager clamps an order
        // beyond the last tab.
        mPager.setCurrentItem(order);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab);
        tabStrip.setTextSize(DensityUtils.dipToPx(this, 15));
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorFitText(true);
        tabStrip.setSelectedTextBold(true);
        tabStrip.setDividerColor(getResources().getColor(R.color.transparent));
        tabStrip.setTextColor(ThemeUtils.getColor(this, R.attr.textColorSecondaryNew));
        tabStrip.setIndicatorColorResource(R.color.color_text_green);
        tabStrip.setUnderlineColor(ThemeUtils.getColor(this, R.attr.splitColorDimNew));
        // The radius is half the height so the indicator ends are rounded. Integer division
        // applies: a 9 px height gives radius 4.
        int indicatorHeight = DensityUtils.dipToPx(this, 3);
        tabStrip.setIndicatorHeight(indicatorHeight);
        tabStrip.setIndicatorRadius(indicatorHeight / 2);
        tabStrip.setUnderlineHeight(1);
        // Bound last, so the strip builds its tabs from the adapter and the styling set above.
        tabStrip.setViewPager(mPager);
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);
        builder.backgroundColor(android.R.id.content, R.attr.backgroundDefault);
    }

    @Override
    protected void onThemeApplied(int theme) {
        super.onThemeApplied(theme);
        // Null when onCreate returned early for an invalid category.
        if (tabStrip != null) {
            tabStrip.refreshTheme();
        }
    }
}
