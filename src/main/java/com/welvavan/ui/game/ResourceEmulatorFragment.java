/*
 * Shows a paged list of emulator games under a filter header with a category group and an order
 * group. onCreate registers three callback handlers that live until onDestroy. The category
 * request is sent from onCreateView, or from lazyLoadData when the lazy flag is set. A successful
 * category response builds the header and loads the first page. reload and loadMore use the
 * recommend endpoint while cateId is 0 and the category endpoint otherwise. Both kinds of reply
 * are merged into resourceInfo and passed to the adapter, and download, install and network events
 * only redraw the rows.
 */
package com.welvavan.ui.game;

import com.skin.theme.ThemeDelegate;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.game.book.AppBookStatus;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.game.EmulatorCategoryInfo;
import com.welvavan.module.home.HomeModule;
import com.welvavan.module.home.ResourceInfo;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.statistics.FilterStatistics;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.game.GameDownloadItemAdapter;
import com.welvavan.utils.EndlessScrollListener;
import com.skin.theme.setter.ListViewSkinSetter;

import java.util.ArrayList;
import java.util.Properties;

public class ResourceEmulatorFragment extends BaseLoadingFragment {
    /**
     * Used both as the page size requested and as the merge threshold: a response whose start is
     * at most 20 replaces resourceInfo, and a larger one, for example start 40, is appended to it.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Bundle key for the lazy flag; newInstance writes it and onCreate reads it back, defaulting
     * to false.
     */
    private static final String openLazyExtraKey = "EXTRA_OPEN_LAZY";

    private View loadingView;
    private PullToRefreshListView listView;
    private ResourceInfo resourceInfo;
    private GameDownloadItemAdapter downloadAdapter;

    private EndlessScrollListener endlessScroll;

    private EmulatorCategoryInfo categoryInfo;
    private ResourceFilterHeader.FilterItem selectedCate;
    private ResourceFilterHeader.FilterItem selectedOrder;
    private ResourceFilterHeader filterHeader;

    /**
     * A cateId of 0 selects the recommend endpoint. Any other value selects the category endpoint,
     * which also takes mOrder. Both fields are compared with the echoed request values in
     * onRecvResourceInfo.
     */
    private int cateId = 0, mOrder = 0;
    /**
     * Decides whether the category request is sent in onCreateView (false) or postponed to
     * lazyLoadData (true).
     */
    private boolean openLazy = false;

    public static ResourceEmulatorFragment newInstance(boolean isOpenLazy) {
        ResourceEmulatorFragment fragment = new ResourceEmulatorFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(openLazyExtraKey, isOpenLazy);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments bundle to be present, as newInstance supplies it.
        openLazy = getArguments().getBoolean(openLazyExtraKey, false);
        // Handlers are registered before any view exists and stay registered until onDestroy, so
        // some of them can fire while listView or downloadAdapter is still null; hence the null
        // checks.
        EventNotifyCenter.add(TopicEvents.class, mainCallback);
        EventNotifyCenter.add(NetworkEvents.class, noopsycheCallback);
        EventNotifyCenter.add(OrderController.class, downloadCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is null until onCreateView runs; redrawing on resume shows download state
        // that changed while the fragment was paused.
        if (downloadAdapter != null) {
            downloadAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.include_resource_game_recommend, container, false);

        loadingView = v.findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);

        listView = (PullToRefreshListView) v.findViewById(R.id.game_listview);
        filterHeader = new ResourceFilterHeader(getActivity());
        // The header is added before setupList sets the adapter, because on older Android versions
        // ListView rejects headers added after an adapter.
        listView.getRefreshableView().addHeaderView(filterHeader);

        // Must run before the calls below, since setupList is what creates downloadAdapter.
        setupList();
        if (!openLazy) {
            HomeModule.getInstance().requestEmulatorCategory();
        }
        // Puts the base class into the loading state, which is the only state in which a failed
        // category response shows the error view.
        showLoading();

        downloadAdapter.setGamePage("emulator_cate");
        downloadAdapter.setAppBookChannel(4);
        setLoadingVisible(false);

        return v;
    }

    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();
        if (openLazy) {
            HomeModule.getInstance().requestEmulatorCategory();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(mainCallback);
        EventNotifyCenter.remove(noopsycheCallback);
        EventNotifyCenter.remove(downloadCallback);
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler mainCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 593)
        public void onRecvEmulatorCategory(boolean success, EmulatorCategoryInfo info, String msg) {
            if (success) {
                categoryInfo = info;
                setupFilterHeader();
                showContent();
                reload();
                loadingView.setVisibility(View.VISIBLE);
            } else {
                if (getState() == STATE_LOADING) {
                    showError();
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 539)
        public void onRecvResourceInfo(ResourceInfo info, long cateID, long type, long mode) {
            // Before onCreateView there is no list yet; the first page is requested after it.
            if (listView == null) {
                return;
            }
            // Progress indicators stop before the filter check below, so even a stale response
            // ends the spinner.
            endlessScroll.onLoadComplete();
            listView.onRefreshComplete();
            loadingView.setVisibility(View.GONE);

            // Drops replies for a selection that is no longer current, for example a page for
            // category 3 arriving after the user switched to 5. Type 1 matches the constant that
            // reload and loadMore send.
            if (cateId != cateID || 1L != type || mOrder != mode) {
                return;
            }

            if (downloadAdapter == null || info == null || !info.isSucc()) {
                ActivityLauncher.showToast(getActivity(), "加载失败，请下拉重试");
                return;
            }

            // A later page is appended only when there is an existing list to extend. This
            // prevents a late page that arrives after a filter change, which nulls resourceInfo,
            // from becoming the whole list.
            if (info.start > PAGE_SIZE) {
                if (resourceInfo == null) {
                    return;
                }
                resourceInfo.start = info.start;
                resourceInfo.more = info.more;
                // The appended items go into the same list object the adapter is given below.
                resourceInfo.gameapps.addAll(info.gameapps);
            } else {
                resourceInfo = info;
            }
            downloadAdapter.setData(resourceInfo.gameapps, resourceInfo.postList, true);
        }

        @EventNotifyCenter.MessageHandler(message = 594)
        public void onRecvEmulatorRecommend(boolean success, int category, ResourceInfo data, String msg) {
            endlessScroll.onLoadComplete();
            listView.onRefreshComplete();
            loadingView.setVisibility(View.GONE);

            if (cateId != 0) {
                return;
            }

            if (success) {
                endlessScroll.onLoadComplete();
                // Same replace-or-append rule as for category pages, using the 20-item threshold.
                if (data.start > PAGE_SIZE) {
                    if (resourceInfo == null) {
                        return;
                    }
                    resourceInfo.start = data.start;
                    resourceInfo.more = data.more;
                    resourceInfo.gameapps.addAll(data.gameapps);
                } else {
                    resourceInfo = data;
                }
                downloadAdapter.setData(resourceInfo.gameapps, resourceInfo.postList, true);
            } else {
                // Tells the scroll listener the page failed and shows the server message as a
                // toast.
                endlessScroll.onLoadFailed();
                ActivityLauncher.showToast(getActivity(), msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String packageName, long userID) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String packageName, long userID) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String packageName, long userID) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4362)
        public void onRecvAppBookStatus(long appId, AppBookStatus bookStatus) {
            // Only successful status replies update the matching row's book state.
            if (bookStatus != null && bookStatus.isSucc() && downloadAdapter != null) {
                downloadAdapter.updateBookStatus(appId, bookStatus.getBookStatus());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4363)
        public void onRecvAppBookSuccess(long appId, int bookType) {
            if (downloadAdapter != null) {
                downloadAdapter.updateBookStatus(appId, bookType);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 613)
        public void onLogin(SessionInfo info, String msg) {
            if (downloadAdapter != null) {
                downloadAdapter.syncAppBooks();
            }
        }
    };

    /**
     * Redraws rows when connectivity changes, since row state may depend on it.
     */
    private CallbackHandler noopsycheCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveNoopsycheDownload(boolean isOpen) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Every download and order event handled here only redraws the visible rows; the adapter
     * re-reads progress itself.
     */
    private CallbackHandler downloadCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 517)
        public void onOrderCancel(String tag) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String tag) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderErr(String tag) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String url) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String url) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String url) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String url) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String url) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String url) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String url) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }
    };

    private void setupList() {
        // Formats the same "emulator_%d" tag that a filter change later sets with the chosen
        // cateId, here with 0.
        String msg = String.format("emulator_%d", 0);
        downloadAdapter = new GameDownloadItemAdapter(getActivity(), msg);
        downloadAdapter.setOriginStatistics("page_game", getActivity().getString(R.string.recommend_game), "", "", "", "模拟器", "emulator");
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The pull indicator already shows progress, so the centre loading view is hidden
                // before reloading the first page.
                loadingView.setVisibility(View.GONE);
                reload();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        listView.setAdapter(downloadAdapter);
        // Watches the inner ListView and calls onLoadData, which runs loadMore, when
        // shouldLoadData allows it.
        endlessScroll = new EndlessScrollListener((ListView) listView.getRefreshableView());
        endlessScroll.setListener(new EndlessScrollListener.LoadListener() {
            @Override
            public void onLoadData() {
                loadMore();
            }

            @Override
            public boolean shouldLoadData() {
                // Before any page has arrived the load is marked complete and refused. This keeps
                // scrolling from asking for a second page; after that, paging goes on while more
                // is positive.
                if (resourceInfo == null) {
                    endlessScroll.onLoadComplete();
                    return false;
                }
                return resourceInfo.more > 0;
            }
        });
        listView.setOnScrollListener(endlessScroll);
    }

    private void setupFilterHeader() {
        // The category group is added first and the order group second. That is why
        // getCheckedItems keys 0 and 1, the "0_"/"1_" name prefixes and setGroupVisible(1) refer
        // to category and order respectively.
        buildCategoryFilter();
        buildOrderFilter();
        // The order group starts hidden because cateId starts at 0, and the recommend endpoint
        // takes no order.
        filterHeader.setGroupVisible(1, false);
        filterHeader.setOnFilterChangedListener(new ResourceFilterHeader.OnFilterChangedListener() {
            @Override
            public void onFilterChanged() {
                // The previous selection is kept only to report the change to FilterStatistics.
                int preCateId = cateId;
                int preOrderId = mOrder;

                SparseArray<ResourceFilterHeader.FilterItem> result = filterHeader.getCheckedItems();
                if (null != result) {
                    selectedCate = result.get(0);
                    selectedOrder = result.get(1);
                }
                // The ids change only when both groups have a checked item; otherwise the old ids
                // are kept, but the list is still cleared and reloaded.
                if (selectedCate != null && selectedOrder != null) {
                    cateId = selectedCate.value;
                    mOrder = selectedOrder.value;
                    FilterStatistics.onFilterChange(preCateId, cateId, preOrderId, mOrder);
                }

                // Clearing the rows and nulling resourceInfo makes the next reply replace the list
                // rather than append. It also makes shouldLoadData refuse paging until that reply
                // arrives.
                downloadAdapter.clear();
                downloadAdapter.setTongjiPage(String.format("emulator_%d", cateId));
                resourceInfo = null;
                loadingView.setVisibility(View.VISIBLE);
                reload();

                // The order group is shown only for a real category, since reload ignores mOrder
                // when cateId is 0.
                if (cateId == 0) {
                    filterHeader.setGroupVisible(1, false);
                } else {
                    filterHeader.setGroupVisible(1, true);
                }

                // Names are looked up by group index and item value, for example "1_2" for order
                // value 2.
                String cateName = filterHeader.getName("0_" + cateId);
                String orderName = filterHeader.getName("1_" + mOrder);
                Logger.v("ResourceEmulatorFragment", "cateName " + cateName + ", orderName " + orderName);
                downloadAdapter.setOriginStatistics("page_game", cateName, "", orderName, "", "模拟器", "emulator");

                // Reports the new selection, with both ids and names, as an "emulator" statistics
                // event.
                Properties prop = StatisticsManager.createProperties("emulator");
                prop.put("cateid", String.valueOf(cateId));
                prop.put("orderid", String.valueOf(mOrder));
                prop.put("catename", cateName);
                prop.put("ordername", orderName);
                StatisticsManager.getInstance().report(prop);
            }
        });

        if (filterHeader.getChildCount() > 0) {
            filterHeader.showDivider();
        }

        //adjust loading view
        filterHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                // Pads the centre loading view by the header height so the spinner appears below
                // the filters. The listener then removes itself after the first layout, using the
                // method name that matches the API level.
                int height = filterHeader.getHeight();
                loadingView.setPadding(0, height, 0, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    filterHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    filterHeader.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    private void buildCategoryFilter() {
        ArrayList<ResourceFilterHeader.FilterItem> cate = new ArrayList<>();
        // A checked value-0 item is inserted before the first server category. For categories A
        // (id 3) and B (id 7) the group becomes [value 0, A=3, B=7]; an empty list yields a group
        // with no items at all.
        for (int i = 0; i < categoryInfo.categorylist.size(); i++) {
            if (i == 0) {
                ResourceFilterHeader.FilterItem header = new ResourceFilterHeader.FilterItem("精选游戏", 0, true);
                cate.add(header);
            }

            EmulatorCategoryInfo.EmulatorCategory emulatorCategory = categoryInfo.categorylist.get(i);
            ResourceFilterHeader.FilterItem category = new ResourceFilterHeader.FilterItem(emulatorCategory.catename, emulatorCategory.cateid, false);
            cate.add(category);
        }

        filterHeader.addRadioGroup(cate);
    }

    private void buildOrderFilter() {
        ArrayList<ResourceFilterHeader.FilterItem> cates = new ArrayList<>();
        // Order values 1 and 2 are what mOrder takes after a filter change; the first item starts
        // checked.
        ResourceFilterHeader.FilterItem latest = new ResourceFilterHeader.FilterItem("最近更新", 1, true);
        ResourceFilterHeader.FilterItem download = new ResourceFilterHeader.FilterItem("最多下载", 2, false);
        cates.add(latest);
        cates.add(download);

        filterHeader.addRadioGroup(cates);
    }

    private void reload() {
        // Always requests the first page, from offset 0.
        if (cateId == 0) {
            HomeModule.getInstance().requestEmulatorRecommend(0, PAGE_SIZE);
        } else {
            ResourceRequester.getInstance().requestResourceCatData(cateId, 1L, mOrder, 0, PAGE_SIZE);
        }
    }

    private void loadMore() {
        // The next offset is the start of the held data, or 0 when none is held. For example,
        // after a reply with start 20, the next request asks from 20 for 20 more.
        int start = 0;
        if (resourceInfo != null) {
            start = resourceInfo.start;
        }
        if (cateId == 0) {
            HomeModule.getInstance().requestEmulatorRecommend(start, PAGE_SIZE);
        } else {
            ResourceRequester.getInstance().requestResourceCatData(cateId, 1L, mOrder, start, PAGE_SIZE);
        }
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Re-requesting categories restarts the whole chain, because the header and the first page
        // both follow a successful category reply.
        HomeModule.getInstance().requestEmulatorCategory();
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder skinTheme) {
        super.configureThemer(skinTheme);

        // Skin setters are bound to the list with its adapter and to the header, so a theme change
        // restyles both.
        ListViewSkinSetter pathListView = new ListViewSkinSetter((ViewGroup) listView.getRefreshableView());
        pathListView.bindAdapter(downloadAdapter);

        ListViewSkinSetter pathHeader = new ListViewSkinSetter(filterHeader);
        pathHeader.bindAdapter(filterHeader);

        skinTheme.add(pathListView).add(pathHeader);
    }

    @Override
    protected void onThemeApplied(int mode) {
        super.onThemeApplied(mode);
        // Rows are redrawn so they pick up the newly applied theme.
        if (downloadAdapter != null) {
            downloadAdapter.notifyDataSetChanged();
        }
    }
}
