package com.welvavan.ui.profile.safecenter;

import android.os.Bundle;
import android.view.View;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.profile.safecenter.AccountSecurityInfo;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.usercenter.UserDataManager;

/**
 * The account's QQ and WeChat logins; each leads to UnbindingQQWechatActivity (order 2 for QQ, 3
 * for WeChat). A starter passing one of those orders goes there directly.
 */
public class BindingQQWechatActivity extends HTBaseActivity implements View.OnClickListener {
    private static final int ORDER_QQ = 2;
    private static final int ORDER_WECHAT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int order = getIntent().getIntExtra("PARAM_VERIFICATION_ORDER", 0);
        if (order == ORDER_QQ || order == ORDER_WECHAT) {
            openUnbinding(order);
            finish();
            return;
        }
        setContentView(R.layout.activity_binding_qq_wechat_page);
        setTitleText("QQ/微信绑定");
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        findViewById(R.id.tv_binding_qq).setOnClickListener(this);
        findViewById(R.id.tv_binding_wechat).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        openUnbinding(v.getId() == R.id.tv_binding_qq ? ORDER_QQ : ORDER_WECHAT);
    }

    private void openUnbinding(int order) {
        AccountSecurityInfo info = UserDataManager.getInstance().getAccountSecurityInfo();
        ActivityLauncher.openUnbindingQQWechat(this, info == null ? null : info.phone, info == null ? null : info.email, order);
    }
}
