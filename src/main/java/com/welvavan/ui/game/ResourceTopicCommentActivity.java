/*
 * Shows a paged, pull-to-refresh list of comments on one topic, and lets the user post a comment,
 * reply to one, or toggle praise on one. Every server call goes through TopicRequestManager, and
 * its result comes back later as an event to CommentCallbackHandler. That handler is registered in
 * onCreate before the first load and removed in onDestroy. Paging state is shared by mStart,
 * commentInfo and the comments list: listeners move mStart, loadComments sends it, and the list
 * handler replaces or appends depending on whether mStart is 0. The inline input and
 * CommentReplyDialog mirror one draft, and replyToId decides whether a submit creates a comment or
 * replies.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.app.R;
import com.welvavan.data.UserManager;
import com.welvavan.data.topic.TopicCommentInfo;
import com.welvavan.data.topic.TopicCommentItem;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.resource.filter.identity.IdentityChecks;
import com.welvavan.resource.filter.identity.comment.CommentChain;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.bbs.AccountSecurityDialogs;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.topic.TopicCommentAdapter;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.dialog.CommentReplyDialog;
import com.welvavan.widget.dialog.message.TitleDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 资源专题评论
 */
public class ResourceTopicCommentActivity extends HTBaseLoadingActivity
{

    /*排序类型*/
    private final static int ORDER_UNSET = 0;
    /*默认排序*/
    public final static int ORDER_DEFAULT = 0;
    /*时间*/
    public final static int ORDER_TIME = 1;

    /*传过来的话题Id*/
    public final static String EXTRA_TOPIC_ID = "topic_id";
    /**
     * Intent extra holding the title that setupTitle puts in the title bar.
     */
    public final static String EXTRA_TOPIC_TITLE = "topic_title";

    /**
     * Number of comments asked for per request; also the step added to mStart on each load-more
     * and taken off again when a page fails.
     */
    private static final int PAGE_SIZE = 20;

    private PullToRefreshListView commentList;
    private EditText commentInput;
    private TextView sendButton;

    private RelativeLayout headerView;
    private TextView orderTipView;
    private CheckedTextView orderDefaultView;
    private CheckedTextView orderTimeView;

    private TopicCommentAdapter commentAdapter;
    /**
     * List handed to TopicCommentAdapter; the handlers change it in place and then call
     * notifyDataSetChanged.
     */
    private List<TopicCommentItem> comments = new ArrayList<>();
    private LoadMoreScrollListener scrollListener;
    private CommentReplyDialog commentDialog;
    /**
     * Holds the first successful page, with later pages merged into it. It is null until a first
     * page arrives, and while null canLoadMore refuses.
     */
    private TopicCommentInfo commentInfo;
    private CommentCallbackHandler callbackHandler = new CommentCallbackHandler();

    /**
     * Sort order sent with every list request; only setOrder changes it.
     */
    private int orderType = ORDER_DEFAULT;

    private long topicId;
    private String topicTitle;

    /**
     * Offset of the page being requested: advanced before a load-more, set to 0 on refresh, and
     * stepped back when a page fails.
     */
    private int mStart = 0;
    /**
     * 0 means a new top-level comment. Any other value is the commentID being replied to, and
     * submitComment then calls updateTopicComment. Cleared after a successful submit, or when the
     * dialog is opened from the input field.
     */
    private long replyToId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_topic_comment);

        // Registered before init() sends the first request, so that response already has a
        // receiver.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        init();
    }

    /**
     * The order matters. readIntent must fill topicTitle before setupTitle uses it. initViews must
     * create commentList and headerView before setupAdapter. bindListeners needs scrollListener,
     * commentAdapter and commentDialog from initDialogAndList.
     */
    private void init()
    {
        readIntent();
        initViews();
        initDialogAndList();
        bindListeners();

        loadComments();
    }

    private void readIntent()
    {
        // A missing extra gives 0, which is then sent as the topic id.
        topicId = getIntent().getLongExtra(EXTRA_TOPIC_ID, 0);
        topicTitle = getIntent().getStringExtra(EXTRA_TOPIC_TITLE);
    }

    private void initViews()
    {
        commentList = (PullToRefreshListView) findViewById(R.id.restpcom_lv_comments);
        commentInput = (EditText) findViewById(R.id.restpcom_et_comment);
        sendButton = (TextView) findViewById(R.id.restpcom_tv_send);

        // Inflated against the inner ListView so it gets that parent's layout params, but not
        // attached; setupAdapter adds it through addHeaderView.
        headerView = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.header_res_topic_comment, commentList.getRefreshableView(), false);
        orderTipView = (TextView) headerView.findViewById(R.id.restpcom_tv_order_tip);
        orderDefaultView = (CheckedTextView) headerView.findViewById(R.id.restpcom_tv_order_default);
        orderTimeView = (CheckedTextView) headerView.findViewById(R.id.restpcom_tv_order_time);
    }

    private void initDialogAndList()
    {
        commentDialog = new CommentReplyDialog(this);
        setupTitle();
        setupAdapter();
    }

    private void setupAdapter()
    {
        commentAdapter = new TopicCommentAdapter(comments);
        scrollListener = new LoadMoreScrollListener(commentList.getRefreshableView());
        commentList.setAdapter(commentAdapter);
        commentList.setOnScrollListener(scrollListener);
        commentList.getRefreshableView().addHeaderView(headerView);
    }

    private void setupTitle()
    {
        setTitleText(topicTitle);
        // Hides two views that come from HTBaseLoadingActivity.
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
    }

    private void bindListeners()
    {
        scrollListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                // The offset moves before the request. For example, 0 becomes 20 and asks for
                // comments 20 to 39; if that page fails, the list handler steps it back.
                mStart = mStart + PAGE_SIZE;
                loadComments();
            }

            @Override
            public boolean canLoadMore()
            {
                // With no page yet there is no more-count to go by, so the listener is reset and
                // the load is refused.
                if (commentInfo == null)
                {
                    scrollListener.reset();
                    return false;
                }
                else
                {
                    // The more value of the latest page, copied in by the list handler, decides
                    // whether another page is asked for.
                    return commentInfo.more > 0;
                }
            }
        });

        commentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // A pull-down always restarts at the first page with the current orderType, and
                // the list handler then clears the old comments because mStart is 0.
                mStart = 0;
                loadComments();
            }
        });

        commentAdapter.setActionListener(new TopicCommentAdapter.CommentActionListener()
        {
            @Override
            public void onItemClick(int position)
            {
                // Only a passing identity chain opens the reply dialog.
                CommentChain filter = new CommentChain();
                boolean check = filter.check(IdentityChecks.create(ResourceTopicCommentActivity.this));
                if (check)
                {
                    TopicCommentItem data = comments.get(position);
                    // Tapping another user's comment makes it the reply target. The hint names the
                    // user's remark when it is non-empty, or else the nick.
                    if (data.user.getUserID() != UserManager.getInstance().getUserid())
                    {
                        replyToId = comments.get(position).commentID;

                        String userRemark = StringUtils.isNotEmpty(comments.get(position).user.userRemark)
                                ? comments.get(position).user.userRemark : comments.get(position).user.nick;
                        String hintText = String.format(Locale.CHINA, "正在回复 @%s", userRemark);
                        commentDialog.setHintText(hintText);
                    }
                    else
                    {
                        commentDialog.setHintText("请写下你独一无二的评论~");
                    }

                    // The dialog is given the inline field's current text so the draft carries
                    // over; afterTextChanged copies edits back.
                    commentDialog.setContentEditable(commentInput.getText());
                    commentDialog.showDialog();
                }
            }

            @Override
            public void onPraiseClick(int position)
            {
                long id = comments.get(position).commentID;
                int state = comments.get(position).state;
                // Sends the comment's current state. The local praise flag and count change only
                // when the 2307 result reports success.
                TopicRequestManager.getInstance().updateCommentState(id, state);
            }
        });

        orderTimeView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setOrder(ORDER_TIME);
                // setRefreshing fires the refresh listener, which reloads from offset 0 in the
                // newly chosen order.
                commentList.setRefreshing();
            }
        });

        orderDefaultView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setOrder(ORDER_DEFAULT);
                commentList.setRefreshing();
            }
        });

        commentInput.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CommentChain filter = new CommentChain();
                boolean check = filter.check(IdentityChecks.create(v.getContext()));
                if (check)
                {
                    commentDialog.setContentEditable(commentInput.getText());
                    // Opening from the input field starts a new top-level comment, so the reply
                    // target is cleared along with the hint.
                    if (replyToId != 0)
                    {
                        replyToId = 0;
                        commentDialog.setHintText("请写下你独一无二的评论~");
                    }
                    commentDialog.showDialog();
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends the inline text; a reply target set earlier still applies.
                submitComment(commentInput.getText().toString());
            }
        });

        commentDialog.setCallback(new CommentReplyDialog.CommentInputListener()
        {

            @Override
            public void afterTextChanged(Editable s)
            {
                // Mirrors the dialog text into the inline field so both hold the same draft.
                commentInput.setText(s);
            }

            @Override
            public void onSend(Editable inputContent)
            {
                submitComment(inputContent.toString());
            }
        });
    }

    /**
     * Stores the order and syncs the two checked views and the tip label. It does not reload, so
     * callers follow it with setRefreshing.
     */
    private void setOrder(int orderType)
    {
        ResourceTopicCommentActivity.this.orderType = orderType;
        orderDefaultView.setChecked(orderType == ORDER_DEFAULT);
        orderTimeView.setChecked(orderType == ORDER_TIME);

        if (orderType == ORDER_TIME)
        {
            orderTipView.setText("最新");
        }
        else if (orderType == ORDER_DEFAULT)
        {
            orderTipView.setText("全部");
        }
    }

    private void submitComment(String content)
    {
        // The trimmed length must be at least 5. For example, "  abcd " trims to 4 characters, so
        // a notice is shown and nothing is sent.
        if (content.trim().length() < 5)
        {
            ActivityLauncher.showNotice(this, "内容不能少于5个字符");
            return;
        }

        // Stops here when the account status check fails.
        if (!AccountSecurityDialogs.checkAccountStatus(this))
            return;

        // Shows the progress state; the 2306 handler hides it when the result arrives.
        rightButton.setEnabled(false);
        setProgressText("正在提交");
        setLoadingVisible(true);

        DensityUtils.hideKeyboard(commentInput);
        // A non-zero replyToId turns the submit into a reply on that comment instead of a new
        // top-level comment.
        if (replyToId != 0)
        {
            TopicRequestManager.getInstance().updateTopicComment(topicId, replyToId, content);
        }
        else
        {
            TopicRequestManager.getInstance().createTopicComment(topicId, content);
        }
        StatisticsManager.getInstance().trackEvent("click_app_comment_submit");
    }

    private void loadComments()
    {
        // Asks for PAGE_SIZE comments from mStart in orderType; the answer comes back as message
        // 2305.
        TopicRequestManager.getInstance().requestTopicCommentList(topicId, orderType, mStart, PAGE_SIZE);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregistering stops events from reaching the views of a destroyed activity.
        EventNotifyCenter.remove(callbackHandler);
    }

    @SuppressLint("HandlerLeak")
    private class CommentCallbackHandler extends CallbackHandler
    {
        /**
         * Receives the comment-list result for the request sent by loadComments.
         */
        @EventNotifyCenter.MessageHandler(message = 2305)
        public void onTopicCommentList(long topicId, TopicCommentInfo info)
        {
            // Both outcomes first end the pull-to-refresh and load-more indicators.
            commentList.onRefreshComplete();
            scrollListener.reset();
            if (info != null && info.isSucc())
            {
                // The first page replaces everything. For example, a refresh after 40 comments
                // were loaded leaves only the new 20. Later pages are merged into commentInfo,
                // whose start and more values feed canLoadMore.
                if (mStart == 0)
                {
                    comments.clear();
                    commentInfo = info;
                }
                else
                {
                    commentInfo.comments.addAll(info.comments);
                    commentInfo.start = info.start;
                    commentInfo.more = info.more;
                }
                // Each successful page is appended to the shared list before the adapter is
                // notified.
                comments.addAll(info.comments);
                commentAdapter.notifyDataSetChanged();
            }
            else
            {
                // A failed page gives back its offset, so the next load-more asks for it again.
                if (mStart >= PAGE_SIZE)
                {
                    // For example, if the page at 40 fails, mStart goes back to 20 and the next
                    // load-more asks for 40 again. A failed first page leaves mStart at 0.
                    mStart = mStart - PAGE_SIZE;
                }
                String msg = getString(R.string.load_error);
                // A non-empty server message is shown instead of the generic error string.
                if (info != null && !StringUtils.isEmpty(info.msg))
                {
                    msg = info.msg;
                }
                ToastUtil.showShortToast(msg);
            }
        }

        /**
         * Receives the result of a create or reply started by submitComment.
         */
        @EventNotifyCenter.MessageHandler(message = 2306)
        public void onTopicCommentCreate(long topicId, boolean succeed, SimpleBaseInfo info)
        {
            // Whatever the outcome, the content is shown, the progress is hidden and the dialog is
            // closed.
            showContent();
            setLoadingVisible(false);
            commentDialog.dismiss();
            if (info != null && info.isSucc())
            {
                // On success the list switches to newest-first and refreshes from offset 0. The
                // reply target and the inline draft are then cleared.
                setOrder(ORDER_TIME);
                commentList.setRefreshing();
                replyToId = 0;
                commentInput.setText("");
            }
            else if (info != null && info.code == 9001)
            {
                // For code 9001, a dialog offers real-name authentication. Confirming opens that
                // screen and closes the dialog; the draft and reply target are kept.
                final TitleDialog dialog = new TitleDialog(ResourceTopicCommentActivity.this);
                dialog.setTitle(R.string.dialog_title_nick_change_comfirm);
                dialog.centerMessage();
                dialog.setMessage("根据相关政策要求，你需要进行实名认证方可正常使用");
                dialog.setConfirmText("实名认证");
                dialog.showDialog();
                dialog.setCallback(new TitleDialog.ConfirmCallback()
                {
                    @Override
                    public void onConfirm()
                    {
                        ActivityLauncher.openAuthentication(ResourceTopicCommentActivity.this, false);
                        dialog.cancel();
                    }
                });
            }
            else
            {
                String msg = getString(R.string.home_gdetail_comment_create_err);
                if (info != null && !StringUtils.isEmpty(info.msg))
                {
                    msg = info.msg;
                }
                ToastUtil.showShortToast(msg);
            }
        }

        /**
         * Receives the praise result for one comment id.
         */
        @EventNotifyCenter.MessageHandler(message = 2307)
        public void onTopicCommentPraise(long commentId, SimpleBaseInfo info)
        {
            if (info != null && info.isSucc())
            {
                int index = -1;
                TopicCommentItem item = null;
                // Searches linearly for the first comment with that id. If none is found, for
                // example because a refresh replaced the list, nothing changes.
                for (TopicCommentItem comment : comments)
                {
                    ++index;
                    if (comment.commentID == commentId)
                    {
                        item = comment;
                        break;
                    }
                }
                if (item == null)
                    return;
                item = comments.get(index);
                // Toggles the flag and adjusts the count to match. For example, a praised comment
                // with 5 praises becomes unpraised with 4.
                if (item.isPraise())
                {
                    item.setPraise(false);
                    item.praiseCount--;
                }
                else
                {
                    item.setPraise(true);
                    item.praiseCount++;
                }
                commentAdapter.notifyDataSetChanged();
            }
            else
            {
                String msg = getString(R.string.home_gdetail_praise_comment_err);
                if (info != null && !StringUtils.isEmpty(info.msg))
                {
                    msg = info.msg;
                }
                ToastUtil.showShortToast(msg);
            }
        }
    }
}
