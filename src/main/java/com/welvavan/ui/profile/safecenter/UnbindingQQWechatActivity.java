/*
 * Removes the QQ or WeChat login bound to the account after the user re-authorizes with that
 * service, or sends the user to another verification screen instead. The intent's
 * verificationOrder picks the service: 2 means QQ, 3 means WeChat, and setupIcons finishes the
 * screen for any other value. For QQ, the Tencent SDK login result comes back through
 * onActivityResult to uiListener, and its token and openid go to AccountModule.unbindQq. For
 * WeChat, event 257 delivers the auth code, WXAuthRequester exchanges it for a token, event 513
 * delivers that token and AccountModule.unbindWechat is called. Both unbind requests carry
 * requestTag, and the results on events 4106 and 4109 reach onBindingResult only when the tag
 * matches.
 */
package com.welvavan.ui.profile.safecenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.weixin.WXAuthRequester;
import com.welvavan.module.weixin.WXEventCodes;
import com.welvavan.module.weixin.WXTokenInfo;
import com.welvavan.resources.R;
import com.welvavan.service.WXShareManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class UnbindingQQWechatActivity extends HTBaseActivity {
    private static final String TAG = "UnbindingQQActivity";

    public static final String EXTRA_BINDING_PHONE = "PARAM_BINDING_PHONE";
    public static final String EXTRA_BINDING_EMAIL = "PARAM_BINDING_EMAIL";

    private CallbackHandler wechatHandler;

    private UnbindingResultHandler bindingHandler;

    private ImageView welvavanIcon;
    private ImageView qqWechatIcon;
    private TextView tipText;
    private TextView confirmUnbindingButton;
    private TextView otherOptionButton;

    private String bindingPhone;
    private String bindingEmail;
    private int verificationOrder;

    /**
     * Set to this in initData. The listeners, SDK callbacks and launcher calls use it as their
     * context.
     */
    UnbindingQQWechatActivity activity;

    /**
     * Time-based tag sent with each unbind request. The 4106 and 4109 handlers ignore results
     * whose tag differs.
     */
    final String requestTag = String.valueOf(System.currentTimeMillis());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbinding_qq_wechat);

        init();
    }

    private void init() {
        initData();
        setupTitleBar();
        findViews();
        setListeners();
        setupIcons();
    }

    private void initData() {
        activity = this;

        bindingHandler = new UnbindingResultHandler(this);
        wechatHandler = new WechatAuthHandler(this);
        // Both handlers are registered here and removed in onDestroy, and each holds the activity
        // only weakly.
        EventNotifyCenter.add(TopicEvents.class, bindingHandler);
        EventNotifyCenter.add(WXEventCodes.class, wechatHandler);

        Bundle bundle = getIntent().getExtras();
        // getExtras() is dereferenced directly, so the launching intent must carry an extras
        // bundle.
        bindingPhone = bundle.getString(EXTRA_BINDING_PHONE);
        bindingEmail = bundle.getString(EXTRA_BINDING_EMAIL);
        // A missing key yields 0, which setupIcons treats as unsupported and finishes the screen.
        verificationOrder = bundle.getInt("PARAM_VERIFICATION_ORDER");
    }

    private void setupTitleBar() {
        // Any value other than 2 gets the WeChat title. Unsupported values are handled later, in
        // setupIcons.
        if (verificationOrder == 2) {
            setTitleText("解绑QQ");
        } else {
            setTitleText("解绑微信");
        }

        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
    }

    private void findViews() {
        welvavanIcon = (ImageView) findViewById(R.id.iv_unbinding_welvavan);
        qqWechatIcon = (ImageView) findViewById(R.id.iv_unbinding_qq_wechat);
        tipText = (TextView) findViewById(R.id.tv_unbinding_qq_wechat_tip);
        confirmUnbindingButton = (TextView) findViewById(R.id.tv_confirm_unbinding);
        otherOptionButton = (TextView) findViewById(R.id.tv_unbinding_qq_wechat_other_option);
    }

    private void setListeners() {
        confirmUnbindingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmUnbinding();
            }
        });
        otherOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVerification();
            }
        });
    }

    private void setupIcons() {
        // The left icon depends only on ActivityLauncher.isHuatiApp(), while the service icon and
        // the texts below depend on verificationOrder.
        if (ActivityLauncher.isHuatiApp()) {
            welvavanIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_unbinding_floor));
        } else {
            welvavanIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_unbinding_welvavan));
        }
        if (verificationOrder == 2) {
            tipText.setText(getString(R.string.unbinding_qq_tip));
            otherOptionButton.setText(getString(R.string.unbinding_qq_other_option));
            qqWechatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_unbinding_qq));
        } else if (verificationOrder == 3) {
            tipText.setText(getString(R.string.unbinding_wechat_tip));
            otherOptionButton.setText(getString(R.string.unbinding_wechat_other_option));
            qqWechatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_unbinding_wechat));
        } else {
            ToastUtil.showShortToastIn(activity, "不支持该操作");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventNotifyCenter.remove(bindingHandler);
        EventNotifyCenter.remove(wechatHandler);
    }

    /**
     * Only 2 starts a QQ login, and every other value takes the WeChat path.
     */
    final void onConfirmUnbinding() {
        if (verificationOrder == 2) {
            loginWithQq();
        } else {
            checkWechatAvailable();
        }
    }

    /**
     * Passes the service code, 2 or 3, on to the verification options screen. Events 4102 and 4103
     * later close this screen.
     */
    private void openVerification() {
        if (verificationOrder == 2) {
            ActivityLauncher.openVerifyAccountOption(activity, "解绑QQ", bindingPhone, bindingEmail, 2);
        } else {
            ActivityLauncher.openVerifyAccountOption(activity, "解绑微信", bindingPhone, bindingEmail, 3);
        }
    }

    private void checkWechatAvailable() {
        // A non-zero result means the request was not sent, so its message is shown and loading is
        // never turned on. Otherwise the reply arrives as event 257.
        int error = WXShareManager.getInstance().sendAuthRequest();
        if (error != 0) {
            ToastUtil.showShortToast(WXShareManager.getInstance().getErrorMessage(error));
        }
    }

    private void loginWithQq() {
        // The Tencent instance is created on first use and reused after that.
        if (tencent == null) {
            tencent = Tencent.createInstance(appId, AppConfig.getInstance().getAppContext());
        }
        // An existing valid session is logged out first, so the login below starts without one.
        if (tencent.isSessionValid()) {
            tencent.logout(this);
        }
        // onComplete, onError and onCancel all hide this again, and parseQqToken shows it once
        // more while the unbind request runs.
        activity.setLoadingVisible(true);
        tencent.login(this, "all", uiListener);
    }

    private String appId = "YOUR_QQ_APP_ID";
    public Tencent tencent;

    IUiListener uiListener = new QqUiListener() {

        @Override
        protected void parseQqToken(JSONObject values) {
            // A missing key makes getString throw, which is only logged, leaving that field and
            // the later ones null. For example, a response with access_token but no expires_in
            // sets token, leaves expires and openId null, and ends in the failure message.
            String token = null;
            String expires = null;
            String openId = null;
            try {
                token = values.getString("access_token");
                expires = values.getString("expires_in");
                openId = values.getString("openid");
            } catch (Exception e) {
                Logger.e(TAG, e.toString());
            }

            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
                activity.setLoadingVisible(true);
                // Loading stays visible until the 4106 result arrives with this requestTag.
                AccountModule.getInstance().unbindQq(requestTag, openId, token);
            } else {
                ActivityLauncher.showMessage(activity, "QQ验证失败。请重试。");
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only these two request codes are forwarded to the Tencent SDK, which then calls
        // uiListener.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
        }
    }

    private void handleWechatAuth(BaseResp baseResp) {
        // The 257 payload is cast to SendAuth.Resp. errCode 0 means success, and only then is
        // resp.code exchanged for an access token.
        SendAuth.Resp resp = (SendAuth.Resp) baseResp;
        if (resp.errCode == 0) {
            setLoadingVisible(true);
            WXAuthRequester.requestAccessToken(resp.code);
        } else {
            ToastUtil.showShortToast(resp.errStr);
        }
    }

    private void handleWechatToken(boolean succeed, String msg, WXTokenInfo tokenInfo) {
        if (succeed) {
            // On success, loading stays on until the 4109 result. On failure it is hidden here,
            // because no unbind request follows.
            AccountModule.getInstance().unbindWechat(requestTag, tokenInfo.getOpenId(), tokenInfo.getAccessToken(), tokenInfo.getUnionId());
        } else {
            setLoadingVisible(false);
            ToastUtil.showShortToast(msg);
        }
    }

    /**
     * Shared by the QQ and WeChat results, with defaultSuccTip used only when the server message
     * is empty. Success broadcasts 4101 and closes the screen. Failure keeps the screen open and
     * shows the server message or a generic retry text.
     */
    private void onBindingResult(boolean succ, SimpleBaseInfo info, String defaultSuccTip) {
        setLoadingVisible(false);
        if (succ) {
            ToastUtil.showShortToast(!StringUtils.isEmpty(info.msg) ? info.msg : defaultSuccTip);
            EventNotifyCenter.notifyEvent(TopicEvents.class, 4101);
            finish();
        } else {
            String failTip = "解绑失败，请重试";
            if (info != null && !StringUtils.isEmpty(info.msg)) {
                failTip = info.msg;
            }
            ToastUtil.showShortToast(failTip);
        }
    }

    /**
     * 微信登录有关的事件
     */
    private static class WechatAuthHandler extends CallbackHandler {
        private WeakReference<UnbindingQQWechatActivity> activityRef;

        private WechatAuthHandler(UnbindingQQWechatActivity activity) {
            activityRef = new WeakReference<UnbindingQQWechatActivity>(activity);
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onWXLoginAuth(BaseResp resp) {
            if (activityRef.get() != null) {
                activityRef.get().handleWechatAuth(resp);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 513)
        public void onWXAccessToken(boolean succeed, String msg, WXTokenInfo tokenInfo) {
            if (activityRef.get() != null) {
                activityRef.get().handleWechatToken(succeed, msg, tokenInfo);
            }
        }
    }

    /**
     * 绑定事件通知
     */
    private static class UnbindingResultHandler extends CallbackHandler {
        private WeakReference<UnbindingQQWechatActivity> activityRef;

        private UnbindingResultHandler(UnbindingQQWechatActivity activity) {
            activityRef = new WeakReference<UnbindingQQWechatActivity>(activity);
        }

        @EventNotifyCenter.MessageHandler(message = 4106)
        public void onRecvBindingQqResult(String tag, boolean succ, SimpleBaseInfo info) {
            if (activityRef.get() != null && activityRef.get().requestTag.equals(tag)) {
                activityRef.get().onBindingResult(succ, info, "解绑QQ成功");
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4109)
        public void onRecvBindingWechatResult(String tag, boolean succ, SimpleBaseInfo info) {
            if (activityRef.get() != null && activityRef.get().requestTag.equals(tag)) {
                activityRef.get().onBindingResult(succ, info, "解绑微信成功");
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4102)
        public void onRecvUnbindingQqByVerification(String tag, boolean succ, SimpleBaseInfo info) {
            if (activityRef.get() != null) {
                activityRef.get().finish();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4103)
        public void onRecvUnbindingWechatByVerification(String tag, boolean succ, SimpleBaseInfo info) {
            if (activityRef.get() != null) {
                activityRef.get().finish();
            }
        }
    }

    class QqUiListener implements IUiListener {

        /**
         * Empty hook that onComplete calls after the response passes its null and empty-object
         * checks. uiListener overrides it to start the unbind.
         */
        protected void parseQqToken(JSONObject values) {

        }

        @Override
        public void onComplete(Object response) {
            // Loading is hidden before the response is inspected, so every outcome starts with it
            // off.
            UnbindingQQWechatActivity.this.activity.setLoadingVisible(false);
            if (response == null) {
                ToastUtil.showShortToast("QQ验证失败，请重试。");
                return;
            }
            // The SDK reply is cast to JSONObject, and an object with no keys is treated the same
            // as a null reply.
            JSONObject jsonResponse = (JSONObject) response;
            if (jsonResponse != null && jsonResponse.length() == 0) {
                ToastUtil.showShortToast("QQ验证失败，请重试。");
                return;
            }
            parseQqToken((JSONObject) response);
        }

        @Override
        public void onError(UiError e) {
            Logger.e(TAG, "BaseUiListener onError " + e.errorMessage);
            UnbindingQQWechatActivity.this.activity.setLoadingVisible(false);
        }

        @Override
        public void onCancel() {
            UnbindingQQWechatActivity.this.activity.setLoadingVisible(false);
        }

        @Override
        public void onWarning(int i) {

        }
    }
}
