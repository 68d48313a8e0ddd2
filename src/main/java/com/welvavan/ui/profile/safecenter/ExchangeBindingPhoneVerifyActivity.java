/*
 * Runs a screen that verifies the user with an SMS code sent to the bound phone, then moves on to
 * binding a new phone. Before a code is sent, the user must pass a CaptchaDialog, whose ticket and
 * random string go with the SMS request. The typed code is then verified, and both replies return
 * through a handler registered with EventNotifyCenter and filtered by requestTag. The handler also
 * reacts to an appeal-status event, which a tap on the phone tip starts through AccountModule, and
 * to a close-page event. Email verification instead returns here through onActivityResult. Either
 * success opens the bind-phone screen and finishes this one after 300 ms with no transition
 * animation.
 */
package com.welvavan.ui.profile.safecenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.vcode.VCodeRequester;
import com.welvavan.module.vcode.VCodeResult;
import com.welvavan.module.vcode.VCodeVerifyResult;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.CountDownButton;
import com.welvavan.widget.dialog.CaptchaDialog;

import java.lang.ref.WeakReference;

/**
 * 换绑手机验证
 */
public class ExchangeBindingPhoneVerifyActivity extends HTBaseActivity {
    private static final String TAG = "ExchangeBindingPhoneActivity";

    public static final String PARAM_BINDING_PHONE = "PARAM_BINDING_PHONE";
    public static final String PARAM_BINDING_EMAIL = "PARAM_BINDING_EMAIL";

    /**
     * Request code that onActivityResult matches against the email verification started by
     * openEmailVerify.
     */
    private static final int ACTIVITY_REQUEST_VERIFY = 0x0101;
    /**
     * Tag for each instance, sent with every request and compared in the event handler to ignore
     * replies meant for other screens.
     */
    private final String requestTag = String.valueOf(System.currentTimeMillis());

    private Activity activity;
    /**
     * At most one dialog is kept: showCaptcha dismisses any earlier one before making a new one,
     * and onDestroy dismisses and clears it.
     */
    private CaptchaDialog captchaDialog;
    private PhoneVerifyEventHandler notifyHandler;

    private CountDownButton countDownButton = null;

    private String bindingPhone;
    private String bindingEmail;

    private TextView verificationTipView;
    private EditText vcodeInput;
    private Button vcodeButton;
    private TextView nextStepView;
    private TextView phoneVerifyTipView;
    private TextView emailVerifyTipView;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_vcode) {
                // The code button opens the captcha first instead of requesting the SMS directly;
                // the send happens in the captcha's onSuccess.
                showCaptcha();
            } else if (id == R.id.tv_next_step) {
                submitVCode();
            } else if (id == R.id.tv_phone_verify_tip) {
                // Logs the event, then asks AccountModule for appeal status. The reply arrives as
                // message 12880, which onAccountNeedAppeal turns into openAppeal.
                StatisticsManager.getInstance().logEvent("click_account_audit_entrance");
                AccountModule.getInstance().requestAppealStatus(ApiEndpoints.changeBindPhoneGetUrl);
            } else if (id == R.id.tv_email_verify_tip) {
                openEmailVerify();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exchange_binding_phone);
        init(savedInstanceState);
    }

    private void init(Bundle savedInstanceState) {
        initData(savedInstanceState);
        initTitle();
        findViews();
        bindListeners();

        showVerifyTip();
    }

    private void initData(Bundle savedInstanceState) {
        activity = this;

        notifyHandler = new PhoneVerifyEventHandler(this);
        EventNotifyCenter.add(TopicEvents.class, notifyHandler);

        bindingPhone = getIntent().getStringExtra(PARAM_BINDING_PHONE);
        bindingEmail = getIntent().getStringExtra(PARAM_BINDING_EMAIL);
    }

    private void initTitle() {
        setTitleText("换绑手机");
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
    }

    private void findViews() {
        verificationTipView = (TextView) findViewById(R.id.tv_verification_tip);
        vcodeInput = (EditText) findViewById(R.id.et_vcode);
        vcodeButton = (Button) findViewById(R.id.btn_vcode);
        nextStepView = (TextView) findViewById(R.id.tv_next_step);
        phoneVerifyTipView = (TextView) findViewById(R.id.tv_phone_verify_tip);
        emailVerifyTipView = (TextView) findViewById(R.id.tv_email_verify_tip);
    }

    private void bindListeners() {
        vcodeButton.setOnClickListener(clickListener);
        nextStepView.setOnClickListener(clickListener);

        phoneVerifyTipView.setOnClickListener(clickListener);
        emailVerifyTipView.setOnClickListener(clickListener);
    }

    private void showVerifyTip() {
        // 隐藏手机号中间四位
        String maskPhone = bindingPhone.substring(0, 3) + "****" + bindingPhone.substring(7);
        // With the phone 13812345678, substring(0, 3) gives 138 and substring(7) gives 5678, so
        // the tip ends in 138****5678.
        String verifyTip = getString(R.string.verification_phone_tip) + maskPhone;
        verificationTipView.setText(verifyTip);
    }

    private void openAppeal(boolean showAppeal) {
        // The flag comes unchanged from the 12880 event.
        ActivityLauncher.startAccountAppeal(activity, showAppeal);
    }

    private void openEmailVerify() {
        // With no bound email, only a toast is shown. Otherwise the shared verify screen starts
        // for result with the email, 11 and 1.
        if (!StringUtils.isEmpty(bindingEmail)) {
            ActivityLauncher.startExchangeVerifyForResult(activity, ACTIVITY_REQUEST_VERIFY, bindingEmail, 11, 1, R.anim.anim_activity_exit_static);
        } else {
            ToastUtil.showMessage("您还没有绑定的邮箱哦！");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful return from email verification opens the bind-phone screen with 9, while a
        // direct SMS success uses 8.
        if (requestCode == ACTIVITY_REQUEST_VERIFY && resultCode == RESULT_OK) {
            ActivityLauncher.startBindPhone(activity, 9);
            finishDelayed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(notifyHandler);

        // Dismissed here so the dialog is not left showing over a destroyed activity.
        if (captchaDialog != null) {
            captchaDialog.dismiss();
            captchaDialog = null;
        }
    }

    private void showCaptcha() {
        if (captchaDialog != null) {
            captchaDialog.dismiss();
        }

        captchaDialog = new CaptchaDialog(activity, new CaptchaDialog.CaptchaCallback() {
            @Override
            public void onSuccess(String ticket, String randstr) {
                // A passed captcha sends its ticket and random string with the SMS request, using
                // 4, the number verifyVCode also receives. The dialog is then dismissed, and
                // loading stays until onVCodeSent.
                setLoadingVisible(true);
                VCodeRequester.sendSmsCode(requestTag, bindingPhone, ticket, randstr, 4);
                captchaDialog.dismiss();
            }

            @Override
            public void onFailure() {
                // A failed captcha only closes the dialog; no code is requested.
                captchaDialog.dismiss();
            }

            @Override
            public void onError(String errMsg) {
                // On a load error the dialog is not dismissed here; a toast is shown and the
                // message is logged.
                ToastUtil.show(R.string.login_captcha_load_failed);
                Logger.e(TAG, "onVerifyError: " + errMsg);
            }
        });
        captchaDialog.show();
    }

    private void submitVCode() {
        String vcode = vcodeInput.getText().toString().trim();
        if (StringUtils.isEmpty(vcode)) {
            ToastUtil.showMessage("验证码不能为空");
            vcodeInput.requestFocus();
        } else {
            // The keyboard is hidden before the request, while the email screen hides it only
            // after success.
            DensityUtils.hideKeyboard(vcodeInput);
            setLoadingVisible(true);
            VCodeRequester.verifyVCode(requestTag, bindingPhone, 4, vcode);
        }
    }

    private void onVCodeSent(boolean succeed, String phone, VCodeResult res) {
        setLoadingVisible(false);
        if (succeed) {
            if (null == countDownButton) {
                int color = ThemeUtils.getColor(activity, R.attr.normalSecondGreen);
                // A countTime of 0 falls back to 41 * 1000 = 41000; any other value is used as
                // given.
                int timeout = res.countTime == 0 ? 41 * 1000 : res.countTime;
                countDownButton = new CountDownButton(timeout, vcodeButton, R.string.getVcode, color, color);
            }
            if (null != countDownButton) {
                countDownButton.start();
            }
        } else {
            String msg = "获取验证码失败，请重试!";
            if (res != null && !StringUtils.isEmpty(res.msg)) {
                msg = res.msg;
            }
            ToastUtil.showMessage(msg);
        }
    }

    private void onVCodeVerified(boolean succeed, String phone, VCodeVerifyResult res) {
        setLoadingVisible(false);
        if (succeed) {
            ActivityLauncher.startBindPhone(activity, 8);
            finishDelayed();
        } else {
            // This default is shown when the result is null or its message is empty.
            String msg = "验证失败，请重试";
            if (res != null && !StringUtils.isEmpty(res.msg)) {
                msg = res.msg;
            }
            ToastUtil.showMessage(msg);
        }
    }

    private void finishDelayed() {
        // Posted through the input view, so the finish runs on the UI thread 300 ms after the
        // bind-phone screen is started.
        vcodeInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                ExchangeBindingPhoneVerifyActivity.this.finish();
            }
        }, 300);
    }

    /**
     * Every finish of this screen, including the delayed one and the close event, plays no
     * transition animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Static class with a weak reference, so its registration does not keep a destroyed activity
     * reachable. Code replies are filtered by requestTag.
     */
    private static class PhoneVerifyEventHandler extends CallbackHandler {
        private WeakReference<ExchangeBindingPhoneVerifyActivity> activityRef;

        private PhoneVerifyEventHandler(ExchangeBindingPhoneVerifyActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @EventNotifyCenter.MessageHandler(message = 4097)
        public void onVCode(String requestTag, boolean succeed, String msg, String phone, int business, int type, VCodeResult res) {
            if (null != activityRef.get() && activityRef.get().requestTag.equals(requestTag)) {
                activityRef.get().onVCodeSent(succeed, phone, res);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4098)
        public void onVCodeVerify(String requestTag, boolean succeed, String msg, String phone, String vcode, VCodeVerifyResult res) {
            if (null != activityRef.get() && activityRef.get().requestTag.equals(requestTag)) {
                activityRef.get().onVCodeVerified(succeed, phone, res);
            }
        }

        /**
         * Handles message 12880 by opening the appeal screen with the flag the event carries.
         */
        @EventNotifyCenter.MessageHandler(message = 12880)
        public void onAccountNeedAppeal(boolean showAppeal) {
            activityRef.get().openAppeal(showAppeal);
        }

        /**
         * Handles message 12883 by closing this screen; unlike the code events, it checks no
         * requestTag.
         */
        @EventNotifyCenter.MessageHandler(message = 12883)
        public void onNotifyPageClose() {
            activityRef.get().finish();
        }
    }
}
