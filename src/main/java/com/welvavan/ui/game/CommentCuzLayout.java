/*
 * Paged comment list for one app, embedded as a view. It loads through one of two requests chosen
 * by sortType (0 default, otherwise newest), and both requests call back into this layout. A pull
 * refresh reloads from start 0, reaching the list end loads from the start stored on items, and
 * onSuccess merges each page into items, replacing them when the response counts as a first page.
 * setFlag switches the sort, empties the list and triggers a refresh. The next response then posts
 * a sort event carrying success or failure and shows a toast or a brief header tip. removeListener
 * clears the callback on both requests.
 */
package com.welvavan.ui.game;

import com.skin.theme.ThemeDelegate;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.briveno.api.data.TableList;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.http.comment.CommentListRequest;
import com.welvavan.http.comment.NewestCommentListRequest;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.response.ResponseData;
import com.welvavan.module.TopicEvents;
import com.welvavan.resource.R;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.itemadapter.game.CrackCommentItemAdapter;
import com.welvavan.utils.LoadMoreScrollListener;

public class CommentCuzLayout extends LinearLayout implements LoadingCallback {

    /**
     * Comments per request. onSuccess also uses it as the cutoff that tells a first page from a
     * later one.
     */
    private static final int PAGE_SIZE = 20;
    private PullToRefreshListView listView;
    private View emptyTipView;
    private ImageView emptyTipIcon;
    private TextView emptyTipText;

    LinearLayout headerContainer;

    private TableList items;
    private CrackCommentItemAdapter adapter;
    protected LoadMoreScrollListener scrollListener;

    private CommentListRequest defaultRequest;
    private NewestCommentListRequest newestRequest;

    private int sortType;
    /**
     * Set by setFlag and cleared after every response, so only the first response after a switch
     * posts the sort event and shows messages.
     */
    private boolean sortChanged;

    private String uniqueTag;
    private Activity activity;
    private long appID;
    private String appTitle;

    private boolean newestTipPending = false; // 切换一个排序类型，是否由toast 变成 头部提示
    private boolean showSortToast = true; // 是否显示toast
    View newestTipView;
    TextView newestTipText;

    public CommentCuzLayout(Context context, Activity act, long app_id, String app_title, int defaultSort, String uniqueTag) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.include_game_comment, this);

        activity = act;
        appID = app_id;
        appTitle = app_title;
        sortType = defaultSort;
        this.uniqueTag = uniqueTag;

        init();
    }

    private void init() {
        listView = (PullToRefreshListView) findViewById(R.id.list);
        emptyTipView = findViewById(R.id.rly_game_comment_empty_tip);
        emptyTipIcon = (ImageView) findViewById(R.id.iv_game_comment_empty_tip);
        emptyTipText = (TextView) findViewById(R.id.tv_game_comment_empty_tip);
        items = new TableList();
        adapter = new CrackCommentItemAdapter(activity, items, appID, appTitle, uniqueTag);

        // Inflated without a parent. onSuccess adds it to headerContainer only while it is
        // unattached and removes it two seconds later.
        newestTipView = LayoutInflater.from(activity).inflate(R.layout.layout_game_newest_comment_tip, null);
        newestTipText = (TextView) newestTipView.findViewById(R.id.tv_game_newest_comment);
        headerContainer = new LinearLayout(activity);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        // The header container is added before setAdapter, the order ListView has long required
        // for header views; tips are then swapped inside it.
        listView.getRefreshableView().addHeaderView(headerContainer);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });

        scrollListener = new LoadMoreScrollListener(listView.getRefreshableView());
        scrollListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public boolean canLoadMore() {
                // With no list, the listener is reset and paging stops. Otherwise more pages load
                // only while the last response said there are more.
                if (items == null) {
                    scrollListener.reset();
                    return false;
                }
                return items.isHasMore();
            }
        });
        listView.setOnScrollListener(scrollListener);

        initRequests();
        // Starts the first load at construction: entering the refreshing state fires onRefresh,
        // which calls reload. setFlag relies on the same path.
        listView.setRefreshing(true);
    }

    private void initRequests() {
        // Both requests share the callback, app id and page size. onSuccess handles only responses
        // whose request type is 0 or 1.
        defaultRequest = new CommentListRequest();
        defaultRequest.setCallback(this);
        defaultRequest.setAppId(appID);
        defaultRequest.setStart("0");
        defaultRequest.setRequestType(0);
        defaultRequest.setCount(PAGE_SIZE);

        newestRequest = new NewestCommentListRequest();
        newestRequest.setCallback(this);
        newestRequest.setAppId(appID);
        newestRequest.setRequestType(1);
        newestRequest.setStart("0");
        newestRequest.setCount(PAGE_SIZE);
    }

    private void reload() {
        if (sortType == 0) {
            // A pull refresh always starts from the first page. loadMore continues from the start
            // stored on items.
            defaultRequest.setStart("0");
            defaultRequest.execute();
        } else {
            newestRequest.setStart("0");
            newestRequest.execute();
        }
    }

    public void setFlag(int value, boolean toast) {
        // Empties the list before the new sort's data arrives. hasMore false stops scroll paging
        // in the meantime.
        items.clear();
        items.setHasMore(false);
        adapter.notifyDataSetChanged();

        showSortToast = toast;
        // Example: switching from 0 to 1 with toast false sets pending true, and the next success
        // shows the header tip instead of a toast. Calling again with 1 and false sets pending
        // false, and that success shows neither.
        if (sortType == value) {
            // 切换同样一个排序类型，就不是pending了
            newestTipPending= false;
        }
        else {
            newestTipPending = true;
        }

        sortType = value;

        // Marks the next response as the result of a sort switch.
        sortChanged = true;

        // Enters the refreshing state, which leads to reload with the new sortType.
        listView.setRefreshing();
    }

    // 以下实现LoadingCallback
    @Override
    public void onStart(ResponseData sender) {
        // do nothing
    }

    @Override
    public void onError(ResponseData sender) {
        if (sortChanged) {
            // Posts the event with false and the sortType that was tried. sortType has already
            // been changed by setFlag.
            EventNotifyCenter.notifyEvent(TopicEvents.class, 1539, false, sortType);
        } // 如果不是sort改变了，只提示失败就好了

        sortChanged = false;

        String msg = StringUtils.isEmpty(sender.getMsg()) ? "网络错误" : sender.getMsg();
        ActivityLauncher.showNotice(getContext(), msg);
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }

        // Hides the empty tip so a failed load does not look like an empty comment list.
        emptyTipView.setVisibility(View.GONE);

        scrollListener.showLoadError();
    }

    @Override
    public void onSuccess(ResponseData sender) {
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }

        // Responses of other request types leave items untouched; sortChanged is still cleared
        // below.
        int type = sender.getRequestType();
        if (type == 0 || type == 1) {
            scrollListener.reset();
            TableList data = (TableList) sender.getData();
            if (data == null) {
                return;
            }
            // Start, hasMore and extra data are copied from every response; the start copied here
            // is what loadMore sends next.
            items.setStart(data.getStart());
            items.setHasMore(data.getHasMore());
            items.setExtData(data.getExtData());

            // A response start of at most PAGE_SIZE counts as a first page and replaces the list.
            // For example, with PAGE_SIZE 20, start 20 replaces the list and start 40 appends to
            // it.
            if (data.getStart() <= PAGE_SIZE) {
                items.clear();
            }
            items.addAll(data);
            adapter.notifyDataSetChanged();

            // For the newest sort, showSortToast chooses the toast. Otherwise the header tip
            // appears only when newestTipPending is set.
            if (sortType == 1 && sortChanged) {// 如果是切换一个排序,才抛出
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1539, true, 1);
                emptyTipText.setText(activity.getResources().getString(R.string.game_comment_empty_tip_newest));
                if (showSortToast) {
                    ActivityLauncher.showMessage(getContext(), "已切换至" + "最新排序");
                }
                else if (newestTipPending) {// 如果类型没有切换啊，pending被设置成了false，是不insert的
                    // Adding a view that already has a parent throws, which could happen if a
                    // second success arrives within the two-second window.
                    if (newestTipView.getParent() == null) {
                        headerContainer.addView(newestTipView);
                    }
                    // Removes the tip after 2000 ms. The index check skips removal if the tip is
                    // already gone.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (headerContainer.indexOfChild(newestTipView) >= 0) {
                                headerContainer.removeView(newestTipView);
                            }
                        }
                    }, 2000);
                }
                StatisticsManager.getInstance().logEvent("click_app_detail_tab_comment_sort_by_newest");
            } else  if (sortType == 0 && sortChanged) {// 如果是切换一个排序,才抛出
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1539, true, 0);
                emptyTipText.setText(activity.getResources().getString(R.string.game_comment_empty_tip_default));
                ActivityLauncher.showMessage(getContext(), "已恢复默认排序");
                StatisticsManager.getInstance().logEvent("click_app_detail_tab_comment_sort_by_default");
            }

            // Decided after merging, so the tip appears only when the list is still empty after
            // this response.
            if (StringUtils.isEmptyList(items)) {
                emptyTipView.setVisibility(View.VISIBLE);
            } else {
                emptyTipView.setVisibility(View.GONE);
            }
        }

        // Cleared for every response type, so each sort switch is reported once.
        sortChanged = false;
    }

    public void loadMore() {
        if (sortType == 0) {
            // Continues from the start that the last successful response stored on items.
            defaultRequest.setStart(String.valueOf(items.getStart()));
            defaultRequest.execute();
        } else {
            newestRequest.setStart(String.valueOf(items.getStart()));
            newestRequest.execute();
        }
    }

    public void removeListener() {
        // Clears the callback on both requests, so later completions have no callback set.
        defaultRequest.setCallback(null);
        newestRequest.setCallback(null);
    }

    public void setTitle(String title) {
        appTitle = title;
    }

    public void applyTheme(ThemeDelegate.ThemeBuilder tb) {
        ListViewSkinSetter slSetter = new ListViewSkinSetter(listView.getRefreshableView());
        slSetter.bindAdapter(adapter);
        // Binds the list's skin setter to the adapter and adds colours for the comment button and
        // the footer to the theme builder.
        tb.add(slSetter).backgroundDrawable(R.id.tv_comment, R.attr.drawableDownButton)
                .textColor(R.id.tv_comment, android.R.attr.textColorPrimaryInverse)
                .backgroundColor(R.id.rly_footer, R.attr.backgroundDim);
    }

    public void applyColors(
                            int colorBgPress, int colorPrimary,
                            int colorSecondary, int colorSplit, int colorDim) {
        // Does nothing before the adapter exists. The empty tip's colour and icon come from fixed
        // resources, not from the colours passed in.
        if (adapter != null) {
            newestTipText.setTextColor(colorSecondary);

            adapter.applyTheme(colorBgPress, colorPrimary, colorSecondary, colorSplit, colorDim);
            emptyTipText.setTextColor(
                    activity.getResources().getColor(R.color.color_game_comment_empty_tip_individual));
            emptyTipIcon.setImageDrawable(
                    activity.getResources().getDrawable(R.drawable.icon_game_commeng_indivi_empty));
        }
    }

}
