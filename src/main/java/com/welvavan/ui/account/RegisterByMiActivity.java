package com.welvavan.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.http.other.XiaomiLoginRequest;
import com.welvavan.http.response.ResponseData;
import com.welvavan.module.account.AccountModule;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.ToastUtil;

/**
 * Binds a Xiaomi account (uid and nick from the starter) to an existing account by its email and
 * password; the server answers with that account's session. The "flag" extra is the result code
 * given back on success.
 */
public class RegisterByMiActivity extends HTBaseActivity {
    private long miUid;
    private int resultFlag;
    private EditText emailInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        miUid = getIntent().getLongExtra("miUid", 0);
        resultFlag = getIntent().getIntExtra("flag", RESULT_OK);
        setContentView(R.layout.activity_register_mi_page);
        setTitleText("绑定账号");
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        String nick = getIntent().getStringExtra("miNick");
        ((TextView) findViewById(R.id.tv_mi_tip)).setText(
                "小米账号" + (StringUtils.isEmpty(nick) ? "" : "“" + nick + "”") + "尚未绑定，请登录已有账号完成绑定");
        emailInput = (EditText) findViewById(R.id.et_mi_email);
        passwordInput = (EditText) findViewById(R.id.et_mi_password);
        findViewById(R.id.tv_mi_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
    }

    private void bind() {
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (StringUtils.isEmpty(email) || StringUtils.isEmpty(password)) {
            ToastUtil.showShortToast("账号和密码不能为空");
            return;
        }
        XiaomiLoginRequest request = new XiaomiLoginRequest();
        request.setMiuid(miUid);
        request.setEmail(email);
        request.setPassword(password);
        request.setCallback(this);
        request.execute();
    }

    @Override
    public void onSuccess(ResponseData response) {
        super.onSuccess(response);
        if (response.getStatus() == 1) {
            ToastUtil.showShortToast("登录成功");
            AccountModule.getInstance().onLoginSuccess();
            setResult(resultFlag);
            finish();
        } else {
            ToastUtil.showShortToast(StringUtils.isNotEmpty(response.getMsg()) ? response.getMsg() : "绑定失败，请重试");
        }
    }

    @Override
    public void onError(ResponseData response) {
        super.onError(response);
        ToastUtil.showShortToast("网络错误，请重试");
    }
}
