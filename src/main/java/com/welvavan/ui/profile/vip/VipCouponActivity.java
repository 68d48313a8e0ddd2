/*
 * Shows the user's coupons in a pull-to-refresh list, loading them page by page through
 * VipModuleApi.fetchCouponInfo. Requests go out from init, from pull-to-refresh and from the
 * load-more scroll listener. Each result arrives through CouponInfoCallback at onCouponsLoaded,
 * which clears the list for a first page, appends otherwise, and updates mStart and hasMore for
 * the next request. The callback is registered in onCreate and removed in onDestroy.
 */
package com.welvavan.ui.profile.vip;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.resource.R;
import com.welvavan.data.profile.vip.VipCoupon;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.vip.VipModuleApi;
import com.welvavan.module.profile.vip.VipUserCouponInfo;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.profile.vip.VipCouponAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VipCouponActivity extends HTBaseLoadingActivity {

    /**
     * Page size sent with every request.
     */
    private static final int COUNT = 20;

    private PullToRefreshListView listView;
    private TextView emptyView;
    private LoadMoreScrollListener scrollListener;

    /**
     * Backing list handed to the adapter; onCouponsLoaded clears or appends to it in place and
     * then calls notifyDataSetChanged.
     */
    private List<VipCoupon> coupons = new ArrayList<>();
    private VipCouponAdapter adapter = new VipCouponAdapter(coupons);

    private VipCouponActivity.CouponInfoCallback couponCallback = new CouponInfoCallback(this);

    /**
     * Offset for the next request, where 0 means the first page; pull-to-refresh resets it to 0
     * and each successful response replaces it with the start value it carries.
     */
    private int mStart = 0;
    /**
     * Stays false until a response reports more > 0, so load-more cannot fire before the first
     * page arrives.
     */
    private boolean hasMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vip_coupon);

        EventNotifyCenter.add(TopicEvents.class, couponCallback);

        init();
    }

    private void init() {
        // The loading state is shown before the first request; onCouponsLoaded later switches to
        // content or, for a failed first page, to the error state.
        showLoading();
        bindViews();
        initViews();
        requestCoupons();
    }

    private void bindViews() {
        emptyView = (TextView) findViewById(R.id.vcoup_tv_empty);
        listView = (PullToRefreshListView) findViewById(R.id.vcoup_lv_coupons);
    }

    private void initViews() {
        setTitleOptions("优惠券", false, false);
        setupListView();

        if (ThemeUtils.isNightMode()) {
            findViewById(R.id.vcoup_fl_root).setBackgroundColor(Color.parseColor("#3E3E3E"));
        }
    }

    private void setupListView() {
        listView.setAdapter(adapter);
        listView.getRefreshableView()
                .setSelector(getResources().getDrawable(R.color.transparent));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Refresh restarts from offset 0, and the result delivered with start 0 clears the
                // old list before adding the new page.
                mStart = 0;
                requestCoupons();
            }
        });

        scrollListener = new LoadMoreScrollListener(listView.getRefreshableView());
        scrollListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestCoupons();
            }

            @Override
            public boolean canLoadMore() {
                // Allows load-more only while the last successful response reported that more
                // remain.
                return hasMore;
            }
        });
        listView.setOnScrollListener(scrollListener);
    }

    private void requestCoupons() {
        VipModuleApi.fetchCouponInfo(mStart, COUNT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventNotifyCenter.remove(couponCallback);
    }

    private void onCouponsLoaded(boolean succeed, String msg, int start, VipUserCouponInfo couponInfo) {
        listView.onRefreshComplete();

        if (succeed) {
            showContent();
            // The load-more listener is reset after every successful page, whether it is a first
            // page or a later one.
            scrollListener.reset();
            mStart = couponInfo.start;

            // 刷新或初次请求都需要清空现有数据
            if (start == 0) {
                coupons.clear();
            }

            coupons.addAll(couponInfo.getCouponList());
            adapter.notifyDataSetChanged();

            // Example: the first request sends start 0 and count 20, and a response with more 1
            // sets hasMore true. Scrolling near the end then requests with the mStart taken from
            // that response, and because that result's start is not 0, its coupons are appended.
            hasMore = couponInfo.more > 0;

            // The empty label depends on the merged list, not just the latest page; INVISIBLE
            // keeps its layout space when hidden.
            if (coupons.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.INVISIBLE);
            }
        } else {
            // A failed later page keeps the existing list and only signals the load-more error; a
            // failed first page also switches the screen to the error state.
            scrollListener.showLoadError();
            if (start == 0) {
                showError();
            }
            ToastUtil.showShortToast(msg);
        }
    }

    /**
     * Receives message 4356 and forwards it through a WeakReference, so being registered does not
     * keep a destroyed activity alive; results for a collected activity are dropped.
     */
    private static class CouponInfoCallback extends CallbackHandler {

        private WeakReference<VipCouponActivity> activityRef;

        private CouponInfoCallback(VipCouponActivity activity) {
            this.activityRef = new WeakReference<VipCouponActivity>(activity);
        }

        @EventNotifyCenter.MessageHandler(message = 4356)
        public void onCouponInfo(boolean succeed, String msg, int start,
                VipUserCouponInfo couponInfo) {
            if (activityRef.get() != null) {
                activityRef.get().onCouponsLoaded(succeed, msg, start, couponInfo);
            }
        }
    }

}
