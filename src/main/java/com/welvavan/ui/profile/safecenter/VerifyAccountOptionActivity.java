/*
 * Lets the user choose phone, email or security-question verification for the account operation
 * picked by the integer verification order in the launching intent, and opens the matching
 * verification screen. When that screen returns, the result either opens a follow-up screen and
 * closes this one, or starts a QQ or WeChat unbind request through AccountModule. The unbind reply
 * arrives later as an event on UnbindCallbackHandler, which is registered while reading the intent
 * and removed in onDestroy. Replies are matched to this instance through requestTag.
 */
package com.welvavan.ui.profile.safecenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.resource.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.account.AccountModule;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.ToastUtil;

import java.lang.ref.WeakReference;

public class VerifyAccountOptionActivity extends HTBaseActivity {

    public static final String KEY_BACK_TITLE = "PARAM_BACK_TITLE";
    public static final String KEY_VERIFY_PHONE = "PARAM_VERIFY_PHONE";
    public static final String KEY_VERIFY_EMAIL = "PARAM_VERIFY_EMAIL";
    public static final String KEY_HAS_SQ = "PARAM_HAS_SQ";

    private Activity activity;
    private String backTitle;
    private String phone;
    private String email;
    private boolean hasSecurityQuestion;
    private UnbindCallbackHandler callbackHandler;
    /**
     * Built once from the creation timestamp and sent with every unbind request, so the event
     * handlers can ignore replies to other requests.
     */
    private String requestTag = String.valueOf(System.currentTimeMillis());

    /**
     * Selects the tip text, the business types sent to verification, the security-question route
     * and the exit animation. The code handles 1, 2, 3, 4, 5 and 15.
     */
    private int verificationOrder;

    private TextView tipText;
    private View phoneVerifyView;
    private View emailVerifyView;
    private View securityQuestionView;

    /**
     * Stays 0 unless initOptionTip sets it for orders 1, 4, 5 or 15. It is read when a click
     * happens, so the value set during setup is the one passed on.
     */
    private int exitAnim = 0;
    /**
     * Set only on the phone, email or security-question result path for request codes 1, 4 and 5,
     * so only that exit uses the static transition.
     */
    private boolean needsExitAnim = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_account_option);
        init();
    }

    /**
     * The order matters: findViews reads hasSecurityQuestion from the intent, and initOptionTip
     * needs tipText and the option views already looked up.
     */
    private void init() {
        readIntentParams();
        initTitleBar();
        findViews();
        bindClickListeners();
        initOptionTip();
    }

    private void readIntentParams() {
        activity = this;

        // The handler is registered before the extras are read and removed in onDestroy. Without
        // the removal, the notify center would keep the handler after the activity is gone.
        callbackHandler = new UnbindCallbackHandler(this);
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        Bundle bundle = getIntent().getExtras();
        backTitle = bundle.getString(KEY_BACK_TITLE);
        phone = bundle.getString(KEY_VERIFY_PHONE);
        email = bundle.getString(KEY_VERIFY_EMAIL);
        hasSecurityQuestion = bundle.getBoolean(KEY_HAS_SQ);
        // This extra is read by a literal key that has no constant; a missing value gives 0, which
        // matches no case in the switches below.
        verificationOrder = bundle.getInt("PARAM_VERIFICATION_ORDER");
    }

    private void initTitleBar() {
        setTitleText(backTitle);
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
    }

    private void findViews() {
        tipText = (TextView) findViewById(R.id.tv_option_tip);
        phoneVerifyView = findViewById(R.id.rly_verification_by_phone);
        emailVerifyView = findViewById(R.id.rly_verification_by_email);
        securityQuestionView = findViewById(R.id.rl_verify_by_security_question);
        // Only ever made visible here, so the layout's own visibility applies when there is no
        // security question.
        if (hasSecurityQuestion) {
            securityQuestionView.setVisibility(View.VISIBLE);
        }
    }

    private void bindClickListeners() {
        phoneVerifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Phone verification passes 0 and email verification passes 1 as the channel
                // argument. These are the same values that come back as PARAM_VERIFY_FROM in
                // onActivityResult.
                int businessType = getBusinessType(true);
                ActivityLauncher.openPhoneEmailVerify(activity, verificationOrder, phone,
                    businessType, 0, exitAnim);
            }
        });

        emailVerifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int businessType = getBusinessType(false);
                ActivityLauncher.openPhoneEmailVerify(activity, verificationOrder, email,
                    businessType, 1, exitAnim);
            }
        });

        securityQuestionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order 15 opens the second security-question route with request value 15. Any
                // other order opens the first route with value 1.
                if (verificationOrder == 15) {
                    ActivityLauncher.openSecurityQuestionOrder2(VerifyAccountOptionActivity.this,
                        15, "验证密保");
                } else {
                    ActivityLauncher.openSecurityQuestionOrder1(VerifyAccountOptionActivity.this,
                        1, "验证密保");
                }
            }
        });
    }

    /**
     * Maps the verification order and the channel to a business type. For example, order 2 with
     * phone gives 8, and order 15 with email gives 16.
     */
    private int getBusinessType(boolean isPhoneVerify) {
        int businessType = 0;
        switch (verificationOrder) {
            case 1:
            case 4:
            case 5:
                if (isPhoneVerify) {
                    businessType = 2;
                } else {
                    businessType = 10;
                }
                break;

            case 2:
                if (isPhoneVerify) {
                    businessType = 8;
                } else {
                    businessType = 13;
                }
                break;

            case 3:
                if (isPhoneVerify) {
                    businessType = 9;
                } else {
                    businessType = 14;
                }
                break;

            case 15:
                if (isPhoneVerify) {
                    businessType = 17;
                } else {
                    businessType = 16;
                }
                break;
            // Any order not listed leaves the business type at 0.
            default:
                break;
        }

        return businessType;
    }

    private void initOptionTip() {
        String optionTip = "";
        switch (verificationOrder) {
            case 1:
            case 4:
            case 5:
                // Orders 1, 4 and 5 share the change-password tip. Only they and order 15 set an
                // exit animation for the verification screen.
                exitAnim = R.anim.anim_activity_exit_static;
                optionTip = getString(R.string.verification_change_password_tip);
                break;

            case 3:
                optionTip = getString(R.string.verification_unbinding_wechat_tip);
                break;

            case 2:
                optionTip = getString(R.string.verification_unbinding_qq_tip);
                break;

            case 15:
                exitAnim = R.anim.anim_activity_exit_static;
                optionTip = getString(R.string.verification_change_sq_tip);
                break;

            default:
                break;
        }

        // An unlisted order leaves the tip empty.
        tipText.setText(optionTip);

        // 手机和邮箱都为空或都不为空时显示全部的方式，否则隐藏为空的那一项
        if ((!StringUtils.isEmpty(phone) || !StringUtils.isEmpty(email)) &&
            (!StringUtils.isNotEmpty(phone) || !StringUtils.isNotEmpty(email))) {

            // This branch is reached only when exactly one of the two is empty. For example, a
            // non-empty phone with an empty email hides only the email option. When both are empty
            // or both are set, the else branch shows both options.
            if (StringUtils.isEmpty(phone)) {
                phoneVerifyView.setVisibility(View.GONE);
            }
            if (StringUtils.isEmpty(email)) {
                emailVerifyView.setVisibility(View.GONE);
            }
        } else {
            phoneVerifyView.setVisibility(View.VISIBLE);
            emailVerifyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * verifyFrom 0 unbinds by phone and any other value unbinds by email. The loading indicator
     * stays on until onUnbindResult clears it.
     */
    private void unbindQqByVerification(int verifyFrom) {
        setLoadingVisible(true);
        if (verifyFrom == 0) {
            AccountModule.getInstance().unbindQqByPhone(requestTag);
        } else {
            AccountModule.getInstance().unbindQqByEmail(requestTag);
        }
    }

    private void unbindWechatByVerification(int verifyFrom) {
        setLoadingVisible(true);
        if (verifyFrom == 0) {
            AccountModule.getInstance().unbindWechatByPhone(requestTag);
        } else {
            AccountModule.getInstance().unbindWechatByEmail(requestTag);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 1, 4 and 5 continue to a follow-up screen chosen by how the user verified.
        // Codes 2 and 3 start an unbind, and code 15 continues the security-question change.
        if ((requestCode == 1 ||
            requestCode == 5 ||
            requestCode == 4) && resultCode == Activity.RESULT_OK) {

            // A missing extra defaults to 0 and so is treated as phone verification.
            int verifyFrom = data.getIntExtra("PARAM_VERIFY_FROM", 0);
            if (verifyFrom == 0) {
                String phone = data.getStringExtra("PARAM_VERIFICATION_PHONE");
                ActivityLauncher.openVerifiedContact(activity, phone, verificationOrder, verifyFrom);
            } else if (verifyFrom == 1) {
                String email = data.getStringExtra("PARAM_VERIFICATION_EMAIL");
                ActivityLauncher.openVerifiedContact(activity, email, verificationOrder, verifyFrom);
            } else if (verifyFrom == 2) {
                // The question id defaults to -1 when the verification screen did not return one.
                int questionId = data.getIntExtra("PARAM_VERIFICATION_SQ_ID", -1);
                String answer = data.getStringExtra("PARAM_VERIFICATION_SQ_ANSWER");
                ActivityLauncher.openSettingAccountPasswordBySq(activity, questionId, answer, verificationOrder, verifyFrom);
            } else {
                ToastUtil.showShortToast("程序出错，请重试");
            }

            // The activity finishes even after the error toast for an unknown verifyFrom.
            needsExitAnim = true;
            finishWithDelay();

        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            int verifyFrom = data.getIntExtra("PARAM_VERIFY_FROM", 0);
            unbindQqByVerification(verifyFrom);
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            int verifyFrom = data.getIntExtra("PARAM_VERIFY_FROM", 0);
            unbindWechatByVerification(verifyFrom);
        } else if (requestCode == 15 && resultCode == RESULT_OK) {
            int verifyFrom = data.getIntExtra("PARAM_VERIFY_FROM", 0);

            if (verifyFrom == 0) {
                ActivityLauncher.openSecurityQuestionOrder3(activity, backTitle);
            } else if (verifyFrom == 1) {
                ActivityLauncher.openSecurityQuestionOrder4(activity, backTitle);
            } else {
                ActivityLauncher.openSecurityQuestionOrder5(activity, backTitle);
            }

            finishWithDelay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler added in readIntentParams so it no longer gets unbind events.
        EventNotifyCenter.remove(callbackHandler);
    }

    @Override
    public void finish() {
        super.finish();

        // Called right after super.finish() so the static exit transition replaces the default one
        // for this finish.
        if (needsExitAnim) {
            overridePendingTransition(0, R.anim.anim_activity_exit_static);
        }
    }

    private void finishWithDelay() {
        // Posts finish() 100 ms later on the UI thread through the view's message queue, so it
        // runs after the current onActivityResult and the launch it made have returned.
        phoneVerifyView.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    private void onUnbindResult(boolean succ, SimpleBaseInfo info, String defaultSuccTip) {
        setLoadingVisible(false);
        if (succ) {
            // A server message takes priority over the default success tip when it is not empty.
            // After the toast, event 4101 is broadcast and RESULT_OK is set before finishing.
            String tip = StringUtils.isEmpty(info.msg) ? defaultSuccTip : info.msg;
            ToastUtil.showShortToast(tip);
            EventNotifyCenter.notifyEvent(TopicEvents.class, 4101);
            setResult(RESULT_OK);
            finish();
        } else {
            // On failure the activity stays open, showing the server message when there is one and
            // the fixed retry text otherwise.
            String msg = "解绑失败，请重试";
            if (info != null && !StringUtils.isEmpty(info.msg)) {
                msg = info.msg;
            }
            ToastUtil.showShortToast(msg);
        }
    }

    /**
     * Holds the activity only through a WeakReference, so the registered handler does not keep the
     * activity alive. Once the activity is collected, get() returns null and events are dropped.
     */
    private static class UnbindCallbackHandler extends CallbackHandler {
        private WeakReference<VerifyAccountOptionActivity> activityRef;

        private UnbindCallbackHandler(VerifyAccountOptionActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @EventNotifyCenter.MessageHandler(message = 4102)
        public void onRecvUnbindingQqByVerification(String tag, boolean succ, SimpleBaseInfo info) {
            // Events without this activity's requestTag are ignored, so only replies to this
            // instance's unbind requests are handled.
            if (activityRef.get() == null || !activityRef.get().requestTag.equals(tag)) {
                return;
            }

            activityRef.get().onUnbindResult(succ, info, "解绑QQ成功");
        }

        @EventNotifyCenter.MessageHandler(message = 4103)
        public void onRecvUnbindingWechatByVerification(String tag, boolean succ, SimpleBaseInfo info) {
            if (activityRef.get() == null || !activityRef.get().requestTag.equals(tag)) {
                return;
            }

            activityRef.get().onUnbindResult(succ, info, "解绑微信成功");
        }
    }
}
