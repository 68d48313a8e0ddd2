package com.welvavan.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.crypto.Md5Utils;
import com.welvavan.http.CommonParams;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.ModuleRequest;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.ToastUtil;

/**
 * Sets a password for the logged-in account (one that signed up without one), sent as md5 to the
 * account security service.
 */
public class SetupPasswordActivity extends HTBaseActivity {
    private EditText passwordInput;
    private EditText confirmInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_password_page);
        setTitleText("设置密码");
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        passwordInput = (EditText) findViewById(R.id.et_setup_password);
        confirmInput = (EditText) findViewById(R.id.et_setup_password_again);
        findViewById(R.id.tv_setup_password_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String password = passwordInput.getText().toString();
        if (password.length() < 6 || password.length() > 16) {
            ToastUtil.showShortToast("密码长度为6-16位");
            return;
        }
        if (!password.equals(confirmInput.getText().toString())) {
            ToastUtil.showShortToast("两次输入的密码不一致");
            return;
        }
        setLoadingVisible(true);
        ModuleRequest.send(CommonParams.buildCommonParams().url(ApiEndpoints.securitySetPasswordUrl)
                        .postParam("password", Md5Utils.md5(password)).build(), SimpleBaseInfo.class,
                new ModuleRequest.Callback<SimpleBaseInfo>() {
                    @Override
                    public void onResult(final SimpleBaseInfo info) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setLoadingVisible(false);
                                if (ModuleRequest.succ(info)) {
                                    ToastUtil.showShortToast("密码设置成功");
                                    finish();
                                } else {
                                    ToastUtil.showShortToast(info != null && StringUtils.isNotEmpty(info.msg)
                                            ? info.msg : "设置失败，请重试");
                                }
                            }
                        });
                    }
                });
    }
}
