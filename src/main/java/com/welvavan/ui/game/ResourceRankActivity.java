/*
 * Shows game rankings as tabs, with one pager page per order entry returned by
 * GameResourceRequester. onCreate restores orderType, registers a broadcast receiver for message
 * counts, fills the message and download badges, and then init sets up the header, tab strip and
 * event handler and sends the tagged rank request. When the reply succeeds, showRank builds the
 * pager adapter, binds the tab strip, jumps to the tab whose type matches orderType and reports
 * later tab changes to statistics. A second handler message refreshes the download badge, and the
 * receiver and handler are released in onDestroy.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.HTApplication;
import com.welvavan.res.R;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.topic.DownloadCountsManager;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.framework.base.widget.pager.SelectedViewPager;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.game.GameRankInfo;
import com.welvavan.module.home.GameResourceRequester;
import com.welvavan.service.PushBroadcasts;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.statistics.gameexposure.ExposureHelperProvider;
import com.welvavan.statistics.gameexposure.PageExposureHelper;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;

import java.util.Properties;

/**
 * Provides pageStat to whatever asks for the page's exposure helper.
 */
public class ResourceRankActivity extends HTBaseLoadingActivity implements ExposureHelperProvider {

    private static final String TAG = "ResourceRankActivity";

    /**
     * Serves both as the launch intent extra and as the saved-state key, so the requested tab
     * survives recreation.
     */
    public static final String ORDER_TYPE_KEY = "ORDER_TYPE";

    private PagerSlidingTabStrip tabStrip;
    private SelectedViewPager viewPager;
    private View backView;

    private GameRankInfo rankInfo;
    /**
     * 0 means no preferred tab, and the first page stays selected.
     */
    private int orderType = 0;
    private BroadcastReceiver msgReceiver;
    //tag  当前请求任务的标识
    private final String requestTag = String.valueOf(System.currentTimeMillis());

    PageExposureHelper pageStat = new PageExposureHelper("排行榜页");

    @NonNull
    @Override
    public PageExposureHelper getExposureHelper() {
        return pageStat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_rank);

        // The saved value wins over the intent, so a restored activity keeps the tab type it was
        // given rather than rereading the original extra.
        if (savedInstanceState == null) {
            orderType = getIntent().getIntExtra(ORDER_TYPE_KEY, 0);
        } else {
            orderType = savedInstanceState.getInt(ORDER_TYPE_KEY);
        }

        msgReceiver = new MsgCountReceiver();
        // Registered before the badges are filled so later count broadcasts refresh the message
        // badge.
        PushBroadcasts.registerMsgTipReceiver(msgReceiver);
        refreshMsgCount();
        refreshUpgradeCount();
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ORDER_TYPE_KEY, orderType);
    }

    private void init() {
        initHeader();
        findViews();
        setupTabs();
        setupExtra();
        registerEvents();
        // The request goes out before showLoading; the reply handler then switches to content or
        // error.
        requestRankData();

        showLoading();
    }


    private void initHeader() {
        setTitleBarVisible(false);

        View clBackgroundLayout = findViewById(R.id.cl_background_layout);
        // The background is chosen once from the day or night mode at creation time.
        if (ThemeUtils.isDayMode()) {
            clBackgroundLayout.setBackgroundResource(R.drawable.bg_rank_game);
        } else {
            clBackgroundLayout.setBackgroundResource(R.drawable.bg_title_bar_night);
        }

        View searchBtn = clBackgroundLayout.findViewById(R.id.sys_header_flright_img);
        View headerBack = findViewById(R.id.header_back);
        View imgDm = clBackgroundLayout.findViewById(R.id.img_dm);
        View imgMsg = clBackgroundLayout.findViewById(R.id.img_msg);

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openResourceSearch(ResourceRankActivity.this);
            }
        });

        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgDm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openDownloadCenter(ResourceRankActivity.this, 0, false);
            }
        });

        imgMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openMessageHistory(ResourceRankActivity.this);
                enterMessageCenter();
            }
        });

    }

    private void findViews() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab);
        viewPager = (SelectedViewPager) findViewById(R.id.view_pager);
        backView = findViewById(R.id.header_back);
    }


    private void setupTabs() {
        tabStrip.setTabMinWidth(DensityUtils.dipToPx(this, 13));
        tabStrip.setAllCaps(false); // 设置tab的文字全部大写，系统默认的是true
        tabStrip.setTabMinWidth(DensityUtils.dipToPx(this, 14)); // 设置Tab的最小宽度，当设置为setAllowOverflow时这个值会自动变宽
        tabStrip.setAllowOverflow(true); // 允许标题超出屏幕宽度
        tabStrip.setIndicatorOffset(DensityUtils.dipToPx(this, 20));// 设置指示器的与页面内容的间距

        tabStrip.setTabSpacing(0); // 设置tab之间的间距
        tabStrip.setTabPadding(0); // 设置tab的左右间距

        tabStrip.setTextColor(Color.parseColor("#80ffffff"));
        tabStrip.setSelectedTextColorResource(R.color.text_color_search);     // 设置选中tab的文字颜色
        final int indicatorHeight = DensityUtils.dipToPx(this, 3);
        tabStrip.setIndicatorHeight(indicatorHeight); // 设置指示器的高度
        // Half the height gives fully rounded ends, e.g. 3 dp at 3x density is 9 px, giving a
        // radius of 4 px after integer division.
        tabStrip.setIndicatorRadius(indicatorHeight / 2); // 设置指示器圆角角度

        tabStrip.setTabGravity(1);       // 只支持居中
        // Keeps up to three pages on each side of the current one alive, so switching between
        // nearby ranking tabs does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(3);
    }


    private void setupExtra() {
        // 按钮事件在initHeader方法中处理
    }

    private void registerEvents() {
        EventNotifyCenter.add(TopicEvents.class, notifyHandler);
    }

    private void requestRankData() {
        GameResourceRequester.getInstance().loadGameRank(requestTag);
    }

    /**
     * Requires a non-null reply, since the handler passes data straight in after a success flag.
     */
    private void showRank(@NonNull final GameRankInfo info) {
        Preconditions.checkNotNull(info);
        this.rankInfo = info;
        // Each page is a ResourceSubRankFragment built from its order entry plus the shared
        // cate_list, and tab titles come from each entry's title.
        viewPager.setAdapter(new PagerSelectedAdapter<PagerFragment>(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return StringUtils.size(info.order_list);
            }

            @Override
            public PagerFragment getItem(int position) {
                return ResourceSubRankFragment.newInstance(info.order_list.get(position),
                        info.cate_list, true);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return info.order_list.get(position).title;
            }
        });

        // Bound after the adapter is set, so the strip can read the page count and titles.
        tabStrip.setViewPager(viewPager);

        // set the current item
        if (orderType != 0) {
            // Linear search where the first entry whose type equals orderType wins; if none
            // matches, the pager stays on page 0.
            for (int i = 0; i < info.order_list.size(); i++) {
                if (orderType == info.order_list.get(i).type) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }

        // Attached after the initial setCurrentItem, so only later tab changes are reported.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                reportTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void reportTabSelected(int position) {
        // Relies on rankInfo set by showRank; positions index the same order_list the adapter
        // uses.
        GameRankInfo.OrderInfo orderInfo = rankInfo.order_list.get(position);
        Properties properties = StatisticsManager.createProperties("rank_page_tab");
        properties.put("title", orderInfo.title);
        StatisticsManager.getInstance().report(properties);
    }

    @Override
    protected void onRetry() {
        super.onRetry();

        // Sends the same tagged request again, so the existing handler picks up the new reply.
        requestRankData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (msgReceiver != null) {
            // The receiver is nulled after unregistering, so it is not unregistered a second time.
            PushBroadcasts.unregisterReceiver(msgReceiver);
            msgReceiver = null;
        }

        EventNotifyCenter.remove(notifyHandler);
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler notifyHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 591)
        public void onRankCategory(String tag, boolean success, GameRankInfo data) {

            if (!requestTag.equals(tag)) {
                return;
            }

            if (success) {
                showContent();
                showRank(data);
            } else {
                showError();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 774)
        public void onRefreshCount() {
            refreshUpgradeCount();
        }
    };

    /**
     * Example: a total of 150 shows "99+", 7 shows "7", and 0 or missing counts hide the badge.
     */
    private void refreshMsgCount() {
        MsgCounts msgCounts = HTApplication.getMsgCounts();
        TextView tvMsg = (TextView) findViewById(R.id.cl_background_layout).findViewById(R.id.tv_msg);
        long count = msgCounts == null ? 0 : msgCounts.getAll();
        if (count > 0) {
            tvMsg.setVisibility(View.VISIBLE);
            if (count > 99) {
                tvMsg.setText("99+");
            } else {
                tvMsg.setText(String.valueOf(msgCounts.getAll()));
            }
        } else {
            tvMsg.setVisibility(View.GONE);
        }
    }

    /**
     * Same capping as the message badge, applied to the download manager's count.
     */
    private void refreshUpgradeCount() {
        int upgradeCount = DownloadCountsManager.getInstance().getDownloadCount();
        TextView tv = (TextView) findViewById(R.id.cl_background_layout).findViewById(R.id.tv_dm);
        if (upgradeCount > 0) {
            tv.setVisibility(View.VISIBLE);
            if (upgradeCount > 99) {
                tv.setText("99+");
            } else {
                tv.setText(String.valueOf(upgradeCount));
            }
        } else {
            tv.setVisibility(View.GONE);
        }


    }

    /**
     * Re-reads the application's message counts on every broadcast it receives.
     */
    private class MsgCountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshMsgCount();
        }
    }
}
