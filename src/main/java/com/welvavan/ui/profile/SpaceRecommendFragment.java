/*
 * Shows one category of space background styles in a paged pull-to-refresh list, with an
 * end-of-list footer and an empty-state view. The category id comes from the newInstance arguments
 * or from saved state. Pages requested through ProfileApi return as message 625 to styleCallback,
 * which skips other categories, merges each page into styleList and updates the adapter, footer
 * and loading layout. When the host activity implements StyleListProvider, the list is handed to
 * it in onSaveInstanceState and taken back in onCreate, so loadData can show it without a new
 * request. The selected style id is read from DraftPrefs when the list is built and again on each
 * resume.
 */
package com.welvavan.ui.profile;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.module.profile.SpaceStyleListInfo;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.itemadapter.profile.SpaceRecommendAdapter;
import com.welvavan.utils.DraftPrefs;
import com.welvavan.utils.LoadMoreScrollListener;

public class SpaceRecommendFragment extends BaseThemeFragment {

    private static final int PAGE_SIZE = 20;
    /**
     * Key for the category id, used both in the arguments and in saved state.
     */
    private static final String typeIdExtra = "TYPE_ID";

    private RelativeLayout noThemeLayout;

    private PullToRefreshListView listView;
    private SpaceRecommendAdapter adapter;
    private LoadMoreScrollListener loadMoreHelper;
    private BaseLoadingLayout loadingLayout;

    private SpaceStyleListInfo styleList;
    /**
     * Category whose pages this fragment requests and accepts; it is 0 when no value was stored.
     */
    private long catId;

    private CallbackHandler styleCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 625)
        public void onRecvSpaceStyleList(boolean succ, long catId, SpaceStyleListInfo data) {
            // Responses for other categories are ignored, so only pages for this catId change this
            // list.
            if (catId != SpaceRecommendFragment.this.catId) {
                return;
            }

            listView.onRefreshComplete();
            loadMoreHelper.reset();
            if (succ) {
                // A start past one page means an appended page; for example, start 40 adds the
                // items and stores 40 for loadMore. Otherwise the response replaces the list, and
                // only in that case is the empty-state view toggled.
                if (data.start > PAGE_SIZE) {
                    styleList.start = data.start;
                    styleList.more = data.more;
                    styleList.spacelist.addAll(data.spacelist);
                } else {
                    styleList = data;
                    noThemeLayout.setVisibility(StringUtils.isEmptyList(data.spacelist) ? View.VISIBLE : View.GONE);
                }
                // the end-of-list footer is shown only when everything is loaded and the list is longer than one page
                if (styleList.more <= 0) {
                    // footAdded keeps the footer from being added twice. For example, 40 items
                    // with more 0 adds it, while 20 items with more 0 does not, because 20 is not
                    // above PAGE_SIZE.
                    if (!footAdded && StringUtils.listSize(styleList.spacelist) > PAGE_SIZE) {
                        footAdded = true;
                        ((ListView) listView.getRefreshableView()).addFooterView(footView);
                    }
                } else {
                    // More pages are reported again, so the footer is taken off.
                    if (footAdded) {
                        footAdded = false;
                        ((ListView) listView.getRefreshableView()).removeFooterView(footView);
                    }
                }
                adapter.setSpaceListAndObtainedIds(styleList.spacelist, styleList.obtainedIds);
                loadingLayout.showContent();
            } else if (loadingLayout.getState() == 0) {
                loadingLayout.showError();
                if (data != null) {
                    ActivityLauncher.showNotice(mContext, data.msg);
                }
            } else {
                ActivityLauncher.showNotice(mContext, data == null ? getString(R.string.str_network_not_capable) : data.msg);
            }
        }
    };
    /**
     * Tracks whether footView is attached, so the footer is added or removed only when its state
     * changes.
     */
    private boolean footAdded = false;
    private View footView;
    /**
     * Host activity, set in onCreate before onCreateView uses it for the footer text and the
     * adapter.
     */
    private Context mContext;


    /**
     * Stores catId in the arguments bundle, which onCreate reads on a fresh start.
     */
    public static SpaceRecommendFragment newInstance(long catId) {
        SpaceRecommendFragment fragment = new SpaceRecommendFragment();

        Bundle args = new Bundle();
        args.putLong(typeIdExtra, catId);
        fragment.setArguments(args);

        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // On a fresh start catId comes from the arguments. On recreation it comes from saved
        // state, and the host can also return the list it saved for this catId.
        if (savedInstanceState == null) {
            catId = getArguments().getLong(typeIdExtra, 0);
        } else {
            catId = savedInstanceState.getLong(typeIdExtra, 0);
            if (mContext instanceof StyleListProvider) {
                styleList = ((StyleListProvider) mContext).getStyleList(catId);
            }
        }
        // Registered before onCreateView calls loadData, so a request made there has a listener
        // for its 625 response; removed again in onDestroy.
        EventNotifyCenter.add(TopicEvents.class, styleCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_space_recommend, null);
        footView = inflater.inflate(R.layout.layout_foot_view_toast, null);
        // A new view hierarchy starts without the footer attached.
        footAdded = false;
        // initFootView needs footView and mContext, and loadData needs listView, adapter and
        // loadingLayout, so loadData runs last.
        initFootView();
        initListView(view);
        initLoadingLayout(view);
        loadData();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(typeIdExtra, catId);
        // Only a non-empty list is handed to the host, keyed by catId; the bundle itself carries
        // just the id.
        if (styleList != null && StringUtils.isNotEmptyList(styleList.spacelist)
                && mContext instanceof StyleListProvider) {
            ((StyleListProvider) mContext).saveStyleList(catId, styleList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Re-reads the selected style id on every resume (0 when none is stored), so the
            // highlighted item matches the stored choice.
            int spaceId = DraftPrefs.getInstance().getInt("space_style_background_picture_id", 0);
            adapter.setSelectedSpaceId(spaceId);
        }
    }

    private void initFootView() {
        TextView tv = (TextView) footView.findViewById(R.id.tv_foot_view_tip);
        String tipStr = mContext.getResources().
                getString(R.string.theme_center_foot_tip);
        tv.setText(tipStr);
    }


    private void initListView(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.listview);
        adapter = new SpaceRecommendAdapter(mContext);
        adapter.setShowObtainedMark(true);
        adapter.setStoreMode(true);

        int spaceId = DraftPrefs.getInstance().getInt("space_style_background_picture_id", 0);
        adapter.setSelectedSpaceId(spaceId);

        listView.getRefreshableView().setSelector(R.color.transparent);
        listView.setAdapter(adapter);

        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The same one-time sizing as on first layout: a 720 px screen at density 2 gives
                // 240 - 24 = 216 px of width and 324 px of height.
                int wi = DensityUtils.getScreenWidth(mContext) / 3;
                int gridWidth = wi - DensityUtils.dipToPx(mContext, 12);
                int gridHeight = (int) (gridWidth * 1.5);
                adapter.setImageHeight(gridHeight);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });

        loadMoreHelper = new LoadMoreScrollListener(listView.getRefreshableView());
        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public boolean canLoadMore() {
                // With no list yet, the helper is reset and paging is refused; otherwise paging
                // continues while more > 0.
                if (styleList == null) {
                    loadMoreHelper.reset();
                } else if (styleList.more > 0) {
                    return true;
                }
                return false;
            }
        });
        // Installs the helper as the scroll listener, so scrolling near the end of the list can
        // trigger loadMore.
        listView.setOnScrollListener(loadMoreHelper);
        noThemeLayout = (RelativeLayout) view.findViewById(R.id.rly_show_no_theme);
        TextView spaceEmpty = (TextView) view.findViewById(R.id.tv_show_no_theme);
        spaceEmpty.setText(R.string.space_list_empty);
    }

    private void initLoadingLayout(View view) {
        loadingLayout = (BaseLoadingLayout) view.findViewById(R.id.loading_layout);
        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View v) {
                reload();
            }
        });
        loadingLayout.showLoading();
    }

    private void loadData() {
        // A list restored from the host is shown at once, using the same footer rule as the 625
        // handler; otherwise the first page is requested.
        if (styleList != null && StringUtils.isNotEmptyList(styleList.spacelist)) {
            if (styleList.more <= 0 && !footAdded &&
                    StringUtils.listSize(styleList.spacelist) > PAGE_SIZE) {
                footAdded = true;
                ((ListView) listView.getRefreshableView()).addFooterView(footView);
            }
            adapter.setSpaceListAndObtainedIds(styleList.spacelist, styleList.obtainedIds);
            loadingLayout.showContent();
        } else {
            reload();
        }
    }

    private void reload() {
        // Starts this category from offset 0.
        ProfileApi.getInstance().requestSpaceStyles(catId, 0, PAGE_SIZE);
    }

    private void loadMore() {
        // Continues from the last stored start, or from 0 before any list has loaded.
        ProfileApi.getInstance().requestSpaceStyles(catId, styleList == null ? 0 : styleList.start, PAGE_SIZE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(styleCallback);
    }

    @Override
    protected void configureThemer(ThemeBuilder builder) {
        super.configureThemer(builder);
        ListViewSkinSetter setter = new ListViewSkinSetter(listView.getRefreshableView());
        setter.bindAdapter(adapter);
        builder.addSetter(setter).setBackgroundAttr(android.R.id.content, R.attr.backgroundDefault);
    }

    @Override
    protected void onThemeApplied(int theme) {
        super.onThemeApplied(theme);
        adapter.notifyDataSetChanged();
    }

    /**
     * Lets the host activity keep loaded lists per category across fragment recreation. The
     * fragment checks instanceof before each call, so a host that does not implement it simply
     * reloads.
     */
    public interface StyleListProvider {

        void saveStyleList(long typeId, SpaceStyleListInfo data);

        SpaceStyleListInfo getStyleList(long typeId);
    }

}
