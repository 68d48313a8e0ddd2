/*
 * Shows a paged, pull-to-refresh list of the game comments written by one user, whose id comes
 * from the fragment arguments and is kept across state saves. onCreateView builds the views,
 * adapter and listeners, then requests the first page. Pull-to-refresh and scroll-triggered
 * load-more both reuse one GameCommentListRequest, whose results arrive in onSuccess or onError on
 * this fragment. Rows are merged into a single TableList shared with the adapter, and its start
 * and hasMore values drive the next page request. Tapping a row opens either a comment detail
 * screen or a menu, depending on the app type.
 */
package com.welvavan.ui.profile;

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
import com.welvavan.data.CommentType;
import com.briveno.api.data.TableList;
import com.welvavan.data.UserManager;
import com.welvavan.data.game.CommentDetailActivityParameter;
import com.welvavan.data.game.GameAppInfo;
import com.welvavan.data.game.GameCommentItem;
import com.welvavan.data.topic.TopicType;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.dialog.MenuDialog;
import com.welvavan.http.game.GameCommentListRequest;
import com.welvavan.http.response.ResponseData;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.profile.ProfileGameCommentItemAdapter;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.UtilsMenu;

import java.util.ArrayList;

public class ProfileGameCommentFragment extends BaseLoadingFragment {
    private static final String TAG = "ProfileGameCommentFragment";

    public static final String USER_ID_KEY = "USER_ID";
    /**
     * Count sent with every request, both for a reload from the start and for each load-more page.
     */
    public static final int PAGE_SIZE = 20;

    protected PullToRefreshListView listView;
    protected LoadMoreScrollListener loadMoreHelper;
    protected ProfileGameCommentItemAdapter commentAdapter;
    /**
     * The adapter is built on this same instance, so rows added or cleared here show after
     * notifyDataSetChanged. It also holds the start and hasMore values from the last response.
     */
    protected TableList dataList;

    private Context mContext;
    private MenuDialog menuDialog;

    /**
     * Stays 0 when neither the arguments nor the saved state contain a value.
     */
    private long userId;
    private TextView emptyTipView;

    private GameCommentListRequest commentRequest;

    public static ProfileGameCommentFragment newInstance(long userId) {
        ProfileGameCommentFragment fragment = new ProfileGameCommentFragment();
        Bundle args = new Bundle();
        args.putLong(USER_ID_KEY, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // On first creation the id comes from newInstance's arguments; on recreation it comes from
        // the bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            userId = args.getLong(USER_ID_KEY, 0L);
        } else {
            userId = savedInstanceState.getLong(USER_ID_KEY, 0L);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.activity_topic_list, container, false);
        // initViews must run first because initListeners uses listView and loadMoreHelper, and
        // initListeners must run before loadData because it creates commentRequest.
        initViews(view);
        initListeners();
        loadData();
        setTitleBarVisible(false);
        // The loading view stays until onSuccess or onError calls setLoadingVisible(false).
        showLoading();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(USER_ID_KEY, userId);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // A retry requests the first page again from start 0.
        loadData();
    }

    private void initViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.list);
        // The helper wraps the inner ListView and is also installed as the list's scroll listener
        // in initListeners.
        loadMoreHelper = new LoadMoreScrollListener(listView.getRefreshableView());

        view.findViewById(R.id.btn_start_publish_topic).setVisibility(View.GONE);// 隐藏发帖按钮
        view.findViewById(R.id.btn_top).setVisibility(View.GONE);// 隐藏返回顶部按钮

        emptyTipView = (TextView) view.findViewById(R.id.tv_no_resource_tip); // 无结果提示

    }

    private void initListeners() {
        dataList = new TableList();
        commentAdapter = new ProfileGameCommentItemAdapter(mContext, dataList);
        listView.setAdapter(commentAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull restarts from start 0. Because the list is refreshing when the response
                // arrives, onSuccess clears the old rows before adding the new ones.
                reload();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GameCommentItem data = (GameCommentItem) parent.getAdapter().getItem(position);
                // Rows without game info are ignored, so onCommentItemClick can rely on
                // getGameAppInfo being non-null.
                if (data == null || data.getGameAppInfo() == null) {
                    return;
                }
                onCommentItemClick(data);

                //统计
                StatisticsManager.getInstance().trackEvent("click_personal_comment_tab_game_item");
            }
        });

        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public boolean canLoadMore() {
                // With no data list, the helper is reset and no page is requested; otherwise
                // hasMore from the last response decides.
                boolean can = false;
                if (dataList == null) {
                    loadMoreHelper.reset();
                } else {
                    can = dataList.isHasMore();
                }

                return can;
            }
        });
        listView.setOnScrollListener(loadMoreHelper);

        commentRequest = new GameCommentListRequest();
        commentRequest.setUserId(userId);
        commentRequest.setCallback(this);
    }

    private void loadData() {
        reload();
    }

    private void reload() {
        // Start is sent as a string. Reload does not clear rows itself; onSuccess does that only
        // while a pull-to-refresh is in progress.
        commentRequest.setStart("0");
        commentRequest.setCount(PAGE_SIZE);
        commentRequest.execute();
    }

    private void loadMore() {
        // Asks for the next page, starting at the start the last response reported.
        commentRequest.setStart(String.valueOf(dataList.getStart()));
        commentRequest.setCount(PAGE_SIZE);
        commentRequest.execute();
    }

    @Override
    public void onStart(ResponseData responseData) {

    }

    @Override
    public void onError(ResponseData responseData) {
        setLoadingVisible(false);//加载隐藏
        if (listView != null) {
            listView.onRefreshComplete();
        }

        // Only errors for request type 0 reach the error handling below; other types only stop the
        // refresh indicator.
        if (responseData.getRequestType() != 0) {
            return;
        }

        // State 0 shows the full error view, which leads to onRetry. Otherwise the load-more
        // footer shows an error, and a notice appears only while the fragment still has a context.
        if (getState() == 0) {
            showError();
        } else {
            if (loadMoreHelper != null) {
                loadMoreHelper.showLoadError();
            }

            if (getContext() == null) {
                return;
            }
            ActivityLauncher.showNotice(mContext,
                    getResources().getString(R.string.load_failed_please_retry));
        }

    }

    @Override
    public void onSuccess(ResponseData responseData) {
        setLoadingVisible(false);//加载隐藏

        // Status 1 merges the page. Any other status is handled like an error: the full error view
        // in state 0, otherwise a notice built from the server's error code and message.
        if (responseData.getRequestType() == 0) {
            if (responseData.getStatus() == 1) {
                showContent();
                TableList t = (TableList) responseData.getData();

                // A null page returns here, before the refresh indicator is completed and the
                // load-more helper is reset below.
                if (t == null) {
                    return;
                }

                if (dataList == null) {
                    dataList = new TableList();
                }

                // These paging values come from the latest page, so the next loadMore asks from
                // t.getStart().
                dataList.setStart(t.getStart());
                dataList.setHasMore(t.getHasMore());
                dataList.setExtData(t.getExtData());

                // A refresh replaces the rows; otherwise they are appended. For example, a first
                // page of 20 followed by a load-more of 20 leaves 40 rows.
                if (listView != null && listView.isRefreshing()) {
                    dataList.clear();
                }
                dataList.addAll(t);

                // The empty text depends on whether the shown user is the logged-in user.
                if (StringUtils.isEmpty(dataList)) {
                    emptyTipView.setVisibility(View.VISIBLE);
                    if (userId == UserManager.getInstance().getUserid()) {
                        emptyTipView.setText(R.string.my_game_comment_list_empty);
                    } else {
                        emptyTipView.setText(R.string.ta_game_comment_list_empty);
                    }
                } else {
                    emptyTipView.setVisibility(View.GONE);
                }
                commentAdapter.notifyDataSetChanged();
            } else {
                if (getState() == 0) {
                    showError();
                } else {
                    ActivityLauncher.showNotice(mContext,
                            ErrorMessageUtils.getErrorMessage(responseData.getErrorCode(),
                                    responseData.getErrorMsg()));
                }
            }
        }

        // This runs for both successful and failed statuses, ending the pull indicator and
        // re-arming load-more.
        if (listView != null) {
            listView.onRefreshComplete();
        }

        if (loadMoreHelper != null) {
            loadMoreHelper.reset();
        }
    }

    /**
     * Creates the list lazily so callers never receive null.
     */
    protected ArrayList<Object> getDataList() {
        if (dataList == null) {
            dataList = new TableList();
        }

        return dataList;
    }

    /**
     * Clearing hasMore and start means canLoadMore returns false until the next response sets them
     * again.
     */
    protected void clearData() {
        if (dataList != null) {
            dataList.clear();
            dataList.setHasMore(false);
            dataList.setStart(0);
            commentAdapter.notifyDataSetChanged();
        }
    }

    private void onCommentItemClick(GameCommentItem item) {
        final int fromCommentList = 3;
        final int fromMyGameExpands = 1;
        int enterFrom = fromCommentList;
        // Own profile reports fromMyGameExpands (1); anyone else's reports fromCommentList (3).
        if (userId == UserManager.getInstance().getUserid()) {
            enterFrom = fromMyGameExpands;
        } else {
            enterFrom = fromCommentList;
        }
        GameAppInfo app = item.getGameAppInfo();

        // Game comments open the detail screen positioned at this comment; every other type shows
        // a menu instead.
        if (app.apptype == CommentType.GAME.value) {
            CommentDetailActivityParameter.Builder builder = CommentDetailActivityParameter
                    .Builder
                    .newBuilder()
                    .setAppId(app.appid)
                    .setLocateCommentId(item.getCommentID())
                    .setEnterFrom(enterFrom);
            ActivityLauncher.openGameCommentDetail(getActivity(), builder.build());
        } else {
            MenuDialog.OnItemSelectedListener mMenuListener = new MenuDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int inIndex) {
                    // The listener reads the field rather than a local, so it does nothing if no
                    // dialog has been stored.
                    if (menuDialog == null) {
                        return;
                    }
                    menuDialog.dismiss();

                    // The selected index is matched against the ordinal of the MENU_VALUE entries.
                    if (inIndex == UtilsMenu.MENU_VALUE.COPY_TEXT.ordinal()) {
                        ClipboardUtils.copyText(item.getDetail());
                        ToastUtil.show(R.string.copy_success);
                    } else if (inIndex == UtilsMenu.MENU_VALUE.VIEW_GAME.ordinal()) {

                        TopicType topicType;

                        // TOOL_TOPIC apps open as tool topics; all other types open as game
                        // topics.
                        if (app.apptype == CommentType.TOOL_TOPIC.value) {
                            topicType = TopicType.TOOL;
                        } else {
                            topicType = TopicType.GAME;
                        }

                        // The label passed along differs for the user's own profile versus someone
                        // else's.
                        String userType = "Ta个人详情-回复-游戏";
                        if (userId == UserManager.getInstance().getUserid()) {
                            userType = "空间(个人详情)-(我的)回复-游戏";
                        }
                        ActivityLauncher.openResourceTopicDetail(getActivity(), app.appid, app.title,
                                topicType, userType);
                    }
                }
            };

            int type = app.apptype == CommentType.GAME.value ? 204 : 208;
            // The dialog is stored in the field so the listener above can dismiss it.
            menuDialog = UtilsMenu.createMenu(userId, mContext, type, mMenuListener);
            menuDialog.createDialog(null);
        }
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);

        // The adapter is created in initListeners, so before that no list skin setter is added.
        if (commentAdapter != null) {
            ListViewSkinSetter setter = new ListViewSkinSetter(listView.getRefreshableView());
            setter.bindAdapter(commentAdapter);
            builder.addSetter(setter);
        }
        // Themes the page background and the empty-tip text colour and icon.
        builder.backgroundColor(android.R.id.content, R.attr.backgroundDefault)
               .textColor(R.id.tv_no_resource_tip, R.attr.textColorTertiaryNew)
               .compoundDrawable(R.id.tv_no_resource_tip, R.attr.drawable_no_reply_info, 0);

    }

    @Override
    protected void onThemeApplied(int newTheme) {
        super.onThemeApplied(newTheme);
        // Rebinds the visible rows so they pick up the new theme's colours.
        commentAdapter.notifyDataSetChanged();
    }
}
