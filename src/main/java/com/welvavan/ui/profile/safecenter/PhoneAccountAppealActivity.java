package com.welvavan.ui.profile.safecenter;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.framework.base.utils.PhoneUtils;
import com.welvavan.utils.ToastUtil;

/**
 * Appeal for a phone account whose bound phone is lost: the new phone is taken here and the
 * appeal form comes next. An account that may not appeal ("USER_PHONE_NEED_APPEAL" false) only
 * gets the explanation.
 */
public class PhoneAccountAppealActivity extends HTBaseActivity {
    private EditText phoneInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean canAppeal = getIntent().getBooleanExtra("USER_PHONE_NEED_APPEAL", false);
        setContentView(R.layout.activity_phone_account_appeal_page);
        setTitleText("账号申诉");
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        TextView tip = (TextView) findViewById(R.id.tv_appeal_tip);
        phoneInput = (EditText) findViewById(R.id.et_appeal_phone);
        View next = findViewById(R.id.tv_appeal_next);
        if (!canAppeal) {
            tip.setText("当前账号暂不需要申诉，可通过已绑定的手机或邮箱完成验证。");
            phoneInput.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
            return;
        }
        tip.setText("原手机号无法接收验证码时，可填写新的手机号提交申诉，审核通过后将绑定新手机号。");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString().trim();
                if (!PhoneUtils.isPhoneNumber(phone)) {
                    ToastUtil.showShortToast("请输入正确的手机号");
                    return;
                }
                ActivityLauncher.openAccountAppealUserData(PhoneAccountAppealActivity.this, phone);
                finish();
            }
        });
    }
}
