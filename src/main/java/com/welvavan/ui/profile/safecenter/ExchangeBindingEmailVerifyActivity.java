/*
 * Runs a screen that verifies the user with a code emailed to the bound address, then moves on to
 * binding a new email. The bound email and phone arrive as intent extras. Tapping the code button
 * asks VCodeRequester to send a code, and tapping next submits the typed code. Both replies come
 * back later through a handler that initData registers with EventNotifyCenter and onDestroy
 * removes; the handler passes on only events that carry this activity's requestTag. A link in the
 * tip text offers phone verification instead, and its RESULT_OK also leads to the bind-email
 * screen. Either success opens the next screen and finishes this one after a short delay.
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
import com.welvavan.module.TopicEvents;
import com.welvavan.module.vcode.VCodeRequester;
import com.welvavan.module.vcode.VCodeResult;
import com.welvavan.module.vcode.VCodeVerifyResult;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.CountDownButton;
import com.welvavan.widget.textview.movement.LinkMovementBinder;
import com.welvavan.widget.textview.movement.LinkSpanBuilder;

import java.lang.ref.WeakReference;

/**
 * 换绑邮箱验证
 */
public class ExchangeBindingEmailVerifyActivity extends HTBaseActivity {
    public static final String PARAM_BINDING_PHONE = "PARAM_BINDING_PHONE";
    public static final String PARAM_BINDING_EMAIL = "PARAM_BINDING_EMAIL";

    /**
     * Request code that onActivityResult matches against the phone verification started by
     * openPhoneVerify.
     */
    private static final int ACTIVITY_REQUEST_VERIFY = 0x0101;
    /**
     * A tag for each instance, built from its creation time in milliseconds. It is sent with every
     * send and verify request and compared in the event handler, so replies to another screen's
     * requests are ignored.
     */
    private final String requestTag = String.valueOf(System.currentTimeMillis());

    private Activity activity;
    private EmailVerifyEventHandler notifyHandler;

    /**
     * Created on the first successful send and reused on later sends, so the countdown length
     * comes only from the first response's countTime.
     */
    private CountDownButton countDownButton = null;

    private String bindingPhone;
    private String bindingEmail;

    private TextView verificationTipView;
    private EditText vcodeInput;
    private Button vcodeButton;
    private TextView nextStepView;
    private TextView otherVerifyTipView;

    /**
     * One listener for both the code button and the next-step view; it dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_vcode) {
                requestVCode();
            } else if (id == R.id.tv_next_step) {
                submitVCode();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exchange_binding_email_verify);
        init(savedInstanceState);
    }

    /**
     * initData must run before showVerifyTip because the tip reads bindingEmail. findViews must
     * run before bindListeners and showVerifyTip because both use the views it looks up.
     */
    private void init(Bundle savedInstanceState) {
        initData(savedInstanceState);
        initTitle();
        findViews();
        bindListeners();

        showVerifyTip();
    }

    private void initData(Bundle savedInstanceState) {
        activity = this;

        notifyHandler = new EmailVerifyEventHandler(this);
        // Registered before any request can be sent, so no reply is missed; it is paired with the
        // remove in onDestroy.
        EventNotifyCenter.add(TopicEvents.class, notifyHandler);

        bindingPhone = getIntent().getStringExtra(PARAM_BINDING_PHONE);
        bindingEmail = getIntent().getStringExtra(PARAM_BINDING_EMAIL);
    }

    private void initTitle() {
        setTitleText("换绑邮箱");
        // Hides two views inherited from HTBaseActivity that this screen does not show.
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
    }

    private void findViews() {
        verificationTipView = (TextView) findViewById(R.id.tv_verification_tip);
        vcodeInput = (EditText) findViewById(R.id.et_vcode);
        vcodeButton = (Button) findViewById(R.id.btn_vcode);
        nextStepView = (TextView) findViewById(R.id.tv_next_step);
        otherVerifyTipView = (TextView) findViewById(R.id.tv_other_verify_tip);
    }

    private void bindListeners() {
        vcodeButton.setOnClickListener(clickListener);
        nextStepView.setOnClickListener(clickListener);

        String otherTip = getString(R.string.exchange_binding_email_tip_by_phone);
        otherVerifyTipView.setText(otherTip);
        // Builds an underlined, colored link span for the given phrase whose click calls
        // openPhoneVerify. The binder then attaches it to the tip view after the tip text has been
        // set on that view.
        LinkSpanBuilder link1 = new LinkSpanBuilder()
                .setText("手机验证换绑")
                .setUnderlined(true)
                .setTextColor(getResources().getColor(R.color.exchange_phone_by_email_verify))
                .setOnLinkClickListener(new LinkSpanBuilder.LinkClickListener() {
                    @Override
                    public void onLinkClick(String value) {
                        openPhoneVerify();
                    }
                });
        new LinkMovementBinder()
                .setTextView(otherVerifyTipView)
                .addLink(link1)
                .apply();
    }

    private void showVerifyTip() {
        // The tip is the resource text followed by the full, unmasked email.
        String verifyTip = getString(R.string.verification_email_tip) + bindingEmail;
        verificationTipView.setText(verifyTip);
    }

    private void openPhoneVerify() {
        // With no bound phone, only a toast is shown. Otherwise the shared verify screen starts
        // for result with ACTIVITY_REQUEST_VERIFY, the phone, 7 and 0, and a static exit
        // animation.
        if (!StringUtils.isEmpty(bindingPhone)) {
            ActivityLauncher.startExchangeVerifyForResult(activity, ACTIVITY_REQUEST_VERIFY, bindingPhone, 7, 0, R.anim.anim_activity_exit_static);
        } else {
            ToastUtil.showMessage("您还没有绑定的手机哦！");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the phone verification counts; a cancel or any other
        // request code leaves this screen open.
        if (requestCode == ACTIVITY_REQUEST_VERIFY && resultCode == RESULT_OK) {
            ActivityLauncher.startBindEmail(activity, 12);
            finishDelayed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(notifyHandler);
    }

    private void requestVCode() {
        // The loading indicator stays visible until onVCodeSent hides it.
        setLoadingVisible(true);
        // Requests an email code with empty strings as the two middle arguments and 12 as the
        // last, the same number that verifyVCode receives in submitVCode.
        VCodeRequester.sendEmailCode(requestTag, bindingEmail, "", "", 12);
    }

    private void submitVCode() {
        // Trimming means input made only of spaces counts as empty, so no request is sent for it.
        String vcode = vcodeInput.getText().toString().trim();
        if (StringUtils.isEmpty(vcode)) {
            ToastUtil.showMessage("验证码不能为空");
            vcodeInput.requestFocus();
        } else {
            setLoadingVisible(true);
            VCodeRequester.verifyVCode(requestTag, bindingEmail, 12, vcode);
        }
    }

    private void onVCodeSent(boolean succeed, String phone, VCodeResult res) {
        setLoadingVisible(false);
        if (succeed) {
            if (null == countDownButton) {
                int color = ThemeUtils.getColor(activity, R.attr.normalSecondGreen);
                // A countTime of 0 in the reply falls back to 41 * 1000 = 41000; any other
                // countTime is passed on unchanged.
                int timeout = res.countTime == 0 ? 41 * 1000 : res.countTime;
                countDownButton = new CountDownButton(timeout, vcodeButton, R.string.getVcode, color, color);
            }
            if (null != countDownButton) {
                countDownButton.start();
            }
        } else {
            // This default is shown when the result is null or carries an empty message.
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
            // A successful email verification opens the bind-email screen with 11, while success
            // through the phone path uses 12.
            ActivityLauncher.startBindEmail(activity, 11);
            DensityUtils.hideKeyboard(vcodeInput);

            finishDelayed();
        } else {
            String msg = "验证失败，请重试";
            if (res != null && !StringUtils.isEmpty(res.msg)) {
                msg = res.msg;
            }
            ToastUtil.showMessage(msg);
        }
    }

    private void finishDelayed() {
        // The finish is posted through the input view, so it runs on the UI thread 500 ms later,
        // after the next screen has been started.
        vcodeInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                ExchangeBindingEmailVerifyActivity.this.finish();
            }
        }, 500);
    }

    /**
     * A static class holding only a weak reference, so its registration with the notification
     * center does not keep a destroyed activity reachable.
     */
    private static class EmailVerifyEventHandler extends CallbackHandler {
        private WeakReference<ExchangeBindingEmailVerifyActivity> activityRef;

        private EmailVerifyEventHandler(ExchangeBindingEmailVerifyActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Handles message 4097 with send results. It drops events whose tag differs from
         * requestTag and events that arrive after the activity has been collected.
         */
        @EventNotifyCenter.MessageHandler(message = 4097)
        public void onVCode(String requestTag, boolean succeed, String msg, String phone, int business, int type, VCodeResult res) {
            if (null != activityRef.get() && activityRef.get().requestTag.equals(requestTag)) {
                activityRef.get().onVCodeSent(succeed, phone, res);
            }
        }

        /**
         * Handles message 4098 with verify results, filtered the same way as the send results.
         */
        @EventNotifyCenter.MessageHandler(message = 4098)
        public void onVCodeVerify(String requestTag, boolean succeed, String msg, String phone, String vcode,
                                  VCodeVerifyResult res) {
            if (null != activityRef.get() && activityRef.get().requestTag.equals(requestTag)) {
                activityRef.get().onVCodeVerified(succeed, phone, res);
            }
        }
    }
}
