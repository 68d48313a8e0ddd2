/*
 * Shows the user's game vouchers as a paged list with pull-to-refresh and loading on scroll. Both
 * reload and loadNextPage send a request through ResourceRequester tagged with requestTag, and the
 * reply comes back asynchronously to notifyHandler, which is registered with EventNotifyCenter in
 * onCreate and removed in onDestroy. Each successful reply stores the next start offset and the
 * more flag. loadNextPage and canLoadMore read these values, and the reply also tells the adapter
 * whether its page began at zero. The screen moves from loading to content, empty or error
 * depending on the outcome.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.res.R;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.game.GameVoucherInfo;
import com.welvavan.module.game.MyGameVoucherListInfo;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.game.ResourceGameVoucherAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.ActivityLauncher;

/**
 * 我的代金券
 */
public class ResourceMyGameVoucherActivity extends HTBaseLoadingActivity {

    /**
     * Its inner ListView is wrapped by scrollLoader, and its pull gesture triggers reload.
     */
    private PullToRefreshListView refreshListView;
    private ResourceGameVoucherAdapter voucherAdapter;
    private LoadMoreScrollListener scrollLoader;

    /**
     * Offset of the next page, copied from the last successful reply; reload ignores it and always
     * asks from 0.
     */
    private int mStart = 0;
    /**
     * Stays false until a reply reports more pages, so scroll loading is off before the first
     * successful response.
     */
    private boolean hasMore = false;
    /**
     * Sent with every request and compared in notifyHandler, so replies carrying any other tag are
     * dropped.
     */
    private String requestTag = toString();

    private static final int PAGE_SIZE = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_my_game_voucher);

        // Registered before loadFirstPage sends its request, so the reply has a listener when it
        // arrives.
        EventNotifyCenter.add(TopicEvents.class, notifyHandler);

        initTitleBar();
        setupAdapter();
        bindListeners();
        loadFirstPage();

        // The handler checks for STATE_LOADING to tell a failed first load, which shows the error
        // view, from a failed refresh or page load, which only shows a notice.
        showLoading();
    }


    private void initTitleBar() {
        downloadLayout.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);
        setTitleText("我的代金券");
    }

    private void setupAdapter() {
        // Claiming is a no-op here; the download action opens the detail page for the voucher's
        // toolsAppId with this page's statistics names.
        voucherAdapter = new ResourceGameVoucherAdapter(this, true, new ResourceGameVoucherAdapter.OnVoucherActionListener() {
            @Override
            public void onClaim(GameVoucherInfo gameVoucherInfo, int position) {
            }

            @Override
            public void onGoToDownload(GameVoucherInfo gameVoucherInfo, int position) {
                ResourceActivityParameter.ResourceActivityParameterBuilder parm = ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                        .setGameId(gameVoucherInfo.toolsAppId)
                        .setTongjiPage("gdetail_my_game_voucher")
                        .setDownloadStatisticPage("page_my_game_voucher");
                ActivityLauncher.openResourceDetail(ResourceMyGameVoucherActivity.this, parm.build());
            }
        });
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        refreshListView.setAdapter(voucherAdapter);
        // The loader only takes effect once bindListeners installs it as the list's scroll
        // listener.
        scrollLoader = new LoadMoreScrollListener(refreshListView.getRefreshableView());
    }

    private void bindListeners() {
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                reload();
            }
        });
        scrollLoader.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }

            // Polled by the scroll loader before it calls onLoadMore, so paging stops once a reply
            // reports no more pages.
            @Override
            public boolean canLoadMore() {
                return hasMore;
            }
        });
        refreshListView.setOnScrollListener(scrollLoader);
    }

    private void loadFirstPage() {
        reload();
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        reload();
    }

    /**
     * Example: if the last reply carried start 20, this asks for up to 20 items beginning at 20.
     */
    private void loadNextPage() {
        ResourceRequester.getInstance().requestMyGameVouchers(requestTag, mStart, PAGE_SIZE);
    }

    private void reload() {
        ResourceRequester.getInstance().requestMyGameVouchers(requestTag, 0, PAGE_SIZE);
    }

    @Override
    protected View getEmptyView() {
        TextView emptyView = new TextView(this);
        emptyView.setText("您暂时没有领取代金券呢");
        emptyView.setTextColor(Color.parseColor("#969696"));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_view, 0, 0);
        emptyView.setCompoundDrawablePadding(DensityUtils.dipToPx(this, 16));
        return emptyView;
    }

    @SuppressLint("HandlerLeak")
    private final CallbackHandler notifyHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 4666)
        public void onReceiveMyGameVoucherListInfo(String tag, int start, boolean success, MyGameVoucherListInfo myGameVoucherInfo) {
            if (!requestTag.equals(tag)) {
                return;
            }

            // Runs before the success check so that on both success and failure the pull spinner
            // stops and the scroll loader is ready for the next request.
            refreshListView.onRefreshComplete();
            scrollLoader.reset();

            if (success && myGameVoucherInfo != null) {

                mStart = myGameVoucherInfo.start;
                // Example: more 0 means no next page; more 3 sets hasMore, so the next scroll to
                // the end calls loadNextPage.
                hasMore = myGameVoucherInfo.more > 0; //0:无下一页 大于0:有下一页

                if (myGameVoucherInfo.data != null && myGameVoucherInfo.data.couponList != null) {
                    voucherAdapter.setData(myGameVoucherInfo.data.couponList, start == 0);
                }

                // Tests the adapter's whole data rather than this page, so an empty later page
                // keeps the earlier items on screen.
                if (StringUtils.isEmpty(voucherAdapter.getData())) {
                    showEmpty();
                } else {
                    showContent();
                }
            } else {

                // The error view replaces the list only while the first load is pending; otherwise
                // the current list stays and only a notice shows, falling back to the generic
                // retry string when there is no reply object.
                if (getState() == STATE_LOADING) {
                    showError();
                    if (myGameVoucherInfo != null) {
                        ActivityLauncher.showNotice(ResourceMyGameVoucherActivity.this, myGameVoucherInfo.msg);
                    }
                } else {
                    ActivityLauncher.showNotice(ResourceMyGameVoucherActivity.this, myGameVoucherInfo != null
                            ? myGameVoucherInfo.msg : getResources().getString(R.string.loading_failed_please_retry));
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops replies from reaching a destroyed activity.
        EventNotifyCenter.remove(notifyHandler);
    }
}
