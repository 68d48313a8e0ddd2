/*
 * Shows one game's comment list, with a header card for the signed-in user's own comment, two sort
 * toggles and paged loading. Every list, delete and praise request goes through GameDetailModule
 * carrying requestTag. Results come back through callbackHandler, which is registered with
 * EventNotifyCenter in onCreate and removed in onDestroy. A result with start 0 replaces
 * commentInfo and rebuilds the header, while a later page is merged into it. The own-comment state
 * is reported to the host activity when that activity implements MyselfCommentStateListener, and
 * sort, game id and game detail survive recreation through the saved-state bundle.
 */
package com.welvavan.ui.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Trace;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.UserManager;
import com.welvavan.data.game.ColorScheme;
import com.welvavan.data.game.CommentDetailActivityParameter;
import com.welvavan.data.game.GameCommentInfo;
import com.welvavan.data.game.GameCommentItem;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.ColorUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.image.drawee.drawable.RoundedColorDrawable;
import com.welvavan.logger.Logger;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.GameDetail;
import com.welvavan.module.area.detail.GameDetailModule;
import com.welvavan.resource.filter.identity.IdentityChecks;
import com.welvavan.resource.filter.identity.comment.CommentChain;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.ScrollableFragment;
import com.welvavan.ui.itemadapter.game.ResourceCommentAdapter;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.textview.EmojiTextView;

public class ResourceCommentCuzFragment extends ScrollableFragment {

    /**
     * Serves as the log tag and is also returned as the tab name by getTabName.
     */
    public static final String TAG = "ResourceCommentCuzFragment";

    /**
     * These three keys are used for both the newInstance arguments and the saved-state bundle, so
     * onCreate can read from either one in the same way.
     */
    public static final String SORT_ARG_KEY = "GAME_COMMENT_SORT";

    public static final String GAME_ID_KEY = "GAME_ID";

    public static final String GAME_DETAIL_KEY = "GAME_DETAIL";

    public static final String TITLE = "评论";

    /**
     * Number of comments asked for in each list request, for the first page and for every later
     * page.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Codes passed to stateListener through notifyState. Only codes 1 to 3 are sent by the calls
     * here.
     */
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_NOT_LOGGED_IN = 1;
    public static final int STATE_NO_COMMENT = 2;
    public static final int STATE_HAS_COMMENT = 3;

    /**
     * Set from getActivity in onCreate. The click handlers cast it to Activity when opening the
     * comment editor.
     */
    private Context mContext;

    // 请求标识
    private String requestTag = String.valueOf(System.currentTimeMillis());
    /**
     * Game whose comments are loaded. It comes from the arguments on first creation and from saved
     * state afterwards.
     */
    private long gameId;
    /**
     * 0 selects the default order and 1 the time order. It is sent with every list request and
     * checked by updateSortUI and updateFooter.
     */
    private int commentSort = 0;

    /**
     * Null until the first successful load. It then holds the first-page response with later pages
     * merged in, and canLoadMore and requestNextPage read its more and start fields.
     */
    private GameCommentInfo commentInfo;

    // View
    private ResourceCommentAdapter commentAdapter;
    /**
     * An empty wrapper added as the list header during init. headerView is put inside it only on
     * the first refreshHeader, so the own-comment card appears only after a successful load.
     */
    private LinearLayout headerContainer;
    /**
     * Holds footerView only while the server reports no more pages. updateFooter adds or removes
     * it.
     */
    private LinearLayout footerContainer;
    private PullToRefreshListView commentListView;
    /**
     * Scroll listener on the inner ListView that triggers requestNextPage when canLoadMore allows
     * it.
     */
    private LoadMoreScrollListener loadMoreHelper;

    // View - header - my comment
    private MyselfCommentStateListener stateListener;

    private TextView createTimeView;
    private TextView updateTimeView;
    private ImageView menuView;
    private PaintView avatarView;
    private TextView goCommentView;
    private EmojiTextView contentView;
    private TextView showFullView;
    private TextView deviceView;
    private CheckedTextView praiseView;
    private TextView praiseCountView;
    private View splitView;
    private View commentContainer;
    private View emptyCommentContainer;
    private View commentContentContainer;
    private CheckedTextView orderDefaultView;
    private CheckedTextView orderTimeView;
    private TextView sortTipView;
    private View headerView;
    /**
     * Usable text width of contentView, which is its width minus left and right padding. 0 means
     * it has not been measured yet, so bindMyComment waits for layout.
     */
    private int contentWidth;
    /**
     * Set once the user taps show-full. After that, every rebind of the own comment shows the
     * whole text with no ellipsis.
     */
    private boolean contentExpanded = false;

    // content container
    private View contentContainer;

    // View - footer
    private View footerView;
    private TextView bottomTipView;

    /**
     * Built in onCreate and filled from the game info in initData. Its customizeEnabled flag
     * decides whether custom colors are applied.
     */
    @NonNull
    private ResourceCuzAcitivity.ThemeColors colorScheme;
    /**
     * Parceled into the arguments and the saved state. Its gameinfo title is passed when the
     * comment editor is opened.
     */
    private GameDetail gameDetail;
    /**
     * One listener shared by the header views. It dispatches on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int id = v.getId();

            if (id == R.id.iv_myself_comment_menu) {
                /// 显示修改评论的菜单
                showMyCommentMenu();

            } else if (id == R.id.tv_myself_comment_praise) {
                // 点赞我自己的评论
                GameDetailModule.getInstance().requestCommentPraise(
                        mContext,
                        requestTag,
                        commentInfo.myComment.getCommentID(),
                        commentInfo.myComment.getState());

            } else if (id == R.id.rly_empty_comment_container) {
                // The editor opens only when the CommentChain identity check passes. Otherwise
                // nothing happens here and no click is tracked.
                CommentChain filter = new CommentChain();
                boolean filterResult = filter.check(IdentityChecks.create(mContext));
                if (filterResult) {
                    String title = gameDetail.gameinfo.getAppTitle();
                    ActivityLauncher.openResourceComment((Activity) mContext, gameId, title, null);

                    // 统计点击次数
                    StatisticsManager.getInstance().trackEvent("click_app_detail_tab_start_comment");
                }

            } else if (id == R.id.rly_comment_container) {
                // The card can be tapped before any load or after a delete, so it does nothing
                // when there is no own comment.
                if (commentInfo == null || commentInfo.myComment == null) {
                    return;
                }

                // Opens the detail screen for the user's own comment with enter-from value 0.
                CommentDetailActivityParameter.Builder appCommentBuilder = CommentDetailActivityParameter.Builder.newBuilder()
                        .setAppId(gameId)
                        .setCommentId(commentInfo.myComment.getCommentID())
                        .setCommentState(commentInfo.myComment.getState())
                        .setEnterFrom(0);
                ActivityLauncher.openGameCommentDetail(mContext, appCommentBuilder.build());

            } else if (id == R.id.tv_comment_order_default) {
                // Sets the order and the checked toggles first, then starts the pull-to-refresh so
                // the list is fetched again from offset 0 in the new order.
                commentSort = 0;
                updateSortUI();
                commentListView.setRefreshing();

            } else if (id == R.id.tv_comment_order_time) {
                commentSort = 1;
                updateSortUI();
                commentListView.setRefreshing();

            } else if (R.id.tv_show_complete_comment == id) {
            }
        }
    };

    /**
     * Packs the game id, sort and detail into the arguments. A color resource is also stored under
     * arg.Color.
     */
    public static ResourceCommentCuzFragment newInstance(long gameId, int sort, GameDetail gameDetail) {
        Bundle args = new Bundle();
        args.putLong(GAME_ID_KEY, gameId);
        args.putInt("arg.Color", R.color.act_person_gray);
        args.putInt(SORT_ARG_KEY, sort);
        args.putParcelable(GAME_DETAIL_KEY, gameDetail);

        ResourceCommentCuzFragment f = new ResourceCommentCuzFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Implemented by the host activity to learn whether the user is logged out, has no comment, or
     * has one.
     */
    public interface MyselfCommentStateListener {

        void onCommentStateChanged(int state);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // If the host does not implement the interface, the error is logged and stateListener
            // stays null, so notifyState quietly does nothing.
            stateListener = (MyselfCommentStateListener) activity;
        } catch (ClassCastException e) {
            Logger.e(TAG, "IMyselfCommentStateListener interface cast err " + e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        // Saved state wins over the arguments after recreation. A missing sort there falls back to
        // 0.
        if (savedInstanceState == null) {
            gameId = getArguments().getLong(GAME_ID_KEY);
            commentSort = getArguments().getInt(SORT_ARG_KEY);
            gameDetail = getArguments().getParcelable(GAME_DETAIL_KEY);
        } else {
            gameId = savedInstanceState.getLong(GAME_ID_KEY);
            commentSort = savedInstanceState.getInt(SORT_ARG_KEY, 0);
            gameDetail = savedInstanceState.getParcelable(GAME_DETAIL_KEY);
        }

        colorScheme = new ResourceCuzAcitivity.ThemeColors(mContext);
        // Paired with the remove in onDestroy. Results for this fragment reach callbackHandler
        // only between the two calls.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tracing runs only in debuggable builds on API 18 and up. The finally block closes the
        // section even if view creation throws, so begin and end stay paired.
        if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isAtLeastApi18()) {
            Trace.beginSection("ResourceCommentCuzFragment-onCreateView");
        }

        try {
            return createContentView(inflater, container, savedInstanceState);
        } finally {
            if (AppConfig.getInstance().isDebuggable() &&  AndroidVersion.isAtLeastApi18()) {
                Trace.endSection();
            }
        }
    }

    /**
     * The order matters. initViews creates the views and the adapter that bindListeners and
     * initData use, and the first request is sent only once everything is wired to receive its
     * result.
     */
    private View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resource_comment, null);
        initViews(view);
        bindListeners();
        initData();
        requestFirstPage();

        return view;
    }

    private void initViews(View root) {
        // Inflated on its own and not attached until refreshHeader puts it into headerContainer.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.header_resource_comment, null);
        createTimeView = (TextView) headerView.findViewById(R.id.tv_create_time);
        updateTimeView = (TextView) headerView.findViewById(R.id.tv_myself_comment_updated);
        menuView = (ImageView) headerView.findViewById(R.id.iv_myself_comment_menu);
        avatarView = (PaintView) headerView.findViewById(R.id.pv_avatar);
        goCommentView = (TextView) headerView.findViewById(R.id.tv_go_comment);
        contentView = (EmojiTextView) headerView.findViewById(R.id.tv_myself_comment_content);
        showFullView = (TextView) headerView.findViewById(R.id.tv_show_complete_comment);
        deviceView = (TextView) headerView.findViewById(R.id.tv_phone_name);
        praiseView = (CheckedTextView) headerView.findViewById(R.id.tv_myself_comment_praise);
        praiseCountView = (TextView) headerView.findViewById(R.id.tv_myself_comment_count);
        commentContainer = headerView.findViewById(R.id.rly_comment_container);
        emptyCommentContainer = headerView.findViewById(R.id.rly_empty_comment_container);
        commentContentContainer = headerView.findViewById(R.id.rly_comment_content_container);
        splitView = headerView.findViewById(R.id.myself_comment_split);

        orderDefaultView = (CheckedTextView) headerView.findViewById(R.id.tv_comment_order_default);
        orderTimeView = (CheckedTextView) headerView.findViewById(R.id.tv_comment_order_time);
        sortTipView = (TextView) headerView.findViewById(R.id.tv_comment_sort_tip);

        // content container
        contentContainer = root.findViewById(R.id.rly_content_container);

        // footer init
        footerView = LayoutInflater.from(mContext).inflate(R.layout.foot_resource_comment, null);
        bottomTipView = (TextView) footerView.findViewById(R.id.tv_bottom_tip);

        commentListView = (PullToRefreshListView) root.findViewById(R.id.list);

        // Header and footer wrappers are added before setAdapter, because older platform versions
        // reject addHeaderView after an adapter is set.
        headerContainer = new LinearLayout(mContext);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        commentListView.getRefreshableView().addHeaderView(headerContainer);

        footerContainer = new LinearLayout(mContext);
        footerContainer.setOrientation(LinearLayout.VERTICAL);
        // Added with isSelectable false, so the footer row cannot be clicked as a list item.
        commentListView.getRefreshableView().addFooterView(footerContainer, null, false);

        // The adapter is given the same requestTag and gameId as the fragment.
        commentAdapter = new ResourceCommentAdapter(mContext, requestTag, gameId);
        commentListView.setAdapter(commentAdapter);
        loadMoreHelper = new LoadMoreScrollListener(commentListView.getRefreshableView());
    }

    private void bindListeners() {
        menuView.setOnClickListener(clickListener);
        praiseView.setOnClickListener(clickListener);
        headerView.findViewById(R.id.rly_empty_comment_container).setOnClickListener(clickListener);
        commentContainer.setOnClickListener(clickListener);
        orderDefaultView.setOnClickListener(clickListener);
        orderTimeView.setOnClickListener(clickListener);
        showFullView.setOnClickListener(clickListener);

        commentListView.setOnScrollListener(loadMoreHelper);
        // A pull, or a programmatic setRefreshing, always reloads from offset 0 via
        // requestComments.
        commentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                requestComments();
            }
        });

        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestNextPage();
            }

            @Override
            public boolean canLoadMore() {
                // Before the first successful load there is no offset to continue from. The helper
                // is reset and refuses, so requestNextPage never runs with a null commentInfo.
                if (commentInfo == null) {
                    loadMoreHelper.reset();
                    return false;
                } else {
                    // A positive more from the server means further pages exist.
                    return commentInfo.more > 0;
                }
            }
        });
    }

    /**
     * Reads gameDetail.gameinfo, so gameDetail must be present from the arguments or saved state.
     */
    private void initData() {
        updateSortUI();

        colorScheme.applyGameInfo(gameDetail.gameinfo);
        if (colorScheme.customizeEnabled) {
            applyCustomizeColors();
        }
    }

    /**
     * Recolors the header, the list background and the adapter from one scheme. The content
     * container and the own-comment card, drawn with 5dp rounded corners, both use the quote
     * background.
     */
    private void applyCustomColors(@NonNull ColorScheme colorScheme) {
        contentContainer.setBackgroundColor(colorScheme.colorBackgroundQuote);
        commentListView.setHeaderLayoutViewBgColor(colorScheme.colorBackground);
        headerView.setBackgroundColor(colorScheme.colorBackground);

        Resources resources = mContext.getResources();

        commentContainer.setBackgroundDrawable(new RoundedColorDrawable(
                DensityUtils.dipToPx(mContext, 5),
                colorScheme.colorBackgroundQuote
        ));

        // header views

        contentView.setTextColor(colorScheme.colorPrimary);
        createTimeView.setTextColor(colorScheme.colorSecondary);
        updateTimeView.setTextColor(colorScheme.colorSecondary);
        deviceView.setTextColor(colorScheme.colorSecondary);
        praiseView.setTextColor(colorScheme.colorPrimary);
        praiseCountView.setTextColor(colorScheme.colorPrimary);
        goCommentView.setTextColor(colorScheme.colorButton);
        showFullView.setTextColor(colorScheme.colorButton);
        splitView.setBackgroundColor(colorScheme.colorBackgroundQuote);

        // The checked sort toggle uses the button color and the unchecked one uses the secondary
        // color.
        orderDefaultView.setTextColor(createColorStateList(
                colorScheme.colorButton,
                colorScheme.colorSecondary
        ));
        orderTimeView.setTextColor(createColorStateList(
                colorScheme.colorButton,
                colorScheme.colorSecondary
        ));
        sortTipView.setTextColor(colorScheme.colorPrimary);

        menuView.setImageDrawable(resources.getDrawable(R.drawable.ic_customize_resource_comment_menu));

        Drawable drawable = resources.getDrawable(R.drawable.ic_customize_resource_comment_praise_selector);
        Drawable tintedDrawable = DrawableUtils.tintDrawable(drawable, colorScheme.colorButton);
        praiseView.setCompoundDrawablesWithIntrinsicBounds(tintedDrawable, null, null, null);

        drawable = resources.getDrawable(R.drawable.ic_customize_resource_comment_message);
        tintedDrawable = DrawableUtils.tintDrawable(drawable, colorScheme.colorButton);
        praiseCountView.setCompoundDrawablesWithIntrinsicBounds(tintedDrawable, null, null, null);

        drawable = resources.getDrawable(R.drawable.ic_customize_resource_comment_arrow);
        tintedDrawable = DrawableUtils.tintDrawable(drawable, colorScheme.colorButton);
        goCommentView.setCompoundDrawablesWithIntrinsicBounds(null, null, tintedDrawable, null);

        // empty comment layout

        TextView commentTipView = (TextView) headerView.findViewById(R.id.tv_myself_comment);
        commentTipView.setTextColor(colorScheme.colorPrimary);

        TextView emptyTipView = (TextView) headerView.findViewById(R.id.tv_empty_comment_tip);
        emptyTipView.setTextColor(colorScheme.colorSecondary);

        TextView splitTipView = (TextView) headerView.findViewById(R.id.tv_view_order_split);
        // Uses a fixed night-theme color resource rather than a scheme color.
        splitTipView.setTextColor(resources.getColor(R.color.text_color_primary_new_night));

        // The adapter receives the same scheme, with the false flag.
        commentAdapter.setCustomizeColor(colorScheme, false);
    }

    /**
     * Entries are matched in order. A checked view matches the first spec and takes checkedColor,
     * and any other state falls through to the second entry and gets normalColor.
     */
    private ColorStateList createColorStateList(int checkedColor, int normalColor) {
        int[] colors = new int[]{
                checkedColor,
                normalColor,
        };

        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_checked};
        states[1] = new int[]{0};

        ColorStateList colorList = new ColorStateList(states, colors);
        return colorList;
    }

    private void requestFirstPage() {
        requestComments();
    }

    /**
     * Always asks from offset 0. The result handler treats start 0 as a full replace of
     * commentInfo.
     */
    private void requestComments() {
        GameDetailModule.getInstance().requestCommentList(requestTag, gameId, commentSort, 0, PAGE_SIZE);
    }

    /**
     * Continues from commentInfo.start, which the handler updates after each page. canLoadMore
     * keeps this from running while commentInfo is null.
     */
    private void requestNextPage() {
        GameDetailModule.getInstance().requestCommentList(requestTag, gameId, commentSort, commentInfo.start,
                PAGE_SIZE);
    }

    /**
     * Keeps the tip text and both toggles matching commentSort. It must be called after every sort
     * change.
     */
    private void updateSortUI() {
        if (commentSort == 0) {
            sortTipView.setText(R.string.home_gdetail_comment_sort_default_tip);
        } else {
            sortTipView.setText(R.string.home_gdetail_comment_sort_time_tip);
        }

        orderDefaultView.setChecked(commentSort == 0);
        orderTimeView.setChecked(1 == commentSort);
    }

    private void showMyCommentMenu() {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.item_gdetail_myself_comment_change,
                null
        );

        // Focusable and outside-touchable with a background set, so touching outside the popup
        // closes it. It drops below the menu icon, shifted 58dp to the left.
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(ThemeUtils.getAttrDrawable(mContext, R.attr.homeGdetailMyselfCommentChange));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(menuView, -DensityUtils.dipToPx(mContext, 58), 0);

        view.findViewById(R.id.tv_update_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the existing own comment, so the editor opens for that comment rather
                // than a new one.
                ActivityLauncher.openResourceComment((Activity) mContext,
                        gameId,
                        gameDetail.gameinfo.getAppTitle(),
                        commentInfo.myComment
                );

                popupWindow.dismiss();
            }
        });

        view.findViewById(R.id.tv_delete_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome arrives later at onRecvCommentDeleteResult. The popup closes right
                // away whether or not the delete succeeds.
                GameDetailModule.getInstance().requestCommentDelete(requestTag, commentInfo.myComment.getCommentID(),
                        commentInfo.myComment.getState());

                popupWindow.dismiss();
            }
        });
    }

    /**
     * Called only after commentInfo is set. It attaches headerView once and then either binds the
     * own comment or hides the card for logged-out users.
     */
    private void refreshHeader() {
        // 先添加头部视图
        if (headerContainer.getChildCount() == 0) {
            headerContainer.addView(headerView);
        }

        // 更新「我的评论」
        if (UserManager.getInstance().isLogin()) {
            bindMyComment();

        } else {
            commentContainer.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);

            notifyState(STATE_NOT_LOGGED_IN);
        }
    }

    /**
     * Linear search by id, removing the first match and handing the whole list back to the
     * adapter. For example, with ids [7, 9, 4] and commentId 9, pos becomes 1 and the list becomes
     * [7, 4]. An id not in the list changes nothing.
     */
    private void removeComment(long commentId) {
        // 移除该评论节点的评论
        int pos = -1;
        for (int idx = 0; idx < StringUtils.listSize(commentInfo.comments); idx++) {
            if (commentId == commentInfo.comments.get(idx).getCommentID()) {
                pos = idx;
                break;
            }
        }

        if (pos >= 0) {
            commentInfo.comments.remove(pos);
            commentAdapter.setComments(commentInfo.comments, true);
        }
    }

    /**
     * Shows the card. It then fills either the own-comment content or the empty prompt, and
     * reports STATE_HAS_COMMENT or STATE_NO_COMMENT.
     */
    private void bindMyComment() {
        commentContainer.setVisibility(View.VISIBLE);
        splitView.setVisibility(View.VISIBLE);

        if (commentInfo.myComment != null) {
            commentContentContainer.setVisibility(View.VISIBLE);
            emptyCommentContainer.setVisibility(View.GONE);
            createTimeView.setVisibility(View.VISIBLE);
            menuView.setVisibility(View.VISIBLE);

            GameCommentItem myComment = commentInfo.myComment;
            ActivityLauncher.loadImageFormat(avatarView, myComment.getUserInfo().getAvatar(), Config.NetFormat.FORMAT_80);

            final String text = commentInfo.myComment.getDetail();
            // The time line shows updateTime. The separate updated marker appears only when
            // updateTime differs from the creation time.
            createTimeView.setText(DateUtils.formatTime(myComment.updateTime));
            if (myComment.updateTime != myComment.getCreateTime()) {
                updateTimeView.setVisibility(View.VISIBLE);
            } else {
                updateTimeView.setVisibility(View.GONE);
            }

            // The first bind has no measured width, so text layout is deferred until contentView
            // has been laid out.
            if (contentWidth == 0) {
                // content view not layout yet, wait for it
                bindCommentText(text);

            } else {
                // content view already layout
                setEllipsizedText(contentWidth, text);
            }

            praiseView.setChecked(myComment.isPraise());
            praiseView.setText(String.valueOf(myComment.praiseCount));
            praiseCountView.setText(String.valueOf(myComment.replyCount));

            // An empty device string is cleared explicitly, so text from an earlier comment is not
            // left behind.
            if (!StringUtils.isEmpty(myComment.device)) {
                deviceView.setText(myComment.device);
            } else {
            	deviceView.setText("");
            }

            notifyState(STATE_HAS_COMMENT);
        } else {
            commentContentContainer.setVisibility(View.GONE);
            emptyCommentContainer.setVisibility(View.VISIBLE);
            createTimeView.setVisibility(View.GONE);
            updateTimeView.setVisibility(View.GONE);
            menuView.setVisibility(View.GONE);
            // With no comment yet, the card shows the logged-in user's own avatar next to the
            // prompt to write one.
            ActivityLauncher.loadImageFormat(avatarView, UserManager.getInstance().getAvatar(), Config.NetFormat.FORMAT_80);

            notifyState(STATE_NO_COMMENT);
        }
    }

    /**
     * If contentView has no width yet, a one-shot global layout listener measures it and then
     * removes itself. Otherwise it measures right away.
     */
    private void bindCommentText(final String text) {
        if (contentView.getWidth() == 0) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    contentWidth = contentView.getWidth() - contentView.getPaddingLeft() - contentView.getPaddingRight();
                    setEllipsizedText(contentWidth, text);

                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });

        } else {
            contentWidth = contentView.getWidth() - contentView.getPaddingLeft() - contentView.getPaddingRight();
            setEllipsizedText(contentWidth, text);
        }
    }

    /**
     * Three cases. An expanded view shows everything. Text over 5 lines at contentWidth is cut to
     * 5 lines with a suffix, and the show-full link is revealed. Shorter text is shown as is.
     */
    private void setEllipsizedText(int contentWidth, final String text) {
        if (contentExpanded) {
            showFullView.setVisibility(View.GONE);
            contentView.setText(text);

        } else if (EmojiTextView.exceedsMaxLines(contentView.getPaint(), contentWidth, text, 5)) {
            // has more than 5 lines
            contentView.setText(EmojiTextView.getEllipsizedText(contentView.getPaint(), contentWidth, text,
                    5, "... 显示全部", "..."));

            // The full text is stored in the link's tag, so the click handler can restore it
            // without capturing the ellipsized state.
            showFullView.setVisibility(View.VISIBLE);
            showFullView.setTag(text);
            // Replaces the clickListener set in bindListeners for this view.
            showFullView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Shows the full text, hides the link and sets contentExpanded, so later
                    // rebinds after refresh or praise keep the text expanded.
                    String text = (String) showFullView.getTag();
                    contentView.setText(text);
                    showFullView.setVisibility(View.GONE);

                    // 展开全文
                    contentExpanded = true;
                }
            });

        } else {
            // has only less than 5 lines
            contentView.setText(text);
            showFullView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the host did not implement the listener.
     */
    private void notifyState(int state) {
        if (stateListener != null) {
            stateListener.onCommentStateChanged(state);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventNotifyCenter.remove(callbackHandler);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(GAME_ID_KEY, gameId);
        outState.putInt(SORT_ARG_KEY, commentSort);
        outState.putParcelable(GAME_DETAIL_KEY, gameDetail);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK result for request code 545 switches to the time order and reloads the list.
        if (requestCode == 545 && resultCode == Activity.RESULT_OK) {
            commentSort = 1;
            updateSortUI();
            commentListView.setRefreshing();
        }
    }

    /**
     * Each handler is bound to a message id through its annotation. Handlers that take a tag drop
     * events whose tag is not this fragment's requestTag.
     */
    private CallbackHandler callbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 674)
        public void onRecvGameComment(String tag, GameCommentInfo info, int start) {
            if (!(requestTag.equals(tag))) {
                return;
            }

            // The refresh spinner and load-more state are reset before the success check, so both
            // stop on failure too.
            commentListView.onRefreshComplete();
            loadMoreHelper.reset();

            // On failure, a non-empty server message is toasted, otherwise the generic load error,
            // and commentInfo is left as it was.
            if (info == null || !info.isSucc()) {
                String msg = mContext.getString(R.string.load_error);
                if (info != null && !StringUtils.isEmpty(info.msg)) {
                    msg = info.msg;
                }
                ToastUtil.showShortToast(msg);
                return;
            }

            // start 0 replaces commentInfo and rebuilds the header. A later page appends its
            // comments and takes the new start and more, which relies on commentInfo already
            // holding the first page.
            if (start == 0) {
                commentInfo = info;
                refreshHeader();
                commentAdapter.setComments(info.comments, true);

            } else {
                commentInfo.comments.addAll(info.comments);
                commentInfo.start = info.start;
                commentInfo.more = info.more;
                commentAdapter.setComments(info.comments, false);
            }

            // Runs after both the replace and the append, so the footer always reflects the latest
            // more value.
            updateFooter();
        }

        @EventNotifyCenter.MessageHandler(message = 545)
        public void onLogin() {
            commentListView.setRefreshing();
        }

        @EventNotifyCenter.MessageHandler(message = 676)
        public void onRecvCommentDeleteResult(String tag, SimpleBaseInfo info, long commentId) {
            if (!requestTag.equals(tag)) {
                return;
            }

            if (info == null || !info.isSucc()) {
                String msg = mContext.getString(R.string.home_gdetail_delete_comment_err);
                if (info != null && !StringUtils.isEmpty(info.msg)) {
                    msg = info.msg;
                }
                ToastUtil.showShortToast(msg);
                return;
            }

            // On success, the own comment is cleared and the header switches to the empty prompt.
            // The same comment is then removed from the list below.
            commentInfo.myComment = null;
            refreshHeader();
            removeComment(commentId);
            ToastUtil.showShortToast(mContext.getString(R.string.home_gdetail_delete_comment_success));
        }

        @EventNotifyCenter.MessageHandler(message = 677)
        public void onRecvCommentPraiseResult(String tag, SimpleBaseInfo info, long commentId) {
            if (!requestTag.equals(tag)) {
                return;
            }

            if (info == null || !info.isSucc()) {
                String msg = mContext.getString(R.string.home_gdetail_praise_comment_err);
                if (info != null && !StringUtils.isEmpty(info.msg)) {
                    msg = info.msg;
                }
                ToastUtil.showShortToast(msg);
                return;
            }

            // Only a successful praise result for this tag flips the praise state locally.
            togglePraise(commentId);
        }

        @EventNotifyCenter.MessageHandler(message = 681)
        public void onRecvGameCommentDetailPraise(long commentId) {
            // Praise changes made on the detail screen are mirrored here with no tag or success
            // check.
            togglePraise(commentId);
        }
    };

    /**
     * Title and tab name are fixed, for the host's tab strip.
     */
    @Override
    public CharSequence getTitle(Resources resources) {
        return TITLE;
    }

    @Override
    public String getTabName() {
        return TAG;
    }

    /**
     * Returns scrollable or top < 0. For example, a list that cannot scroll further but whose
     * first child sits at top -12 still reports true, and top 0 with no scroll left reports false.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        int top = 0;
        boolean scrollable = false;

        if (commentListView != null && commentListView.getRefreshableView() != null) {
            final View child = commentListView.getRefreshableView().getChildAt(0);
            if (child != null) {
                top = child.getTop();
            }

            scrollable = ViewCompat.canScrollVertically(commentListView.getRefreshableView(), direction);
        }
        return !(!scrollable && top >= 0);
    }

    @Override
    public void onFlingOver(int y, long duration) {
        // nothing to do
    }

    /**
     * When more is 0, the footer is attached once, and its text depends on whether the list is
     * empty and on the sort. For an empty list with sort 1, the newest-empty tip is shown. When
     * more is positive, the footer is removed.
     */
    private void updateFooter() {
        if (commentInfo.more == 0) {
            if (footerContainer.getChildCount() == 0) {
                footerContainer.addView(footerView);
            }

            if (StringUtils.isListEmpty(commentInfo.comments)) {
                if (commentSort == 0) {
                    bottomTipView.setText(mContext.getString(R.string.game_comment_empty_tip_default));

                } else {
                    bottomTipView.setText(mContext.getString(R.string.game_comment_empty_tip_newest));
                }

            } else {
                bottomTipView.setText(mContext.getString(R.string.game_comment_bottom_tip));
            }

        } else if (footerContainer.getChildCount() > 0) {
            footerContainer.removeAllViews();
        }
    }

    /**
     * When the id matches the own comment, its praise flag flips and the count moves by one. For
     * example, praised with 10 becomes unpraised with 9. The id is always forwarded to the adapter
     * too, for list rows.
     */
    private void togglePraise(long commentId) {
        if (commentInfo != null && commentInfo.myComment != null &&
                commentId == commentInfo.myComment.getCommentID()) {

            GameCommentItem myComment = commentInfo.myComment;
            if (myComment.isPraise()) {
                myComment.setPraise(false);
                myComment.praiseCount -= 1;

            } else {
                myComment.setPraise(true);
                myComment.praiseCount += 1;
            }

            praiseView.setChecked(myComment.isPraise());
            praiseView.setText(String.valueOf(myComment.praiseCount));
        }

        commentAdapter.togglePraise(commentId);
    }

    /**
     * Uses the game's pressed color when it is a valid color string, otherwise a fixed fallback.
     * It then builds a ColorScheme from the theme colors plus that pressed color.
     */
    private void applyCustomizeColors() {
        int colorPressed;
        if (ColorUtils.isValidColor(gameDetail.backgroundColorPressed)) {
            colorPressed = Color.parseColor(gameDetail.backgroundColorPressed);
        } else {
            colorPressed = Color.parseColor("#33000000");
        }

        int colorPrimary = colorScheme.colorPrimary;
        int colorSecondary = colorScheme.colorSecondary;
        int colorSplit = colorScheme.colorSplit;
        int colorBackground = colorScheme.colorBackground;
        int colorBackgroundQuote = colorScheme.colorBackgroundQuote;
        int colorButton = colorScheme.colorButton;
        ColorScheme scheme = new ColorScheme(
                colorPrimary,
                colorSecondary,
                colorSplit,
                colorBackground,
                colorPressed,
                colorBackgroundQuote,
                colorButton
        );

        applyCustomColors(scheme);
    }
}
