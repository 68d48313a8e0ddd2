package com.welvavan.ui.bbs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.PageList;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.topic.CommentEmpty;
import com.welvavan.data.topic.CommentItem;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.data.topic.TopicPostContent;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.dialog.ButtonItem;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.http.post.CommentDestroyRequest;
import com.welvavan.http.post.FavoriteCheckRequest;
import com.welvavan.http.post.FavoriteRequest;
import com.welvavan.http.post.PostDestroyRequest;
import com.welvavan.http.post.PostLockRequest;
import com.welvavan.http.post.PostUnlockRequest;
import com.welvavan.http.response.ResponseData;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.TopicDetailInfo;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.topic.TopicDetailItemAdapter;
import com.welvavan.utils.DraftPrefs;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.UserDisplayHelper;
import com.welvavan.widget.dialog.ReplyCommentDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic and its comments, page by page. The post id comes from the "postID" extra; replies go
 * through ReplyCommentDialog, and the poster and the forum's moderators get the post's management
 * actions.
 */
public class TopicDetailActivity extends HTBaseLoadingActivity implements TopicDetailItemAdapter.ItemClickListener {
    private static final int PAGE_SIZE = 20;
    /** ActivityLauncher starts comment screens with 550 and modify/move screens with 1. */
    private static final int REQUEST_COMMENT = 550;
    private static final int REQUEST_MODIFY = 1;

    private static final int TYPE_FAVOR_CHECK = 1;
    private static final int TYPE_FAVOR = 2;
    private static final int TYPE_DESTROY = 3;
    private static final int TYPE_LOCK = 4;
    private static final int TYPE_UNLOCK = 5;
    private static final int TYPE_COMMENT_DESTROY = 6;

    private long postID;
    private boolean isVideoTopic;
    private boolean fromNotification;
    private int pageNo = 1;
    private int totalPage = 1;
    private TopicItem topic;
    private TopicCategory category;
    private boolean isFavorite;
    private boolean isPraised;

    private ListView listView;
    private TopicDetailTitle titleView;
    private TopicDetailItemAdapter adapter;
    private TextView pageText;
    private TextView praiseText;
    private ReplyCommentDialog replyDialog;
    private Dialog pageDialog;

    private final FavoriteCheckRequest favorCheckRequest = new FavoriteCheckRequest();
    private final FavoriteRequest favorRequest = new FavoriteRequest();

    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 768)
        public void onTopicDetail(boolean succ, TopicDetailInfo info, int position, Context context) {
            // Every detail screen hears this id; only the reply to this screen's request counts.
            if (context != TopicDetailActivity.this) {
                return;
            }
            setLoadingVisible(false);
            if (succ && info != null && info.post != null) {
                bindDetail(info);
            } else if (topic == null) {
                showError();
                if (info != null && StringUtils.isNotEmpty(info.msg)) {
                    showErrorMessage(info.msg);
                }
            } else {
                ToastUtil.show(info != null && StringUtils.isNotEmpty(info.msg) ? info.msg : "加载失败，请重试");
            }
        }

        @EventNotifyCenter.MessageHandler(message = 602)
        public void onPraise(boolean succ, Object info, long id) {
            if (id != postID || topic == null) {
                return;
            }
            if (succ) {
                isPraised = true;
                topic.setPraise(topic.getPraise() + 1);
                updatePraise();
                titleView.updateFavor(topic);
                adapter.setPraiseCount(topic.getPraise());
            } else {
                ToastUtil.show("点赞失败，请重试");
            }
        }

        @EventNotifyCenter.MessageHandler(message = 604)
        public void onCheckPraised(boolean succ, long id, Object info) {
            if (id == postID) {
                isPraised = succ;
                updatePraise();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        postID = intent.getLongExtra("postID", 0);
        isVideoTopic = intent.getBooleanExtra("para_video_topic", false);
        fromNotification = intent.getBooleanExtra("FROM_NOTIFICATION", false);
        if (savedInstanceState != null) {
            pageNo = savedInstanceState.getInt("pageNo", 1);
        }
        EventNotifyCenter.add(TopicEvents.class, callback);

        setContentView(R.layout.activity_topic_detail_page);
        setTitleText("帖子详情");
        shouldReturnHome = fromNotification;
        rightImageButton.setVisibility(View.VISIBLE);
        rightImageButton.setImageResource(R.drawable.ic_more_options);
        rightImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTopicMenu();
            }
        });

        listView = (ListView) findViewById(R.id.topic_detail_list);
        titleView = new TopicDetailTitle(this);
        titleView.setVideoTopic(isVideoTopic);
        listView.addHeaderView(titleView);
        adapter = new TopicDetailItemAdapter(this);
        adapter.setClickListener(this);
        adapter.setSubarea(intent.getStringExtra("EXTRA_SUBAREA_NAME"), intent.getStringExtra("EXTRA_GAME_ID"));
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                adapter.onScrollStateChanged(scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });

        pageText = (TextView) findViewById(R.id.tv_detail_page);
        praiseText = (TextView) findViewById(R.id.tv_detail_praise);
        View.OnClickListener barListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.tv_detail_reply) {
                    showReplyDialog(null);
                } else if (id == R.id.tv_detail_prev) {
                    turnPage(pageNo - 1);
                } else if (id == R.id.tv_detail_next) {
                    turnPage(pageNo + 1);
                } else if (id == R.id.tv_detail_page) {
                    showPageChooser();
                } else if (id == R.id.tv_detail_praise) {
                    praise();
                }
            }
        };
        findViewById(R.id.tv_detail_reply).setOnClickListener(barListener);
        findViewById(R.id.tv_detail_prev).setOnClickListener(barListener);
        findViewById(R.id.tv_detail_next).setOnClickListener(barListener);
        pageText.setOnClickListener(barListener);
        praiseText.setOnClickListener(barListener);

        favorCheckRequest.setRequestType(TYPE_FAVOR_CHECK);
        favorCheckRequest.setListener(this);
        favorRequest.setRequestType(TYPE_FAVOR);
        favorRequest.setListener(this);

        showLoading();
        loadPage(pageNo);
        if (UserManager.getInstance().isLogin()) {
            favorCheckRequest.setPostId(postID);
            favorCheckRequest.execute();
            TopicRequestManager.getInstance().checkTopicPraised(postID);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pageNo", pageNo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callback);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        loadPage(pageNo);
    }

    private void loadPage(int page) {
        TopicRequestManager.getInstance().requestTopicDetail(postID, page, PAGE_SIZE, false, page, this);
    }

    private void turnPage(int page) {
        if (page < 1 || page > totalPage) {
            ToastUtil.show(page < 1 ? "已经是第一页" : "已经是最后一页");
            return;
        }
        setLoadingVisible(true);
        loadPage(page);
    }

    private void bindDetail(TopicDetailInfo info) {
        boolean firstBind = topic == null;
        topic = info.post;
        category = topic.getCategory();
        pageNo = Math.max(1, info.currPageNo);
        totalPage = Math.max(pageNo, info.totalPage);

        PageList list = adapter.getPageList();
        list.clear();
        list.setRemindUsers(info.remindUsers);
        // The post heads the first page only; later pages list comments alone.
        if (pageNo == 1) {
            list.add(topic);
        }
        if (StringUtils.isEmptyList(info.comments)) {
            if (pageNo == 1) {
                list.add(new CommentEmpty());
            }
        } else {
            list.addAll(info.comments);
        }
        adapter.setTopicCategory(category);
        adapter.notifyDataSetChanged();
        titleView.bindData(topic, true);
        titleView.setVisibility(pageNo == 1 ? View.VISIBLE : View.GONE);
        pageText.setText(pageNo + "/" + totalPage);
        updatePraise();
        showContent();
        if (!firstBind) {
            listView.setSelection(0);
        } else {
            // The browsing history of the Me tab lists each topic opened here.
            com.welvavan.utils.ReadHistoryManager.getInstance().add(postID, isVideoTopic, topic.getTitle());
        }
        if (pageNo == 1) {
            adapter.bookAvailableApps();
        }
    }

    private void updatePraise() {
        if (topic != null) {
            praiseText.setText(topic.getPraise() > 0 ? String.valueOf(topic.getPraise()) : "赞");
        }
        praiseText.setSelected(isPraised);
    }

    private void praise() {
        if (topic == null) {
            return;
        }
        if (!UserManager.getInstance().isLogin()) {
            ActivityLauncher.openLoginGate(this);
        } else if (isPraised) {
            ToastUtil.show("已经赞过了");
        } else {
            TopicRequestManager.getInstance().praiseTopic(postID);
        }
    }

    private void showPageChooser() {
        if (totalPage <= 1) {
            return;
        }
        // One grid shows a block of up to 20 pages around the current one.
        int start = (pageNo - 1) / 20 * 20 + 1;
        int end = Math.min(totalPage, start + 19);
        TopicDetailPageTurnLayout layout = new TopicDetailPageTurnLayout(this, pageNo, start, end, end - start + 1);
        layout.setOnPageItemClickListener(new TopicDetailPageTurnLayout.PageItemClickListener() {
            @Override
            public void onPageItemClick(int index) {
                if (pageDialog != null) {
                    pageDialog.dismiss();
                }
                if (index != pageNo) {
                    turnPage(index);
                }
            }
        });
        pageDialog = DialogHelper.showCustomView(layout);
    }

    private void showReplyDialog(CommentItem comment) {
        if (topic == null) {
            return;
        }
        if (!UserManager.getInstance().isLogin()) {
            ActivityLauncher.openLoginGate(this);
            return;
        }
        TopicPostContent draft = null;
        String json = DraftPrefs.getInstance().getString(DraftPrefs.COMMENT_TOPIC_ACTIVITY_KEY, "");
        if (StringUtils.isNotEmpty(json)) {
            draft = JsonUtils.fromJson(json, TopicPostContent.class);
            // A draft left on another post is not offered here.
            if (draft != null && draft.postId != postID) {
                draft = null;
            }
        }
        replyDialog = new ReplyCommentDialog(this, topic, comment, comment == null, draft);
        replyDialog.setReplyListener(new ReplyCommentDialog.ReplyListener() {
            @Override
            public void onSubmitSuccess() {
                // A new comment lands on the last page.
                loadPage(Math.max(pageNo, totalPage));
            }
        });
        replyDialog.showDialog();
    }

    private boolean isPoster() {
        UserBaseInfo user = topic.getUserInfo();
        return UserManager.getInstance().isLogin() && user != null
                && user.getUserID() == UserManager.getInstance().getUserid();
    }

    private boolean isModerator() {
        return UserManager.getInstance().isLogin() && category != null
                && UserDisplayHelper.containsUser(UserManager.getInstance().getUserid(), category.moderator);
    }

    private void showTopicMenu() {
        if (topic == null) {
            return;
        }
        List<ButtonItem> items = new ArrayList<>();
        items.add(new ButtonItem(isFavorite ? "取消收藏" : "收藏", new ButtonItem.ClickListener() {
            @Override
            public void onClick() {
                toggleFavorite();
            }
        }));
        items.add(new ButtonItem("复制正文", new ButtonItem.ClickListener() {
            @Override
            public void onClick() {
                copyText(topic.getDetail());
            }
        }));
        items.add(new ButtonItem("举报", new ButtonItem.ClickListener() {
            @Override
            public void onClick() {
                ActivityLauncher.openBbsReport(TopicDetailActivity.this, postID, 2);
            }
        }));
        if (isPoster()) {
            items.add(new ButtonItem("编辑", new ButtonItem.ClickListener() {
                @Override
                public void onClick() {
                    ActivityLauncher.openModifyTopic(TopicDetailActivity.this, topic,
                            new ArrayList<UserBaseInfo>(adapter.getPageList().getRemindUsers()));
                }
            }));
        }
        if (isModerator()) {
            items.add(new ButtonItem("移动", new ButtonItem.ClickListener() {
                @Override
                public void onClick() {
                    ActivityLauncher.openMoveTopic(TopicDetailActivity.this, topic);
                }
            }));
            items.add(new ButtonItem("锁定", new ButtonItem.ClickListener() {
                @Override
                public void onClick() {
                    PostLockRequest request = new PostLockRequest();
                    request.setPostId(postID);
                    request.setMemo("");
                    send(request, TYPE_LOCK);
                }
            }));
            items.add(new ButtonItem("解锁", new ButtonItem.ClickListener() {
                @Override
                public void onClick() {
                    PostUnlockRequest request = new PostUnlockRequest();
                    request.setPostId(postID);
                    send(request, TYPE_UNLOCK);
                }
            }));
        }
        if (isPoster() || isModerator()) {
            items.add(new ButtonItem("删除", ButtonItem.TYPE_HIGHLIGHT, new ButtonItem.ClickListener() {
                @Override
                public void onClick() {
                    confirm("确定删除这个帖子吗？", new Runnable() {
                        @Override
                        public void run() {
                            PostDestroyRequest request = new PostDestroyRequest();
                            request.setPostId(postID);
                            request.setMemo("");
                            send(request, TYPE_DESTROY);
                        }
                    });
                }
            }));
        }
        DialogHelper.showButtonList(this, items);
    }

    @Override
    public void onItemClick(boolean isTop, final CommentItem comment) {
        if (isTop || comment == null) {
            showReplyDialog(null);
            return;
        }
        List<ButtonItem> items = new ArrayList<>();
        items.add(new ButtonItem("回复", new ButtonItem.ClickListener() {
            @Override
            public void onClick() {
                showReplyDialog(comment);
            }
        }));
        items.add(new ButtonItem("复制", new ButtonItem.ClickListener() {
            @Override
            public void onClick() {
                copyText(comment.getText());
            }
        }));
        items.add(new ButtonItem("举报", new ButtonItem.ClickListener() {
            @Override
            public void onClick() {
                ActivityLauncher.openBbsReport(TopicDetailActivity.this, comment.getCommentID(), 3);
            }
        }));
        UserBaseInfo user = comment.getUserInfo();
        boolean ownComment = UserManager.getInstance().isLogin() && user != null
                && user.getUserID() == UserManager.getInstance().getUserid();
        if (ownComment || isModerator()) {
            items.add(new ButtonItem("删除", ButtonItem.TYPE_HIGHLIGHT, new ButtonItem.ClickListener() {
                @Override
                public void onClick() {
                    confirm("确定删除这条回复吗？", new Runnable() {
                        @Override
                        public void run() {
                            CommentDestroyRequest request = new CommentDestroyRequest();
                            request.setCommentId(comment.getCommentID());
                            send(request, TYPE_COMMENT_DESTROY);
                        }
                    });
                }
            }));
        }
        DialogHelper.showButtonList(this, items);
    }

    private void toggleFavorite() {
        if (!UserManager.getInstance().isLogin()) {
            ActivityLauncher.openLoginGate(this);
            return;
        }
        favorRequest.setPostId(postID);
        favorRequest.setFavorite(!isFavorite);
        favorRequest.execute();
    }

    private void send(com.welvavan.http.response.AppVersionProvider request, int type) {
        request.setRequestType(type);
        request.setListener(this);
        request.execute();
    }

    private void confirm(String message, final Runnable action) {
        DialogHelper.showMessageOkCancel(this, message, true, new DialogHelper.DialogListener() {
            @Override
            public void onConfirm() {
                action.run();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void copyText(String text) {
        if (StringUtils.isNotEmpty(text)) {
            ClipboardUtils.copyText(text);
            ToastUtil.show("已复制到粘贴板");
        }
    }

    @Override
    public void onSuccess(ResponseData response) {
        super.onSuccess(response);
        int type = response.getRequestType();
        boolean ok = response.getStatus() == 1;
        if (type == TYPE_FAVOR_CHECK) {
            isFavorite = ok && favorCheckRequest.isFavorite();
            return;
        }
        if (!ok) {
            ToastUtil.show(StringUtils.isNotEmpty(response.getMsg()) ? response.getMsg() : "操作失败，请重试");
            return;
        }
        switch (type) {
            case TYPE_FAVOR:
                isFavorite = favorRequest.isFavorite();
                ToastUtil.show(isFavorite ? "收藏成功" : "已取消收藏");
                break;
            case TYPE_DESTROY:
                ToastUtil.show("删帖成功");
                // Lists holding this post drop it on 619.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 619, true, postID);
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case TYPE_LOCK:
            case TYPE_UNLOCK:
                ToastUtil.show(type == TYPE_LOCK ? "已锁定" : "已解锁");
                break;
            case TYPE_COMMENT_DESTROY:
                ToastUtil.show("删除成功");
                loadPage(pageNo);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(ResponseData response) {
        super.onError(response);
        if (response.getRequestType() != TYPE_FAVOR_CHECK) {
            ToastUtil.show("网络错误，请重试");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (replyDialog != null) {
            replyDialog.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_COMMENT) {
                loadPage(Math.max(pageNo, totalPage));
            } else if (requestCode == REQUEST_MODIFY) {
                loadPage(pageNo);
            }
        }
    }
}
