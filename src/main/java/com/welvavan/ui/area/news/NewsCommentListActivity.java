/*
 * Shows a paged list of comments for one news item and lets a logged-in user post a comment, reply
 * to someone else's comment, or report a comment. Requests go out through NewsRequest and
 * ProfileApi, and their results come back asynchronously to commentCallback, which onCreate
 * registers with EventNotifyCenter and onDestroy removes. commentResult holds the loaded comments,
 * the offset for the next page and the more flag, and the adapter is pointed at its list after
 * every page. A first load or a pull-to-refresh asks for offset 0, while scrolling to the end asks
 * for commentResult.start. replyMode and replyTarget are set from the item menu and cleared when
 * the keyboard hides, and they decide whether a post is a reply.
 */
package com.welvavan.ui.area.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.KeyboardResizeLayout;
import com.welvavan.framework.base.widget.dialog.MenuDialog;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.news.NewsCommentItem;
import com.welvavan.module.news.NewsCommentResult;
import com.welvavan.module.news.NewsRequest;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.resource.filter.identity.IdentityChecks;
import com.welvavan.resource.filter.identity.comment.CommentChain;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.bbs.AccountSecurityDialogs;
import com.welvavan.ui.itemadapter.news.NewsCommentItemAdapter;
import com.welvavan.utils.KeyboardResizeWorkaround;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.widget.dialog.message.TitleDialog;

public class NewsCommentListActivity extends HTBaseLoadingActivity
{

	/**
	 * Intent extra holding the news id as a long; when it is missing, newsId stays 0 and onCreate
	 * sends no first request.
	 */
	public final static String EXTRA_NEWS_ID = "NEWS_ID";
	private static final int PAGE_SIZE = 20;
	private static final int MAX_COMMENT_LENGTH = 100;
	private static final String RESOURCE_DATA_KEY = "RESOURCE_DATA";
	/**
	 * Sent with each report request so that onCompliant only shows results for requests made by
	 * this instance; it is built from the creation time in milliseconds.
	 */
	private String requestTag = String.valueOf(System.currentTimeMillis());
	private Activity activity;

	private PullToRefreshListView commentListView;
	private LoadMoreScrollListener loadMoreHelper;

	private NewsCommentItemAdapter commentAdapter;
	/**
	 * Starts empty so that initViews can give the adapter a list before any page has arrived.
	 */
	private NewsCommentResult commentResult = new NewsCommentResult();
	/**
	 * 回复别人的评论
	 */
	private boolean replyMode = false;
	/**
	 * Comment being answered; submitComment reads it only while replyMode is true.
	 */
	private NewsCommentItem replyTarget;

	private View sendButton;
	private EditText commentEditText;
	private KeyboardResizeLayout keyboardLayout;
	/**
	 * Kept current by the keyboard listener; onTouchEvent uses it to decide whether a touch only
	 * hides the keyboard.
	 */
	private boolean keyboardShown;

	private TextWatcher mTextWatcher = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// 监控输入长度
			String temp = s.toString();
			// Pasting 130 characters leaves the first 100 and puts the cursor at the end. The
			// setText call fires afterTextChanged again, but the text is then exactly 100
			// characters, so this branch does not run a second time.
			if (temp.length() > MAX_COMMENT_LENGTH) {
				commentEditText.setText(temp.substring(0, MAX_COMMENT_LENGTH));
				commentEditText.setSelection(MAX_COMMENT_LENGTH);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private CallbackHandler commentCallback = new CallbackHandler()
	{

		@EventNotifyCenter.MessageHandler(message = 1026)
		public void onRecvNewsCommentList(boolean succ, NewsCommentResult info)
		{
			// Runs on both success and failure so the pull-to-refresh indicator always stops.
			commentListView.onRefreshComplete();
			if (succ && commentAdapter != null) {
				loadMoreHelper.reset();
				// When getState() returns 0, success switches to the content view and failure to
				// the error view; in any other state a failure only shows a notice.
				if (getState() == 0)
					showContent();
				// A response whose start is above PAGE_SIZE is appended to the existing list. With
				// start 40 the new items are added; with start 20 or less the whole result
				// replaces commentResult.
				if (info.start > PAGE_SIZE) {
					commentResult.start = info.start;
					commentResult.more = info.more;
					commentResult.list.addAll(info.list);
				} else
					commentResult = info;
				// The adapter is handed the list every time because the replace branch swaps in a
				// different list object.
				commentAdapter.updateData(commentResult.list, true);
			} else {
				loadMoreHelper.showLoadError();
				if (getState() == 0)
					showError();
				else {
					ActivityLauncher.showNotice(activity,
							getResources().getString(R.string.loading_failed_please_retry));
				}
			}
		}

		@EventNotifyCenter.MessageHandler(message = 1027)
		public void onRecvCommentCreate(boolean succ, SimpleBaseInfo info, String context) {
            // Only handles posts that submitComment sent with this same context string; results
            // for other callers are ignored.
            if (!context.equals("NewsCommentListActivity")) {
                return;
            }
            // Undoes what submitComment did before sending: the send button is enabled again and
            // the progress view is hidden.
            sendButton.setEnabled(true);
            setLoadingVisible(false);
            if (succ) {
                // Starts a refresh, which reaches onRefresh and reloads from offset 0 so that the
                // new comment shows up.
                commentListView.setRefreshing();
                ActivityLauncher.showError(NewsCommentListActivity.this, info.msg);
                StatisticsManager.getInstance().onEvent("click_news_detail_send_comment_success");
            } else {
                // Error code 9001 opens a dialog whose confirm button opens the authentication
                // screen, instead of showing the plain failure notice.
                if (info != null && info.code == 9001) {
                    final TitleDialog dialog = new TitleDialog(NewsCommentListActivity.this);
                    dialog.setTitle(R.string.dialog_title_nick_change_comfirm);
                    dialog.centerMessage();
                    dialog.setMessage("根据相关政策要求，你需要进行实名认证方可正常使用");
                    dialog.setConfirmText("实名认证");
                    dialog.showDialog();
                    dialog.setCallback(new TitleDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            ActivityLauncher.openAuthentication(NewsCommentListActivity.this, false);
                            dialog.cancel();
                        }
                    });
                } else {
                    // Used when info is null or carries no message.
                    String message = "评论失败！";
                    if(info != null && info.msg != null){
                        message = info.msg;
                    }
                    ActivityLauncher.showNotice(NewsCommentListActivity.this, message);
                    StatisticsManager.getInstance().onEvent("click_news_detail_send_comment_failed");
                }
            }
        }

		@EventNotifyCenter.MessageHandler(message = 600)
		public void onCompliant(String tag, boolean succ, String msg)
		{
			// Report results for other tags belong to other instances and are dropped.
			if (requestTag.equals(tag)) {
				ToastUtil.showShortToastIn(activity, msg);
			}
		}
	};
	private long newsId;

	/**
	 * Kept as fields so that each menu listener can dismiss its own dialog and showCommentMenu can
	 * skip when a menu is already showing.
	 */
	private MenuDialog itemMenuDialog = null;
	private MenuDialog complaintMenuDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_comment);
		sendButton = findViewById(R.id.send_btn);
		sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v1) {
                // A user who is not logged in is sent to the login gate instead of posting.
                if (UserManager.getInstance().isLogin()) {
                    submitComment();
                } else {
                    ActivityLauncher.openLoginGate(NewsCommentListActivity.this);
                }
            }
        });
		keyboardLayout = (KeyboardResizeLayout) findViewById(R.id.root);
		keyboardLayout.setKeyboardListener(new KeyboardResizeLayout.KeyboardListener() {
            public void onKeyboardStateChanged(boolean shown) {
                keyboardShown = shown;
                // When the keyboard closes, the field loses focus, the default hint comes back and
                // reply mode ends, so the next post is a top-level comment. replyTarget keeps its
                // old value but is not read.
                if (!keyboardShown) {
                    commentEditText.clearFocus();
                    commentEditText.setHint(getResources().getString(R.string.comment_hint1));
                    replyMode = false;
                }
            }
        });
		activity = this;
		// Registered before any request is sent so that every response reaches commentCallback.
		EventNotifyCenter.add(TopicEvents.class, commentCallback);
		StatisticsManager.getInstance().onEvent("enter_news_comment_page");
		newsId = getIntent().getLongExtra(EXTRA_NEWS_ID, 0L);

		initTitle();
		initViews();

		// A fresh start requests page 0; a restored instance reuses the saved result and sends no
		// request.
		if (savedInstanceState == null) {
			if (newsId == 0)
				return;
			NewsRequest.getInstance().requestNewsCommentsPage(0, newsId);
			showLoading();
		} else {
			// The adapter was built over the old list in initViews, so it must be pointed at the
			// restored list.
			commentResult = savedInstanceState.getParcelable(RESOURCE_DATA_KEY);
			commentAdapter.updateData(commentResult.list, true);
		}
		KeyboardResizeWorkaround.assistActivity(this);
	}

	/**
	 * Sends the typed text as a new comment, or as a reply to replyTarget when replyMode is set
	 * (parent id 0 otherwise).
	 */
	private void submitComment()
	{
		String content;
		if (commentEditText.getText() == null) {
			content = "";
		} else {
			content = commentEditText.getText().toString();
		}

		// Length is checked after trimming, so "  abc  " counts as 3 characters and is rejected.
		if (content.trim().length() < 5) {
			ActivityLauncher.showNotice(this, "内容不能少于5个字符");
		} else if (AccountSecurityDialogs.checkAccountStatus(activity)) {
			// Disabled until onRecvCommentCreate arrives, so the same text cannot be sent twice
			// while the request is pending.
			sendButton.setEnabled(false);
			setProgressText("正在提交");
			setLoadingVisible(true);
			NewsRequest
					.getInstance()
					.replyToComment(newsId, replyMode ? replyTarget.commentID : 0, content,
							"NewsCommentListActivity");
			// The field is cleared and the keyboard hidden right after sending, before the result
			// is known.
			commentEditText.setText("");
			DensityUtils.hideSoftInput(commentEditText);
		}
	}

	private void initTitle()
	{
		// Hides views supplied by the base activity that this screen does not use.
		bodyView.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);
		setTitleText("评论");
	}

	private void initViews()
	{
		commentEditText = (EditText) findViewById(R.id.et_comment);
		commentEditText.addTextChangedListener(mTextWatcher);
		commentEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean intercepted = false;
                // When the finger lifts, the CommentChain identity checks run; if they fail the
                // touch is consumed, so the field does not handle the tap.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    CommentChain filter = new CommentChain();
                    boolean filterResult = filter.check(IdentityChecks.create(activity));
                    intercepted = !filterResult;
                }
                return intercepted;
            }
        });
		commentListView = (PullToRefreshListView) findViewById(R.id.comment_list);
		commentAdapter = new NewsCommentItemAdapter(activity, commentResult.list, false);
		commentListView.setAdapter(commentAdapter);
		commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsCommentItem item = (NewsCommentItem) parent.getAdapter().getItem(position);
                // Positions without a comment item are ignored.
                if (item != null) {
                    showCommentMenu(item);
                }
            }
        });
		commentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                NewsRequest.getInstance().requestNewsCommentsPage(0, newsId);
            }
        });
		loadMoreHelper = new LoadMoreScrollListener(commentListView.getRefreshableView());
		loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            public boolean canLoadMore() {
                // With no result loaded, the helper is reset and loading more is refused.
                if (commentResult == null) {
                    loadMoreHelper.reset();
                    return false;
                }
                return commentResult.more > 0 ? true : false;
            }

            public void onLoadMore() {
                // Requests the next page from the start offset of the last result.
                int start = commentResult == null ? 0 : commentResult.start;
                NewsRequest.getInstance().requestNewsCommentsPage(start, newsId);
            }
        });
		commentListView.setOnScrollListener(loadMoreHelper);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the loaded comments so that onCreate can restore them without a new request.
		outState.putParcelable(RESOURCE_DATA_KEY, commentResult);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removed so that responses arriving after destruction no longer reach this activity's
		// views.
		EventNotifyCenter.remove(commentCallback);
		if (commentEditText != null) {
			commentEditText.removeTextChangedListener(mTextWatcher);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean proc = false;
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// While the keyboard is shown, a touch down on the window only closes it and is
			// consumed; otherwise the base class handles the event.
			if (keyboardShown) {
				commentEditText.clearFocus();
				DensityUtils.hideKeyboard(this, commentEditText);
				proc = true;
			}
		}
		if (!proc) {
			proc = super.onTouchEvent(event);
		}
		return proc;
	}

	private void showCommentMenu(final NewsCommentItem item)
	{
		// Prevents a second menu from opening over one that is still showing.
		if (itemMenuDialog != null && itemMenuDialog.isShowing())
			return;
		MenuDialog.OnItemSelectedListener menuListener = new MenuDialog.OnItemSelectedListener() {
            public void onItemSelected(int inIndex) {
                itemMenuDialog.dismiss();
                if (inIndex == UtilsMenu.MENU_VALUE.REPLY.ordinal()) {
                    CommentChain filter = new CommentChain();
                    boolean filterResult = filter.check(IdentityChecks.create(activity));
                    if (filterResult) {
                        // Replying to one's own comment is refused with a toast.
                        if (UserManager.getInstance().getUserid() == item.user.userID) {
                            ToastUtil.showShortToastIn(activity, "亲，不能回复自己！");
                        } else {
                            replyTarget = item;
                            replyMode = true;
                            // The hint shows the user's remark when it has text, otherwise the
                            // nickname.
                            String nick = "回复：" + (StringUtils.hasText(item.user.userRemark) ? item.user.userRemark : item.user.nick);
                            commentEditText.setHint(nick);
                            commentEditText.requestFocus();
                            DensityUtils.showSoftInput(commentEditText, 300);
                        }
                    }
                } else if (inIndex == UtilsMenu.MENU_VALUE.REPORT_COMMENT.ordinal()) {
                    showReportMenu(item);
                }

            }
        };
		itemMenuDialog = UtilsMenu.createMenu(activity, menuListener);
		itemMenuDialog.createDialog(null);
	}

	private void showReportMenu(final NewsCommentItem item)
	{
		MenuDialog.OnItemSelectedListener menuListener = new MenuDialog.OnItemSelectedListener() {
            public void onItemSelected(int inIndex) {
                complaintMenuDialog.dismiss();
                // The custom choice opens the full report screen; every other choice sends its
                // index directly as the report reason.
                if (inIndex == UtilsMenu.COMPLAINT_VALUE.CUSTOM.Value()) {
                    ActivityLauncher.openBbsReport(activity, item.commentID, 8);
                } else {
                    ProfileApi.getInstance().reportNewsComment(requestTag, item.commentID, inIndex);
                }
            }
        };
		complaintMenuDialog = UtilsMenu.createComplaintMenu(activity, false, menuListener);
		complaintMenuDialog.createDialog(null);
	}
}
