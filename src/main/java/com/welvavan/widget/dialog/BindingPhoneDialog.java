/*
 * Shows a dialog where the user types a phone number, gets an SMS verification code after passing
 * a captcha, and submits the code to bind that phone to the account. Tapping the get-code button
 * checks the number, opens a CaptchaDialog and, on captcha success, asks VCodeRequester to send
 * the SMS. Tapping confirm checks both fields and asks VCodeRequester to verify the code. Results
 * come back as EventNotifyCenter messages to callbackHandler, which handles only those carrying
 * this dialog's tag. A verified code starts AccountModule.bindPhone, and a successful bind closes
 * the dialog, while the loading overlay is shown for each pending request.
 */
package com.welvavan.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.resource.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.PhoneUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.module.vcode.VCodeRequester;
import com.welvavan.module.vcode.VCodeResult;
import com.welvavan.module.vcode.VCodeVerifyResult;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.CountDownButton;

public class BindingPhoneDialog extends Dialog {

    public static final String TAG = "BindingPhoneDialog";

    private EditText phoneInput;
    private EditText vcodeInput;
    private TextView getVcodeButton;
    private TextView confirmButton;
    private View containerView;
    private View loadingView;

    /**
     * Created lazily on the first successful code request and reused for later ones; dismiss
     * cancels it and sets it back to null.
     */
    private CountDownButton countDownTimer = null;
    /**
     * The captcha dialog currently open, if any; each get-code tap replaces it, and dismiss closes
     * it.
     */
    private CaptchaDialog captchaDialog;

    /**
     * Sent with every request this dialog makes and compared in each handler, so results from
     * other senders on the same message ids are ignored.
     */
    private final String tag = String.valueOf(System.currentTimeMillis());

    /**
     * Each annotated method receives the EventNotifyCenter message with the given id and only
     * forwards it when the tag matches.
     */
    @SuppressLint("HandlerLeak")
    private final CallbackHandler callbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 4097)
        public void onVCode(String tag, boolean succeed, String msg, String phone, int business, int type,
                            VCodeResult res) {
            // equals is called on this dialog's own non-null tag, so a message with a null tag is
            // simply ignored.
            if (BindingPhoneDialog.this.tag.equals(tag)) {
                onVCodeResult(succeed, phone, res);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4098)
        public void onVCodeVerify(String tag, boolean succeed, String msg, String phone, String vcode, VCodeVerifyResult res) {
            if (BindingPhoneDialog.this.tag.equals(tag)) {
                onVerifyResult(succeed, phone, res);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4107)
        public void onRecvBindingPhoneResult(String tag, boolean succ, SimpleBaseInfo info) {
            if (BindingPhoneDialog.this.tag.equals(tag)) {
                onBindingResult(succ, info);
            }
        }

    };

    public BindingPhoneDialog(@NonNull Context context) {
        super(context, ThemeUtils.getDialogTheme());
    }

    public static BindingPhoneDialog newInstance(Context context) {
        return new BindingPhoneDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in dismiss, so results are only delivered while the dialog
        // is alive.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_binding_phone);

        // bindViews must run first because applyTheme and setupListeners both dereference the view
        // fields it fills.
        bindViews();

        applyTheme();

        setupListeners();
    }

    @Override
    public void dismiss() {
        // Besides closing, this also closes any open captcha dialog, cancels the countdown and
        // drops its reference.
        super.dismiss();
        // Unregisters the handler so late results no longer reach this dialog's methods.
        EventNotifyCenter.remove(callbackHandler);
        if (captchaDialog != null) {
            captchaDialog.dismiss();
            captchaDialog = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Ends the bind request: on success it shows a toast, asks ProfileApi to refresh account
     * security under the same tag and closes the dialog; on failure it keeps the dialog open so
     * the user can retry.
     */
    private void onBindingResult(boolean succ, SimpleBaseInfo info) {
        setLoading(false);
        if (succ) {
            ToastUtil.showShortToastIn(getContext(), "绑定成功");
            ProfileApi.getInstance().requestAccountSecurity(tag);
            dismiss();
        } else {
            String msg = "绑定失败，请重试!";
            // The server's message is preferred over the default text when it is present and
            // non-empty.
            if (info != null && !StringUtils.isEmpty(info.msg)) {
                msg = info.msg;
            }
            ToastUtil.showShortToastIn(getContext(), msg);
        }
    }

    /**
     * The loading overlay is cleared and, on success, shown again at once because the bind request
     * follows directly.
     */
    private void onVerifyResult(boolean succeed, String phone, VCodeVerifyResult res) {
        setLoading(false);
        if (succeed) {
            setLoading(true);
            // Binds the phone number carried in the verify result, not a fresh read of the input
            // field.
            AccountModule.getInstance().bindPhone(tag, phone);
        } else {
            String msg = "验证码验证失败，请重试";
            if (res != null && !StringUtils.isEmpty(res.msg)) {
                msg = res.msg;
            }
            ToastUtil.showShortToast(msg);
        }
    }

    /**
     * On success, starts the countdown on the get-code button; on failure, shows the server
     * message or a default one.
     */
    private void onVCodeResult(boolean succeed, String phone, VCodeResult res) {
        setLoading(false);
        if (succeed) {
            // The timer is built only once, so later successful requests restart it with the
            // duration from the first result.
            if (countDownTimer == null) {
                int hintColor = ThemeUtils.getColor(getContext(), R.attr.normalSecondGreen);
                // A countTime of 0 falls back to 1000 × 41 = 41000; any other value, for example
                // 60000, is used as is.
                int time = res.countTime == 0 ? (1000 * 41) : res.countTime;
                countDownTimer = new CountDownButton(time, getVcodeButton,
                        R.string.getVcode, hintColor, hintColor);
            }
            if (countDownTimer != null) {
                countDownTimer.start();
            }
        } else {
            String msg = "获取验证码失败，请重试!";
            if (res != null && !StringUtils.isEmpty(res.msg)) {
                msg = res.msg;
            }
            ToastUtil.showShortToast(msg);
        }
    }

    /**
     * Does nothing if the overlay view is missing, so it is safe to call before views are bound.
     */
    protected void setLoading(boolean show) {
        if (loadingView != null) {
            if (show) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true only when the number is non-empty and PhoneUtils accepts it; each failing case
     * shows its own toast, so callers only need to move focus.
     */
    private boolean checkPhone(String phone) {
        boolean result = false;
        if (StringUtils.isEmpty(phone)) {
            ToastUtil.showShortToastIn(getContext(), "手机号不能为空");
        } else if (!PhoneUtils.isPhoneNumber(phone)) {
            ToastUtil.showShortToastIn(getContext(), "请输入合法的手机号");
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Trims both fields, checks the phone first and then the code, and puts focus on the first
     * field that fails. When both pass, it hides the keyboard and sends the verify request; the
     * result arrives in onVerifyResult.
     */
    private void submitVCode() {
        String phone = phoneInput.getText().toString().trim();
        String vcode = vcodeInput.getText().toString().trim();
        if (!checkPhone(phone)) {
            phoneInput.requestFocus();
            return;
        }
        if (StringUtils.isEmpty(vcode)) {
            ToastUtil.showShortToast("验证码不能为空");
            vcodeInput.requestFocus();
            return;
        }

        DensityUtils.hideKeyboard(vcodeInput);
        setLoading(true);
        VCodeRequester.verifyVCode(tag, phone, 3, vcode);
    }

    /**
     * Opens a captcha for a valid number and sends the SMS only after the captcha succeeds; an
     * invalid number just moves focus back.
     */
    private void requestVCode() {
        // Captured when the button is tapped, so the SMS goes to this number even if the field is
        // edited while the captcha is open.
        final String phone = phoneInput.getText().toString().trim();

        if (!checkPhone(phone)) {
            phoneInput.requestFocus();

        } else {
            // Closes any earlier captcha before the field is overwritten, so at most one stays
            // open.
            if (captchaDialog != null) {
                captchaDialog.dismiss();
            }
            captchaDialog = new CaptchaDialog(getContext(), new CaptchaDialog.CaptchaCallback() {
                @Override
                public void onSuccess(String ticket, String randStr) {
                    // The captcha outputs are passed to sendSmsCode; the result arrives in
                    // onVCodeResult under this dialog's tag.
                    setLoading(true);
                    VCodeRequester.sendSmsCode(tag, phone, ticket, randStr, 3);
                    captchaDialog.dismiss();
                }

                @Override
                public void onFailure() {
                    captchaDialog.dismiss();
                }

                @Override
                public void onError(String msg) {
                    // On error the captcha dialog is left open and only a toast and a log entry
                    // are produced.
                    ToastUtil.show(R.string.login_captcha_load_failed);
                    Logger.e(TAG, "onVerifyError: " + msg);
                }
            });
            captchaDialog.show();

        }
    }

    private void setupListeners() {
        getVcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVCode();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVCode();
            }
        });
    }

    private void applyTheme() {

        // The pixel radius is used only by the two corner arrays below; the phone field passes a
        // raw 5 together with the context.
        int radius = DensityUtils.dpToPx(getContext(), 5);

        phoneInput.setBackground(
                DrawableUtils.createSolidRoundRect(
                        getContext(),
                        ThemeUtils.isDayMode() ?
                                Color.parseColor("#F5F5F5") : Color.parseColor("#646464"),
                        5
                )
        );

        // The two corner arrays are complements: each corner that is non-zero in one is zero in
        // the other, so the code field and the button get opposite rounded corners.
        vcodeInput.setBackground(
                DrawableUtils.createCornerRadiiDrawable(
                        ThemeUtils.isDayMode() ?
                                Color.parseColor("#F5F5F5") : Color.parseColor("#646464"),
                        new float[]{radius, radius, 0, 0, 0, 0, radius, radius}
                )
        );

        getVcodeButton.setBackground(
                DrawableUtils.createCornerRadiiDrawable(
                        ThemeUtils.isDayMode() ?
                                Color.parseColor("#F5F5F5") : Color.parseColor("#646464"),
                        new float[]{0, 0, radius, radius, radius, radius, 0, 0}
                )
        );

        containerView.setBackgroundResource(
                ThemeUtils.getThemedResId(getContext(), R.attr.bg_dialog_confirm));
    }

    private void bindViews() {
        phoneInput = (EditText) findViewById(R.id.et_phone);
        vcodeInput = (EditText) findViewById(R.id.et_vcode);
        getVcodeButton = (TextView) findViewById(R.id.bt_getvcode);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        containerView = findViewById(R.id.fl_container);
        loadingView = findViewById(R.id.inc_loading);
        // Starts hidden so the overlay appears only while a request is pending.
        loadingView.setVisibility(View.GONE);
    }

}
