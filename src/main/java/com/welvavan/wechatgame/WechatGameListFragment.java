/*
 * Shows one paged, pull-to-refresh list of mini games for a single gameType. Requests go out
 * through HomeModule, and the results arrive later through EventNotifyCenter in callbackHandler,
 * which ignores replies for other game types. A reply to start "0" replaces listInfo, while any
 * other reply merges its entries and paging cursor into it. Either way, the adapter is then reset
 * to the whole accumulated list. Pull-to-refresh reloads the first page, and LoadMoreHelper asks
 * for the next page at listInfo.start while listInfo.more is above zero.
 */
package com.welvavan.wechatgame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.HomeModule;
import com.welvavan.resource.R;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.LoadMoreHelper;
import com.welvavan.utils.ToastUtil;

public class WechatGameListFragment extends PagerFragment {
    public static final String GAME_TYPE_PARAM = "PARAM_GAME_TYPE";
    /**
     * The paging cursor for the first page. Replies with this start replace the list instead of
     * extending it.
     */
    public static final String FIRST_START = "0";
    private int gameType;
    private Context mContext;
    private LoadMoreHelper loadMoreHelper;

    private PullToRefreshListView refreshListView;
    private WechatGameListAdapter adapter;
    /**
     * Null until the first page succeeds. After that it holds every loaded entry plus the cursor
     * for the next request.
     */
    private WechatGameListInfo listInfo;

    public static WechatGameListFragment newInstance(int gameType) {
        Bundle args = new Bundle();
        args.putInt(GAME_TYPE_PARAM, gameType);
        WechatGameListFragment fragment = new WechatGameListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        // A restored fragment takes gameType from its saved state, and a new one takes it from the
        // newInstance arguments.
        if (savedInstanceState == null) {
            gameType = getArguments().getInt(GAME_TYPE_PARAM);
        } else {
            gameType = savedInstanceState.getInt(GAME_TYPE_PARAM);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(GAME_TYPE_PARAM, gameType);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wechat_game_list, container, false);
        init(rootView);
        return rootView;
    }

    private void init(View rootView) {
        // Registers callbackHandler so list replies reach this fragment. onDestroy removes it
        // again.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        bindViews(rootView);
        setupList();
        bindListeners();
    }

    private void bindViews(View rootView) {
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.plv_list);
    }

    private void setupList() {
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.header_wechat_game_list, null);
        View gradientBgView = headerView.findViewById(R.id.view_gradient_bg);
        int startColor = Color.parseColor("#89FAE7");
        int endColor = Color.parseColor("#D8FEF7");
        int[] gradientColors = new int[]{startColor, endColor};
        Drawable gradientBackground = DrawableUtils.createGradientDrawable(gradientColors, 0, GradientDrawable.Orientation.TOP_BOTTOM);
        gradientBgView.setBackground(gradientBackground);
        // The header goes on the inner ListView before the adapter is attached.
        refreshListView.getRefreshableView().addHeaderView(headerView);

        adapter = new WechatGameListAdapter(mContext, gameType);
        refreshListView.setAdapter(adapter);
        // LoadMoreHelper wraps the inner ListView. Because it is set as the scroll listener below,
        // its load callbacks come from scrolling.
        loadMoreHelper = new LoadMoreHelper(refreshListView.getRefreshableView());
    }

    private void bindListeners() {
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFirstPage();
            }
        });

        loadMoreHelper.setOnLoadListener(new LoadMoreHelper.OnLoadListener() {
            @Override
            public boolean shouldLoadData() {
                // No first page has loaded yet, so there is no cursor to continue from. The
                // helper's loading state is closed and no request is sent.
                if (listInfo == null) {
                    loadMoreHelper.onLoadComplete();
                    return false;
                }
                return listInfo.more > 0;
            }

            @Override
            public void onLoadData() {
                // Continues from the cursor that the last successful reply stored in
                // listInfo.start.
                requestPage(listInfo.start);
            }
        });
        refreshListView.setOnScrollListener(loadMoreHelper);
    }

    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();
        // The first page is requested from the base class's deferred-load hook rather than in
        // onCreateView.
        loadFirstPage();
    }

    private void loadFirstPage() {
        requestPage(FIRST_START);
    }

    private void requestPage(String start) {
        // Every request asks for 10 items starting at the given cursor.
        HomeModule.getInstance().requestWechatGameList(gameType, start, 10);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callbackHandler);
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 20740)
        public void onRecvWechatGameList(int tag, String start, WechatGameListInfo info) {
            // All list fragments receive the same event, so the tag decides whether this reply
            // belongs to this tab.
            if (gameType == tag) {
                // Stops the pull-to-refresh spinner whether the reply succeeded or failed.
                refreshListView.onRefreshComplete();
                if (info != null && info.isSucc()) {
                    loadMoreHelper.onLoadComplete();
                    if (FIRST_START.equals(start)) {
                        listInfo = info;
                    } else {
                        // A later page keeps the existing listInfo and takes only the new cursor,
                        // the more flag and the appended entries. This depends on listInfo being
                        // set, which shouldLoadData guarantees before any later page is requested.
                        listInfo.start = info.start;
                        listInfo.more = info.more;
                        listInfo.appInfoList.addAll(info.appInfoList);
                    }
                    // The adapter is cleared and refilled with the whole accumulated list, so it
                    // always mirrors listInfo.appInfoList.
                    adapter.updateEntries(listInfo.appInfoList, true);
                } else {
                    // A failed first page shows a toast and leaves the current rows alone. A
                    // failed later page is handed to LoadMoreHelper as a load error.
                    if (FIRST_START.equals(start)) {
                        ToastUtil.show("加载失败，请刷新试试");
                    } else {
                        loadMoreHelper.onLoadError();
                    }
                }
            }
        }
    };
}
