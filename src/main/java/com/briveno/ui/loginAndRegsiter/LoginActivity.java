/*
 * Login screen that checks the email and password, records the account, and posts a LoginRequest
 * with the activity as its response listener. The title's right button opens registration, and the
 * forgot link opens password reset. On status 1 the password is saved, PushMessageClient
 * broadcasts, and the screen closes.
 */
package com.briveno.ui.loginAndRegsiter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.briveno.R;
import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.request.LoginRequest;
import com.welvavan.utils.ErrorMessageUtils;
import com.briveno.api.utils.LocalStore;
import com.briveno.service.PushMessageClient;
import com.briveno.ui.MainActivity.HTBaseActivity;
import com.welvavan.framework.base.utils.StringUtils;
import com.briveno.utils.UIHelper;

/**
 * 登陆界面。
 */

public class LoginActivity extends HTBaseActivity {
	private LoginRequest loginRequest = new LoginRequest();
	private EditText etEmail, etPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ht_activity_login);
		titleView.setText(R.string.login);

		btnRight.setVisibility(View.VISIBLE);
        btnRight.setText(R.string.register);
        btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.startRegister(LoginActivity.this);
			}
		});
		
		Button btn = (Button)findViewById(R.id.login_button);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitLogin();
			}
		});
		
		etEmail = (EditText)findViewById(R.id.uin_edit_text);
		etPassword = (EditText)findViewById(R.id.blackberry_edit_text);
		
		initForgotPassword();
	}

    private void initForgotPassword() {
		findViewById(R.id.login_forgot_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.startForgetPassword(LoginActivity.this);
			}
		});
    }

	/**
	 * This lifecycle onStart refills the email from LocalStore each time the screen becomes
	 * visible, such as after returning from register or reset, replacing anything typed.
	 */
	@Override
	public void onStart() {
		super.onStart();
		etEmail.setText(LocalStore.shareInstance().getAccount());
	}

	private boolean submitLogin() {	
		String email = etEmail.getText().toString().trim();
		// The password is not trimmed, unlike the email, so spaces count as content.
		String password = etPassword.getText().toString();
		
		if(StringUtils.validEmail(email.trim()) == false) {
			UIHelper.ToastErrorMessage(this, "邮箱不合法");
			return false;
		}
		// Only emptiness is checked; any non-empty password is sent.
		if(password.length() < 1) {
			UIHelper.ToastErrorMessage(this, "密码不能为空");
			return false;
		}
		
		// The account is stored before the request, so even a failed attempt prefills the email
		// next time.
		LocalStore.shareInstance().setAccount(email);
		loginRequest.setOnResponseListener(this);
		loginRequest.setEmail(email);
		loginRequest.setPassword(password);
		loginRequest.executePost();
		return true;
	}

	/**
	 * This overload receives the response and is the request callback, separate from the lifecycle
	 * onStart() above.
	 */
	@Override
	public void onStart(BaseResponse response) {
		progressDialog.setMsgText("正在登陆");
		progressDialog.show();
	}

	@Override
	public void onFailure(BaseResponse response) {
		progressDialog.dismiss();
		UIHelper.ToastErrorMessage(this, "登陆失败" + "\n" + "网络错误");
	}

	@Override
	public void onSuccess(BaseResponse response) {
		progressDialog.dismiss();
		if (response.getStatus() == 1) {
			// The saved password is read back from the request, i.e. the value actually sent, and
			// only after a status-1 reply.
			LocalStore.shareInstance().setPassword(loginRequest.getPassword());
			UIHelper.ToastGoodMessage(this, "登陆成功");	
			PushMessageClient.sendBroadcast();
			finish();
			return;
		} else {
			// Other statuses map the server's error code and message to the toast text.
			UIHelper.ToastErrorMessage(this, ErrorMessageUtils.getErrorMessage(response.getError_code(), response.getError_msg()));
		}
	}
}
