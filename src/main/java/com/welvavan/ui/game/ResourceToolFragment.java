/*
 * Shows a pull-to-refresh list of downloadable tools in pages of 20, with a header view above the
 * list. Data is requested from HomeModule and comes back later as EventNotifyCenter messages.
 * onCreateView builds the views, adapter and listeners and registers three callback handlers.
 * onActivityCreated requests the first page and the category list. toolListCallback either
 * replaces toolList or appends to it, then gives the adapter the whole accumulated app_list. The
 * other handlers redraw the rows and header on download, order, install, booking, login and
 * connectivity events, and all three handlers are removed in onDestroyView.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.bbs.R;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.game.CategoryList;
import com.welvavan.data.game.ResourceToolList;
import com.welvavan.data.game.book.AppBookStatus;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.HomeModule;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.itemadapter.game.GameDownloadItemAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ToastUtil;

public class ResourceToolFragment extends BaseThemeFragment {
    public static final String TAG = "ResourceToolFragment";
    /**
     * Sent as the count with every list request; the offset for the next page comes from the last
     * response's start, not from this constant.
     */
    private static final int PAGE_SIZE = 20;

    private BaseLoadingLayout loadingLayout;
    private PullToRefreshListView contentListView;
    private GameDownloadItemAdapter downloadAdapter;
    private LoadMoreScrollListener scrollHelper;
    /**
     * Accumulates every page loaded since the last start-0 response and is null until the first
     * successful one. Its start field is the offset for the next page, and more > 0 means the
     * load-more path may fetch again.
     */
    private ResourceToolList toolList;
    private ResourceToolHeader toolHeader;

    public static ResourceToolFragment newInstance() {
        ResourceToolFragment fragment = new ResourceToolFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resource_new_tool, null);
        // Order matters: initViews creates the list view, loading layout and header that
        // initAdapter and initListeners use, and the handlers expect the adapter and header to
        // exist.
        initViews(view);
        initAdapter();
        initListeners();
        registerCallbacks();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request is asynchronous. The loading state set just below is what the list callback
        // checks to choose between the content view and the error view.
        loadFirstPage();
        loadingLayout.showLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Download and install state may change while the fragment is paused, so the rows and the
        // header are redrawn when it becomes visible again.
        downloadAdapter.notifyDataSetChanged();
        toolHeader.refreshStatus();
    }

    private void initViews(View view) {
        loadingLayout = (BaseLoadingLayout) view.findViewById(R.id.resource_fragment_content);
        contentListView = (PullToRefreshListView) view.findViewById(R.id.game_listview);
        // Built in code and added as a list header in initAdapter, so it scrolls together with the
        // rows.
        toolHeader = new ResourceToolHeader(getActivity());
    }

    private void initAdapter() {
        ListView lv = contentListView.getRefreshableView();
        // Added before setAdapter, an order that older ListView versions require for header views.
        lv.addHeaderView(toolHeader);

        downloadAdapter = new GameDownloadItemAdapter(getActivity(), "gdetail_resource_tool");
        downloadAdapter.setOriginStatistics("page_popular_tool", "", "", getActivity().getString(R.string.recent_update), "", "资源工具页", "");
        downloadAdapter.setAppBookChannel(9);

        contentListView.setAdapter(downloadAdapter);
    }

    private void initListeners() {
        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View v) {
                // Retry repeats the whole initial load, so the category list is requested again
                // along with page 0.
                loadFirstPage();
            }
        });

        contentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh reloads only the list from offset 0; the response replaces
                // toolList and the header's create items, but categories are not requested again.
                loadPage(0);
            }
        });

        scrollHelper = new LoadMoreScrollListener((ListView) contentListView.getRefreshableView());
        ((ListView) contentListView.getRefreshableView()).setOnScrollListener(scrollHelper);
        scrollHelper.setLoadMoreCallback(new LoadMoreScrollListener.LoadMoreCallback() {
            @Override
            public void onLoadData() {
                // Continues from the offset the last response reported; with no list yet, it falls
                // back to 0.
                int start = (toolList == null) ? 0 : toolList.start;
                loadPage(start);
            }

            @Override
            public boolean shouldLoadData() {
                // Without a loaded first page there is no offset to continue from, so the helper
                // is told loading has finished and no request is made.
                if (toolList == null) {
                    scrollHelper.onLoadComplete();
                    return false;
                } else {
                    // Paging stops once a response reports more as 0 or less.
                    return toolList.more > 0;
                }
            }
        });
    }

    private void registerCallbacks() {
        // Handlers are registered against a class key and stay registered until onDestroyView
        // removes them.
        EventNotifyCenter.add(TopicEvents.class, toolListCallback);
        EventNotifyCenter.add(OrderController.class, orderCallback);
        EventNotifyCenter.add(NetworkEvents.class, noopsycheCallback);
    }

    private void loadFirstPage() {
        loadPage(0);
        // Categories are fetched only here, on the first load and on retry, never by refresh or
        // paging.
        HomeModule.getInstance().requestResourceToolCategory();
    }

    private void loadPage(int start) {
        HomeModule.getInstance().requestResourceToolList(start, PAGE_SIZE);
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler toolListCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 4613)
        public void onRecvResourceToolList(final int start, final ResourceToolList info) {
            // Both progress indicators are cleared before the result is checked, so failed
            // responses also stop the spinners.
            contentListView.onRefreshComplete();
            scrollHelper.onLoadComplete();

            if (info == null || !info.isSucc()) {
                // The error view replaces only the first loading screen; if content is already
                // shown, a failed refresh or page keeps the list and just shows a toast.
                if (loadingLayout.getState() == BaseLoadingLayout.STATE_LOADING) {
                    loadingLayout.showError();
                }

                String errTip = getContext().getString(R.string.loading_network_error_upline);
                // A non-empty server message is shown instead of the generic network error text.
                if (info != null && StringUtils.isNotEmpty(info.msg)) {
                    errTip = info.msg;
                }
                ToastUtil.show(errTip);
                return;
            }

            // Offset 0 replaces the whole list and the header's create items. Any other offset
            // appends: if 20 rows are loaded and the response for start 20 carries 20 more,
            // app_list grows to 40 and toolList takes the response's start and more for the next
            // request.
            if (start == 0) {
                toolList = info;
                toolHeader.setCreateItems(info.create_list);
            } else {
                // Appending depends on toolList from an earlier start-0 response; load-more makes
                // no request while toolList is null.
                toolList.start = info.start;
                toolList.more = info.more;
                toolList.app_list.addAll(info.app_list);
            }

            // The full accumulated list is passed each time, not only the newly received page.
            downloadAdapter.setData(toolList.app_list, null, true);

            if (loadingLayout.getState() == BaseLoadingLayout.STATE_LOADING) {
                loadingLayout.showContent();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4614)
        public void onRecvResourceToolCategoryList(final CategoryList info) {
            // A failed category response is ignored: no toast, no error view, and the header keeps
            // what it had.
            if (info == null || !info.isSucc()) {
                return;
            }

            toolHeader.setCategoryList(info);

            // Once a non-empty category list arrives, the statistics info set in initAdapter is
            // replaced, using the first category's name in place of the empty field.
            if (!info.cate_list.isEmpty()) {
                downloadAdapter.setOriginStatistics("page_popular_tool", info.cate_list.get(0).catename, "", getActivity().getString(R.string.recent_update), "", "资源工具页", "");
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String title, long appId) {
            // Install success, failure and progress (2049 to 2051) are handled the same way: the
            // rows and the header are redrawn so they show the new state.
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
            toolHeader.refreshStatus();
        }

        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String title, long appId) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
            toolHeader.refreshStatus();
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String title, long appId) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
            toolHeader.refreshStatus();
        }

        @EventNotifyCenter.MessageHandler(message = 4362)
        public void onRecvAppBookStatus(long id, AppBookStatus info) {
            // Booking status is updated for a single item by id; unsuccessful responses leave the
            // adapter unchanged.
            if (info == null || !info.isSucc()) {
                return;
            }
            downloadAdapter.updateBookStatus(id, info.getBookStatus());
        }

        @EventNotifyCenter.MessageHandler(message = 4363)
        public void onRecvAppBookSuccess(long id, int status) {
            // A successful booking carries its new status directly, so no status lookup is needed.
            downloadAdapter.updateBookStatus(id, status);
        }

        @EventNotifyCenter.MessageHandler(message = 613)
        public void onLogin(SessionInfo info, String userName) {
            // After login the adapter syncs the booking state of its items.
            downloadAdapter.syncAppBooks();
        }
    };

    @SuppressLint("HandlerLeak")
    private CallbackHandler noopsycheCallback=new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveNoopsycheDownload(boolean status) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
            toolHeader.refreshStatus();
        }
    };
    @SuppressLint("HandlerLeak")
    private CallbackHandler orderCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message=513)
        public void onOrderPrepare(Order order) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
            toolHeader.refreshStatus();
        }

        @EventNotifyCenter.MessageHandler(message=517)
        public void onOrderCancel(String url) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
            toolHeader.refreshStatus();
        }

        @EventNotifyCenter.MessageHandler(message=518)
        public void onOrderFinish(String url) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
            toolHeader.refreshStatus();
        }

        @EventNotifyCenter.MessageHandler(message=515)
        public void onOrderErr(String url) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
            toolHeader.refreshStatus();
        }

        @EventNotifyCenter.MessageHandler(message=3858)
        public void onRefresh() {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
            toolHeader.refreshStatus();
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String url) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
            toolHeader.refreshStatus();
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String url) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
            toolHeader.refreshStatus();
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String url) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
            toolHeader.refreshStatus();
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String url) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
            toolHeader.refreshStatus();
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String url) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
            toolHeader.refreshStatus();
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String url) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
            toolHeader.refreshStatus();
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String mUrl) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
            toolHeader.refreshStatus();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal here matches registration in onCreateView, so a recreated view registers the
        // handlers again without leaving the old registrations behind.
        EventNotifyCenter.remove(toolListCallback);
        EventNotifyCenter.remove(orderCallback);
        EventNotifyCenter.remove(noopsycheCallback);
    }
}
