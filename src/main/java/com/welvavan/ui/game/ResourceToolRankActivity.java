/*
 * Shows the tool rankings as swipeable tabs, one page per ranking that the server returns.
 * onCreate reads the requested ranking type from the intent or from saved state, sets up the
 * views, registers rankCallback and then asks GameResourceRequester for the data. The result comes
 * back through rankCallback, which either fills the pager and selects the requested tab in
 * showRankInfo, or shows the error state, from which onRetry requests the data again. The callback
 * is registered in initListeners and removed in onDestroy.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.framework.base.widget.pager.SelectedViewPager;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.game.GameRankInfo;
import com.welvavan.module.game.ToolRankInfo;
import com.welvavan.module.home.GameResourceRequester;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;

import java.util.List;
import java.util.Properties;

public class ResourceToolRankActivity extends HTBaseLoadingActivity {
    /**
     * int: 排行榜对应ID
     */
    public static final String ORDER_TYPE_KEY = "ORDER_TYPE";

    public static final String TAG = ResourceRankActivity.class.getSimpleName();

    private PagerSlidingTabStrip tabStrip;
    private SelectedViewPager viewPager;

    private List<GameRankInfo.OrderInfo> orderList;

    /**
     * The ranking type whose tab should open first; 0 leaves the pager on its first page.
     */
    private int orderType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_tool_rank_layout);
        // A fresh launch takes the type from the intent, and a recreated activity takes it from
        // the bundle saved in onSaveInstanceState, so the chosen type survives recreation.
        if (savedInstanceState == null) {
            orderType = getIntent().getIntExtra(ORDER_TYPE_KEY, 0);
        } else {
            orderType = savedInstanceState.getInt(ORDER_TYPE_KEY);
        }
        initToolbar();
        initViews();
        setupTabStrip();
        // Registers rankCallback before loadRankData runs below, so the response cannot come back
        // before a handler exists.
        initListeners();

        showLoading();
        loadRankData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ORDER_TYPE_KEY, orderType);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        loadRankData();
    }

    /**
     * Only sends the request; the result comes back through rankCallback, not through a return
     * value.
     */
    private void loadRankData() {
        GameResourceRequester.getInstance().loadToolRank();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(rankCallback);
    }

    private void initListeners() {
        EventNotifyCenter.add(TopicEvents.class, rankCallback);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void showRankInfo(ToolRankInfo info) {
        orderList = info.order_list;
        // Page count, fragments and tab titles all come from orderList, so position i in the pager
        // matches order_list entry i.
        viewPager.setAdapter(new PagerSelectedAdapter<PagerFragment>(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // One page per entry in order_list.
                return orderList.size();
            }

            @Override
            public PagerFragment getItem(int position) {
                return ResourceToolRankFragment.newInstance(orderList.get(position));
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return orderList.get(position).title;
            }
        });

        // Binding the tab strip after the adapter is set lets it read the titles from
        // getPageTitle.
        tabStrip.setViewPager(viewPager);

        // Selects the first entry whose type equals orderType; for example, with orderType 3 and
        // types [1, 3, 5] the pager moves to page 1, and if no entry matches it stays on page 0.
        if (orderType != 0) {
            for (int i = 0; i < info.order_list.size(); i++) {
                if (orderType == info.order_list.get(i).type) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    private void initViews() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab);
        viewPager = (SelectedViewPager) findViewById(R.id.view_pager);
    }

    private void setupTabStrip() {
        tabStrip.setIndicatorPadding(DensityUtils.dipToPx(this, 14));
        tabStrip.setShouldExpand(true);
        tabStrip.setTextCentered(true);
        tabStrip.setTextColor(ThemeUtils.getAttrColor(this, R.attr.textColorSecondaryNew));
        tabStrip.setIndicatorColorResource(R.color.color_text_green);
        tabStrip.setDividerColor(0);
        tabStrip.setTabPadding(0);
        tabStrip.setTextSize(DensityUtils.dipToPx(this, 15));

        int val = DensityUtils.dipToPx(this, 3);
        tabStrip.setIndicatorHeight(val);
        // The radius is half the height, so the indicator has fully rounded ends; at a density of
        // 2, 3dp becomes 6px high with a radius of 3px.
        tabStrip.setIndicatorRadius(val / 2);

        // Keeps up to three pages on each side of the current one alive, so switching between
        // nearby tabs does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(3);
    }

    private void initToolbar() {
        setTitleBarVisible(true);
        setTitleText("排行榜");
        View searchBtn = findViewById(R.id.sys_header_flright_img);
        searchBtn.setVisibility(View.VISIBLE);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.startSearch(ResourceToolRankActivity.this);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private final CallbackHandler rankCallback = new CallbackHandler() {
        // Called with the load result; success swaps the loading view for the content before the
        // pager is filled, and failure shows the error view, from which onRetry reloads.
        @EventNotifyCenter.MessageHandler(message = 12872)
        public void onToolRankCatCallback(boolean succ, ToolRankInfo info) {
            if (succ) {
                showContent();
                showRankInfo(info);
            } else {
                showError();
            }
        }
    };

    private void onTabSelected(int position) {
        // orderList is set in showRankInfo; page-change events only start once that method has
        // given the pager an adapter.
        GameRankInfo.OrderInfo orderInfo = orderList.get(position);
        Properties properties = StatisticsManager.createProperties("tool_rank_page_tab");
        properties.put("title", orderInfo.title);
        StatisticsManager.getInstance().sendEvent(properties);
    }
}
