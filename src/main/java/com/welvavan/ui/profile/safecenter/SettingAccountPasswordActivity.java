/*
 * Lets the user set a new password after their account has been verified, choosing the reset
 * request by the verification route passed in the intent. onCreate reads the extras and registers
 * a result handler with EventNotifyCenter. The confirm button validates the trimmed input, sends
 * one AccountModule reset request tagged with requestTag and shows loading. The result comes back
 * as event 4100 and reaches onResetPasswordDone only when its tag matches, which then either
 * finishes the screen or shows the failure reason.
 */
package com.welvavan.ui.profile.safecenter;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.PhoneUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.account.AccountModule;
import com.welvavan.resources.R;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * 设置帐号密码
 */

public class SettingAccountPasswordActivity extends HTBaseActivity {
    public static final String EXTRA_ACCOUNT = "PARAM_ACCOUNT";
    public static final String EXTRA_SQ_ID = "PARAM_SQ_ID";
    public static final String EXTRA_SQ_ANSWER = "PARAM_SQ_ANSWER";

    /**
     * Built once per activity instance from the current time in milliseconds. It is sent with each
     * reset request and compared with the tag of the 4100 result, so results for other requests
     * are dropped.
     */
    private final String requestTag = String.valueOf(System.currentTimeMillis());

    private ResetPasswordHandler resultHandler;

    private EditText passwordEdit;
    private TextView confirmButton;

    private String account;
    private int sqId;
    private String sqAnswer;
    /**
     * When this is 1, a successful reset also broadcasts event 4101 on TopicEvents.
     */
    private int verificationOrder;
    /**
     * Selects the request in submitPassword: 0 is phone, 1 is email and 2 is security question. It
     * defaults to 0 when the extra is absent.
     */
    private int verifyFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account_password);

        resultHandler = new ResetPasswordHandler(this);
        // Registered before any request can be sent and removed in onDestroy, so results reach
        // this screen only while it exists.
        EventNotifyCenter.add(TopicEvents.class, resultHandler);

        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        sqId = getIntent().getIntExtra(EXTRA_SQ_ID, 0);
        sqAnswer = getIntent().getStringExtra(EXTRA_SQ_ANSWER);
        verificationOrder = getIntent().getIntExtra("PARAM_VERIFICATION_ORDER", 0);
        verifyFrom = getIntent().getIntExtra("PARAM_VERIFY_FROM", 0);

        init();
    }

    private void init() {
        setupTitleBar();
        findViews();
        setListeners();
    }

    private void setupTitleBar() {
        setTitleText("设置密码");

        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
    }

    private void findViews() {
        passwordEdit = (EditText) findViewById(R.id.edt_password);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
    }

    private void setListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(resultHandler);
    }

    private void submitPassword() {
        // Surrounding whitespace is dropped before validation and is not part of the submitted
        // password.
        String password = passwordEdit.getText().toString().trim();
        if (!checkPassword(password)) {
            passwordEdit.requestFocus();
            return;
        }

        // the request depends on how the account was verified
        if (verifyFrom == 1) {
            AccountModule.getInstance().resetPasswordByEmail(requestTag, account, password);
        } else if (verifyFrom == 0) {
            AccountModule.getInstance().resetPasswordByPhone(requestTag, account, password);
        } else if (verifyFrom == 2) {
            AccountModule.getInstance().resetPasswordBySecurityQuestion(requestTag, sqId, sqAnswer, password);
        } else {
            // Any other verifyFrom value sends nothing and leaves the loading indicator hidden.
            return;
        }

        setLoadingVisible(true);
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: empty, shorter
     * than 6 characters, then PhoneUtils.isPasswordStrong. For example, "abc12" has length 5 and
     * is rejected by the length check before strength is tested.
     */
    private boolean checkPassword(String password) {
        if (StringUtils.isEmpty(password)) {
            ToastUtil.showShortToast("密码不能为空");
            return false;
        }

        if (password.length() < 6) {
            ToastUtil.showShortToast("密码不能小于6位");
            return false;
        }

        if (!PhoneUtils.isPasswordStrong(password)) {
            ToastUtil.showShortToast("密码过于简单");
            return false;
        }

        return true;
    }

    private void onResetPasswordDone(boolean succ, SimpleBaseInfo info) {
        setLoadingVisible(false);
        if (succ) {
            if (verificationOrder == 1) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4101);
            }
            ToastUtil.showShortToast("密码已更新！");
            finish();
        } else {
            // The generic network error text is used unless the server info carries a non-empty
            // message.
            String reasonMsg = getString(R.string.network_error_and_try);
            if (info != null && !StringUtils.isEmpty(info.msg)) {
                reasonMsg = info.msg;
            }
            ToastUtil.showShortToast(reasonMsg);
        }
    }

    private static class ResetPasswordHandler extends CallbackHandler {
        /**
         * Weak so that the handler registered in EventNotifyCenter does not keep a destroyed
         * activity reachable. Each callback checks for null first.
         */
        private WeakReference<SettingAccountPasswordActivity> activityRef;

        private ResetPasswordHandler(SettingAccountPasswordActivity activity) {
            activityRef = new WeakReference<SettingAccountPasswordActivity>(activity);
        }

        @EventNotifyCenter.MessageHandler(message = 4100)
        public void onRecvResetPasswordResult(String tag, boolean succ, SimpleBaseInfo info) {
            if (activityRef.get() != null && activityRef.get().requestTag.equals(tag)) {
                activityRef.get().onResetPasswordDone(succ, info);
            }
        }
    }
}
