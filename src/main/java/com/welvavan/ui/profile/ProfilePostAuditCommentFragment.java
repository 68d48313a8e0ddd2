/*
 * Shows a paged, pull-to-refresh list of comments from TopicRequestManager's audit list request,
 * with a tap menu to copy a comment or open its topic. onCreateView builds the views, binds the
 * adapter to commentItems and requests page 0; replies reach mCallback and are dropped unless
 * their tag matches requestTag. auditList accumulates every page, and its start and more fields
 * drive load-more. On each success commentItems is rebuilt from auditList for the adapter. The
 * base class's getState decides whether a failure shows the error screen or only a toast.
 */
package com.welvavan.ui.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.topic.CommentItem;
import com.welvavan.data.topic.PostCommentAuditList;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.dialog.MenuDialog;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.profile.ProfileCommentItemAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.UtilsMenu;

import java.util.ArrayList;

/**
 * 审核不通过评论列表
 */
public class ProfilePostAuditCommentFragment extends BaseLoadingFragment {

    public static final int PAGE_SIZE = 20; // 每页加载条目数

    protected PullToRefreshListView listView;    // 列表控件
    protected LoadMoreScrollListener loadMoreListener;   // 滚动监听

    protected ProfileCommentItemAdapter adapter;    // 适配器
    /**
     * Null until the first successful reply; canLoadMore uses that to refuse paging before
     * anything has loaded.
     */
    private PostCommentAuditList auditList;   // 实际数据
	/**
	 * Tag from creation time in ms, sent with each request; replies with another tag are ignored.
	 */
	private String requestTag = String.valueOf(System.currentTimeMillis());	// 请求标识
    /**
     * Kept so the menu listener can dismiss it; replaced each time a menu is opened.
     */
    private MenuDialog menuDialog;  // 评论点击菜单

    private TextView tvNoResourceTip;

    private Activity activity;

    /**
     * The same list instance is given to the adapter and is cleared and refilled in place, so the
     * adapter keeps seeing the current data.
     */
    private ArrayList<Object> commentItems = new ArrayList<>();

    public static ProfilePostAuditCommentFragment newInstance() {
        return new ProfilePostAuditCommentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Paired with removal in onDestroy; registration precedes the first request made in
        // onCreateView.
        EventNotifyCenter.add(TopicEvents.class, mCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_topic_list, container, false);
        initViews(root);
        setupListView();
        // The request goes out before showLoading; its reply arrives asynchronously in mCallback.
        loadData();
        setTitleBarVisible(false);
        showLoading();

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(mCallback);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        loadData();
    }

    private void initViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.list);
        loadMoreListener = new LoadMoreScrollListener(listView.getRefreshableView());

        // The layout is shared with a topic list, so its publish and top buttons are hidden here.
        view.findViewById(R.id.btn_start_publish_topic).setVisibility(View.GONE);
        view.findViewById(R.id.btn_top).setVisibility(View.GONE);
        tvNoResourceTip = (TextView) view.findViewById(R.id.tv_no_resource_tip);
    }

    private void setupListView() {

        adapter = new ProfileCommentItemAdapter(activity, commentItems, true);
        listView.setAdapter(adapter);

        // 下拉刷新
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage(0);
            }
        });

        // listView 条目点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the parent's adapter, not the field, so the position is
                // resolved against the adapter the ListView actually holds; a null item does
                // nothing.
                CommentItem item = (CommentItem)parent.getAdapter().getItem(position);
                if(item == null) {
                    return;
                }

                showItemMenu(item);
            }
        });


        // 加载更多
        loadMoreListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Continues from the offset the server returned with the last page.
                loadPage(auditList.start);
            }

            @Override
            public boolean canLoadMore() {
                // Before any success the listener is reset and paging refused; afterwards paging
                // is allowed only while more is above 0.
                boolean canLoadMore = false;
                if (auditList == null) {
                    loadMoreListener.reset();
                } else {
                    if (auditList.more > 0) {
                        canLoadMore = true;
                    } else {
                        canLoadMore = false;
                    }
                }

                return canLoadMore;
            }
        });

        listView.setOnScrollListener(loadMoreListener);
    }

    private void loadData() {
        loadPage(0);
    }

    /**
     * The request carries only the tag, offset and page size, with no user id.
     */
    private void loadPage(int start) {
        TopicRequestManager.getInstance().requestPostCommentAuditList(requestTag, start, PAGE_SIZE);
    }

    /**
     * 显示条目菜单
     */
    private void showItemMenu(final CommentItem item) {

        MenuDialog.OnItemSelectedListener mMenuListener = new MenuDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int inIndex) {
                // Guards against the dialog field being unset when a selection arrives.
                if(menuDialog == null)
                    return;

                menuDialog.dismiss();

                // Menu entries are matched by UtilsMenu.MENU_VALUE ordinals, the same values used
                // as ids when the items are built below.
                if(inIndex == UtilsMenu.MENU_VALUE.COPY_TEXT.ordinal()) {
                    ClipboardUtils.copyText(item.getText());
                    ToastUtil.show(R.string.copy_success);
                }

                else if(inIndex == UtilsMenu.MENU_VALUE.VIEW_TOPIC.ordinal()) {
                    TopicItem topicItem = item.getTopicItem();
                    if(topicItem != null) {
                        // The topic gets the comment's category title before opening; the third
                        // argument is whether the topic has a non-empty voice value.
                        topicItem.setCategoryName(item.getTopicCategory().getTitle());
                        ActivityLauncher.openTopicDetail(activity, topicItem.getPostID(), !StringUtils.isEmpty(topicItem.getVoice()));

                        // Tracks the topic's category id, or 0 when the topic has no category.
                        if(topicItem.getCategory() != null) {
                            StatisticsManager.getInstance().trackCategory(topicItem.getCategory().getCategoryID());
                        } else {
                            StatisticsManager.getInstance().trackCategory(0L);
                        }
                    }
                }
            }
        };

        int pressedColor = ThemeUtils.getThemeColor(activity, R.attr.normalPrimaryGreen);

        ArrayList<Object> menuItems = new ArrayList<Object>();
        menuItems.add(new MenuDialog.MenuItem("\u590d\u5236\u5168\u6587", UtilsMenu.MENU_VALUE.COPY_TEXT.ordinal(), pressedColor));
        menuItems.add(new MenuDialog.MenuItem("\u67e5\u770b\u8bdd\u9898", UtilsMenu.MENU_VALUE.VIEW_TOPIC.ordinal(), pressedColor));

        // A new dialog is built on every tap, and the field is reassigned so the listener above
        // dismisses this one.
        menuDialog = new MenuDialog(activity, mMenuListener, ThemeUtils.isNightMode(), 1);
        menuDialog.addMenuItems(menuItems);
        menuDialog.createDialog(null);
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler mCallback = new CallbackHandler() {

        // List reply; start is the offset that was requested, 0 for first load, refresh and retry.
        @EventNotifyCenter.MessageHandler(message = 4638)
        public void onRecvAuditCommentList(String tag, int start, PostCommentAuditList data) {
            if(!requestTag.equals(tag))
                return;

            // Runs before the success check so the spinner and load-more lock are released on
            // failure too.
            listView.onRefreshComplete();
            loadMoreListener.reset();

            // 成功
            if(data != null && data.isSucc()) {
                // Offset 0 replaces the data; otherwise comments are appended and start/more
                // copied, e.g. a first page returning start 20 makes the next load-more request
                // offset 20.
                if(start == 0) // 第一页 | 刷新
                    auditList = data;
                else { // 加载更多
                    auditList.comments.addAll(data.comments);
                    auditList.start = data.start;
                    auditList.more = data.more;
                }
                // 更新数据
                commentItems.clear();
                commentItems.addAll(auditList.comments);
                adapter.notifyDataSetChanged();

                // An empty result shows the empty tip instead of a blank list.
                if(StringUtils.isEmptyCollection(commentItems)){
                    tvNoResourceTip.setVisibility(View.VISIBLE);
                    tvNoResourceTip.setText("\u7a7a\u7a7a\u5982\u4e5f");
                } else {
                    tvNoResourceTip.setVisibility(View.GONE);
                }
                if(getState() == 0)    // 首次加载成功后显示内容
                    showContent();

            }
            // 失败
            else {
                // 第一次加载失败才显示错误界面
                if(getState() == 0)
                    showError();

                else {
                    // Once content has been shown, failures only toast the server message or the
                    // default network error, keeping the loaded list.
                    String msg;
                    if(data != null && StringUtils.isNotEmpty(data.msg))
                        msg = data.msg;
                    else
                        msg = activity.getString(R.string.network_error_and_try);

                    ToastUtil.showShortToastIn(activity, msg);
                }
            }
        }
    };
}
