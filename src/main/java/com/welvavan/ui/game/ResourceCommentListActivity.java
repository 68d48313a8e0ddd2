/*
 * Shows a game's comment list: a header with the game's name and tags, the signed-in user's own
 * comment, sort tabs, then a paged, pull-to-refresh list of other comments, with a download bar at
 * the bottom. initPage reads the game and parameters from saved state or the launch intent, builds
 * the views, wires listeners, fills the game header and requests the first page. Every server
 * reply comes back through callbackHandler, which is registered in onCreate and removed in
 * onDestroy; handlers for requests this screen made match on requestTag. bindCommentList either
 * replaces commentInfo with a first page or appends a later one, and commentInfo is the shared
 * state that paging, reply removal and praise toggling all read and change.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.game.AppTypes;
import com.welvavan.data.game.CommentDetailActivityParameter;
import com.welvavan.data.game.GameCommentInfo;
import com.welvavan.data.game.GameCommentItem;
import com.welvavan.data.game.GameCommentReplyItem;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.controller.record.manager.DownloadRecordManager;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.widget.dialog.MenuDialog;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.GameInfo;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.area.GameDetail;
import com.welvavan.module.area.detail.GameDetailApi;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.resource.filter.identity.IdentityChecks;
import com.welvavan.resource.filter.identity.comment.CommentChain;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.component.immersionbar.ImmersionBar;
import com.welvavan.ui.itemadapter.game.gamedetail.ResourceCommentListAdapter;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.ImageLoadUtils;
import com.welvavan.utils.ListScrollHelper;
import com.welvavan.utils.ShareHelper;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.utils.ViewClickUtils;
import com.welvavan.widget.textview.EmojiTextView;
import com.skin.theme.ThemeUtils;

import java.util.List;

public class ResourceCommentListActivity extends HTBaseThemeActivity {
    /**
     * Extra keys shared by the launch intent and the saved-instance bundle, so parseArguments can
     * read the same four values from either source.
     */
    private static final String EXTRA_GAME_DETAIL = "PARAMS_GAME_DETAIL";
    private static final String EXTRA_PARAM_BUILD = "PARAMS_PARAM_BUILD";
    private static final String EXTRA_IS_CAN_SHARE = "PARAMS_IS_CAN_SHARE";
    private static final String EXTRA_IS_FAVORITE = "PARAMS_IS_FAVORITE";

    /**
     * Page size sent with every list request, both for the first page and for load-more pages.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Per-instance tag built from the creation time; handlers compare it with the tag echoed in
     * each result so toasts and list rebinding only react to requests this screen issued.
     */
    private final String requestTag = String.valueOf(System.currentTimeMillis());

    private ImageView backView;
    private ImageView menuMoreView;
    private ImageView downIconView;
    private TextView downCountView;
    private BaseLoadingLayout loadingLayout;
    private PullToRefreshListView listView;
    private LinearLayout footerContainer;
    private ListScrollHelper scrollHelper;
    private ResourceCommentListAdapter adapter;
    private View headerView;
    private View footerView;
    private PaintView avatarView;
    private TextView appNickView;
    private TextView gameNickLabelView;
    private TextView gameTagFirstView;
    private TextView gameTagSecondView;
    private TextView myCommentTitleView;
    private View itemContainer;
    private PaintView userAvatarView;
    private EmojiTextView nickView;
    private TextView honorView;
    private TextView createTimeView;
    private ImageView moreOptionView;
    private EmojiTextView contentView;
    private TextView phoneNameView;
    private TextView showCompleteView;
    private LinearLayout replyListContainer;
    private LinearLayout replyItemContainer;
    private TextView moreCommentView;
    private CheckedTextView praiseView;
    private TextView commentCountView;
    private TextView orderBarTitleView;
    private CheckedTextView orderDefaultView;
    private CheckedTextView orderTimeView;
    private TextView floatOrderBarTitleView;
    private CheckedTextView floatOrderDefaultView;
    private CheckedTextView floatOrderTimeView;
    private ImageView writeCommentView;
    private View floatStickTab;
    private TextView footerTipView;
    private ResourceDownloadBar downloadBar;

    private ResourceDownloadCallback downloadCallback;

    private GameDetail gameDetail;
    private ResourceActivityParameter parameter;
    /**
     * Copied from gameDetail in parseArguments and used for every request and for filtering
     * favourite events.
     */
    private long appId;

    /**
     * Stays null until the first successful page arrives; load-more, reply removal and comment
     * updates all read and change this object.
     */
    private GameCommentInfo commentInfo;

    /**
     * 0 selects the default sort and 1 the time sort, matching the tab titles in updateOrderTabs;
     * it only changes once a reply for the other order is bound, not when a tab is tapped.
     */
    private int orderType = 0;
    private boolean isFavorite = false;
    private boolean canShare = false;
    /**
     * Set when the login screen returns OK, so the next reply only refreshes the user's own
     * comment instead of rebuilding the list, and a failed reply is dropped without a toast.
     */
    private boolean pendingLoginRefresh = false;

    /**
     * Becomes true on the first bound page; until then the scroll listener leaves the floating
     * sort tab alone.
     */
    private boolean hasLoaded = false;
    private ResourceCommentListActivity context;
    /**
     * Measured text width of the own-comment content view without padding; 0 means not measured
     * yet, which routes binding through bindContentWidth.
     */
    private int contentWidth = 0;
    /**
     * 38dp in pixels; used both as the band in which the floating sort tab appears and as the top
     * offset when scrolling to the first comment.
     */
    private int headerOffset;
    /**
     * Latest first visible list position reported by the scroll listener, read by
     * scrollToFirstComment.
     */
    private int firstVisibleItem;

    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 545)
        public void onLogin() {
            // Login anywhere in the app reloads the first page in the current order so the
            // own-comment card can appear.
            loadComments();
        }

        @EventNotifyCenter.MessageHandler(message = 674)
        public void onRecvGameComment(String tag, int orderType, GameCommentInfo info, int errCode) {
            if (!requestTag.equals(tag)) {
                return;
            }
            // Both the pull-to-refresh spinner and the load-more state are cleared before looking
            // at the outcome, so neither stays stuck on a failed reply.
            listView.onRefreshComplete();
            scrollHelper.loadComplete();

            if (info != null && info.isSucc()) {
                bindCommentList(info, orderType, errCode);
                loadingLayout.showContent();
                return;
            }

            // A failed refresh after login is dropped quietly; the flag is cleared so the next
            // reply binds normally.
            if (pendingLoginRefresh) {
                pendingLoginRefresh = false;
                return;
            }

            // If the full-screen loading state is still shown this was the first load, so the
            // error page with its retry button replaces it; later failures only toast.
            if (loadingLayout.getState() == BaseLoadingLayout.STATE_LOADING) {
                loadingLayout.showError();
                return;
            }

            String msgErr = context.getString(R.string.load_error);
            // Prefers the server's own message and falls back to the generic load error when the
            // reply is null or its message is blank.
            ToastUtil.showShortToast(info != null && !StringUtils.isBlank(info.msg) ? info.msg : msgErr);
        }

        @EventNotifyCenter.MessageHandler(message = 600)
        public void onCompliant(String tag, boolean isSuc, String msg) {
            if (!requestTag.equals(tag)) {
                return;
            }
            ToastUtil.showToast(context, msg);
        }

        @EventNotifyCenter.MessageHandler(message = 583)
        public void onReceLikeGame(boolean success, boolean isLike, String tag, long appId) {
            // No tag check here, so a favourite change made on another screen for the same game
            // still updates the flag that the share menu uses.
            if (ResourceCommentListActivity.this.appId != appId) {
                return;
            }
            if (success) {
                isFavorite = isLike;
            }
        }

        @EventNotifyCenter.MessageHandler(message = 676)
        public void onRecvCommentDeleteResult(String tag, SimpleBaseInfo info, long commentId) {
            // A successful delete is applied to the own-comment card whatever the tag, so deletes
            // made elsewhere also clear it; only this screen's own request goes on to broadcast
            // and toast.
            if (info != null && info.isSucc()) {
                removeMyComment(commentId);

                if (!requestTag.equals(tag)) {
                    return;
                }
                // Broadcasts message 685 with the comment id in both slots; the 685 handler below
                // calls removeReply, which returns at once when the two ids are equal.
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class,
                        685,
                        commentId,
                        commentId);

                String msg = context.getString(R.string.home_gdetail_delete_comment_success);
                ToastUtil.showShortToast(StringUtils.hasText(info.msg) ? info.msg : msg);
            } else {
                if (!requestTag.equals(tag)) {
                    return;
                }
                String msgErr = context.getString(R.string.home_gdetail_delete_comment_err);
                ToastUtil.showShortToast(info != null && !StringUtils.isBlank(info.msg) ? info.msg : msgErr);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 677)
        public void onRecvCommentPraiseResult(String tag, SimpleBaseInfo info, long commentId) {
            // Successful praise results from any screen toggle the local state; only this screen's
            // own failures raise a toast.
            if (info != null && info.isSucc()) {
                onPraiseChanged(commentId);
            } else {
                if (!requestTag.equals(tag)) {
                    return;
                }
                String msgErr = context.getString(R.string.home_gdetail_praise_comment_err);
                ToastUtil.showShortToast(info != null && !StringUtils.isBlank(info.msg) ? info.msg : msgErr);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 684)
        public void onRecvCommentReplyCreateResult(long commentId, GameCommentReplyItem reply) {
            // New replies created on another screen are pushed into the adapter's copy of that
            // comment.
            adapter.addReply(commentId, reply);
        }

        @EventNotifyCenter.MessageHandler(message = 685)
        public void onRecvCommentReplyDeleteResult(long commentId, long replyId) {
            // A reply deleted elsewhere is removed from the loaded list; see removeReply for the
            // case where both ids are the same.
            removeReply(commentId, replyId);
        }

        @EventNotifyCenter.MessageHandler(message = 774)
        public void onRefreshCount() {
            refreshMessageCount();
        }

        @EventNotifyCenter.MessageHandler(message = 10801)
        public void onRecvCommentUpdateSuccess(@NonNull GameCommentItem updatedComment) {
            // Only the user's own comment is refreshed in place; an edit to any other comment is
            // ignored here.
            if (commentInfo.myComment == null) {
                return;
            }
            if (commentInfo.myComment.getCommentID() == updatedComment.getCommentID()) {
                commentInfo.myComment.setDetail(updatedComment.getDetail());
                // Rebinds with the width already measured so the edited text is collapsed or
                // expanded by the same rules as before.
                bindCommentContent(contentWidth, commentInfo.myComment);
            }
        }
    };

    /**
     * Launches this screen; gameDetail must not be null, since parseArguments reads its
     * gameinfo.appid at once.
     */
    public static void start(Context context, GameDetail gameDetail, ResourceActivityParameter parameter, boolean canShare, boolean isFavorite) {
        Intent starter = new Intent(context, ResourceCommentListActivity.class);
        starter.putExtra(EXTRA_GAME_DETAIL, gameDetail);
        starter.putExtra(EXTRA_PARAM_BUILD, parameter);
        starter.putExtra(EXTRA_IS_CAN_SHARE, canShare);
        starter.putExtra(EXTRA_IS_FAVORITE, isFavorite);
        context.startActivity(starter);
    }

    @Override
    protected int getDayThemeRes() {
        return R.style.ResourceCuzActivityTheme;
    }

    @Override
    protected int getNightThemeRes() {
        return R.style.ResourceCuzActivityTheme_Night;
    }

    /**
     * Code 545 with OK is the login flow returning: the list is re-requested in the current order
     * with pendingLoginRefresh set so only the own comment gets replaced. Code 555 with OK closes
     * this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 545 && resultCode == Activity.RESULT_OK) {
            pendingLoginRefresh = true;
            requestComments(orderType);
        }
        if (requestCode == 555 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context is set before initPage because nearly every later step uses it, and the handler
        // is registered before the first request so its reply can't arrive unheard.
        super.onCreate(savedInstanceState);
        context = ResourceCommentListActivity.this;
        setContentView(R.layout.activity_game_comment_list);
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        initPage(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Releases the download bar and unregisters the handler so no more events reach a
        // destroyed activity.
        super.onDestroy();
        if (downloadBar != null) {
            downloadBar.destroy();
        }
        EventNotifyCenter.remove(callbackHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (downloadBar != null) {
            downloadBar.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_GAME_DETAIL, gameDetail);
        outState.putParcelable(EXTRA_PARAM_BUILD, parameter);
        outState.putBoolean(EXTRA_IS_CAN_SHARE, canShare);
        outState.putBoolean(EXTRA_IS_FAVORITE, isFavorite);
    }

    /**
     * The order of steps matters: arguments must be parsed before setupListView builds the
     * download bar from parameter and appId, views must be found before they are styled, and the
     * loading state is shown right after the first request goes out.
     */
    private void initPage(Bundle savedInstanceState) {
        ImmersionBar
                .with(this)
                .statusBarDarkFont(ThemeUtils.isNightMode())
                .init();

        // 38dp at a 3x density is 114px; this is both the visibility band for the floating tab and
        // the scroll offset used when the sort order changes.
        headerOffset = DensityUtils.dp2px(context, 38);
        parseArguments(savedInstanceState);
        initViews();
        setupListView();
        bindListeners();
        bindGameHeader();
        loadComments();
        loadingLayout.showLoading();
    }

    private void parseArguments(Bundle savedInstanceState) {
        // A saved bundle takes precedence over the launch intent so a recreated screen keeps any
        // favourite state that changed while it was open.
        if (savedInstanceState != null) {
            gameDetail = savedInstanceState.getParcelable(EXTRA_GAME_DETAIL);
            parameter = savedInstanceState.getParcelable(EXTRA_PARAM_BUILD);
            canShare = savedInstanceState.getBoolean(EXTRA_IS_CAN_SHARE, false);
            isFavorite = savedInstanceState.getBoolean(EXTRA_IS_FAVORITE, false);
        } else {
            gameDetail = getIntent().getParcelableExtra(EXTRA_GAME_DETAIL);
            parameter = getIntent().getParcelableExtra(EXTRA_PARAM_BUILD);
            canShare = getIntent().getBooleanExtra(EXTRA_IS_CAN_SHARE, false);
            isFavorite = getIntent().getBooleanExtra(EXTRA_IS_FAVORITE, false);
        }
        appId = gameDetail.gameinfo.appid;
    }

    /**
     * Header and footer are inflated without a parent because the list adopts them later; header
     * children are looked up inside headerView, not in the activity layout.
     */
    private void initViews() {
        backView = findViewById(R.id.iv_back);
        menuMoreView = findViewById(R.id.iv_bar_menu_more);
        downIconView = findViewById(R.id.iv_bar_down_icon);
        downCountView = findViewById(R.id.tv_bar_down_count_reddot);
        loadingLayout = findViewById(R.id.base_loading_layout);
        listView = findViewById(R.id.pull_to_scroll_layout);
        headerView = LayoutInflater.from(context).inflate(R.layout.header_game_comment_list, null);
        avatarView = headerView.findViewById(R.id.pv_avatar);
        appNickView = headerView.findViewById(R.id.tv_app_nick);
        gameNickLabelView = headerView.findViewById(R.id.tv_game_nick_label);
        gameTagFirstView = headerView.findViewById(R.id.tv_game_tag_first);
        gameTagSecondView = headerView.findViewById(R.id.tv_game_tag_second);
        myCommentTitleView = headerView.findViewById(R.id.tv_myself_comment_title);
        itemContainer = headerView.findViewById(R.id.ctl_item_container);
        userAvatarView = headerView.findViewById(R.id.pv_user_avatar);
        nickView = headerView.findViewById(R.id.tv_nick);
        honorView = headerView.findViewById(R.id.tv_honor);
        createTimeView = headerView.findViewById(R.id.tv_create_time);
        moreOptionView = headerView.findViewById(R.id.iv_more_option);
        contentView = headerView.findViewById(R.id.tv_comment_content);
        showCompleteView = headerView.findViewById(R.id.tv_show_complete_comment);
        replyListContainer = headerView.findViewById(R.id.ll_reply_list_container);
        replyItemContainer = headerView.findViewById(R.id.ll_reply_item_container);
        moreCommentView = headerView.findViewById(R.id.tv_more_comment);
        phoneNameView = headerView.findViewById(R.id.tv_phone_name);
        praiseView = headerView.findViewById(R.id.tv_comment_praise);
        commentCountView = headerView.findViewById(R.id.tv_comment_count);
        orderBarTitleView = headerView.findViewById(R.id.tv_comment_order_bar_title);
        orderDefaultView = headerView.findViewById(R.id.tv_comment_order_default);
        orderTimeView = headerView.findViewById(R.id.tv_comment_order_time);
        footerView = LayoutInflater.from(context).inflate(R.layout.foot_resource_comment, null);
        footerTipView = footerView.findViewById(R.id.tv_bottom_tip);
        writeCommentView = findViewById(R.id.iv_write_comment);
        floatStickTab = findViewById(R.id.ctl_float_stick_tab);
        floatOrderBarTitleView = findViewById(R.id.tv_float_comment_order_bar_title);
        floatOrderDefaultView = findViewById(R.id.tv_float_comment_order_default);
        floatOrderTimeView = findViewById(R.id.tv_float_comment_order_time);
    }

    /**
     * Styles the header, attaches header and footer holders to the inner ListView, creates the
     * adapter, the load-more helper and the download bar.
     */
    private void setupListView() {
        TextView barTitle = findViewById(R.id.tv_bar_title_name);
        barTitle.getPaint().setFakeBoldText(true);
        myCommentTitleView.getPaint().setFakeBoldText(true);
        orderBarTitleView.getPaint().setFakeBoldText(true);
        floatOrderBarTitleView.getPaint().setFakeBoldText(true);

        int stroke = DensityUtils.dp2px(context, 1);
        int radius = DensityUtils.dp2px(context, 3);
        int pad = DensityUtils.dp2px(context, 8);

        gameNickLabelView.setBackground(DrawableUtils.createStroke(
                ThemeUtils.getThemeColor(context, R.attr.gameDetailGameTitleLabelBgStoke), stroke, radius));

        int tagColor = Color.parseColor(ThemeUtils.isNightMode() ? "#999999" : "#898989");
        gameTagFirstView.setTextColor(tagColor);
        gameTagSecondView.setTextColor(tagColor);

        // The header is wrapped in its own vertical layout and added as a non-selectable list
        // header, so it scrolls with the comments and takes the first header position.
        LinearLayout listHeader = new LinearLayout(context);
        listHeader.setOrientation(LinearLayout.VERTICAL);
        listHeader.addView(headerView);
        listView.getRefreshableView().addHeaderView(listHeader, null, false);

        // Starts empty; updateFooter adds or removes the end-of-list footer inside it, so the
        // list's footer slot itself never changes.
        footerContainer = new LinearLayout(context);
        footerContainer.setOrientation(LinearLayout.VERTICAL);
        listView.getRefreshableView().addFooterView(footerContainer, null, false);

        adapter = new ResourceCommentListAdapter(context);
        listView.setAdapter(adapter);

        int replyBg = Color.parseColor(ThemeUtils.isNightMode() ? "#FAFAFA" : "#4E4E4E");
        replyListContainer.setBackground(DrawableUtils.createRoundRect(0, 0, replyBg, pad));

        // Wraps the inner ListView to detect when the user nears the end and ask for the next
        // page.
        scrollHelper = new ListScrollHelper(listView.getRefreshableView());
        downloadCallback = new ResourceDownloadCallback();
        // The bar is built in the rly_footer area and bound to this game; onResume and onDestroy
        // forward lifecycle calls to it.
        downloadBar = new ResourceDownloadBar(
                context,
                getLayoutInflater(),
                findViewById(R.id.rly_footer),
                parameter.getZoneStatisticsInfo(),
                appId,
                parameter.getBookChannel(),
                parameter.isAutoStartDownload(),
                downloadCallback);
        downloadBar.bind(gameDetail.gameinfo, parameter.getTongjiPage());
    }

    /**
     * Wires the toolbar buttons, sort tabs, retry, adapter callbacks, pull-to-refresh and the
     * paging and scroll logic.
     */
    private void bindListeners() {
        ViewClickUtils.setOnClick(backView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewClickUtils.setOnClick(downIconView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startDownloadManager(context, 0, false);
            }
        });
        ViewClickUtils.setOnClick(menuMoreView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.getInstance().shareGameDetail(
                        requestTag, context, gameDetail, canShare, isFavorite, true);
            }
        });
        ViewClickUtils.setOnClick(writeCommentView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeComment();
            }
        });
        // The header tabs and their floating copies send the same request; each asks for page 0 of
        // the chosen order, and the tabs only switch once the reply is bound.
        ViewClickUtils.setOnClick(orderDefaultView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestComments(0);
            }
        });
        ViewClickUtils.setOnClick(floatOrderDefaultView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestComments(0);
            }
        });
        ViewClickUtils.setOnClick(orderTimeView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestComments(1);
            }
        });
        ViewClickUtils.setOnClick(floatOrderTimeView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestComments(1);
            }
        });
        // The error page's retry puts the loading state back before reloading so a second failure
        // also lands on the error page.
        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View v) {
                loadingLayout.showLoading();
                loadComments();
            }
        });
        // Row actions from the adapter: praise goes straight to the server, the more icon opens
        // the copy/report popup, and a tap opens the comment detail.
        adapter.setListener(new ResourceCommentListAdapter.OnCommentActionListener() {
            @Override
            public void onPraiseClick(@NonNull GameCommentItem comment) {
                GameDetailApi.getInstance().praiseComment(
                        context, requestTag, comment.getCommentID(), comment.getState());
            }

            @Override
            public void onMoreMenuClick(@NonNull GameCommentItem comment, @NonNull View anchor) {
                showCommentMenu(comment, anchor);
            }

            @Override
            public void onItemClick(@NonNull GameCommentItem comment) {
                openCommentDetail(comment.getCommentID(), comment.getState());
            }
        });

        listView.setOnScrollListener(scrollHelper);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                requestComments(orderType);
            }
        });
        // Paging is allowed only while the last reply reported more > 0; with no page loaded yet
        // it clears the helper's loading state and refuses.
        scrollHelper.setLoadMoreListener(new ListScrollHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreComments();
            }

            @Override
            public boolean canLoadMore() {
                if (commentInfo == null) {
                    scrollHelper.loadComplete();
                    return false;
                }
                return commentInfo.more > 0;
            }
        });
        scrollHelper.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // The position is recorded before the hasLoaded check so scrollToFirstComment always
            // sees the latest value.
            @Override
            public void onScroll(
                    AbsListView view,
                    int firstVisibleItem,
                    int visibleItemCount,
                    int totalItemCount) {
                ResourceCommentListActivity.this.firstVisibleItem = firstVisibleItem;
                if (!hasLoaded) {
                    return;
                }
                // Show the floating order tab once the in-list order bar scrolls out of view
                if (firstVisibleItem == 0) {
                    floatStickTab.setVisibility(View.GONE);
                } else if (firstVisibleItem == 1) {
                    // At position 1 the first child is the row just above the comments; with
                    // headerOffset 114px a bottom of 100 shows the floating tab and a bottom of
                    // 200 hides it.
                    int top = view.getChildAt(0).getBottom();
                    if (top >= 0 && top <= headerOffset) {
                        floatStickTab.setVisibility(View.VISIBLE);
                    } else {
                        floatStickTab.setVisibility(View.GONE);
                    }
                } else {
                    floatStickTab.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Reloads the first page in the order currently shown.
     */
    private void loadComments() {
        requestComments(orderType);
    }

    /**
     * Always asks for offset 0; the parameter shadows the field, which is only updated in
     * bindCommentList when the reply comes back.
     */
    private void requestComments(int orderType) {
        GameDetailApi.getInstance().requestCommentList(
                requestTag, appId, orderType, 0, PAGE_SIZE);
    }

    /**
     * Requires commentInfo to be set; continues from the offset the last page reported, in the
     * current order.
     */
    private void loadMoreComments() {
        GameDetailApi.getInstance().requestCommentList(
                requestTag, appId, orderType, commentInfo.start, PAGE_SIZE);
    }

    /**
     * order is the sort the reply was requested with; errCode tells a first page from a later one.
     */
    private void bindCommentList(@NonNull GameCommentInfo info, int order, int errCode) {
        // Enables the floating-tab logic in the scroll listener from the first bound page onward.
        if (!hasLoaded) {
            hasLoaded = true;
        }
        // With no page loaded yet there is nothing to keep, so the reply is bound in full.
        if (pendingLoginRefresh && commentInfo == null) {
            pendingLoginRefresh = false;
        }
        // After login with a list already shown, only the own comment is taken from the reply; the
        // loaded comments stay and the list scrolls back to the top where the card is.
        if (pendingLoginRefresh) {
            commentInfo.myComment = info.myComment;
            bindMyComment(commentInfo.myComment);
            pendingLoginRefresh = false;
            listView.getRefreshableView().smoothScrollToPositionFromTop(0, 0);
            return;
        }

        // 0 means the first page: replace the list; otherwise append
        if (errCode == 0) {
            commentInfo = info;
            adapter.setData(info.comments, true);
            bindMyComment(info.myComment);
            // When the reply is for a different order than shown, the tabs are switched and the
            // list is scrolled so the newly sorted comments start just below the floating tab.
            if (this.orderType != order) {
                this.orderType = order;
                updateOrderTabs();
                scrollToFirstComment();
            }
        } else {
            // Appends the new items to the shared list and takes over the new offset and more
            // flag; the adapter gets only the new page with false.
            commentInfo.comments.addAll(info.comments);
            commentInfo.start = info.start;
            commentInfo.more = info.more;
            adapter.setData(info.comments, false);
        }
        // Runs after either branch so the end marker follows the latest more value.
        updateFooter();
    }

    /**
     * Fills the parts of the header that don't depend on the comment reply: game info, tab states
     * and the download badge.
     */
    private void bindGameHeader() {
        bindGameInfo(gameDetail.gameinfo);
        updateOrderTabs();
        refreshMessageCount();
    }

    /**
     * With more == 0 the footer is shown with its end-of-list text; otherwise it is removed. The
     * child-count check keeps footerView from being added twice, which Android rejects for a view
     * that already has a parent.
     */
    private void updateFooter() {
        if (commentInfo.more == 0) {
            if (footerContainer.getChildCount() == 0) {
                footerContainer.addView(footerView);
            }
            footerTipView.setText("翻到底了O");
        } else {
            if (footerContainer.getChildCount() > 0) {
                footerContainer.removeAllViews();
            }
        }
    }

    /**
     * Loads the game icon, sets the title and optional name label, and fills the tag line
     * differently for BT SDK games and other games.
     */
    private void bindGameInfo(GameInfo gameInfo) {
        ImageLoadUtils.loadImage(
                avatarView,
                gameInfo.applogo,
                Config.NetFormat.FORMAT_160,
                DensityUtils.dp2px(context, 20),
                ThemeUtils.isNightMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal,
                ThemeUtils.isNightMode() ? R.drawable.err_holder_normal : R.drawable.err_holder_night_normal);

        String appTitle = gameInfo.getAppTitle();
        // For BT SDK games the title is split by FormatUtils.splitTitle; a blank second part shows
        // the whole title and hides the label, otherwise the parts go to the name and the bordered
        // label.
        if (gameInfo.appIsBtSdkGame()) {
            Pair<String, String> parts = FormatUtils.splitTitle(appTitle);
            if (StringUtils.isBlank(parts.second)) {
                appNickView.setText(appTitle);
                gameNickLabelView.setVisibility(View.GONE);
            } else {
                appNickView.setText(parts.first);
                gameNickLabelView.setText(parts.second);
                gameNickLabelView.setVisibility(View.VISIBLE);
            }
        } else {
            appNickView.setText(appTitle);
            gameNickLabelView.setVisibility(View.GONE);
        }

        // BT SDK games show up to two clickable type tags from appTypes; the second is prefixed
        // with a separator and hidden when there is only one.
        if (gameInfo.appIsBtSdkGame()) {
            if (StringUtils.hasItems(gameInfo.appTypes)) {
                gameTagFirstView.setVisibility(View.VISIBLE);
                final AppTypes first = gameInfo.appTypes.get(0);
                gameTagFirstView.setText(first.type_name + " ");
                ViewClickUtils.setOnClick(gameTagFirstView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openTypeLabel(first);
                    }
                });
                if (StringUtils.sizeOf(gameInfo.appTypes) >= 2) {
                    gameTagSecondView.setVisibility(View.VISIBLE);
                    final AppTypes second = gameInfo.appTypes.get(1);
                    gameTagSecondView.setText("| " + second.type_name);
                    ViewClickUtils.setOnClick(gameTagSecondView, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openTypeLabel(second);
                        }
                    });
                } else {
                    gameTagSecondView.setVisibility(View.GONE);
                }
            } else {
                gameTagFirstView.setVisibility(View.GONE);
                gameTagSecondView.setVisibility(View.GONE);
            }
        } else {
            // Other games use a plain tag line, so any click handler left from a previous bind is
            // cleared.
            gameTagFirstView.setOnClickListener(null);
            gameTagSecondView.setVisibility(View.GONE);
            List<String> tags = gameInfo.getTagList();
            if (tags != null && !tags.isEmpty()) {
                gameTagFirstView.setVisibility(View.VISIBLE);
                StringBuilder sb = new StringBuilder(tags.get(0));
                // Joins at most six tags; eight tags a..h give "a | b | c | d | e | f".
                for (int i = 1; i < tags.size() && i < 6; i++) {
                    sb.append(" | ").append(tags.get(i));
                }
                gameTagFirstView.setText(sb);
            } else {
                gameTagFirstView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only category 1 and 3 games open the label page, with category 3 passed as type 1 and
     * category 1 as type 0; other categories do nothing on tap.
     */
    private void openTypeLabel(@NonNull final AppTypes appType) {
        if (gameDetail.gameinfo.category == 1 ||
                gameDetail.gameinfo.category == 3) {
            int type = gameDetail.gameinfo.category == 3 ? 1 : 0;
            ActivityLauncher.openResourceGameLabel(context, type, appType);
            StatisticsManager.getInstance().onEvent("enter_resource_label_with_cateid", appType.type_name);
        }
    }

    /**
     * A non-null comment shows the own-comment card and hides the write button; null does the
     * reverse, so the write button is offered only while the user has no comment.
     */
    private void bindMyComment(@Nullable GameCommentItem comment) {
        if (comment != null) {
            writeCommentView.setVisibility(View.GONE);
            myCommentTitleView.setVisibility(View.VISIBLE);
            itemContainer.setVisibility(View.VISIBLE);

            bindUserInfo(comment);
            // The time line is the formatted update time, then the online time when present, then
            // an edited marker when the update time differs from the creation time.
            StringBuilder builder = new StringBuilder(DateUtils.format(comment.updateTime));
            String onlineTime = comment.convertGameOnlineTotalTime();
            if (StringUtils.hasText(onlineTime)) {
                builder.append(" · " + onlineTime);
            }
            if (comment.updateTime != comment.getCreateTime()) {
                builder.append(" · 评论已修改");
            }
            createTimeView.setText(builder);
            // The collapse check needs the text width, so the first bind measures it and later
            // binds reuse the stored value.
            if (contentWidth == 0) {
                bindContentWidth(comment);
            } else {
                bindCommentContent(contentWidth, comment);
            }

            if (!StringUtils.isBlank(comment.device)) {
                phoneNameView.setVisibility(View.VISIBLE);
                phoneNameView.setText(comment.device);
            } else {
                // INVISIBLE rather than GONE keeps the row's space when there is no device name.
                phoneNameView.setVisibility(View.INVISIBLE);
                phoneNameView.setText("");
            }

            commentCountView.setText(String.valueOf(comment.replyCount));
            praiseView.setChecked(comment.isPraise());
            praiseView.setText(String.valueOf(comment.praiseCount));
            // Praise on the card goes to the server; the toggle itself is applied when the 677
            // result arrives, through onPraiseChanged.
            praiseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameDetailApi.getInstance().praiseComment(
                            context, requestTag, comment.getCommentID(), comment.getState());
                }
            });
            bindReplies(comment);
            ViewClickUtils.setOnClick(moreOptionView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptionMenu(comment);
                }
            });
            itemContainer.requestLayout();
            itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCommentDetail(comment.getCommentID(), comment.getState());
                }
            });
        } else {
            writeCommentView.setVisibility(View.VISIBLE);
            myCommentTitleView.setVisibility(View.GONE);
            itemContainer.setVisibility(View.GONE);
        }
    }

    /**
     * If the view hasn't been laid out, waits for one global layout pass, measures, binds and
     * removes the listener; otherwise measures at once. A width of 1000px with 30px padding on
     * each side gives 940.
     */
    private void bindContentWidth(@NonNull final GameCommentItem comment) {
        if (contentView.getWidth() == 0) {
            ViewTreeObserver observer = contentView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    contentWidth = contentView.getWidth()
                            - contentView.getPaddingLeft() - contentView.getPaddingRight();
                    bindCommentContent(contentWidth, comment);
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        } else {
            contentWidth = contentView.getWidth()
                    - contentView.getPaddingLeft() - contentView.getPaddingRight();
            bindCommentContent(contentWidth, comment);
        }
    }

    /**
     * The expanded flag is kept on the comment item, so a later rebind of the same object stays
     * expanded.
     */
    private void bindCommentContent(int maxWidth, @NonNull final GameCommentItem comment) {
        if (comment.isShowCompleteCommentContent) {
            showCompleteView.setVisibility(View.GONE);
            contentView.setEmojiText(comment.getDetail());
            return;
        }

        // Collapse to 5 lines with an expand hint when the text is longer
        if (EmojiTextView.exceedsMaxLines(contentView.getPaint(), maxWidth, comment.getDetail(), 5)) {
            String shortText = EmojiTextView.getEllipsizedText(contentView.getPaint(), maxWidth,
                    comment.getDetail(), 5, "... 展开", "...");
            contentView.setEmojiText(shortText);
            showCompleteView.setVisibility(View.VISIBLE);
            showCompleteView.setTag(comment.getDetail());
            showCompleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = (String) showCompleteView.getTag();
                    contentView.setEmojiText(content);
                    showCompleteView.setVisibility(View.GONE);
                    comment.isShowCompleteCommentContent = true;
                }
            });
        } else {
            contentView.setEmojiText(comment.getDetail());
            showCompleteView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the avatar, opens the profile on tap, shows the remark in place of the nickname when
     * one is set, and shows the honor badge only when the identity colour is non-zero.
     */
    private void bindUserInfo(@NonNull final GameCommentItem comment) {
        ActivityLauncher.loadImageFormat(
                userAvatarView,
                comment.getUserInfo().getAvatar(),
                Config.NetFormat.FORMAT_80);
        userAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openProfileDetailById(context, comment.getUserInfo().getUserID());
            }
        });
        nickView.setEmojiText(StringUtils.hasText(comment.getUserInfo().getUserRemark())
                ? comment.getUserInfo().getUserRemark() : comment.getUserInfo().nick);
        UserBaseInfo userBaseInfo = comment.getUserInfo();
        if (userBaseInfo.getIdentityColor() != 0) {
            honorView.setText(userBaseInfo.getIdentityTitle());
            honorView.setVisibility(View.VISIBLE);
            // The badge's layout background must be a GradientDrawable for this cast; its fill is
            // recoloured per user.
            GradientDrawable bgDrawable = (GradientDrawable) honorView.getBackground();
            bgDrawable.setColor(userBaseInfo.getIdentityColor());
        } else {
            honorView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the reply preview from scratch on every bind, so stale rows from an earlier comment
     * never remain.
     */
    private void bindReplies(@NonNull final GameCommentItem comment) {
        replyItemContainer.removeAllViews();
        if (StringUtils.isEmptyList(comment.replies)) {
            replyListContainer.setVisibility(View.GONE);
            return;
        }

        replyListContainer.setVisibility(View.VISIBLE);
        // Every reply in comment.replies gets a row: a bold name with a colon, then single-line
        // text cut at the end.
        for (int i = 0; i < StringUtils.sizeOf(comment.replies); i++) {
            GameCommentReplyItem reply = comment.replies.get(i);
            String nick = (StringUtils.hasText(reply.userRemark)
                    ? reply.userRemark
                    : reply.nick) + ": ";
            int labelColor = Color.parseColor(ThemeUtils.isNightMode() ? "#A8A8A8" : "#B0B0B0");
            int textColor = Color.parseColor(ThemeUtils.isNightMode() ? "#919499" : "#B0B0B0");
            LinearLayout replyItem = new LinearLayout(context);
            replyItem.setOrientation(LinearLayout.HORIZONTAL);

            EmojiTextView tvReplyNick = new EmojiTextView(context);
            tvReplyNick.getPaint().setFakeBoldText(true);
            tvReplyNick.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvReplyNick.setTextColor(labelColor);
            tvReplyNick.setEmojiText(nick);
            LinearLayout.LayoutParams nickLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            replyItem.addView(tvReplyNick, nickLp);

            EmojiTextView tvReplyContent = new EmojiTextView(context);
            tvReplyContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvReplyContent.setTextColor(textColor);
            tvReplyContent.setEmojiText(reply.text);
            tvReplyContent.setSingleLine();
            tvReplyContent.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            replyItem.addView(tvReplyContent, contentLp);

            // Rows after the first get 6dp top padding as spacing between replies.
            if (i != 0) {
                replyItem.setPadding(0, DensityUtils.dp2px(context, 6), 0, 0);
            }
            LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            replyItemContainer.addView(replyItem, i, itemLp);
        }
        // The total-count link appears only above three replies; a replyCount of 5 shows the link
        // with 5 in it, while 3 hides it.
        if (comment.replyCount > 3) {
            moreCommentView.setVisibility(View.VISIBLE);
            moreCommentView.setText("共" + comment.replyCount + "条回复 >");
        } else {
            moreCommentView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the title and the checked, bold state of both the header tabs and their floating copies
     * from orderType, so the two stay in step.
     */
    private void updateOrderTabs() {
        if (orderType == 0) {
            orderBarTitleView.setText("热门评价");
            floatOrderBarTitleView.setText("热门评价");
        } else {
            orderBarTitleView.setText("最新评价");
            floatOrderBarTitleView.setText("最新评价");
        }
        orderDefaultView.setChecked(orderType == 0);
        orderDefaultView.getPaint().setFakeBoldText(orderType == 0);
        floatOrderDefaultView.setChecked(orderType == 0);
        floatOrderDefaultView.getPaint().setFakeBoldText(orderType == 0);
        orderTimeView.setChecked(1 == orderType);
        orderTimeView.getPaint().setFakeBoldText(1 == orderType);
        floatOrderTimeView.setChecked(1 == orderType);
        floatOrderTimeView.getPaint().setFakeBoldText(1 == orderType);
    }

    /**
     * Popup for another user's comment with copy and report; -2 is WRAP_CONTENT, and it drops
     * below the anchor shifted 58dp left. Focusable plus outside-touchable lets a tap elsewhere
     * close it.
     */
    private void showCommentMenu(@NonNull final GameCommentItem comment, @NonNull View anchor) {
        int stroke = DensityUtils.dp2px(context, 1);
        int radius = DensityUtils.dp2px(context, 4);

        int strokeColor = Color.parseColor(ThemeUtils.isNightMode() ? "#D7DDE9" : "#333333");
        int bgColor = ThemeUtils.getThemeColor(context, R.attr.normalBackgroundNew);
        int textColor = Color.parseColor(ThemeUtils.isNightMode() ? "#3E403F" : "#E4E4E4");
        int splitColor = Color.parseColor(ThemeUtils.isNightMode() ? "#FAFAFA" : "#4D4D4D");

        View popView = LayoutInflater.from(context).inflate(R.layout.pop_game_comment_entry_option, null);
        final PopupWindow popup = new PopupWindow(popView, -2, -2);
        Drawable popBg = DrawableUtils.createRoundRect(strokeColor, stroke, bgColor, radius);
        popup.setBackgroundDrawable(popBg);

        TextView tvOptionFirst = popView.findViewById(R.id.tv_option_first);
        tvOptionFirst.setTextColor(textColor);
        tvOptionFirst.setText("复制");
        ViewClickUtils.setOnClick(tvOptionFirst, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardUtils.copy(comment.getDetail());
                ToastUtil.showShortToast("复制成功");
                popup.dismiss();
            }
        });
        popView.findViewById(R.id.view_split).setBackgroundColor(splitColor);
        TextView tvOptionSecond = popView.findViewById(R.id.tv_option_second);
        tvOptionSecond.setTextColor(textColor);
        tvOptionSecond.setText("投诉");
        ViewClickUtils.setOnClick(tvOptionSecond, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportMenu(comment);
                popup.dismiss();
            }
        });

        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor, -DensityUtils.dp2px(context, 58), 0);
    }

    /**
     * Same popup layout for the user's own comment, offering edit and delete and always anchored
     * to the card's more icon; the delete result arrives through message 676.
     */
    private void showOptionMenu(@NonNull final GameCommentItem comment) {
        int stroke = DensityUtils.dp2px(context, 1);
        int radius = DensityUtils.dp2px(context, 4);

        int strokeColor = Color.parseColor(ThemeUtils.isNightMode() ? "#D7DDE9" : "#333333");
        int bgColor = ThemeUtils.getThemeColor(context, R.attr.normalBackgroundNew);
        int textColor = Color.parseColor(ThemeUtils.isNightMode() ? "#3E403F" : "#E4E4E4");
        int splitColor = Color.parseColor(ThemeUtils.isNightMode() ? "#FAFAFA" : "#4D4D4D");

        View popView = LayoutInflater.from(context).inflate(R.layout.pop_game_comment_entry_option, null);
        final PopupWindow popup = new PopupWindow(popView, -2, -2);
        Drawable popBg = DrawableUtils.createRoundRect(strokeColor, stroke, bgColor, radius);
        popup.setBackgroundDrawable(popBg);

        TextView tvOptionFirst = popView.findViewById(R.id.tv_option_first);
        tvOptionFirst.setTextColor(textColor);
        tvOptionFirst.setText("修改");
        ViewClickUtils.setOnClick(tvOptionFirst, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openGameComment(context, appId, gameDetail.gameinfo.getAppTitle(), comment);
                popup.dismiss();
            }
        });
        popView.findViewById(R.id.view_split).setBackgroundColor(splitColor);
        TextView tvOptionSecond = popView.findViewById(R.id.tv_option_second);
        tvOptionSecond.setTextColor(textColor);
        tvOptionSecond.setText("删除");
        ViewClickUtils.setOnClick(tvOptionSecond, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameDetailApi.getInstance().deleteComment(requestTag, comment.getCommentID(), comment.getState());
                popup.dismiss();
            }
        });

        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(moreOptionView, -DensityUtils.dp2px(context, 58), 0);
    }

    /**
     * The comment editor opens only when the identity check chain passes; the editor gets a null
     * comment, meaning a new one.
     */
    private void writeComment() {
        CommentChain commentClickFilter = new CommentChain();
        if (commentClickFilter.check(IdentityChecks.create(context))) {
            String appTitle = gameDetail.gameinfo.getAppTitle();
            ActivityLauncher.openGameComment(context, appId, appTitle, null);
            StatisticsManager.getInstance().onEvent("click_app_detail_tab_start_comment");
        }
    }

    /**
     * The custom complaint option opens the report page with type 7; every other menu value is
     * sent to the server as the report reason.
     */
    private void showReportMenu(@NonNull final GameCommentItem comment) {
        MenuDialog.OnItemSelectedListener itemListener = new MenuDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int value) {
                if (value == UtilsMenu.COMPLAINT_VALUE.CUSTOM.Value()) {
                    ActivityLauncher.openBbsReport(context, comment.getCommentID(), 7);
                } else {
                    ProfileApi.getInstance().reportComment(
                            requestTag,
                            comment.getCommentID(),
                            value);
                }
            }
        };
        UtilsMenu.create(context, false, itemListener).createDialog(null);
    }

    /**
     * Clears the own comment only when the deleted id matches it, which brings back the write
     * button through bindMyComment(null).
     */
    private void removeMyComment(long commentId) {
        if (commentInfo.myComment == null) {
            return;
        }
        if (commentId == commentInfo.myComment.getCommentID()) {
            commentInfo.myComment = null;

            bindMyComment(null);
        }
    }

    /**
     * Equal ids are the comment-deleted broadcast this screen sends under message 685, so they are
     * not treated as a reply removal.
     */
    private void removeReply(long commentId, long replyId) {
        if (commentId == replyId) {
            return;
        }

        int commentIdx = -1;
        for (int i = 0; i < StringUtils.sizeOf(commentInfo.comments); i++) {
            GameCommentItem comment = commentInfo.comments.get(i);
            if (commentId == comment.getCommentID()) {
                commentIdx = i;
                break;
            }
        }
        if (commentIdx >= 0) {
            GameCommentItem comment = commentInfo.comments.get(commentIdx);
            int replyIdx = -1;
            for (int i = 0; i < StringUtils.sizeOf(comment.replies); i++) {
                GameCommentReplyItem reply = comment.replies.get(i);
                if (replyId == reply.commentID) {
                    replyIdx = i;
                    break;
                }
            }
            // The reply count drops by one even when the reply isn't among the loaded replies; the
            // row is removed only when found, and the adapter is given the whole list again.
            comment.replyCount--;
            if (replyIdx >= 0) {
                comment.replies.remove(replyIdx);
            }
            adapter.setData(commentInfo.comments, true);
        }
    }

    /**
     * Opens the detail page for one comment with enter-from code 6.
     */
    private void openCommentDetail(long commentId, int state) {
        CommentDetailActivityParameter.Builder builder = CommentDetailActivityParameter.Builder
                .newBuilder()
                .setAppId(appId)
                .setCommentId(commentId)
                .setCommentState(state)
                .setEnterFrom(6);
        ActivityLauncher.openGameCommentDetail(context, builder.build());
    }

    /**
     * Mirrors a successful praise locally: for the own comment the flag flips and the count moves,
     * so 4 praised becomes 3 not praised; the adapter flips the same id in its rows.
     */
    private void onPraiseChanged(long commentId) {
        if (commentInfo != null &&
                commentInfo.myComment != null &&
                commentId == commentInfo.myComment.getCommentID()) {
            GameCommentItem myComment = commentInfo.myComment;
            if (myComment.isPraise()) {
                myComment.setPraise(false);
                myComment.praiseCount--;
            } else {
                myComment.setPraise(true);
                myComment.praiseCount++;
            }

            praiseView.setChecked(myComment.isPraise());
            praiseView.setText(String.valueOf(myComment.praiseCount));
        }
        adapter.togglePraise(commentId);
    }

    /**
     * At position 2 or later, or at 1 with the second child's top above headerOffset, scrolls so
     * position 2 sits headerOffset below the top, just under the floating tab; with the header in
     * full view nothing moves.
     */
    private void scrollToFirstComment() {
        if (firstVisibleItem >= 2) {
            listView.getRefreshableView().smoothScrollToPositionFromTop(2, headerOffset);
        } else if (firstVisibleItem == 1 &&
                listView.getRefreshableView().getChildAt(1).getTop() < headerOffset) {
            listView.getRefreshableView().smoothScrollToPositionFromTop(2, headerOffset);
        }
    }

    /**
     * Badge for active downloads: hidden at 0, the exact number up to 99, and 99+ above that, so
     * 120 shows 99+.
     */
    protected void refreshMessageCount() {
        int count = DownloadRecordManager.getInstance().getDownloadingCount();
        if (count > 0) {
            downCountView.setVisibility(View.VISIBLE);
            if (count > 99) {
                downCountView.setText("99+");
            } else {
                downCountView.setText(String.valueOf(count));
            }
        } else {
            downCountView.setVisibility(View.GONE);
        }
    }
}
