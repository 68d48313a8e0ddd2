/*
 * Lets the user enter an email address and sends it to AccountModule as a new binding or as one of
 * two exchange steps, chosen by the PARAM_VERIFICATION_ORDER extra. A static handler holding a
 * weak reference receives message 4104. It passes the result back only when the tag matches this
 * instance's requestTag. On success the screen broadcasts 4101 and closes; on failure it shows a
 * toast and stays open.
 */
package com.welvavan.ui.profile.safecenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.resource.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.TopicEvents;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * 绑定邮箱
 */
public class BindingEmailActivity extends HTBaseActivity {

    private Context mContext;
    /**
     * A per-instance tag taken from the creation time. It is sent with every request and compared
     * in the handler, so results meant for other screens are ignored.
     */
    private final String requestTag = String.valueOf(System.currentTimeMillis());
    private ChangeEmailHandler changeEmailHandler;

    private TextView tipView;
    private EditText emailEdit;
    private TextView confirmView;
    /**
     * 11 and 12 select the two exchange-email calls; any other value, including the default 0,
     * binds a new email.
     */
    private int verificationOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_email);
        initialize(savedInstanceState);
    }

    private void initialize(Bundle savedInstanceState) {
        initFields(savedInstanceState);
        setupTitleBar();
        findViews();
        bindClickListeners();
        showTip();
    }

    private void initFields(Bundle savedInstanceState) {
        mContext = this;
        changeEmailHandler = new ChangeEmailHandler(this);
        // Registered before any request can be sent and removed in onDestroy.
        EventNotifyCenter.add(TopicEvents.class, changeEmailHandler);
        verificationOrder = getIntent().getIntExtra("PARAM_VERIFICATION_ORDER", 0);
    }

    private void setupTitleBar() {
        setTitleText("绑定邮箱");
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
    }

    private void findViews() {
        tipView = (TextView) findViewById(R.id.tv_binding_email_tip);
        emailEdit = (EditText) findViewById(R.id.edt_email);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
    }

    private void bindClickListeners() {
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmail();
            }
        });
    }

    private void showTip() {
        String bindingEmailTip;
        // Orders 11 and 12 share the exchange tip; every other order gets the new-email tip.
        if (verificationOrder == 11 || verificationOrder == 12) {
            bindingEmailTip = getString(R.string.verification_exchange_binding_email);
        } else {
            bindingEmailTip = getString(R.string.verification_binding_new_email);
        }
        tipView.setText(bindingEmailTip);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(changeEmailHandler);
    }

    /**
     * Static, with a weak reference, so the event center's hold on the handler does not keep a
     * destroyed activity alive.
     */
    private static class ChangeEmailHandler extends CallbackHandler {

        private WeakReference<BindingEmailActivity> activityRef;

        private ChangeEmailHandler(BindingEmailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @EventNotifyCenter.MessageHandler(message = 4104)
        public void onRecvChangeEmailResult(String requestTag, boolean success, SimpleBaseInfo info) {
            // Drops the result if the activity has been collected or the tag belongs to another
            // request.
            if (activityRef.get() == null || !activityRef.get().requestTag.equals(requestTag)) {
                return;
            }
            activityRef.get().onEmailBindResult(success, info);
        }
    }

    /**
     * The input is trimmed before validation. The loading indicator is shown only when a request
     * is actually sent, and onEmailBindResult hides it.
     */
    private void submitEmail() {
        String email = emailEdit.getText().toString().trim();
        if (!validateEmail(email)) {
            emailEdit.requestFocus();
        } else {
            setLoadingVisible(true);
            if (verificationOrder == 11) {
                AccountModule.getInstance().exchangeBindingEmail(requestTag, email);
            } else if (verificationOrder == 12) {
                AccountModule.getInstance().confirmExchangeBindingEmail(requestTag, email);
            } else {
                AccountModule.getInstance().bindNewEmail(requestTag, email);
            }
        }
    }

    /**
     * Checks only for an empty value and the presence of "@". For example, "a@" passes.
     */
    private boolean validateEmail(String email) {
        boolean result = false;
        if (StringUtils.isEmpty(email)) {
            ToastUtil.showShortToast("邮箱不能为空");
        } else if (!email.contains("@")) {
            ToastUtil.showShortToast("邮箱不合法");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * The server message from info.msg replaces the default text whenever it is non-empty. On
     * success the keyboard is hidden and 4101 is broadcast before the screen finishes.
     */
    private void onEmailBindResult(boolean successed, SimpleBaseInfo info) {
        setLoadingVisible(false);
        if (successed) {
            String msg = "绑定邮箱成功";
            if (!StringUtils.isEmpty(info.msg)) {
                msg = info.msg;
            }
            ToastUtil.showShortToast(msg);
            DensityUtils.hideKeyboard(emailEdit);
            EventNotifyCenter.notifyEvent(TopicEvents.class, 4101);
            finish();
        } else {
            String msg = "绑定邮箱失败，请重试";
            if (info != null && !StringUtils.isEmpty(info.msg)) {
                msg = info.msg;
            }
            ToastUtil.showShortToast(msg);
        }
    }
}
