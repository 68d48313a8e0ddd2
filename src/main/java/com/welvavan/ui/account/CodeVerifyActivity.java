package com.welvavan.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.data.SessionInfo;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.vcode.VCodeRequester;
import com.welvavan.module.vcode.VCodeResult;
import com.welvavan.module.vcode.VCodeVerifyResult;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.CountDownButton;
import com.welvavan.widget.dialog.CaptchaDialog;

/**
 * Enter the code sent to a phone. The phone, the seconds left before a new code may be asked for,
 * the business type and the send type (SMS or voice) come from the starter. For the login business
 * (1) a verified code logs in; otherwise the verified phone and code go back as the result.
 */
public class CodeVerifyActivity extends HTBaseActivity {
    private static final int BUSINESS_LOGIN = 1;

    private final String requestTag = String.valueOf(System.currentTimeMillis());
    private String phone;
    private int business;
    private int sendType;
    private String verifiedCode;
    private EditText codeInput;
    private Button resendButton;
    private CountDownButton countDown;
    private CaptchaDialog captchaDialog;

    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 4097)
        public void onVCode(String tag, boolean succ, String msg, String phoneNumber, int businessType, int type,
                VCodeResult result) {
            if (requestTag.equals(tag)) {
                setLoadingVisible(false);
                if (succ) {
                    startCountDown(result != null && result.countTime > 0 ? result.countTime : 60000);
                } else {
                    ToastUtil.showShortToast(msg);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4098)
        public void onVCodeVerify(String tag, boolean succ, String msg, String phoneNumber, String vcode,
                VCodeVerifyResult result) {
            if (!requestTag.equals(tag)) {
                return;
            }
            if (!succ) {
                setLoadingVisible(false);
                ToastUtil.showShortToast(StringUtils.isNotEmpty(msg) ? msg : "验证失败，请重试");
            } else if (business == BUSINESS_LOGIN) {
                verifiedCode = vcode;
                AccountModule.getInstance().loginWithVCode(phone, vcode);
            } else {
                setLoadingVisible(false);
                Intent data = new Intent();
                data.putExtra("phone", phone);
                data.putExtra("vcode", vcode);
                setResult(RESULT_OK, data);
                finish();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 613)
        public void onLogin(SessionInfo info, String msg) {
            if (verifiedCode == null) {
                return;
            }
            setLoadingVisible(false);
            if (info != null && info.isSucc()) {
                ToastUtil.show(R.string.login_succeed);
                setResult(RESULT_OK);
                finish();
            } else if (info == null || !info.isEnterBlackRoom()) {
                ToastUtil.showShortToast(info == null ? msg : ErrorMessageUtils.getErrorMessage(info.code, info.msg));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        business = intent.getIntExtra("business", BUSINESS_LOGIN);
        sendType = intent.getIntExtra("vcode_type", 0);
        setContentView(R.layout.activity_code_verify_page);
        setTitleText("输入验证码");
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.tv_code_tip)).setText(
                (sendType == 1 ? "语音验证码将拨打至 " : "验证码已发送至 ") + phone);
        codeInput = (EditText) findViewById(R.id.et_code);
        resendButton = (Button) findViewById(R.id.btn_code_resend);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resend();
            }
        });
        findViewById(R.id.tv_code_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        EventNotifyCenter.add(TopicEvents.class, callback);
        startCountDown(intent.getIntExtra("count_time", 60) * 1000);
    }

    private void startCountDown(int millis) {
        if (countDown != null) {
            countDown.cancel();
        }
        int color = ThemeUtils.getColor(this, R.attr.normalSecondGreen);
        countDown = new CountDownButton(millis, resendButton, R.string.getVcode, color, color);
        countDown.start();
    }

    private void resend() {
        if (captchaDialog != null) {
            captchaDialog.dismiss();
        }
        captchaDialog = new CaptchaDialog(this, new CaptchaDialog.CaptchaCallback() {
            @Override
            public void onSuccess(String ticket, String randStr) {
                setLoadingVisible(true);
                VCodeRequester.sendVCode(requestTag, phone, ticket, randStr, business, sendType);
                captchaDialog.dismiss();
            }

            @Override
            public void onFailure() {
                captchaDialog.dismiss();
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtil.show(R.string.login_captcha_load_failed);
            }
        });
        captchaDialog.show();
    }

    private void submit() {
        String code = codeInput.getText().toString().trim();
        if (StringUtils.isEmpty(code)) {
            ToastUtil.showShortToast("验证码不能为空");
            codeInput.requestFocus();
            return;
        }
        setLoadingVisible(true);
        VCodeRequester.verifyVCode(requestTag, phone, business, code);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callback);
        if (countDown != null) {
            countDown.cancel();
        }
        if (captchaDialog != null) {
            captchaDialog.dismiss();
        }
    }
}
