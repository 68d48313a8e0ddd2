/*
 * Verifies a bound virtual phone number through a chain of requests driven by events. Tapping the
 * send button opens a captcha dialog, and its ticket triggers an SMS code request. Confirming
 * sends the typed code to be checked, and a passed check asks the topic request manager to verify
 * the virtual phone for catId and businessType. Every reply comes back through callbackHandler,
 * which init registers and dismiss removes, and is acted on only when its tag equals this dialog's
 * requestTag. A countdown on the send button starts after each successful code send.
 */
package com.welvavan.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.resource.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.PhoneUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.module.vcode.VCodeRequester;
import com.welvavan.module.vcode.VCodeResult;
import com.welvavan.module.vcode.VCodeVerifyResult;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.ViewClickUtils;
import com.welvavan.widget.CountDownButton;

public class VirtualPhoneVerifyDialog extends Dialog {

    private Context mContext;
    /**
     * At most one captcha dialog is kept: requestCaptcha closes the old one before building a new
     * one, and dismiss clears it.
     */
    private CaptchaDialog captchaDialog;
    private TextView messageView, virtualPhoneView, cancelView, confirmView;
    private EditText verifyCodeEdit;
    private Button sendCodeButton;
    private String message, virtualPhone;
    /**
     * Built on the first successful code send and reused for later sends while the dialog stays
     * open; dismiss cancels and clears it.
     */
    private CountDownButton countDown = null;
    /**
     * Sent with every request made here and compared with the tag in each reply, so replies
     * carrying any other tag are ignored.
     */
    private final String requestTag = String.valueOf(System.currentTimeMillis());
    private long catId;
    private int businessType;

    @SuppressLint("HandlerLeak")
    private final CallbackHandler callbackHandler = new CallbackHandler() {

        // Reply to the SMS code send made after the captcha; of its arguments only the success
        // flag and data are used.
        @EventNotifyCenter.MessageHandler(message = 4097)
        public void onVCode(String tag, boolean succ, String msg, String phone, int category, int businessType, VCodeResult data) {
            if (requestTag.equals(tag)) {
                onVCodeResult(succ, phone, data);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4098)
        public void onVCodeVerify(String tag, boolean succ, String msg, String phone, String vcode, VCodeVerifyResult data) {
            if (requestTag.equals(tag)) {
                onVCodeVerifyResult(succ, phone, data);
            }
        }

        // Last step of the chain. On success the reply's msg is shown, or a fixed success text
        // when it is empty, and the dialog is dismissed. A null reply shows a fixed retry text,
        // any other failure shows the reply's msg, and in both cases the dialog stays open for
        // another try.
        @EventNotifyCenter.MessageHandler(message = 20738)
        public void onVirtualPhoneNumberVerify(String tag, SimpleBaseInfo simpleBaseInfo) {
            if (requestTag.equals(tag)) {
                String tips;
                if (simpleBaseInfo != null && simpleBaseInfo.isSucc()) {
                    tips = StringUtils.isEmpty(simpleBaseInfo.msg) ? "验证成功" : simpleBaseInfo.msg;
                    VirtualPhoneVerifyDialog.this.dismiss();
                } else {
                    tips = simpleBaseInfo == null ? "失败了请重试！" : simpleBaseInfo.msg;
                }
                ToastUtil.showShortToast(tips);
            }
        }
    };

    public VirtualPhoneVerifyDialog(@NonNull Context context, String message, String virtualPhone, long catId, int businessType) {
        super(context, ThemeUtils.getDialogTheme());
        mContext = context;
        this.message = message;
        this.virtualPhone = virtualPhone;
        this.catId = catId;
        this.businessType = businessType;
        init();
    }

    /**
     * The layout must be set before initViews looks views up, and both styling and listeners use
     * the fields initViews fills. Handler registration happens only here, once per instance, and
     * dismiss removes it, so each verification run needs a new dialog.
     */
    private void init() {
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        setContentView(R.layout.dialog_virtual_phone_verify);
        initViews();
        applyViewStyle();
        bindClickListeners();
    }

    private void initViews() {
        messageView = (TextView) findViewById(R.id.tv_message);
        virtualPhoneView = (TextView) findViewById(R.id.tv_virtual_phone);
        verifyCodeEdit = (EditText) findViewById(R.id.edt_verify_code);
        sendCodeButton = (Button) findViewById(R.id.btn_vcode);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
    }

    private void applyViewStyle() {
        messageView.setText(message);
        virtualPhoneView.setText("绑定手机号：" + PhoneUtils.formatPhone(virtualPhone));

        verifyCodeEdit.setTextColor(Color.parseColor(ThemeUtils.isDayMode() ? "#282828" : "#E2E2E2"));
        int edtStrokeColor = ThemeUtils.getColor(mContext, R.attr.splitColorDimNew);
        // The edit box and the send button each get their own drawable, built from the same split
        // color and the same 0.5 and 7 dp values converted to pixels for the current density.
        Drawable bgEdtDrawable = DrawableUtils.createTransparentStrokeDrawable(edtStrokeColor, DensityUtils.dipToPx(mContext, 0.5f), DensityUtils.dipToPxInt(mContext, 7));
        verifyCodeEdit.setBackground(bgEdtDrawable);

        sendCodeButton.setTextColor(Color.parseColor(ThemeUtils.isDayMode() ? "#323232" : "#E2E2E2"));
        Drawable bgBtnDrawable = DrawableUtils.createTransparentStrokeDrawable(edtStrokeColor, DensityUtils.dipToPx(mContext, 0.5f), DensityUtils.dipToPxInt(mContext, 7));
        sendCodeButton.setBackground(bgBtnDrawable);
    }

    private void bindClickListeners() {
        ViewClickUtils.setOnClickListener(cancelView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ViewClickUtils.setOnClickListener(confirmView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVCode();
            }
        });

        ViewClickUtils.setOnClickListener(sendCodeButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCaptcha();
            }
        });
    }

    /**
     * On success the captcha ticket and random string go with the phone into sendSmsCode under
     * requestTag, and the reply arrives at onVCode. A captcha failure only closes the captcha,
     * while a load error shows a toast and leaves it open.
     */
    private void requestCaptcha() {
        if (captchaDialog != null) {
            captchaDialog.dismiss();
        }
        captchaDialog = new CaptchaDialog(getContext(), new CaptchaDialog.CaptchaCallback() {
            @Override
            public void onSuccess(String ticket, String randStr) {
                VCodeRequester.sendSmsCode(requestTag, virtualPhone, ticket, randStr, 25);
                captchaDialog.dismiss();
            }

            @Override
            public void onFailure() {
                captchaDialog.dismiss();
            }

            @Override
            public void onError(String error) {
                ToastUtil.show(R.string.login_captcha_load_failed);
            }
        });
        captchaDialog.show();
    }

    /**
     * The input is trimmed, so a code of only spaces counts as empty. Empty input gets a toast and
     * refocuses the box without sending anything; otherwise the keyboard is hidden and the code is
     * sent for checking with the same phone and business value used for the send.
     */
    private void submitVCode() {
        String vcode = verifyCodeEdit.getText().toString().trim();
        if (StringUtils.isEmpty(vcode)) {
            ToastUtil.showShortToast("验证码不能为空");
            verifyCodeEdit.requestFocus();
        } else {
            DensityUtils.hideKeyboard(verifyCodeEdit);
            VCodeRequester.verifyVCode(requestTag, virtualPhone, 25, vcode);
        }
    }

    /**
     * Unregisters the handler and dismisses any captcha dialog. countDown is cancelled and cleared,
     * so a later successful send builds a new CountDownButton.
     */
    @Override
    public void dismiss() {
        // Also runs from the cancel button and from a successful final verify reply.
        super.dismiss();
        EventNotifyCenter.remove(callbackHandler);
        if (captchaDialog != null) {
            captchaDialog.dismiss();
            captchaDialog = null;
        }
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }
    }

    /**
     * On success the countdown is built once, with the same day or night color as the button text,
     * and then started. A countTime of 0 falls back to 41000, so a reply of 60000 gives 60000 and
     * a reply of 0 gives 41000. Later sends reuse the existing countdown, so a different countTime
     * in a later reply is not applied. On failure the reply's msg is preferred over the fixed
     * retry text.
     */
    private void onVCodeResult(boolean succ, String phone, VCodeResult data) {
        if (succ) {
            if (countDown == null) {
                int color = Color.parseColor(ThemeUtils.isDayMode() ? "#323232" : "#E2E2E2");
                int time = data.countTime == 0 ? 41000 : data.countTime;
                countDown = new CountDownButton(time, sendCodeButton, R.string.sortGetVcode, color, color);
                countDown.setOnFinishListener(new CountDownButton.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        sendCodeButton.setText("获取验证码");
                    }
                });
            }
            if (countDown != null) {
                countDown.start();
            }
        } else {
            String msg = "获取验证码失败，请重试!";
            if (data != null && !StringUtils.isEmpty(data.msg)) {
                msg = data.msg;
            }
            ToastUtil.showShortToast(msg);
        }
    }

    /**
     * Only a passed code check moves on to the virtual phone verify request, whose reply is
     * handled by onVirtualPhoneNumberVerify. A failure toasts the reply's msg or a fixed text.
     */
    private void onVCodeVerifyResult(boolean succ, String phone, VCodeVerifyResult data) {
        if (succ) {
            TopicRequestManager.getInstance().requestVirtualPhoneVerify(requestTag, catId, businessType);
        } else {
            String msg = "验证码验证失败，请重试";
            if (data != null && !StringUtils.isEmpty(data.msg)) {
                msg = data.msg;
            }
            ToastUtil.showShortToast(msg);
        }
    }
}
