/*
 * Shows one comment on a game or app together with its replies in a pull-to-refresh list, and lets
 * the user praise, reply to, delete, copy or report entries. Requests go out through
 * GameDetailModule or ProfileApi carrying requestTag, and the tagged results come back to
 * callbackHandler, which drops any result whose tag differs. A first page (start 0) replaces
 * replyInfo and rebinds the header, while later pages are appended to it. When the screen is
 * opened without a comment id from an entry that isPersonalEntry rejects, a location request for
 * locateCommentId runs first, and its result supplies commentId and commentState for every later
 * load. The handler is registered in onCreate before any request and removed in onDestroy.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.game.CommentDetailActivityParameter;
import com.welvavan.data.game.GameCommentItem;
import com.welvavan.data.game.GameCommentReplyInfo;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.dialog.MenuDialog;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.detail.GameDetailModule;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.resource.filter.identity.IdentityChecks;
import com.welvavan.resource.filter.identity.comment.CommentChain;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.bbs.AccountSecurityDialogs;
import com.welvavan.ui.itemadapter.game.GameCommentDetailAdapter;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.widget.dialog.CommentReplyDialog;
import com.welvavan.widget.dialog.message.TitleDialog;
import com.welvavan.widget.textview.EmojiTextView;
import com.welvavan.widget.textview.TouchLocateTextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 游戏或者应用的单条评论详情
 */
public class GameCommentDetailActivity extends HTBaseLoadingActivity {

  private static final String TAG = "GameCommentDetailActivity";

  /**
   * Intent extra key for the CommentDetailActivityParameter parcel that onCreate reads on a fresh
   * start; it is public so callers can build the Intent with it.
   */
  public static final String PARAMETER_ALL = "PARAMETER_ALL";
  /**
   * These keys are used only with the saved-instance Bundle, written in onSaveInstanceState and
   * read back in onCreate, so both sides must use the same key for each field.
   */
  private static final String APP_ID = "APP_ID";
  private static final String COMMENT_ID = "COMMENT_ID";
  private static final String LOCATE_COMMENT_ID = "LOCATE_COMMENT_ID";
  private static final String PARAM_COMMENT_STATE = "PARAM_COMMENT_STATE";
  private static final String GAME_COMMENT_SORT = "GAME_COMMENT_SORT";
  private static final String ENTER_FROM = "ENTER_FROM";
  /**
   * Values of enterFrom: GAME_DETAIL, MY_COMMENT and OTHER_COMMENT make isPersonalEntry true and
   * load the comment directly, and navigateBack maps each value other than GAME_DETAIL to a
   * statistics page path.
   */
  public static final int ENTER_FROM_GAME_DETAIL = 0;
  public static final int ENTER_FROM_MY_REPLY = 1;
  public static final int ENTER_FROM_MESSAGE = 2;
  public static final int ENTER_FROM_OTHER_REPLY = 3;
  public static final int ENTER_FROM_MY_COMMENT = 4;
  public static final int ENTER_FROM_OTHER_COMMENT = 5;

  /**
   * Number of replies requested per page, used both by load for the first page and by
   * loadMoreReplies for later pages.
   */
  private static final int PAGE_SIZE = 20;

  /**
   * Set once from the clock at construction and sent with every request; each tagged handler
   * compares it so that results meant for another instance registered with the same event center
   * are ignored.
   */
  private final String requestTag = String.valueOf(System.currentTimeMillis());
  private View rootView;
  private TextView versionTimeView;
  /**
   * 0 is the default order and 1 is time order; it changes only in applyReplyInfo when a first
   * page arrives in a different order, so the tabs follow the data shown rather than the last tap.
   */
  private int orderType = 0;
  /**
   * Becomes true on the first successful result; until then onScroll leaves the floating tab alone
   * because the header is not yet filled.
   */
  private boolean hasLoaded = false;

  private Context mContext;
  private View headerView;
  private View appContainer;
  private PaintView appLogoView;
  private TextView appNameView;
  private TextView appCategoryView;
  private TextView appSizeView;

  private PaintView avatarView;
  private TextView honorView;
  private EmojiTextView nickView;
  private TextView createTimeView;
  private TextView updatedView;
  private TouchLocateTextView contentView;
  private TextView phoneView;
  private CheckedTextView praiseView;
  private TextView replyCountView;
  private CheckedTextView orderDefaultView;
  private CheckedTextView orderTimeView;
  private View lookAllReplyView;

  /**
   * Duplicate of the header's reply count and sort tabs, kept outside the list; onScroll shows it
   * once the header has scrolled up under the title bar.
   */
  private View floatStickTab;
  private TextView floatReplyCountView;
  private CheckedTextView floatOrderDefaultView;
  private CheckedTextView floatOrderTimeView;

  private EditText commentInput;
  private TextView sendView;

  private PullToRefreshListView listView;
  private GameCommentDetailAdapter adapter;
  private LoadMoreScrollListener scrollHelper;
  private LinearLayout footerContainer;
  private View footerView;
  private TextView footerTipView;
  /**
   * Last first-visible position reported by onScroll; scrollToReplyTop reads it to decide whether
   * a scroll is needed.
   */
  private int firstVisibleItem;
  /**
   * 44dp converted to pixels, for example 132px at density 3; it is the top offset for
   * programmatic scrolls and the threshold for showing the floating tab.
   */
  private int titleBarHeight;
  /**
   * 40dp in pixels, added to the floating-tab threshold only while the look-all-replies row is
   * visible.
   */
  private int lookAllReplyHeight;

  private CommentReplyDialog replyDialog;
  /**
   * Comment that sendComment replies to; it defaults to the main comment after the first page and
   * changes when the user picks "回复" on a reply row.
   */
  private GameCommentItem replyTarget;

  private long appId;
  /**
   * 非直接加载的入口且为0时，先按 locateCommentId 定位所属评论
   */
  private long commentId;
  /**
   * 用于定位所属评论的回复id
   */
  private long locateCommentId;
  /**
   * Null until the first successful result; later pages append into its replies list and copy
   * start and more, so the load-more check and the footer read it.
   */
  private GameCommentReplyInfo replyInfo;

  /**
   * Sent with every reply-list request; after a location result it is replaced by the located
   * comment's state.
   */
  private int commentState;
  private int enterFrom;

  /**
   * One listener shared by the header views, the floating tabs and the input bar, dispatched on
   * view id; sort taps only send a request and the checks are updated when the result arrives.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.cl_app_container) {
        navigateBack();
      } else if (id == R.id.tv_comment_order_default
          || id == R.id.tv_float_comment_order_default) {
        load(0);
      } else if (id == R.id.tv_comment_order_time
          || id == R.id.tv_float_comment_order_time) {
        load(1);
      } else if (id == R.id.edt_comment_content) {
        // The identity check chain runs before the reply dialog opens; passing null keeps the
        // current replyTarget and the draft already in commentInput.
        CommentChain filter = new CommentChain();
        boolean filterResult = filter.check(IdentityChecks.create(mContext));
        if (filterResult) {
          showReplyDialog(null);
        }
      } else if (id == R.id.tv_send_comment) {
        sendComment();
      } else if (id == R.id.tv_comment_content) {
        showCommentMenu();
      } else if (id == R.id.rl_look_all_reply) {
        // Reloads the first page in the current order; since commentId was filled in from the
        // location result, applyReplyInfo then hides this row and skips the auto-scroll.
        load(orderType);
      }
    }
  };

  /**
   * EventNotifyCenter invokes each annotated method for its message id; every tagged handler
   * returns early on a foreign tag.
   */
  @SuppressLint("HandlerLeak")
  private CallbackHandler callbackHandler = new CallbackHandler() {
    // The order and start echoed back with the result let handleReplyList tell a first page from
    // an appended page.
    @EventNotifyCenter.MessageHandler(message = 678)
    public void onRecvCommentReplyList(String tag, GameCommentReplyInfo info, int orderType,
                                       int start) {
      if (!requestTag.equals(tag)) {
        return;
      }
      handleReplyList(info, orderType, start);
    }

    @EventNotifyCenter.MessageHandler(message = 4618)
    public void onRecvCommentReplyLocate(String tag, GameCommentReplyInfo info) {
      if (!requestTag.equals(tag)) {
        return;
      }
      if (info != null && info.isSucc()) {
        applyReplyInfo(info, 0, 0);
      } else {
        showError();
      }
    }

    @EventNotifyCenter.MessageHandler(message = 677)
    public void onRecvCommentPraiseResult(String tag, SimpleBaseInfo info, long commentId) {
      if (!requestTag.equals(tag)) {
        return;
      }
      if (info != null && info.isSucc()) {
        onPraiseChanged(commentId);
      } else {
        String msg = mContext.getString(R.string.home_gdetail_praise_comment_err);
        if (info != null && !StringUtils.isEmpty(info.msg)) {
          msg = info.msg;
        }
        ToastUtil.showShortToast(msg);
      }
    }

    @EventNotifyCenter.MessageHandler(message = 679)
    public void onRecvCommentCreateResult(String tag, SimpleBaseInfo info) {
      if (!requestTag.equals(tag)) {
        return;
      }
      if (info != null && info.isSucc()) {
        onCommentCreated();
      } else if (info != null && info.code == 9001) {
        final TitleDialog dialog = new TitleDialog(mContext);
        dialog.setTitle(R.string.dialog_title_nick_change_comfirm);
        dialog.centerMessage();
        dialog.setMessage("根据相关政策要求，你需要进行实名认证方可正常使用");
        dialog.setConfirmText("实名认证");
        dialog.showDialog();
        dialog.setCallback(new TitleDialog.ConfirmCallback() {
          @Override
          public void onConfirm() {
            ActivityLauncher.openAuthentication(mContext, false);
            dialog.cancel();
          }
        });
      } else {
        String msg = mContext.getString(R.string.home_gdetail_comment_create_err);
        if (info != null && !StringUtils.isEmpty(info.msg)) {
          msg = info.msg;
        }
        ToastUtil.showShortToast(msg);
      }
    }

    @EventNotifyCenter.MessageHandler(message = 676)
    public void onRecvCommentDeleteResult(String tag, SimpleBaseInfo info, long commentId) {
      if (!requestTag.equals(tag)) {
        return;
      }
      if (info != null && info.isSucc()) {
        removeReply(commentId);
      } else {
        String msg = mContext.getString(R.string.home_gdetail_delete_comment_err);
        if (info != null && !StringUtils.isEmpty(info.msg)) {
          msg = info.msg;
        }
        ToastUtil.showShortToast(msg);
      }
    }

    @EventNotifyCenter.MessageHandler(message = 600)
    public void onCompliant(String tag, boolean succ, String msg) {
      if (!requestTag.equals(tag)) {
        return;
      }
      ToastUtil.showShortToastIn(mContext, msg);
    }

    @EventNotifyCenter.MessageHandler(message = 613)
    public void onLogin(SessionInfo info, String msg) {
      if (info == null || !info.isSucc()) {
        return;
      }

      listView.setRefreshing();
    }
  };


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_game_comment_detail);
    EventNotifyCenter.add(TopicEvents.class, callbackHandler);
    mContext = this;
    titleBarHeight = DensityUtils.dipToPx(mContext, 44);
    lookAllReplyHeight = DensityUtils.dipToPx(mContext, 40);
    if (savedInstanceState == null) {
      CommentDetailActivityParameter parameter =
          getIntent().getParcelableExtra(PARAMETER_ALL);
      appId = parameter.getAppId();
      commentId = parameter.getCommentId();
      locateCommentId = parameter.getLocateCommentId();
      commentState = parameter.getCommentState();
      enterFrom = parameter.getEnterFrom();
      orderType = 0;
    } else {
      appId = savedInstanceState.getLong(APP_ID);
      commentId = savedInstanceState.getLong(COMMENT_ID);
      locateCommentId = savedInstanceState.getLong(LOCATE_COMMENT_ID);
      commentState = savedInstanceState.getInt(PARAM_COMMENT_STATE);
      enterFrom = savedInstanceState.getInt(ENTER_FROM);
      // Falls back to the default order 0 when the key is missing.
      orderType = savedInstanceState.getInt(GAME_COMMENT_SORT, 0);
    }
    init();
  }

  /**
   * Views must exist before the list is set up and listeners are bound; the result handlers
   * compare getState() with STATE_LOADING to choose between showContent or showError and a toast,
   * so they depend on showLoading having run before a result is handled.
   */
  private void init() {
    initTitleBar();
    initViews();
    initListView();
    bindListeners();
    initSortTabs();
    loadInitialData();
    showLoading();
  }

  private void initTitleBar() {
    setTitleText("评论详情");
    downloadLayout.setVisibility(View.GONE);
    bodyView.setVisibility(View.GONE);
  }

  /**
   * Header views are looked up on headerView because it is inflated separately and not yet
   * attached, while the floating tab and the input bar are part of the activity layout.
   */
  private void initViews() {
    replyDialog = new CommentReplyDialog(mContext);
    rootView = findViewById(R.id.ll_root_view);
    listView = (PullToRefreshListView) findViewById(R.id.pull_to_scroll_layout);
    // Wraps the inner ListView to detect reaching the end; bindListeners later installs it as the
    // list's scroll listener.
    scrollHelper = new LoadMoreScrollListener(listView.getRefreshableView());
    footerView = LayoutInflater.from(mContext).inflate(
        R.layout.foot_resource_comment, null);
    footerTipView = (TextView) footerView.findViewById(R.id.tv_bottom_tip);

    headerView = LayoutInflater.from(mContext).inflate(
        R.layout.header_game_comment_detail, null);
    appContainer = headerView.findViewById(R.id.cl_app_container);
    appLogoView = (PaintView) headerView.findViewById(R.id.pv_app_logo);
    appNameView = (TextView) headerView.findViewById(R.id.tv_app_name);
    appCategoryView = (TextView) headerView.findViewById(R.id.tv_app_category);
    appSizeView = (TextView) headerView.findViewById(R.id.tv_app_size);

    avatarView = (PaintView) headerView.findViewById(R.id.pv_avatar);
    nickView = (EmojiTextView) headerView.findViewById(R.id.tv_nick);
    honorView = (TextView) headerView.findViewById(R.id.tv_honor);
    createTimeView = (TextView) headerView.findViewById(R.id.tv_create_time);
    updatedView = (TextView) headerView.findViewById(R.id.tv_comment_updated);
    versionTimeView = (TextView) headerView.findViewById(R.id.tv_version_time);
    contentView = (TouchLocateTextView) headerView.findViewById(R.id.tv_comment_content);
    phoneView = (TextView) headerView.findViewById(R.id.tv_phone_name);
    praiseView = (CheckedTextView) headerView.findViewById(R.id.tv_comment_praise);
    replyCountView = (TextView) headerView.findViewById(R.id.tv_reply_count);
    orderDefaultView =
        (CheckedTextView) headerView.findViewById(R.id.tv_comment_order_default);
    orderTimeView = (CheckedTextView) headerView.findViewById(R.id.tv_comment_order_time);
    lookAllReplyView = headerView.findViewById(R.id.rl_look_all_reply);

    floatStickTab = findViewById(R.id.rly_float_stick_tab);
    floatReplyCountView = (TextView) findViewById(R.id.tv_float_reply_count);
    floatOrderDefaultView =
        (CheckedTextView) findViewById(R.id.tv_float_comment_order_default);
    floatOrderTimeView = (CheckedTextView) findViewById(R.id.tv_float_comment_order_time);

    commentInput = (EditText) findViewById(R.id.edt_comment_content);
    sendView = (TextView) findViewById(R.id.tv_send_comment);
  }

  /**
   * The header sits inside a container, and the footer container starts empty so updateFooter can
   * add or remove footerView without changing the list's footers; both are added as non-selectable
   * with null data.
   */
  private void initListView() {
    footerContainer = new LinearLayout(mContext);
    footerContainer.setOrientation(LinearLayout.VERTICAL);

    LinearLayout headerContainer = new LinearLayout(mContext);
    headerContainer.setOrientation(LinearLayout.VERTICAL);
    headerContainer.addView(headerView);
    listView.getRefreshableView().addHeaderView(headerContainer, null, false);
    listView.getRefreshableView().addFooterView(footerContainer, null, false);

    adapter = new GameCommentDetailAdapter(mContext);

    listView.setAdapter(adapter);
  }

  private void bindListeners() {
    appContainer.setOnClickListener(clickListener);
    contentView.setOnClickListener(clickListener);
    orderDefaultView.setOnClickListener(clickListener);
    floatOrderDefaultView.setOnClickListener(clickListener);
    orderTimeView.setOnClickListener(clickListener);
    floatOrderTimeView.setOnClickListener(clickListener);
    commentInput.setOnClickListener(clickListener);
    sendView.setOnClickListener(clickListener);
    lookAllReplyView.setOnClickListener(clickListener);

    // Consumes the long click only when a touch point was recorded, so the copy popup can be
    // placed at the finger; otherwise returning false leaves the event to default handling.
    contentView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        boolean ret = false;
        if (contentView.hasTouchLocation()) {
          showCopyPopup(contentView.getText().toString(), (int) contentView.getTouchX(),
              (int) contentView.getTouchY());
          ret = true;
        }
        return ret;
      }
    });

    // A pull reloads the first page in the current order; handleReplyList ends the refresh
    // animation for every result.
    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
      @Override
      public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        load(orderType);
      }
    });

    // Row actions in the adapter go through the same praise, copy and menu paths as the header
    // comment.
    adapter.setAdapterListener(new GameCommentDetailAdapter.CommentActionListener() {
      @Override
      public void onPraiseClicked(GameCommentItem item) {
        likeComment(item);
      }

      @Override
      public void onTextLongClicked(@NonNull String copyContent, float locateX, float locateY) {
        showCopyPopup(copyContent, (int) locateX, (int) locateY);
      }

      @Override
      public void onContentClicked(GameCommentItem item) {
        showCommentActions(item);
      }
    });

    praiseView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        likeComment(replyInfo.comment);
      }
    });

    // Every change in the dialog is copied into commentInput, because sendComment reads only
    // commentInput; for the same reason onSend ignores its argument.
    replyDialog.setCallback(new CommentReplyDialog.CommentInputListener() {
      @Override
      public void afterTextChanged(Editable s) {
        commentInput.setText(s);
      }

      @Override
      public void onSend(Editable inputContent) {
        sendComment();
      }
    });

    // More replies are requested only while a result is loaded and more is above 0;
    // loadMoreReplies continues from replyInfo.start.
    scrollHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        loadMoreReplies();
      }

      @Override
      public boolean canLoadMore() {
        return replyInfo != null && replyInfo.more > 0;
      }
    });
    listView.setOnScrollListener(scrollHelper);
    scrollHelper.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                           int totalItemCount) {
        // Stored before the hasLoaded check so scrollToReplyTop sees the current position even
        // before the first load.
        GameCommentDetailActivity.this.firstVisibleItem = firstVisibleItem;
        if (!hasLoaded) {
          return;
        }
        // Position 0 keeps the tab hidden, position 1 is treated as the comment header, and
        // anything later always shows it. Example at density 3: threshold 132px, or 252px with the
        // look-all row; a header bottom at 200px shows the tab, at 300px hides it.
        if (firstVisibleItem == 0) {
          floatStickTab.setVisibility(View.GONE);
        } else if (firstVisibleItem == 1) {
          View firstItemView = view.getChildAt(0);
          int bottom = firstItemView.getBottom();
          int len = 0;
          if (lookAllReplyView.getVisibility() == View.VISIBLE) {
            len = lookAllReplyHeight;
          }
          if (bottom >= 0 && bottom <= titleBarHeight + len) {
            floatStickTab.setVisibility(View.VISIBLE);
          } else {
            floatStickTab.setVisibility(View.GONE);
          }
        } else {
          floatStickTab.setVisibility(View.VISIBLE);
        }
      }
    });
    // The header is registered with null data, and showCommentActions returns early on a null
    // item.
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GameCommentItem item = (GameCommentItem) parent.getAdapter().getItem(position);
        showCommentActions(item);
      }
    });
  }

  /**
   * The same request serves both praise and un-praise; onPraiseChanged flips the local state when
   * the result succeeds.
   */
  private void likeComment(GameCommentItem item) {
    GameDetailModule.getInstance().requestCommentPraise(mContext, requestTag, item.getCommentID(),
        item.getState());
  }

  private void initSortTabs() {
    updateSortChecks();
  }

  /**
   * Also called from onRetry; a non-personal entry with commentId 0 must locate the comment first,
   * because load needs a real comment id.
   */
  private void loadInitialData() {
    if (isPersonalEntry() || 0 != commentId) {
      load(orderType);
    } else {
      GameDetailModule.getInstance().requestCommentReplyLocation(requestTag, locateCommentId);
    }
  }

  /**
   * True for entries that load directly; for them applyReplyInfo never shows the look-all row or
   * scrolls automatically.
   */
  private boolean isPersonalEntry() {
    return enterFrom == ENTER_FROM_GAME_DETAIL || enterFrom == ENTER_FROM_MY_COMMENT
        || enterFrom == ENTER_FROM_OTHER_COMMENT;
  }

  /**
   * From the game detail the screen just finishes; every other entry opens the resource detail
   * with a page path for statistics, left empty for unknown values.
   */
  private void navigateBack() {
    if (enterFrom == ENTER_FROM_GAME_DETAIL) {
      finish();
    } else {
      String pagepath = "";
      switch (enterFrom) {
        case ENTER_FROM_MY_REPLY:
          pagepath = "我的回复";
          break;
        case ENTER_FROM_MESSAGE:
          pagepath = "消息";
          break;
        case ENTER_FROM_OTHER_REPLY:
          pagepath = "TA回复";
          break;
        case ENTER_FROM_MY_COMMENT:
          pagepath = "我的游评";
          break;
        case ENTER_FROM_OTHER_COMMENT:
          pagepath = "TA的游评";
          break;
        default:
          break;
      }
      ResourceActivityParameter.ResourceActivityParameterBuilder builder =
          ResourceActivityParameter.ResourceActivityParameterBuilder.create()
              .setGameId(replyInfo.game.appId)
              .setTongjiPage("page_game_comment_detail")
              .setDownloadStatisticPage("page_game_comment_detail")
              .setDownloadStatisticPagepath(pagepath);
      ActivityLauncher.openResourceDetail(mContext, builder.build());
    }
  }

  /**
   * Menu for the main comment; the praise label follows praiseView's checked state, and the reply
   * item passes null so the current replyTarget and draft are kept.
   */
  private void showCommentMenu() {
    ArrayList<Object> sortArrayList = new ArrayList<>();
    int colorId = ThemeUtils.getColor(mContext, R.attr.normalPrimaryGreen);
    sortArrayList
        .add(new MenuDialog.MenuItem(praiseView.isChecked() ? "取消点赞" : "点赞", 0, colorId));
    sortArrayList.add(new MenuDialog.MenuItem("回复", 1, colorId));
    sortArrayList.add(new MenuDialog.MenuItem("投诉", 2, colorId));
    MenuDialog.OnItemSelectedListener menuListener = new MenuDialog.OnItemSelectedListener() {
      @Override
      public void onItemSelected(int inIndex) {
        switch (inIndex) {
          case 0:
            likeComment(replyInfo.comment);
            break;
          case 1:
            CommentChain filter = new CommentChain();
            boolean filterResult = filter.check(IdentityChecks.create(mContext));
            if (filterResult) {
              showReplyDialog(null);
            }
            break;
          case 2:
            reportComment(replyInfo.comment);
            break;
        }
      }
    };
    MenuDialog menuDialog =
        new MenuDialog(mContext, menuListener, ThemeUtils.isNightMode(), 1);
    menuDialog.addMenuItems(sortArrayList);
    menuDialog.createDialog(null);
  }

  /**
   * The popup is offset 25dp left and 55dp up from the touch point; at density 2 a touch at (300,
   * 800) gives (250, 690). A background drawable is set together with outside touch so a tap
   * outside dismisses it.
   */
  private void showCopyPopup(@NonNull final String copyContent, int locateX, int locateY) {
    Preconditions.checkNotNull(copyContent);
    View view =
        LayoutInflater.from(mContext).inflate(R.layout.pop_copy_text, null);
    TextView tvCopy = (TextView) view.findViewById(R.id.tv_copy);
    final PopupWindow popupWindow =
        new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    tvCopy.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        ClipboardUtils.copyToClipboard(copyContent);
        ToastUtil.show(R.string.copy_success);
      }
    });
    popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
        R.color.transparent)));
    popupWindow.setFocusable(true);
    popupWindow.setOutsideTouchable(true);
    int x = locateX - DensityUtils.dipToPx(mContext, 25);
    int y = locateY - DensityUtils.dipToPx(mContext, 55);
    popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, x, y);
  }

  /**
   * Keeps the header tabs and the floating tabs in the same checked state for orderType 0 or 1.
   */
  private void updateSortChecks() {
    orderDefaultView.setChecked(orderType == 0);
    floatOrderDefaultView.setChecked(orderType == 0);
    orderTimeView.setChecked(1 == orderType);
    floatOrderTimeView.setChecked(1 == orderType);
  }

  @Override
  protected void onRetry() {
    super.onRetry();
    loadInitialData();
  }

  /**
   * A null or unchanged target keeps the draft by handing the dialog commentInput's text; a new
   * target clears the dialog text. The hint uses the target's remark when non-empty, otherwise the
   * nickname.
   */
  private void showReplyDialog(@Nullable GameCommentItem replyComment) {
    if (replyComment == null || replyComment.equals(replyTarget)) {
      replyDialog.setContentEditable(commentInput.getText());
    } else {
      replyTarget = replyComment;
      replyDialog.setContentText("");
    }
    String hint = String.format(Locale.getDefault(), mContext.getString(R.string
        .home_game_comment_reply_hint), StringUtils.isNotEmpty(replyTarget.getUserInfo().userRemark) ?
        replyTarget.getUserInfo().userRemark : replyTarget.getUserInfo().nick);
    commentInput.setHint(hint);
    replyDialog.setHintText(hint);
    replyDialog.showDialog();
  }

  /**
   * Deletion is requested only after the user confirms; the result arrives in
   * onRecvCommentDeleteResult.
   */
  private void confirmDeleteReply(@NonNull final GameCommentItem replyComment) {
    final Dialog dialog = new Dialog(this, ThemeUtils.getDialogTheme());
    View layout = LayoutInflater.from(mContext)
        .inflate(R.layout.include_dialog_two, null);
    TextView tvMsg = (TextView) layout.findViewById(R.id.tv_msg);
    tvMsg.setText("确认删除回复吗？");
    dialog.setContentView(layout);
    dialog.show();
    layout.findViewById(R.id.tv_cancel).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        });
    layout.findViewById(R.id.tv_confirm).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
            GameDetailModule.getInstance().requestCommentDelete(requestTag,
                replyComment.getCommentID(), replyComment.getState());
          }
        });
  }

  /**
   * Checks run in order: login, then account status, then length. Length counts trimmed text, so "
   * abc  " has 3 characters and is rejected, but the untrimmed text is what gets sent to
   * replyTarget.
   */
  private void sendComment() {
    if (!UserManager.getInstance().isLogin()) {
      ActivityLauncher.openLoginGate(mContext);
      return;
    }
    if (!AccountSecurityDialogs.checkAccountStatus(mContext)) {
      return;
    }
    String detail = commentInput.getText().toString();
    if (detail.trim().length() < 5) {
      ToastUtil.showShortToast("内容不能少于5个字符");
    } else {
      if (replyDialog.isShowing()) {
        replyDialog.dismissSafely();
      }
      GameDetailModule.getInstance().requestCommentReply(requestTag, detail, appId,
          replyTarget.getCommentID(), replyTarget.getState());
    }
  }

  /**
   * Always requests start 0; the order is passed as an argument and not stored, so the result
   * reports which order it holds.
   */
  private void load(int orderType) {
    GameDetailModule.getInstance().requestCommentReplyList(requestTag, commentId, commentState,
        orderType, 0, PAGE_SIZE);
  }

  /**
   * Continues from the offset of the last page received and keeps the current order.
   */
  private void loadMoreReplies() {
    GameDetailModule.getInstance().requestCommentReplyList(requestTag, commentId, commentState,
        orderType, replyInfo.start, PAGE_SIZE);
  }

  /**
   * Fills the header from replyInfo.comment and replyInfo.game; the time shown is updateTime, not
   * the creation time.
   */
  private void bindCommentHeader() {
    final GameCommentItem comment = replyInfo.comment;
    bindGameInfo();
    final UserBaseInfo user = comment.getUserInfo();
    ActivityLauncher.loadImageFormat(avatarView, user.getAvatar(), Config.NetFormat.FORMAT_80);
    avatarView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ActivityLauncher.openProfileDetailById(mContext, user.getUserID());
      }
    });
    nickView.setText(StringUtils.isNotEmpty(user.userRemark) ? user.userRemark : user.nick);
    // An identity color of 0 hides the badge; otherwise the badge background is recolored, which
    // requires it to be a GradientDrawable.
    if (user.getIdentityColor() != 0) {
      honorView.setText(user.getIdentityTitle());
      honorView.setVisibility(View.VISIBLE);
      GradientDrawable bgShape = (GradientDrawable) honorView.getBackground();
      bgShape.setColor(user.getIdentityColor());
    } else {
      honorView.setVisibility(View.GONE);
    }
    createTimeView.setText(DateUtils.formatTime(comment.updateTime));
    if (StringUtils.isNotEmpty(comment.appVersion)) {
      // The value "当前版本" is shown as is; any other version gets the "版本: " prefix.
      versionTimeView.setText("当前版本".equals(comment.appVersion)
          ? comment.appVersion : "版本: " + comment.appVersion);
    } else {
      versionTimeView.setText("");
    }
    // The edited marker appears whenever the update time differs from the creation time.
    if (comment.updateTime != comment.getCreateTime()) {
      updatedView.setVisibility(View.VISIBLE);
    } else {
      updatedView.setVisibility(View.GONE);
    }
    contentView.setText(comment.getDetail());
    praiseView.setChecked(comment.isPraise());
    praiseView.setText(String.valueOf(comment.praiseCount));
    if (!StringUtils.isEmpty(comment.device)) {
      phoneView.setText(comment.device);
    } else {
      phoneView.setText("");
    }
    setReplyCount(comment.replyCount);
  }

  private void setReplyCount(int replyCount) {
    replyCountView.setText(String.valueOf(replyCount));
    floatReplyCountView.setText(String.valueOf(replyCount));
  }

  /**
   * Only the main comment is updated here; other ids go to the adapter. Example: praised with
   * count 10 becomes unpraised with 9. Event 681 passes the comment id to other registered
   * listeners.
   */
  private void onPraiseChanged(long commentId) {
    if (commentId == replyInfo.comment.getCommentID()) {
      GameCommentItem comment = replyInfo.comment;
      if (comment.isPraise()) {
        comment.setPraise(false);
        --comment.praiseCount;
      } else {
        comment.setPraise(true);
        ++comment.praiseCount;
      }
      praiseView.setChecked(comment.isPraise());
      praiseView.setText(String.valueOf(comment.praiseCount));

      EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 681, commentId);
    } else {
      adapter.togglePraise(commentId);
    }
  }

  /**
   * An unparsable or missing category color falls back to a color derived from the category name;
   * the size is shown, with "M" appended, only when category equals 2.
   */
  private void bindGameInfo() {
    if (replyInfo.game != null) {
      GameCommentReplyInfo.CommentGame commentGame = replyInfo.game;
      appContainer.setVisibility(View.VISIBLE);
      appNameView.getPaint().setFakeBoldText(true);
      appNameView.setText(commentGame.appTitle);
      appCategoryView.setText(commentGame.categoryName);
      try {
        appCategoryView.setTextColor(Color.parseColor(commentGame.categoryColor));
      } catch (Exception ignored) {
        appCategoryView.setTextColor(DrawableUtils.getCategoryColor(commentGame.categoryName, mContext));
      }
      appSizeView.setText(commentGame.category == 2 ? commentGame.appSize + "M" : "");
      appLogoView.setUri(Uri.parse(commentGame.appLogo))
          .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal
              : R.drawable.place_holder_night_normal)
          .setRadius(DensityUtils.dipToPx(mContext, 3))
          .loadImage();
    } else {
      appContainer.setVisibility(View.GONE);
    }
  }

  /**
   * Reloads the first page in time order, so applyReplyInfo switches the tabs and scrolls to the
   * replies if the order changes; the target resets to the main comment and the input is cleared.
   */
  private void onCommentCreated() {
    load(1);
    replyTarget = replyInfo.comment;
    commentInput.setHint(String.format(Locale.getDefault(), mContext.getString(R.string
            .home_game_comment_reply_hint),
        StringUtils.isNotEmpty(replyTarget.getUserInfo().userRemark) ? replyTarget.getUserInfo().userRemark
            : replyTarget.getUserInfo().nick));
    commentInput.setText("");
  }

  /**
   * Finds the first reply with this id; when none matches nothing changes, otherwise the count
   * drops by one and the adapter receives the whole updated list.
   */
  private void removeReply(long commentId) {
    int position = -1;
    for (int i = 0; i < StringUtils.listSize(replyInfo.replies); i++) {
      if (commentId == replyInfo.replies.get(i).getCommentID()) {
        position = i;
        break;
      }
    }
    if (position >= 0) {
      --replyInfo.comment.replyCount;
      setReplyCount(replyInfo.comment.replyCount);
      replyInfo.replies.remove(position);
      adapter.updateComments(replyInfo.replies, true);
    }
  }

  /**
   * The footer is shown only when more is 0, with an empty-list tip or an end-of-list tip; while
   * more pages exist it is removed so load-more can run.
   */
  private void updateFooter() {
    if (replyInfo.more == 0) {
      if (footerContainer.getChildCount() == 0) {
        footerContainer.addView(footerView);
      }
      if (StringUtils.isEmptyList(replyInfo.replies)) {
        footerTipView.setText(mContext.getString(R.string.game_comment_empty_tip_default));
      } else {
        footerTipView.setText(mContext.getString(R.string.game_comment_bottom_tip));
      }
    } else {
      if (footerContainer.getChildCount() > 0) {
        footerContainer.removeAllViews();
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(GAME_COMMENT_SORT, orderType);
    outState.putLong(APP_ID, appId);
    outState.putLong(COMMENT_ID, commentId);
    outState.putLong(LOCATE_COMMENT_ID, locateCommentId);
    outState.putInt(PARAM_COMMENT_STATE, commentState);
    outState.putInt(ENTER_FROM, enterFrom);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventNotifyCenter.remove(callbackHandler);
    if (replyDialog != null && replyDialog.isShowing()) {
      replyDialog.dismissSafely();
    }
  }

  /**
   * The refresh and load-more states are reset for every result; a failure during the initial
   * loading shows the error page, and a later failure shows a toast and the load-error state.
   */
  private void handleReplyList(GameCommentReplyInfo info, int orderType, int start) {
    listView.onRefreshComplete();
    scrollHelper.reset();
    if (info != null && info.isSucc()) {
      applyReplyInfo(info, orderType, start);
    } else {
      if (getState() == STATE_LOADING) {
        showError();
        if (info != null && !StringUtils.isEmpty(info.msg)) {
          ToastUtil.showShortToast(info.msg);
        }
      } else {
        String msg = mContext.getString(R.string.load_error);
        if (info != null && !StringUtils.isEmpty(info.msg)) {
          msg = info.msg;
        }
        ToastUtil.showShortToast(msg);
        scrollHelper.showLoadError();
      }
    }
  }

  /**
   * Start 0 means a first page that replaces replyInfo and rebinds the header; any other start
   * appends a page to the current list.
   */
  private void applyReplyInfo(GameCommentReplyInfo info, int orderType, int start) {
    if (!hasLoaded) {
      hasLoaded = true;
    }
    if (start == 0) {
      replyInfo = info;
      bindCommentHeader();
      // The default reply target is set only once, so a reply row chosen earlier stays the target
      // after a reload.
      if (replyTarget == null) {
        replyTarget = info.comment;
        commentInput.setHint(String.format(Locale.getDefault(),
            mContext.getString(R.string.home_game_comment_reply_hint),
            StringUtils.isNotEmpty(replyTarget.getUserInfo().userRemark) ? replyTarget.getUserInfo().userRemark
                : replyTarget.getUserInfo().nick));
      }
      adapter.setReplyCommentId(info.comment.getCommentID(), false);
      adapter.updateComments(info.replies, true);
      // A different order means the user switched tabs, so the checks follow and the list returns
      // to the top of the replies.
      if (this.orderType != orderType) {
        this.orderType = orderType;
        updateSortChecks();
        scrollToReplyTop();
      }

      // Position 1 is the header and 2 the first row after it; when replies are hidden, position 2
      // leaves the look-all row in view, otherwise the located reply at info.position 3 gives
      // position 5.
      int position = 1;
      if (isPersonalEntry() || 0 != commentId) {
        lookAllReplyView.setVisibility(View.GONE);
      } else {
        this.commentId = info.comment.getCommentID();
        commentState = info.comment.getState();
        if (info.isHideReplies()) {
          lookAllReplyView.setVisibility(View.VISIBLE);
          position = 2;
        } else {
          lookAllReplyView.setVisibility(View.GONE);
          if (info.position >= 0) {
            position = info.position + 2;
          }
        }
        listView.getRefreshableView().smoothScrollToPositionFromTop(position, titleBarHeight);
      }
    } else {
      // The adapter receives only the new page, with false, while replyInfo keeps the full list
      // for removals and later pages.
      replyInfo.replies.addAll(info.replies);
      replyInfo.start = info.start;
      replyInfo.more = info.more;
      adapter.updateComments(info.replies, false);
    }
    updateFooter();

    // Only the first success moves the screen from loading to content.
    if (getState() == STATE_LOADING) {
      showContent();
    }
  }

  /**
   * Scrolls so the first reply sits under the title bar, but only when the header has already
   * scrolled past that line; near the top nothing moves.
   */
  private void scrollToReplyTop() {
    if (firstVisibleItem >= 2) {
      listView.getRefreshableView().smoothScrollToPositionFromTop(2, titleBarHeight);
    } else if (firstVisibleItem == 1) {
      View childView = listView.getRefreshableView().getChildAt(1);
      if (childView.getTop() < titleBarHeight) {
        listView.getRefreshableView().smoothScrollToPositionFromTop(2, titleBarHeight);
      }
    }
  }

  /**
   * The user's own reply offers "删除回复" instead of "回复"; each item has a distinct index so the
   * switch can tell them apart.
   */
  private void showCommentActions(final GameCommentItem item) {
    if (item == null) {
      return;
    }
    int colorId = ThemeUtils.getColor(mContext, R.attr.normalPrimaryGreen);
    ArrayList<Object> sortArrayList = new ArrayList<>();
    sortArrayList.add(new MenuDialog.MenuItem(item.isPraise() ? "取消点赞" : "点赞", 0, colorId));
    if (UserManager.getInstance().getUserid() != item.getUserInfo().getUserID()) {
      sortArrayList.add(new MenuDialog.MenuItem("回复", 1, colorId));
    } else {
      sortArrayList.add(new MenuDialog.MenuItem("删除回复", 2, colorId));
    }
    sortArrayList.add(new MenuDialog.MenuItem("投诉", 3, colorId));
    MenuDialog.OnItemSelectedListener menuListener = new MenuDialog.OnItemSelectedListener() {
      @Override
      public void onItemSelected(int inIndex) {
        switch (inIndex) {
          case 0:
            likeComment(item);
            break;
          case 1:
            CommentChain filter = new CommentChain();
            boolean filterResult = filter.check(IdentityChecks.create(mContext));
            if (filterResult) {
              showReplyDialog(item);
            }
            break;
          case 2:
            confirmDeleteReply(item);
            break;
          case 3:
            reportComment(item);
            break;
        }
      }
    };
    MenuDialog dialogMenu =
        new MenuDialog(mContext, menuListener, ThemeUtils.isNightMode(), 1);
    dialogMenu.addMenuItems(sortArrayList);
    dialogMenu.createDialog(null);
  }

  /**
   * The custom complaint choice opens the report screen; any other choice sends the chosen index
   * directly as the report reason.
   */
  private void reportComment(final GameCommentItem item) {
    MenuDialog.OnItemSelectedListener menuListener = new MenuDialog.OnItemSelectedListener() {
      @Override
      public void onItemSelected(int inIndex) {
        if (inIndex == UtilsMenu.COMPLAINT_VALUE.CUSTOM.Value()) {
          ActivityLauncher.openBbsReport(mContext, item.getCommentID(), 7);
        } else {
          ProfileApi.getInstance().reportGameComment(requestTag, item.getCommentID(), inIndex);
        }
      }
    };
    UtilsMenu.getComplaintMenu(mContext, false, menuListener).createDialog(null);
  }

}
