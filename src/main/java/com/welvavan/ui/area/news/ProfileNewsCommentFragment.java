/*
 * Shows the paged list of news replies written by one user, requested through NewsRequest and
 * received by commentListHandler, which is registered with EventNotifyCenter. onCreate takes the
 * target user id from the arguments or the saved state and registers the handler. onCreateView
 * builds the list and sends the first request. Each reply response either replaces commentResult
 * or extends it, depending on its start offset. The load-more listener reads commentResult.more
 * and commentResult.start, so paging can only begin after a first successful response. Tapping a
 * row opens a menu to copy the reply text or open the news detail.
 */
package com.welvavan.ui.area.news;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.UserManager;
import com.welvavan.data.news.NewsDetailParameter;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.dialog.MenuDialog;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.news.NewsCommentItem;
import com.welvavan.module.news.NewsCommentResult;
import com.welvavan.module.news.NewsRequest;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.news.NewsReplyCommentAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.UtilsMenu;

/**
 * 我的-回复-资讯.
 *
 */
public class ProfileNewsCommentFragment extends BaseLoadingFragment {

    private static final String TAG = "NewsReplyCommentFragment";
    /**
     * Passed as the count on every request. The handler's load-more threshold is the literal 20,
     * which equals this value, so changing one without the other changes how responses are sorted
     * into first pages and appended pages.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * The same key is used for the fragment arguments and for the saved instance state.
     */
    public static final String USER_ID_KEY = "USER_ID";

    /**
     * Becomes 0 when neither the arguments nor the saved state hold the key.
     */
    private long targetUserId;
    /**
     * Stays null until the first successful response. Its start field is the offset for the next
     * page and its more field decides whether paging continues.
     */
    protected NewsCommentResult commentResult;
    protected PullToRefreshListView pullListView;
    protected NewsReplyCommentAdapter commentAdapter;
    protected LoadMoreScrollListener loadMoreHelper;
    private TextView emptyTipView;

    private Context mContext;

    private String pageTitle;

    private MenuDialog menuDialog;

    public static ProfileNewsCommentFragment newInstance(long userId) {
        ProfileNewsCommentFragment fragment = new ProfileNewsCommentFragment();

        Bundle args = new Bundle();
        args.putLong(USER_ID_KEY, userId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Registered before onCreateView sends the first request, so that response is caught.
        // onDestroy removes it again.
        EventNotifyCenter.add(TopicEvents.class, commentListHandler);

        // After recreation the saved state is preferred over the original arguments.
        if (savedInstanceState == null) {
            targetUserId = getArguments().getLong(USER_ID_KEY, 0);
        } else {
            targetUserId = savedInstanceState.getLong(USER_ID_KEY, 0);
        }

        // Compares the target user with the logged-in user. The result is used as the statistics
        // page path when a news detail is opened.
        pageTitle = targetUserId == UserManager.getInstance().getUserid() ?
                "空间(个人详情)-(我的)回复-资讯" : "Ta个人详情-回复-资讯";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_topic_list, container, false);
        initViews(root);
        initListView();
        // The reply reaches commentListHandler, which calls showContent or showError to leave the
        // loading state set below.
        loadFirstPage();

        setTitleBarVisible(false);
        showLoading();

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the target user across recreation. onCreate reads it back.
        outState.putLong(USER_ID_KEY, targetUserId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the handler so that no callbacks touch this fragment's views after it is
        // destroyed.
        EventNotifyCenter.remove(commentListHandler);
    }

    private void initViews(View root) {
        pullListView = (PullToRefreshListView) root.findViewById(R.id.list);
        // Wraps the inner ListView of the pull-to-refresh widget, because load-more detection
        // works on the real list.
        loadMoreHelper = new LoadMoreScrollListener(pullListView.getRefreshableView());
        // The shared layout carries publish and back-to-top buttons that this screen hides.
        root.findViewById(R.id.btn_start_publish_topic).setVisibility(View.GONE);
        root.findViewById(R.id.btn_top).setVisibility(View.GONE);
        emptyTipView = (TextView) root.findViewById(R.id.tv_no_resource_tip);
    }

    private void initListView() {
        commentAdapter = new NewsReplyCommentAdapter(mContext);
        pullListView.setAdapter(commentAdapter);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull re-requests from offset 0. The handler treats that response as a first
                // page and replaces commentResult.
                reload();
            }
        });
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item through the parent's adapter rather than commentAdapter, so
                // positions shifted by header rows resolve correctly. Header rows yield null and
                // are skipped by the check below.
                NewsCommentItem data = (NewsCommentItem) parent.getAdapter().getItem(position);
                if (data != null) {
                    showItemMenu(data);
                    StatisticsManager.getInstance().sendEvent("click_personal_comment_tab_news_item");
                }
            }
        });


        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }

            @Override
            public boolean canLoadMore() {
                // With nothing loaded there is no offset to page from, so the helper is reset and
                // load-more is refused.
                if (commentResult == null) {
                    loadMoreHelper.reset();
                    return false;
                }
                // Paging continues only while the last response reported a positive more value.
                return commentResult.more > 0;
            }
        });
        pullListView.setOnScrollListener(loadMoreHelper);
    }

    private void loadFirstPage() {
        reload();
    }

    private void reload() {
        // Always starts at offset 0.
        NewsRequest.getInstance().requestUserNewsReplies(targetUserId, 0, PAGE_SIZE);
    }

    private void loadNextPage() {
        // commentResult.start is the offset returned by the previous response. This runs only
        // after canLoadMore has seen a non-null commentResult.
        NewsRequest.getInstance().requestUserNewsReplies(targetUserId, commentResult.start, PAGE_SIZE);
    }


    private void showItemMenu(final NewsCommentItem item) {
        MenuDialog.OnItemSelectedListener mMenuListener = new MenuDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int inIndex) {

                // The dialog is dismissed before the chosen action runs. The selected index is
                // matched against MENU_VALUE ordinals.
                if (menuDialog != null) {
                    menuDialog.dismiss();

                    if (inIndex == UtilsMenu.MENU_VALUE.COPY_TEXT.ordinal()) {
                        ClipboardUtils.copyText(item.text);
                        ToastUtil.show(R.string.copy_success);
                    } else if (inIndex == UtilsMenu.MENU_VALUE.VIEW_NEWS.ordinal()) {
                        // Opens the news the reply belongs to, passing pageTitle as the statistics
                        // page path.
                        NewsDetailParameter.Builder builder = NewsDetailParameter.Builder.create().setNewsId(item.news.newsID)
                                .setDownloadStatisticPage("page_news_detail")
                                .setDownloadStatisticPagepath(pageTitle);
                        ActivityLauncher.openNewsDetail(mContext, builder.build());
                    }
                }
            }
        };
        // Each tap builds a new dialog and replaces menuDialog, which the listener above
        // dismisses.
        menuDialog = UtilsMenu.createMenuDialog(targetUserId, mContext, 205, mMenuListener);
        menuDialog.createDialog(null);
    }

    /**
     * Receives reply-list responses for any user, so it filters by user id before using the data.
     */
    private CallbackHandler commentListHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1038)
        public void recvReplyCommentList(final long userid, final boolean succ, final NewsCommentResult info) {
            // The refresh spinner is stopped and the load-more helper reset before the user check,
            // so they recover even when the response belongs to another user.
            pullListView.onRefreshComplete();
            loadMoreHelper.reset();
            if (userid != targetUserId) {
                return;
            }

            if (succ && info != null) {
                // For example, a response with start 40 is appended to the existing list, while
                // one with start 20 or less replaces it as a first page.
                if (info.start > 20) {    // load more
                    // An appended page that arrives with no first page loaded is dropped.
                    if (commentResult == null) {
                        return;
                    } else {
                        commentResult.start = info.start;
                        commentResult.more = info.more;
                        commentResult.list.addAll(info.list);
                    }
                } else {
                    commentResult = info;

                    // The empty tip appears only for a first page with no items, and its text
                    // depends on whether the list is the current user's own.
                    if (StringUtils.isEmpty(commentResult.list)) {
                        emptyTipView.setVisibility(View.VISIBLE);
                        if (targetUserId == UserManager.getInstance().getUserid()) {
                            emptyTipView.setText(R.string.my_news_comment_list_empty);
                        } else {
                            emptyTipView.setText(R.string.ta_news_comment_list_empty);
                        }
                    } else {
                        emptyTipView.setVisibility(View.GONE);
                    }
                }
                // The whole accumulated list is handed to the adapter on every success, not just
                // the new page.
                commentAdapter.appendComments(commentResult.list, true);
                showContent();
            } else {
                // On failure the server message is shown when present. The error screen appears
                // only if nothing has been loaded yet, so an existing list stays visible.
                if (info != null) {
                    ActivityLauncher.showNotice(mContext, info.msg);
                }
                if (commentResult == null) {
                    showError();
                }
            }
        }
    };

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder themer) {
        super.configureThemer(themer);
        // The adapter exists only after onCreateView, so the list skin setter is added only from
        // then on.
        if (commentAdapter != null) {
            ListViewSkinSetter setter = new ListViewSkinSetter(pullListView.getRefreshableView());
            setter.setSkinAdapter(commentAdapter);
            themer.addSetter(setter);
        }
        themer.backgroundColor(android.R.id.content, R.attr.backgroundDefault)
                .textColor(R.id.tv_no_resource_tip, R.attr.textColorTertiaryNew)
                .compoundDrawable(R.id.tv_no_resource_tip, R.attr.drawable_no_reply_info, 0);
    }

    @Override
    protected void onThemeApplied(int themeId) {
        super.onThemeApplied(themeId);
        // Redraws the rows so they pick up the new theme's colours.
        commentAdapter.notifyDataSetChanged();
    }
}
