/*
 * Shows the mini game screen: a title bar with a back button, a styled tab strip and a ViewPager
 * with one WechatGameListFragment per WechatGameNavTabEntry. The tab list arrives through start()
 * as an Intent extra. It is written to saved state and read back from there after recreation. Each
 * page is built from its tab's type, and the tab strip takes its labels from the tab titles
 * through the pager adapter.
 */
package com.welvavan.wechatgame;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.resource.R;
import com.welvavan.ui.base.BaseActivity;
import com.welvavan.utils.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

public class WechatGamePageActivity extends BaseActivity {
    private Context mContext;
    public static final String TAB_NAVIGATOR_PARAM = "PARAM_TAB_NAVIGATOR";
    /**
     * Stays null until onCreate reads it from the Intent or from saved state. The pager adapter
     * reads it for its count, titles and fragments.
     */
    private ArrayList<WechatGameNavTabEntry> tabEntries = null;
    private ImageView backButton;
    private View titleBar;
    private PagerSlidingTabStrip tabIndicator;
    private ViewPager viewPager;

    public static void start(Context context, List<WechatGameNavTabEntry> tabEntries) {
        Intent intent = new Intent(context, WechatGamePageActivity.class);
        // The list is copied into an ArrayList because the Intent extra API only accepts
        // ArrayList.
        intent.putParcelableArrayListExtra(TAB_NAVIGATOR_PARAM, new ArrayList<>(tabEntries));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_wechat_game_page);

        // A first launch reads the tabs from the Intent, and a recreated activity reads the copy
        // saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            tabEntries = getIntent().getExtras().getParcelableArrayList(TAB_NAVIGATOR_PARAM);
        } else {
            tabEntries = savedInstanceState.getParcelableArrayList(TAB_NAVIGATOR_PARAM);
        }

        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(TAB_NAVIGATOR_PARAM, tabEntries);
    }

    private void init() {
        // Views are looked up first because styleTabs and setupPager both use the fields set here.
        bindViews();
        styleTabs();
        setupPager();
    }

    private void bindViews() {
        titleBar = findViewById(R.id.rly_title_bar);
        backButton = (ImageView) findViewById(R.id.iv_back);
        tabIndicator = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab);
        viewPager = (ViewPager) findViewById(R.id.vp_view_pager);
    }

    private void styleTabs() {
        int startColor = Color.parseColor("#65F8DE");
        int endColor = Color.parseColor("#89FAE7");
        int[] gradientColors = new int[]{startColor, endColor};
        Drawable gradientBackground = DrawableUtils.createGradientDrawable(gradientColors, 0, GradientDrawable.Orientation.TOP_BOTTOM);
        titleBar.setBackground(gradientBackground);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A divider color of 0 is fully transparent, and an underline height of 0 hides the
        // underline.
        tabIndicator.setDividerColor(0);
        tabIndicator.setUnderlineHeight(0);
        tabIndicator.setShouldExpand(true);
        tabIndicator.setSelectedTextBold(true);
        tabIndicator.setRoundIndicator(true);
        tabIndicator.setIndicatorFitText(false);
        tabIndicator.setIndicatorColor(Color.parseColor("#EFFDC2"));
        tabIndicator.setSelectedTextColor(Color.parseColor("#323232"));
        int indicatorHeight = DensityUtils.dipToPx(this, 10);
        tabIndicator.setIndicatorHeight(indicatorHeight);
        // The offset is one and a half times the indicator height. At a density where 10dp is
        // 20px, that is 20 / 2 + 20 = 30px.
        tabIndicator.setIndicatorOffset(indicatorHeight / 2 + indicatorHeight);
        tabIndicator.setIndicatorWidth(DensityUtils.dipToPx(this, 56));
        tabIndicator.setTextColor(Color.parseColor("#8C9695"));
        tabIndicator.setSelectedTextSize(DensityUtils.dipToPx(this, 17));
        tabIndicator.setTextSize(DensityUtils.dipToPx(this, 13));
    }

    private void setupPager() {

        // Each page gets its own WechatGameListFragment created with the tab's type, and that type
        // also filters the fragment's replies and reports.
        viewPager.setAdapter(new PagerSelectedAdapter(getSupportFragmentManager()) {
            @Override
            public PagerFragment getItem(int position) {
                WechatGameNavTabEntry tabEntry = tabEntries.get(position);
                return WechatGameListFragment.newInstance(tabEntry.type);
            }

            @Override
            public int getCount() {
                // The page count comes from StringUtils.sizeOf rather than calling size() directly
                // on tabEntries.
                return StringUtils.sizeOf(tabEntries);
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return tabEntries.get(position).title;
            }
        });
        // The strip is attached after the adapter is set, so it can read the page count and titles
        // from it.
        tabIndicator.setViewPager(viewPager);
    }
}
