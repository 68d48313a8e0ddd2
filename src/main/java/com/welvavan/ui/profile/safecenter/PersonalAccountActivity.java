package com.welvavan.ui.profile.safecenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.profile.safecenter.AccountSecurityInfo;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.usercenter.UserDataManager;

/**
 * Account security hub: the bound phone and email, password, security question and QQ/WeChat
 * binding, each leading to its verify or bind screen. The state comes with the starter and is
 * fetched again (573) whenever the screen shows, so changes made below show on return.
 */
public class PersonalAccountActivity extends HTBaseActivity implements View.OnClickListener {
    private final String requestTag = String.valueOf(System.currentTimeMillis());
    private AccountSecurityInfo info;
    private TextView phoneText;
    private TextView emailText;
    private TextView levelText;

    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 573)
        public void onAccountSecurity(String tag, boolean succ, AccountSecurityInfo result) {
            if (requestTag.equals(tag) && succ && result != null) {
                info = result;
                UserDataManager.getInstance().setAccountSecurityInfo(result);
                bind();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        info = extras == null ? null : (AccountSecurityInfo) extras.getParcelable("PARAM_ACCOUNT_SECURITY_INFO");
        setContentView(R.layout.activity_personal_account_page);
        setTitleText("账号与安全");
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_account_nick)).setText(extras == null ? "" : extras.getString("PARAM_USER_NICK"));
        levelText = (TextView) findViewById(R.id.tv_account_level);
        phoneText = (TextView) findViewById(R.id.tv_account_phone);
        emailText = (TextView) findViewById(R.id.tv_account_email);
        int[] rows = {R.id.tv_account_phone, R.id.tv_account_email, R.id.tv_account_password,
                R.id.tv_account_question, R.id.tv_account_qq_wechat};
        for (int id : rows) {
            findViewById(id).setOnClickListener(this);
        }
        EventNotifyCenter.add(TopicEvents.class, callback);
        bind();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ProfileApi.getInstance().requestAccountSecurity(requestTag);
    }

    private void bind() {
        if (info == null) {
            return;
        }
        levelText.setText(StringUtils.isNotEmpty(info.levelMessage) ? info.levelMessage : "");
        phoneText.setText(info.hasBindPhone() ? "手机号  " + info.phone : "手机号  未绑定");
        emailText.setText(info.hasBindEmail() ? "邮箱  " + info.email : "邮箱  未绑定");
    }

    @Override
    public void onClick(View v) {
        if (info == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_account_phone) {
            if (info.hasBindPhone()) {
                ActivityLauncher.openExchangeBindingPhoneVerify(this, info.phone, info.email);
            } else {
                ActivityLauncher.openBindingPhone(this, 0);
            }
        } else if (id == R.id.tv_account_email) {
            if (info.hasBindEmail()) {
                ActivityLauncher.openExchangeBindingEmailVerify(this, info.email, info.phone);
            } else {
                ActivityLauncher.openBindingEmail(this, 0);
            }
        } else if (id == R.id.tv_account_password) {
            ActivityLauncher.openVerifyAccountOption(this, "修改密码", info.phone, info.email, 1);
        } else if (id == R.id.tv_account_question) {
            ActivityLauncher.openVerifyAccountOption(this, "修改密保", info.phone, info.email, 15);
        } else if (id == R.id.tv_account_qq_wechat) {
            ActivityLauncher.openBindingQQWechat(this, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callback);
    }
}
