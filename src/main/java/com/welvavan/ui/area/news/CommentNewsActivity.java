package com.welvavan.ui.area.news;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.news.NewsRequest;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.ToastUtil;

/**
 * Writes a comment on a news item ("news_id"), or a reply to one of its comments ("comment_id",
 * quoted with "nickname" and "ref_comment"; 0 when commenting on the news itself).
 */
public class CommentNewsActivity extends HTBaseActivity {
    private static final int MAX_LENGTH = 500;

    private final String requestTag = String.valueOf(System.currentTimeMillis());
    private long newsId;
    private long commentId;
    private EditText contentInput;

    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1027)
        public void onReply(boolean succ, SimpleBaseInfo info, String tag) {
            if (!requestTag.equals(tag)) {
                return;
            }
            setLoadingVisible(false);
            rightButton.setEnabled(true);
            if (succ) {
                ToastUtil.showShortToast("评论成功");
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtil.showShortToast(info != null && StringUtils.isNotEmpty(info.msg) ? info.msg : "评论失败，请重试");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsId = getIntent().getLongExtra("news_id", 0);
        commentId = getIntent().getLongExtra("comment_id", 0);
        setContentView(R.layout.activity_comment_news_page);
        setTitleText(commentId > 0 ? "回复评论" : "发表评论");
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        TextView quote = (TextView) findViewById(R.id.tv_comment_news_quote);
        String title = getIntent().getStringExtra("news_title");
        String nick = getIntent().getStringExtra("nickname");
        String refComment = getIntent().getStringExtra("ref_comment");
        quote.setText(commentId > 0 && StringUtils.isNotEmpty(refComment)
                ? "回复 " + nick + "：" + refComment : (title == null ? "" : title));
        contentInput = (EditText) findViewById(R.id.et_comment_news);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("发送");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        EventNotifyCenter.add(TopicEvents.class, callback);
    }

    private void send() {
        String text = contentInput.getText().toString().trim();
        if (text.length() < 2) {
            ToastUtil.showShortToast("内容不能少于2个字");
            return;
        }
        if (text.length() > MAX_LENGTH) {
            ToastUtil.showShortToast("内容不能超过" + MAX_LENGTH + "个字");
            return;
        }
        rightButton.setEnabled(false);
        setLoadingVisible(true);
        NewsRequest.getInstance().replyToComment(newsId, commentId, text, requestTag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callback);
    }
}
