/*
 * Shows one user's game comments in a pull-to-refresh list with a popup to choose the sort order.
 * onCreate reads the user id and total count from the Intent, registers mCallback with
 * EventNotifyCenter, and calls init, which wires the views and requests the first page through
 * ProfileApi. Replies arrive later in mCallback and are ignored unless they carry this screen's
 * requestTag. commentList accumulates the loaded pages, and its start and more fields drive
 * load-more. currentOrderType changes only when a successful reply arrives, so a failed sort
 * switch leaves the old order and label in place.
 */
package com.welvavan.ui.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.res.R;
import com.welvavan.data.profile.GameCommentList;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.statistics.gameexposure.ListViewExposureScrollListener;
import com.welvavan.statistics.gameexposure.PageExposureHelper;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.profile.adapter.GameCommentListAdapter;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ToastUtil;

/**
 * 游戏评论列表
 */
public class ProfileGameCommentListActivity extends HTBaseLoadingActivity {

    /**
     * Intent extra keys read in onCreate; a missing extra yields 0.
     */
    public static final String PARAM_USER_ID = "PARAM_USER_ID";
    public static final String PARAM_ALL_COMMENT_COUNT = "PARAM_ALL_COMMENT_COUNT";

    public static final int PAGE_SIZE = 20;  // 每页加载条目数

    /**
     * Order codes are sent to ProfileApi and echoed back in the reply; updateOrderType shows the
     * newest-first label for any value other than 1 or 2.
     */
    public static final int ORDER_NEWEST = 0;    // 最新评论
    public static final int ORDER_MOST_PRAISE = 1;    // 最高点赞
    public static final int ORDER_MOST_REPLY = 2;    // 最多回复

    private long userId;   // 用户id
    private long allCommentCount;   // 全部评论数

    /**
     * Tracks the order of the list currently shown; it is set only by updateOrderType, from
     * initHeader or from a successful reply, never when a request is merely sent.
     */
    private int currentOrderType = 0;    // 排序类型
    /**
     * Collects exposure of visible rows; a collection is scheduled after each successful load and
     * fed by scroll events through the listener added in setListeners.
     */
    private PageExposureHelper exposureHelper = new PageExposureHelper("\u7a7a\u95f4-\u6e38\u620f\u8bc4\u8bba");

    private TextView tvAllCommentCount;   // 全部内容 (数量)
    private TextView tvOrderType;   // 排序方式

    private PullToRefreshListView listView;  // 列表控件
    private LoadMoreScrollListener loadMoreListener; // 滚动监听

    private GameCommentListAdapter adapter;  // 适配器
    /**
     * Stays null until the first successful reply; the failure branch and canLoadMore test for
     * null to tell "nothing loaded yet" apart from a later page failing.
     */
    @NonNull
    private GameCommentList commentList; // 实际数据

    /**
     * Per-instance tag taken from creation time in ms, passed with every request and to the
     * adapter; replies with any other tag are dropped, so broadcasts meant for other screens never
     * touch this list.
     */
    private String requestTag = String.valueOf(System.currentTimeMillis());

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.activity_profile_game_comment_list);

        userId = getIntent().getLongExtra(PARAM_USER_ID, 0);
        allCommentCount = getIntent().getLongExtra(PARAM_ALL_COMMENT_COUNT, 0);

        // Paired with the removal in onDestroy; it is registered before init so the first
        // request's reply cannot be missed.
        EventNotifyCenter.add(TopicEvents.class, mCallback);

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(mCallback);
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler mCallback = new CallbackHandler() {
        // List reply; start is the offset that was requested, which is 0 for the first load,
        // pull-to-refresh, retry and sort changes.
        @EventNotifyCenter.MessageHandler(message = 4633)
        public void onRecvGameCommentList(String tag, int orderType, int start, GameCommentList data) {
            if(!requestTag.equals(tag))
                return;

            // Runs before the success check so the refresh spinner and the load-more lock are
            // released on failure too.
            listView.onRefreshComplete();
            loadMoreListener.reset();

            setLoadingVisible(false);

            // 成功
            if(data != null && data.isSucc()) {

                // A sort switch is committed only here; e.g. choosing order 1 while on 0 keeps 0
                // until a successful reply carrying 1 updates the field and the label.
                if(currentOrderType != orderType)
                    updateOrderType(orderType);

                // Offset 0 replaces everything; otherwise the page is appended and start/more are
                // copied, so the next onLoadMore asks from data.start, e.g. start 20 after a first
                // page of 20.
                if(start == 0) { // 第一页 | 刷新
                    commentList = data;
                    // The whole page is passed with true for a replace, while the append branch
                    // below passes only the new page with false.
                    adapter.updateData(data.gameCommentInfos, true);
                } else { // 加载更多
                    commentList.gameCommentInfos.addAll(data.gameCommentInfos);
                    commentList.start = data.start;
                    commentList.more = data.more;
                    adapter.updateData(data.gameCommentInfos, false);
                }
                exposureHelper.scheduleListViewCollect((ListView) listView.getRefreshableView());
                showContent();
            }
            // 失败
            else {

                // Nothing has loaded yet, so the full error view with retry is shown; once a page
                // exists, the list stays and a toast shows the server message or the default load
                // error.
                if(commentList == null) {
                    showError();
                }

                else {
                    String msg = mContext.getString(R.string.load_error);
                    if(data != null && !StringUtils.isEmpty(data.msg)) {
                        msg = data.msg;
                    }
                    ToastUtil.showShortToastIn(mContext, msg);

                }
            }
        }

        // Praise reply: on success the adapter toggles the praise state of the comment with that
        // id; on failure a toast shows the server message or a default.
        @EventNotifyCenter.MessageHandler(message = 677)
        public void onRecvCommentPraiseResult(String tag, SimpleBaseInfo info, long commentId) {
            if(!requestTag.equals(tag))
                return;

            if(info != null && info.isSucc()) {
                adapter.togglePraise(commentId);
            } else {
                String msg = mContext.getString(R.string.home_gdetail_praise_comment_err);
                if(info != null && !StringUtils.isEmpty(info.msg))
                    msg = info.msg;
                ToastUtil.showShortToast(msg);
            }
        }
    };

    /**
     * Order matters: views are found before the adapter and header use them, and loadMoreListener
     * is created in initAdapter before setListeners attaches it; the request is sent before
     * showLoading because its reply only arrives asynchronously.
     */
    private void init() {
        initTitleBar();
        findViews();
        initAdapter();
        initHeader();
        setListeners();
        initTextColors();
        loadComments(currentOrderType, 0);
        showLoading();
    }

    private void initTitleBar() {
        setTitleText("\u6e38\u620f\u8bc4\u8bba");
        // Hides the inherited downloadLayout, which this screen does not use.
        downloadLayout.setVisibility(View.GONE);
    }

    private void findViews() {
        tvAllCommentCount = (TextView) findViewById(R.id.tv_all_comment_count);
        tvOrderType = (TextView) findViewById(R.id.tv_order_type);
        listView = (PullToRefreshListView) findViewById(R.id.plv_list);
    }

    private void initHeader() {
        // The total comes from the Intent and is not updated by later replies.
        tvAllCommentCount.setText("\u5168\u90e8\u5185\u5bb9 (" + allCommentCount + ")");
        updateOrderType(0);
    }

    private void updateOrderType(int orderType) {
        currentOrderType = orderType;
        String orderText = "\u6700\u65b0\u8bc4\u8bba";
        if(orderType == ORDER_MOST_PRAISE)
            orderText = "\u6700\u9ad8\u70b9\u8d5e";
        else if(orderType == ORDER_MOST_REPLY)
            orderText = "\u6700\u591a\u56de\u590d";
        tvOrderType.setText(orderText);
    }

    private void initAdapter() {
        adapter = new GameCommentListAdapter(this, requestTag, userId);
        listView.setAdapter(adapter);
        // Wraps the inner ListView of the pull-to-refresh widget.
        loadMoreListener = new LoadMoreScrollListener(listView.getRefreshableView());
    }

    private void setListeners() {

        tvOrderType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrderPopup();
            }
        });

        // The load-more listener is the list's scroll listener; the exposure listener is chained
        // behind it via addScrollListener below.
        listView.setOnScrollListener(loadMoreListener);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadComments(currentOrderType, 0);
            }
        });

        loadMoreListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // commentList.start is the next offset the server returned with the last page.
                loadComments(currentOrderType, commentList.start);
            }

            @Override
            public boolean canLoadMore() {
                // Before the first success the listener is reset and loading is refused;
                // afterwards more is allowed while the server's more flag is above 0.
                boolean canLoad = false;
                if(commentList == null)    // 第一页未成功加载, 不能加载更多
                    loadMoreListener.reset();
                else
                    canLoad = commentList.more > 0;
                return canLoad;
            }
        });

        loadMoreListener.addScrollListener(new ListViewExposureScrollListener(exposureHelper));
    }

    /**
     * 显示排序 PopupWindow
     */
    private void showOrderPopup() {

        Resources res = mContext.getResources();
        // Stroke and fill colours depend on day or night mode.
        int strokeColor = res.getColor(ThemeUtils.isDayMode() ? R.color.color_split_dim_fifth : R.color.color_split_dim_fifth_night);
        int solidColor = res.getColor(ThemeUtils.isDayMode() ? R.color.white : R.color.text_color_tertiary_new_night);
        // 0.5dp stroke and 4dp corner radius, both converted to px for the current density.
        Drawable bgDrawable = DrawableUtils.createStrokeRoundRectPx(
                strokeColor, // 边框颜色
                DensityUtils.floatDipToPx(mContext, 0.5F), // 边框宽度
                solidColor, // 填充
                DensityUtils.dipToPx(mContext, 4)); // 圆角半径

        // 颜色值
        int unSelectColor = Color.parseColor(ThemeUtils.isDayMode() ? "#969696" : "#DBDBDB"); // 未选择色
        // The selected option uses the same highlight in both modes.
        int selectColor = Color.parseColor("#20C85C"); // 选择色

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_game_comment_order, null);
        contentView.setBackgroundDrawable(bgDrawable);
        final TextView tvNewest = (TextView) contentView.findViewById(R.id.tv_newest_comment);
        final TextView tvPraise = (TextView) contentView.findViewById(R.id.tv_praise_count);
        final TextView tvMinReply = (TextView) contentView.findViewById(R.id.tv_reply_count);

        tvNewest.setTextColor(currentOrderType == ORDER_NEWEST ? selectColor : unSelectColor);
        tvPraise.setTextColor(currentOrderType == ORDER_MOST_PRAISE ? selectColor : unSelectColor);
        tvMinReply.setTextColor(currentOrderType == ORDER_MOST_REPLY ? selectColor : unSelectColor);

        // -2 is WRAP_CONTENT for both sizes; focusable plus outside-touchable with a background
        // lets a tap outside dismiss the popup.
        final PopupWindow popupWindow = new PopupWindow(contentView, -2, -2);
        popupWindow.setBackgroundDrawable(bgDrawable);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Every dismissal path, whether an option tap or a tap outside, flips the arrow back down.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateOrderArrow(false);
            }
        });
        tvNewest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking the current order only closes the popup; otherwise the loading overlay
                // is shown and page 0 is requested in the new order, while currentOrderType waits
                // for the reply.
                if(currentOrderType != ORDER_NEWEST) {
                    setLoadingVisible(true);
                    loadComments(ORDER_NEWEST, 0);
                }
                popupWindow.dismiss();
            }
        });

        tvPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentOrderType != ORDER_MOST_PRAISE) {
                    setLoadingVisible(true);
                    loadComments(ORDER_MOST_PRAISE, 0);
                }
                popupWindow.dismiss();
            }
        });

        tvMinReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentOrderType != ORDER_MOST_REPLY) {
                    setLoadingVisible(true);
                    loadComments(ORDER_MOST_REPLY, 0);
                }
                popupWindow.dismiss();
            }
        });

        // Arrow points up while the popup is open.
        updateOrderArrow(true);
        popupWindow.showAsDropDown(tvOrderType, 0, 0);
    }

    /**
     * 初始化各文字控件颜色
     */
    private void initTextColors() {
        int textColor = Color.parseColor(ThemeUtils.isDayMode() ? "#6F6F6F" : "#DBDBDB");
        tvAllCommentCount.setTextColor(textColor);
        tvOrderType.setTextColor(textColor);
        updateOrderArrow(false);
    }

    /**
     * 更新排序方式控件箭头状态
     * @param up true: 箭头朝上
     */
    private void updateOrderArrow(boolean up) {
        Drawable d;
        if(up) {
            d = getResources().getDrawable(ThemeUtils.isDayMode() ?
                    R.drawable.ic_game_comment_up : R.drawable.ic_game_comment_up_night);
        } else {
            d = getResources().getDrawable(ThemeUtils.isDayMode() ?
                    R.drawable.ic_game_comment_down : R.drawable.ic_game_comment_down_night);
        }
        // The arrow is drawn as the right-hand compound drawable of the order label.
        tvOrderType.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
    }

    /**
     * 加载评论
     * @param orderType ORDER_NEWEST | ORDER_MOST_PRAISE | ORDER_MOST_REPLY
     * @param start 起始页
     */
    private void loadComments(int orderType, int start) {
        // Only sends the request; the result comes back through mCallback's list handler with the
        // same tag.
        ProfileApi.getInstance().requestGameComments(requestTag, orderType, start, PAGE_SIZE, userId);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Retry restarts at offset 0 in the order currently shown.
        loadComments(currentOrderType, 0);
    }
}
