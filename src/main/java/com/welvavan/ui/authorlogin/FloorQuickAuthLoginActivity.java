/*
 * Handles a quick-login link from another app in the same way as the full authorization flow, but
 * keeps the appid as a raw string and remembers the link's host. onCreate registers for the
 * quick-login event and rejects the request when the privacy agreement is not accepted. Otherwise
 * it either requests a quick-login code at once or opens login first. The reply, a cancel or an
 * error is sent back as JSON through a link with the quick-login scheme and the same host.
 */
package com.welvavan.ui.authorlogin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvavan.ActivityLauncher;
import com.welvavan.HTApplication;
import com.welvavan.resource.R;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.SpecialRequests;
import com.welvavan.ui.base.FixSystemBugActivity;
import com.welvavan.utils.AppPreferences;

public class FloorQuickAuthLoginActivity extends FixSystemBugActivity {

    public static final int REQUEST_CODE_QUICK_AUTH = 1102;
    private String mAppId;
    private String host;

    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {

        // Message 4636 carries the server reply; a null reply becomes errCode 1003 with a retry
        // message before being returned.
        @EventNotifyCenter.MessageHandler(message = 4636)
        public void onRecvAuthLogin(HlxQuickAuthLoginResp loginResp) {
            if (loginResp == null) {
                loginResp = new HlxQuickAuthLoginResp();
                loginResp.errCode = 1003;
                loginResp.errMsg = "授权失败，请重试";
            }
            finishWithResult(loginResp);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        setContentView(R.layout.activity_floor_quick_auth_login);
        Intent intent = getIntent();
        if (intent == null || intent.getData() == null) {
            if (!HTApplication.isBaseActivityOpen()) {
                ActivityLauncher.openHomeClearTop(this);
            }
            finish();
            return;
        }
        // No parsing here: a missing appid leaves mAppId null, which the string concatenation in
        // finishWithResult writes as the text null.
        mAppId = intent.getData().getQueryParameter("appid");
        host = intent.getData().getHost();
        if (!AppPreferences.getInstance().isAgreement()) {
            HlxQuickAuthLoginResp loginResp = new HlxQuickAuthLoginResp();
            loginResp.errCode = 1005;
            String appName = getResources().getString(R.string.app_name);
            loginResp.errMsg = "未同意" + appName + "隐私政策,请重启" + appName;
            finishWithResult(loginResp);
            finish();
            return;
        }

        if (UserManager.getInstance().isLogin()) {
            //已登录，调授权登录请求
            SpecialRequests.requestQuickAuthLogin(mAppId);
        } else {
            //调用登录界面
            ActivityLauncher.openLoginForResult(this, REQUEST_CODE_QUICK_AUTH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. The login state after returning decides between requesting
        // the code and answering with the cancel response, errCode 1004.
        if (requestCode == REQUEST_CODE_QUICK_AUTH) {
            if (UserManager.getInstance().isLogin()) {
                SpecialRequests.requestQuickAuthLogin(mAppId);
            } else {
                finishWithResult(buildCancelResp());
            }
        }
    }

    /**build 一个取消请求登录的resp*/
    private HlxQuickAuthLoginResp buildCancelResp() {
        HlxQuickAuthLoginResp loginResp = new HlxQuickAuthLoginResp();
        loginResp.errCode = 1004;
        loginResp.errMsg = "授权取消";
        return loginResp;
    }

    private void finishWithResult(@NonNull HlxQuickAuthLoginResp loginResp) {
        try {
            Uri uri = Uri.parse("hlxquicklogin://" + host + "?appid=" + mAppId);
            Intent intent = new Intent();
            intent.setData(uri);
            intent.putExtra("hlxAuthResp", JsonUtils.toJson(loginResp));
            this.startActivity(intent);
        } catch (Exception ignored) {
        }
        finish();
    }

    /**
     * Removing the handler here pairs with the registration at the start of onCreate, including
     * when onCreate finishes early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callbackHandler);
    }
}
