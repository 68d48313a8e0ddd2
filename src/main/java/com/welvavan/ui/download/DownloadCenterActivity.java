/*
 * Shows the download center as a four-page pager with a tab strip: game downloads, updates,
 * seconds-play and bookings. Each page is its own fragment, built on demand by the adapter. The
 * activity subscribes four handlers to EventNotifyCenter in onCreate and removes them in
 * onDestroy. Most events call reloadData, which rebuilds the order lists from the download
 * database and rewrites the first tab's title with the task count from DownloadCountsManager. The
 * booking and update tab titles are driven only by count events.
 */
package com.welvavan.ui.download;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.topic.DownloadCountsManager;
import com.welvavan.db.DbTypeCodes;
import com.welvavan.db.DownloadDbHelper;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.resource.OrderFactory;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class DownloadCenterActivity extends HTBaseActivity {

    private static final String TAG = "DownloadCenterActivity";

    /**
     * Intent extra holding the page to open first. It defaults to 0, and 0 to 3 are the only
     * positions the adapter serves.
     */
    public static final String EXTRA_CURRENT_IDX = "currentIdx";

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    /**
     * Cleared and refilled on every reloadData. Orders whose record has downFileType 1 or 2 go to
     * patchOrders, all others to normalOrders.
     */
    private List<Order> normalOrders = new ArrayList<>();
    private List<Order> patchOrders = new ArrayList<>();

    /**
     * Listens on DbTypeCodes. Both handled messages trigger a full reload, so any saved or
     * received download record shows up in the tab count.
     */
    private CallbackHandler downloadInfoHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 3)
        public void onRecvDownloadInfo(boolean succ, long appid, Object resDbInfo) {
            reloadData();
        }

        @EventNotifyCenter.MessageHandler(message = 1)
        public void onRecvSaveInfo(boolean succ, ResDbInfo info, Object update) {
            reloadData();
        }
    };

    /**
     * Registered under NetworkEvents. Both a finished download and a connectivity change rebuild
     * the lists and the first tab title.
     */
    private CallbackHandler downloadTaskHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 256)
        public void onDownloadSucc(String url, String filepath) {
            reloadData();
        }


        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveNoopsycheDownload(boolean bSucc) {
            reloadData();
        }
    };

    /**
     * Registered under TopicEvents and only rewrites tab titles. Index 1 is the update tab and
     * index 3 is the booking tab.
     */
    private CallbackHandler bookingCountHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 775)
        public void onRefreshCount(int count) {
            // The handlers are registered at the top of onCreate, before tabStrip is looked up, so
            // an early event must not touch a null strip.
            if (tabStrip != null) {
                // A count of zero or less shows the bare title. A count of 5 shows the title
                // followed by "(5)".
                if (count <= 0) {
                    tabStrip.setTabTitle(1, "更新");
                } else {
                    tabStrip.setTabTitle(1, "更新" + "(" + count + ")");
                }
            }

        }

        @EventNotifyCenter.MessageHandler(message = 4366)
        public void onRecvBookedTotalCount(int count) {
            updateBookingTab(count);
        }
    };

    /**
     * Listens on OrderController for a refresh request and rebuilds everything through reloadData.
     */
    private CallbackHandler refreshHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            reloadData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);

        setTitleText("我的游戏");

        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);

        // A missing extra yields 0, which opens the game download page.
        int curIdx = getIntent().getIntExtra(EXTRA_CURRENT_IDX, 0);

        StatisticsManager.getInstance().recordEvent("enter_download_manager_page");

        // All four registrations happen before any view is bound, and onDestroy must remove each
        // of them to stop callbacks into a finished activity.
        EventNotifyCenter.add(DbTypeCodes.class, downloadInfoHandler);
        EventNotifyCenter.add(NetworkEvents.class, downloadTaskHandler);
        EventNotifyCenter.add(TopicEvents.class, bookingCountHandler);

        EventNotifyCenter.add(OrderController.class, refreshHandler);

        viewPager = (ViewPager) findViewById(R.id.vpListView);
        // A limit of 3 with 4 pages keeps every visited page's fragment alive while the user
        // switches tabs, so each fragment keeps its own state and subscriptions.
        viewPager.setOffscreenPageLimit(3);

        // 游戏，更新，秒玩，预约
        PagerSelectedAdapter adapter = new PagerSelectedAdapter(getSupportFragmentManager()) {

            // Creates a fresh fragment for each position. Any position outside 0 to 3 returns
            // null, but getCount keeps the pager from asking for one.
            @Override
            public PagerFragment getItem(int position) {

                BaseThemeFragment fragment = null;

                switch (position) {
                    case 0:
                        // 游戏下载
                        fragment = GameOrderFragment.newInstance();
                        break;
                    case 1:
                        // 游戏更新
                        fragment = UpgradeOrderFragment.newInstance();
                        break;
                    case 2:
                        // 秒玩
                        fragment = SecondsPlayFragment.newInstance();
                        break;
                    case 3:
                        // 预约
                        fragment = AppBookFragment.newInstance();
                        break;
                }

                return fragment;
            }

            @Override
            public int getCount() {
                return 4;
            }

            // These are only the starting titles. reloadData, onRefreshCount and updateBookingTab
            // later overwrite them with count suffixes at the same indices.
            @Override
            public CharSequence getPageTitle(int position) {
                CharSequence charSequence;
                switch (position) {
                    case 0:
                        charSequence = "游戏";
                        break;
                    case 1:
                        charSequence = "更新";
                        break;
                    case 2:
                        charSequence = "秒玩";
                        break;
                    case 3:
                        charSequence = "预约";
                        break;
                    default:
                        charSequence = super.getPageTitle(position);
                }
                return charSequence;
            }
        };
        viewPager.setAdapter(adapter);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.downTabs);
        // Sizes are given in dp and converted to pixels for the current screen.
        tabStrip.setTabPadding(DensityUtils.toPx(this, 15));
        tabStrip.setAllCaps(true);
        tabStrip.setShouldExpand(true);
        tabStrip.setAllCaps(true);
        tabStrip.setTabBackground(getResources().getColor(R.color.transparent));
        tabStrip.setTextColor(ThemeUtils.getColor(this, R.attr.textColorSecondaryNew));
        tabStrip.setIndicatorColorResource(R.color.color_text_green);
        tabStrip.setDividerColor(ThemeUtils.getColor(this, R.attr.splitColorDimNew));
        tabStrip.setIndicatorHeight(DensityUtils.toPx(this, 3));
        // The underline is half the indicator height, using integer division. For example, if 3 dp
        // converts to 9 px, the underline becomes 4 px.
        tabStrip.setUnderlineHeight(DensityUtils.toPx(this, 3) / 2);
        tabStrip.setDividerWidth(1);
        // Bound after the adapter is set, so the strip builds its tabs from getPageTitle.
        tabStrip.setViewPager(viewPager);

        // Selected after the strip is bound, so the indicator starts on the requested page.
        viewPager.setCurrentItem(curIdx);
        // Added after setCurrentItem, so opening on a non-zero page is not recorded as a tab
        // click.
        addPageChangeListener();

        // Must run after tabStrip is assigned, because reloadData writes the first tab title
        // directly.
        reloadData();

    }

    /**
     * Records statistics only when the first or second tab is selected. The other two tabs record
     * nothing.
     */
    private void addPageChangeListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0)
                    StatisticsManager.getInstance().recordEvent("click_download_manager_tab_game");
                else if (position == 1)
                    StatisticsManager.getInstance().recordEvent("click_download_manager_tab_update");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Order matters: the lists are cleared before collectOrders appends, otherwise each reload
     * would duplicate entries. The first tab's count comes from DownloadCountsManager rather than
     * from the collected lists; a task count of 2 gives the title "游戏(2)".
     */
    private void reloadData() {

        clearCache();

        List<ResDbInfo> dbInfos = DownloadDbHelper.getInstance().getAllResDbInfos();
        collectOrders(dbInfos);

        int downloadGameNoUpdate = DownloadCountsManager.getInstance().getTaskCount();
        String gameTitle = downloadGameNoUpdate <=0 ? "游戏" : "游戏(" + downloadGameNoUpdate +")";
        tabStrip.setTabTitle(0,gameTitle);


    }


    /**
     * 在预约标签上显示预约个数
     */
    private void updateBookingTab(int bookCount) {
        String sBookTabTitle = bookCount <= 0 ? "预约" : "预约" + "(" + bookCount + ")";
        tabStrip.setTabTitle(3, sBookTabTitle);
    }

    /**
     * Null records are skipped. A record also adds nothing when the factory returns no order or
     * its state counts as done. Everything else lands in exactly one of the two lists, depending
     * on downFileType.
     */
    private void collectOrders(List<ResDbInfo> dbInfos) {
        for (ResDbInfo dbInfo : dbInfos) {
            if (dbInfo == null) {
                continue;
            }

            Order order = OrderFactory.createResOrder(dbInfo);
            ResourceState state =
                    ResourcePool.getInstance().getGameState(ResDbInfo.getInfo(dbInfo));
            if (order != null && !isOrderDone(state, dbInfo)) {
                if (dbInfo.downFileType == 1
                        || dbInfo.downFileType == 2) {
                    patchOrders.add(order);
                } else {
                    normalOrders.add(order);
                }
            }
        }
    }

    /**
     * Treated as done: a successful download, any unzip stage including an unzip error, or one of
     * the deleted-file cases below.
     */
    private boolean isOrderDone(ResourceState state, ResDbInfo dbInfo) {
        return state.getState() == ResourceState.State.SUCCESS
                || state.getState() == ResourceState.State.UNZIP_NOT_START
                || state.getState() == ResourceState.State.UNZIP_START
                || state.getState() == ResourceState.State.UNZIP_PROGRESSING
                || state.getState() == ResourceState.State.UNZIP_COMPLETE
                || state.getState() == ResourceState.State.UNZIP_ERROR
                || isFileDeletedUninstalled(state, dbInfo);
    }

    /**
     * A FILE_DELETE record counts as done only when the package is installed but its version
     * differs from the record's versionCode. If the package is not installed, or its version
     * matches, the record stays active. FILE_DELETE_DOWNLOAD_COMPLETE always counts as done.
     */
    private boolean isFileDeletedUninstalled(ResourceState state, ResDbInfo dbInfo) {
        return (state.getState() == ResourceState.State.FILE_DELETE
                && AndroidApkPackage.isInstalled(this, dbInfo.packname)
                && !AndroidApkPackage.isVersionMatch(this, dbInfo.packname, dbInfo.versionCode))
                || state.getState() == ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE;
    }

    private void clearCache() {
        normalOrders.clear();
        patchOrders.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same four handlers registered in onCreate.
        EventNotifyCenter.remove(downloadInfoHandler);
        EventNotifyCenter.remove(downloadTaskHandler);
        EventNotifyCenter.remove(bookingCountHandler);
        EventNotifyCenter.remove(refreshHandler);
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);

        // 背景色
        builder.setBackgroundAttr(android.R.id.content, R.attr.backgroundDefault);
    }

    @Override
    protected void onThemeApplied(int theme) {
        super.onThemeApplied(theme);

        // tabStrip is only assigned partway through onCreate, so the guard covers a theme applied
        // before that point.
        if (tabStrip != null)
            tabStrip.refreshTheme();
    }
}
