/*
 * Shows a pull-to-refresh, paged list of selected topics, with a message button and an unread
 * badge in the title bar. Requests go out through TopicRequestManager, and results come back
 * asynchronously to topicCallback, which is registered in onCreate and removed in onDestroy. The
 * callback merges each page into the shared topic object, whose start and more fields drive the
 * next load-more request. A broadcast receiver, also registered in onCreate, refreshes the badge
 * on each broadcast. Theme hooks re-skin the title bar and the list rows when the theme or skin
 * changes.
 */
package com.welvavan.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Trace;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.HTApplication;
import com.welvavan.res.R;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.service.PushBroadcasts;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.bbs.SelectionCategoryAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ThemeDressUp;

public class SelectionFragment extends BaseLoadingFragment {
    /**
     * Number of topics requested per page, both on reload and on load-more.
     */
    private final static int PAGE_SIZE = 20;

    private Context mContext;
    private View mView;

    private TextView titleView;
    private ImageButton msgButton;
    private PullToRefreshListView pullRefreshList;
    private MsgTipReceiver msgTipReceiver;
    private SelectionCategoryAdapter categoryAdapter = null;

    /**
     * Accumulates every loaded post, plus the paging cursor (start) and the more flag from the
     * latest successful response; it is created once and never reassigned here.
     */
    private BbsTopic topic = new BbsTopic();

    private LoadMoreScrollListener scrollHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Paired with the removal in onDestroy; every list response reaches this fragment through
        // this handler.
        EventNotifyCenter.add(TopicEvents.class, topicCallback);
        msgTipReceiver = new MsgTipReceiver();
        PushBroadcasts.registerMsgTipReceiver(msgTipReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Trace sections need API 18 and are emitted only in debuggable builds; the same check
        // guards endSection so that begin and end stay paired.
        if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isAtLeastApi18()) {
            Trace.beginSection("SelectionFragment-onCreateView");
        }
        // The finally block closes the trace section even if inflation throws.
        try {
            inflateView(inflater, container, savedInstanceState);
        } finally {
            if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isAtLeastApi18()) {
                Trace.endSection();
            }
        }
        return mView;
    }

    private void inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_topic_list, container, false);

        findViews(mView);
        initAdapter();
        initListeners();

        // The first page is requested once the views are wired, and the loading state shows until
        // the callback calls showContent or showError.
        showLoading();
        reload();
    }

    @Override
    protected void onTitleBarCreated(TitleBar titleBar) {
        super.onTitleBarCreated(titleBar);
        // The custom left and right layouts are installed before the findViewById lookups that
        // follow.
        this.titleBar.setLeftLayoutRes(R.layout.home_left_btn);
        this.titleBar.setRightLayoutRes(R.layout.home_right_btn);
        titleView = (TextView) titleBar.findViewById(R.id.header_title);
        msgButton = (ImageButton) this.titleBar.findViewById(R.id.img_msg);
        msgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openMessageHistory(getActivity());
                // Logged after the launch; the event chosen depends on whether any unread count
                // was present.
                reportMessageEntry();
            }
        });

        this.titleBar.findViewById(R.id.sys_header_flright_img).setVisibility(View.GONE);
    }

    private void findViews(View view) {
        pullRefreshList = (PullToRefreshListView) view.findViewById(R.id.list);
        categoryAdapter = new SelectionCategoryAdapter(mContext);
        // The load-more helper wraps the inner ListView of the pull-to-refresh widget;
        // initListeners installs it as the scroll listener.
        scrollHelper = new LoadMoreScrollListener(pullRefreshList.getRefreshableView());
    }

    private void initAdapter() {
        pullRefreshList.setAdapter(categoryAdapter);
        // Runs after inflateView has set mView, so updateMessageBadge can find the badge view.
        updateMessageBadge();
    }

    private void initListeners() {
        // listview的点击事件
        pullRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object data = parent.getAdapter().getItem(position);
                // Only TopicItem rows open a detail page; any other row object is ignored.
                if (data != null && data instanceof TopicItem) {
                    TopicItem topicData = (TopicItem) data;

                    boolean isVideoTopic = false;
                    // A non-empty voice field marks the topic as a video topic for the detail
                    // page.
                    if (!StringUtils.isEmpty(topicData.getVoice())) {
                        isVideoTopic = true;
                    }
                    ActivityLauncher.openTopicDetail(mContext, topicData.getPostID(), isVideoTopic);
                }
            }
        });

        pullRefreshList.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh always restarts from the first page, which the callback treats
                // as replacing the list.
                reload();
            }
        });

        scrollHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Continues from the cursor returned by the last successful response; the "0"
                // fallback would request the first page again.
                String start = "0";
                if (topic != null && topic.start != null) {
                    start = topic.start;
                }
                loadTopics(start);
            }
            @Override
            public boolean canLoadMore() {
                boolean hasMore = false;
                if (topic == null) {
                    scrollHelper.reset();
                } else {
                    // More pages exist only while the last successful response reported a positive
                    // more value.
                    hasMore = topic.more > 0;
                }
                return hasMore;
            }

        });

        pullRefreshList.setOnScrollListener(scrollHelper);
    }

    private void reload() {
        // Requests the first page (start "0") with the values 84 and true, which the callback
        // matches against catID and isHomePage.
        TopicRequestManager.getInstance().requestFloorSelectionList(true, 84, 
                "0", PAGE_SIZE);
    }

    private void loadTopics(String start) {
        // Same request as reload but from the given cursor, so the callback appends the page
        // instead of replacing the list.
        TopicRequestManager.getInstance().requestFloorSelectionList(true, 84,
                start, PAGE_SIZE);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Retry restarts from the first page.
        reload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(topicCallback);

        // The field is cleared after unregistering, so the receiver is unregistered at most once.
        if (msgTipReceiver != null) {
            PushBroadcasts.unregisterReceiver(msgTipReceiver);
            msgTipReceiver = null;
        }
    }

    private void reportMessageEntry() {
        MsgCounts msgTip = HTApplication.getMsgCounts();
        // Example: a total of 3 unread logs the notification-and-red-tip event; a null counts
        // object or a total of 0 logs the other event.
        if (msgTip != null && msgTip.getAll() > 0) {
            StatisticsManager.getInstance().logEvent("enter_message_center_by_notification_and_red_tip");
        } else {
            StatisticsManager.getInstance().logEvent("enter_message_center_with_no_notification_and_red_tip");
        }
    }

    @Override
    protected void onTitleBarThemeApplied() {
        super.onTitleBarThemeApplied();
        // With skin mode and theme dress-up both on, drawables come from the current skin and the
        // title logo gets a brightness filter; otherwise drawables are taken from theme
        // attributes.
        if (ThemeUtils.isSkinMode() && ThemeDressUp.isThemeEnabled()) {
            // resIds from current skin
            msgButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            ThemeDressUp.applyThemeDrawable(getActivity(), msgButton, R.drawable.ic_message);
            titleView.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.header_icon), null, null, null);
            ThemeDressUp.applyBrightnessFilter(getActivity(), titleView.getCompoundDrawables()[0]);

        } else {
            // resIds from current theme
            msgButton.setImageDrawable(ThemeUtils.getAttrDrawable(getActivity(),
                R.attr.drawableTitleMsg));
            msgButton.setBackgroundResource(ThemeUtils.getAttrResId(getActivity(),
                R.attr.backgroundTitleBarButton));
            titleView.setCompoundDrawablesWithIntrinsicBounds(
                ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawableTitleLogo), null, null, null);
        }

    }

    protected void updateMessageBadge() {
        // Does nothing before the view is inflated, since the badge lives inside mView.
        if (mView != null) {
            MsgCounts msgTip = HTApplication.getMsgCounts();
            // A null counts object counts as zero, so msgTip is read again only in the count > 0
            // branch, where it is known to be non-null.
            long count =  msgTip == null ? 0 : msgTip.getAll();
            
        	TextView tvMsg = (TextView) mView.findViewById(R.id.tv_msg);
            if (count > 0) {
            	tvMsg.setVisibility(View.VISIBLE);
            	// Caps the badge text: a count of 150 shows "99+", a count of 7 shows "7", and 0
            	// hides the badge.
            	if(count > 99){
            	    tvMsg.setText("99+");
            	}else{
            	    tvMsg.setText(String.valueOf(msgTip.getAll()));
            	}
            }else {
            	tvMsg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; each broadcast re-reads the counts and
     * redraws the badge.
     */
    protected class MsgTipReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateMessageBadge();
        }
    }
    
    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);
        // The list skin setter is added only when the adapter implements GameItemListener, because
        // the adapter itself is passed as the setter's item listener.
        if(categoryAdapter != null && categoryAdapter instanceof GameItemListener){
            final ListViewSkinSetter listViewSkinSetter = new ListViewSkinSetter(pullRefreshList.getRefreshableView());
            listViewSkinSetter.setItemListener(categoryAdapter);
            builder.addSetter(listViewSkinSetter);
        }
        // Maps each view to the theme attribute that supplies its background, text color or
        // drawable: the root view, the title bar, the title text and logo, and the message button.
        builder.viewBackground(mView.findViewById(R.id.root_view), R.attr.backgroundDefault)
               .backgroundDrawable(titleBar, R.attr.backgroundTitleBar)
               .textColor(titleView, R.attr.textColorTitleBarWhite)
               .compoundDrawable(titleView, R.attr.drawableTitleLogo, 1)
               .backgroundDrawable(titleBar.findViewById(R.id.img_msg), R.attr.backgroundTitleBarButton)
               .imageDrawable((ImageView) (titleBar.findViewById(R.id.img_msg)), R.attr.drawableTitleMsg);
    }

    @Override
    protected void onThemeApplied(int themeId) {
        super.onThemeApplied(themeId);
        if(categoryAdapter != null){
            // Rebinds the rows so they pick up the new theme, then runs the title bar theming
            // again.
            categoryAdapter.notifyDataSetChanged();
        }
        onTitleBarThemeApplied();
    }

    private CallbackHandler topicCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 9617)
        public void onRecvFloorSelectionInfo(boolean isHomePage, int catID, String start, boolean success, BbsTopic newData) {
            // Refresh and load-more state are reset on every response, even one for another
            // category, so neither the pull spinner nor the load-more helper is left waiting.
            pullRefreshList.onRefreshComplete();
            scrollHelper.reset();

            if (catID == 84 && isHomePage) {
                if (success && newData != null && newData.isSucc()) {
                    // The cursor and the more flag are taken from each successful response, so the
                    // next load-more continues after this page.
                    topic.start = newData.start;
                    topic.more = newData.more;

                    // A null or "0" start means the first page, so the posts are replaced; any
                    // other start appends the new page after the existing posts.
                    if (start != null && !start.equals("0")) {
                        topic.posts.addAll(newData.posts);
                    } else {
                        topic.posts.clear();
                        topic.posts.addAll(newData.posts);
                    }

                    categoryAdapter.setData(topic.posts, true);

                    showContent();
                } else {
                    // The error screen shows only when getState() returns 0; otherwise the current
                    // content stays and only the notice appears.
                    if (getState() == 0) {
                        showError();
                    }
                    // Shows the server's message when a response object exists, or else a fixed
                    // retry message.
                    if (newData != null) {
                        ActivityLauncher.showNotice(mContext, newData.msg);
                    } else {
                        ActivityLauncher.showNotice(mContext, "请求失败，请重试！");
                    }
                }
            }
        }
    };
}
