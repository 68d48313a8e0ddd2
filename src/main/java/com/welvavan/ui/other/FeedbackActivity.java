package com.welvavan.ui.other;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.ToastUtil;

/**
 * Suggestions about the app: the text (and a contact, if given) goes to the complaint service
 * with no target (id 0, type 0).
 */
public class FeedbackActivity extends HTBaseActivity {
    private final String requestTag = String.valueOf(System.currentTimeMillis());
    private EditText contentInput;
    private EditText contactInput;

    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 600)
        public void onSubmit(String tag, boolean succ, String msg) {
            if (!requestTag.equals(tag)) {
                return;
            }
            setLoadingVisible(false);
            if (succ) {
                ToastUtil.showShortToast("感谢您的反馈");
                finish();
            } else {
                ToastUtil.showShortToast(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_page);
        setTitleText("意见反馈");
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        contentInput = (EditText) findViewById(R.id.et_feedback_content);
        contactInput = (EditText) findViewById(R.id.et_feedback_contact);
        findViewById(R.id.tv_feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        EventNotifyCenter.add(TopicEvents.class, callback);
    }

    private void submit() {
        String content = contentInput.getText().toString().trim();
        if (content.length() < 5) {
            ToastUtil.showShortToast("请至少输入5个字");
            return;
        }
        String contact = contactInput.getText().toString().trim();
        if (StringUtils.isNotEmpty(contact)) {
            content = content + "\n联系方式：" + contact;
        }
        setLoadingVisible(true);
        ProfileApi.getInstance().submitComplaint(requestTag, 0, 0, 0, content, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callback);
    }
}
