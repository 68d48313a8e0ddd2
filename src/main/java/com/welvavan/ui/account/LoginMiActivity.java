package com.welvavan.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.SessionInfo;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.session.SessionCheckRequest;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.ToastUtil;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

/**
 * Login page of the Xiaomi channel: log in with the Xiaomi account, whose session the server
 * checks; an account not yet bound goes on to RegisterByMiActivity. Other accounts use LoginActivity.
 */
public class LoginMiActivity extends HTBaseActivity implements OnLoginProcessListener {
    private static final int REQUEST_REGISTER = 21;

    private MiAccountInfo accountInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_mi_page);
        setTitleText("登录");
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        findViewById(R.id.tv_login_mi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoadingVisible(true);
                MiCommplatform.getInstance().miLogin(LoginMiActivity.this, LoginMiActivity.this);
            }
        });
        findViewById(R.id.tv_login_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openLogin(LoginMiActivity.this);
                finish();
            }
        });
    }

    @Override
    public void finishLoginProcess(final int code, final MiAccountInfo info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (code != 0 || info == null) {
                    setLoadingVisible(false);
                    ToastUtil.showShortToast("小米账号登录失败");
                    return;
                }
                accountInfo = info;
                AppPreferences.getInstance().setMiUid(info.getUid());
                SessionCheckRequest request = new SessionCheckRequest();
                request.setUid(info.getUid());
                request.setSession(info.getSessionId());
                request.setCallback(LoginMiActivity.this);
                request.execute();
            }
        });
    }

    @Override
    public void onSuccess(ResponseData response) {
        super.onSuccess(response);
        Object data = response.getData();
        if (data instanceof SessionInfo) {
            // The server knows this Xiaomi account: its session is the login.
            com.welvavan.data.UserManager.getInstance().saveSession((SessionInfo) data);
            finish();
        } else if (accountInfo != null) {
            ActivityLauncher.openRegisterByMi(this, accountInfo.getUid(), accountInfo.getNikename(),
                    REQUEST_REGISTER, REQUEST_REGISTER);
        }
    }

    @Override
    public void onError(ResponseData response) {
        super.onError(response);
        ToastUtil.showShortToast("网络错误，请重试");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTER && resultCode == REQUEST_REGISTER) {
            finish();
        }
    }
}
