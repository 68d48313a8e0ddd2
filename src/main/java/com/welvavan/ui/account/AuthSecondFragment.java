package com.welvavan.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welvavan.data.SessionInfo;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.crypto.Md5Utils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.account.AccountModule;
import com.welvavan.res.R;
import com.welvavan.utils.ToastUtil;

/**
 * Second page of the authorization flow: logging in, after which the flow goes back to the
 * authorization page.
 */
public class AuthSecondFragment extends PagerFragment {
    private EditText accountInput;
    private EditText passwordInput;
    private boolean loggingIn;

    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 613)
        public void onLogin(SessionInfo info, String msg) {
            if (!loggingIn) {
                return;
            }
            loggingIn = false;
            if (info != null && info.isSucc()) {
                if (getParentFragment() instanceof AuthFragment) {
                    ((AuthFragment) getParentFragment()).selectPage(0);
                }
            } else {
                ToastUtil.showShortToast(info != null && StringUtils.isNotEmpty(info.msg) ? info.msg : msg);
            }
        }
    };

    public static PagerFragment newInstance() {
        return new AuthSecondFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventNotifyCenter.add(TopicEvents.class, callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auth_second_page, container, false);
        accountInput = (EditText) view.findViewById(R.id.et_auth_account);
        passwordInput = (EditText) view.findViewById(R.id.et_auth_password);
        view.findViewById(R.id.tv_auth_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        return view;
    }

    private void login() {
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
            ToastUtil.showShortToast("账号和密码不能为空");
            return;
        }
        loggingIn = true;
        AccountModule.getInstance().login(account, Md5Utils.md5(password));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callback);
    }
}
