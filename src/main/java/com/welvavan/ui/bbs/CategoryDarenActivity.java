/*
 * Two-tab ranking screen for one forum category: a master ranking tab and a sign-in ranking tab,
 * both built with the same category id. The id comes from the intent on first creation and from
 * saved state after recreation, and onSaveInstanceState writes it back under the same key. The
 * views are looked up before the title bar and pager are set up, and the tab strip is bound to the
 * pager last, after its adapter and styling are in place. A title-bar button opens the rules page.
 */
package com.welvavan.ui.bbs;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.resources.R;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.framework.base.widget.pager.SelectedViewPager;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;

/**
 * 签到达人
 */
public class CategoryDarenActivity extends HTBaseActivity{

    public static final int PAGE_SIZE = 50;
    public static final String EXTRA_CAT_ID = "cat_id";

    /**
     * Tab positions shared by getItem and getPageTitle, which must stay in line with the count of
     * 2 returned by getCount.
     */
    public static final int TAB_MASTER = 0;
    public static final int TAB_SIGN_IN = 1;

    private long categoryId = 0;

    private SelectedViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_viewpager_with_tabstrip);

        // Falls back to 0 when the key is missing from the intent or from the saved state.
        if (savedInstanceState == null) {
            categoryId = getIntent().getLongExtra(EXTRA_CAT_ID, 0);
        }
        else {
            categoryId = savedInstanceState.getLong(EXTRA_CAT_ID, 0);
        }

        initViews();
        setupTitleBar();
        setupPager();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_CAT_ID, categoryId);
    }

    private void initViews() {
        tabStrip = (PagerSlidingTabStrip)findViewById(R.id.sliding_tab);
        viewPager = (SelectedViewPager)findViewById(R.id.pager);
    }

    private void setupPager() {
        // Each tab's fragment is created for the current categoryId. Positions other than the two
        // tab constants return null; this cannot happen while getCount returns 2.
        viewPager.setAdapter(new PagerSelectedAdapter(getSupportFragmentManager()) {
            @Override
            public PagerFragment getItem(int position) {
                BaseLoadingFragment fragment = null;

                switch (position) {
                    case TAB_MASTER:
                        fragment = CategoryDarenFragment.newInstance(categoryId);
                        break;
                    case TAB_SIGN_IN:
                        fragment = SignInRankingFragment.newInstance(categoryId);
                        break;
                }

                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                CharSequence title;

                switch (position) {
                    case TAB_MASTER:
                        title = getString(R.string.master_rank);
                        break;
                    case TAB_SIGN_IN:
                        title = getString(R.string.sign_in_rank);
                        break;
                    default:
                        // Any other position falls back to the adapter's default title.
                        title = super.getPageTitle(position);
                        break;
                }

                return title;
            }
        });

        // When the strip reports a selected page, the pager is moved to that page.
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                viewPager.setCurrentItem(position);
            }
        });
        tabStrip.setTextSize(DensityUtils.dipToPx(this, 15));
        tabStrip.setShouldExpand(true);
        tabStrip.setTextBold(true);
        tabStrip.setSmoothScroll(true);
        tabStrip.setUnderlineColor(getResources().getColor(R.color.transparent));
        tabStrip.setTextColor(ThemeUtils.getAttrColor(this, R.attr.textColorSecondaryNew));
        tabStrip.setIndicatorColorResource(R.color.color_text_green);
        tabStrip.setDividerColor(ThemeUtils.getAttrColor(this, R.attr.splitColorDimNew));

        // The indicator is 3 dp tall, and its corner radius is half that height so the ends look
        // rounded. At a density of 3, for example, the height is 9 px and integer division gives a
        // radius of 4 px.
        int indicatorHeight = DensityUtils.dipToPx(this, 3);
        tabStrip.setIndicatorHeight(indicatorHeight);
        tabStrip.setIndicatorRadius(indicatorHeight / 2);

        // Divider width is 1 in raw pixels, not dp.
        tabStrip.setDividerWidth(1);

        // Binds the strip to the pager only after the adapter and all styling are set, so the tabs
        // are built from the finished adapter.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets the category title, hides the unused title-bar parts, and makes the right button open
     * the rules page.
     */
    private void setupTitleBar() {
        setTitleText(getResources().getString(R.string.daren));
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getResources().getString(R.string.introduction));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openDarenRule(CategoryDarenActivity.this);
            }
        });
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);
        builder.viewBackground(android.R.id.content, R.attr.backgroundDefault)
                .background(tabStrip,R.attr.backgroundDarenSlidingTab);

    }

    @Override
    protected void onThemeApplied(int themeId) {
        super.onThemeApplied(themeId);
    }
}
