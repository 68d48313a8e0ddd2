/*
 * Screen that takes an email address and posts a password-reset request for it. The activity is
 * registered as the request's response listener, so the onStart, onFailure and onSuccess callbacks
 * drive the progress dialog and toasts. Status 1 closes the screen; any other status shows the
 * message mapped by ErrorMessageUtils.
 */
package com.briveno.ui.loginAndRegsiter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.briveno.R;
import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.request.PasswordResetRequest;
import com.welvavan.utils.ErrorMessageUtils;
import com.briveno.ui.MainActivity.HTBaseActivity;
import com.welvavan.framework.base.utils.StringUtils;
import com.briveno.utils.UIHelper;

public class ForgetPasswordActivity extends HTBaseActivity {
	/**
	 * One request object serves all submits, and its listener and address are set again on each
	 * one.
	 */
	private PasswordResetRequest resetRequest = new PasswordResetRequest();
	private EditText etEmail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		titleView.setText(R.string.forgetPassword);

		Button btn = (Button)findViewById(R.id.forget_button);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitForgetPassword();
			}
		});
		
		etEmail = (EditText)findViewById(R.id.uin_edit_text);
	}
	
	private boolean submitForgetPassword() {
		String email = etEmail.getText().toString().trim();

		// An invalid address stops here before any request is sent; the false result is ignored by
		// the click handler.
		if(StringUtils.validEmail(email.trim()) == false) {
			UIHelper.ToastErrorMessage(this, "邮箱不合法");
			return false;
		}

		resetRequest.setOnResponseListener(this);
		resetRequest.setMailAddress(email);
		resetRequest.executePost();
		return true;
	}

	@Override
	public void onStart(BaseResponse response) {
		progressDialog.setMsgText("正在处理");
		progressDialog.show();
	}

	@Override
	public void onFailure(BaseResponse response) {
		progressDialog.dismiss();
		UIHelper.ToastErrorMessage(this, "失败" + "\n" + "网络错误");
	}

	@Override
	public void onSuccess(BaseResponse response) {
		progressDialog.dismiss();
		// Only status 1 counts as success and ends the activity.
		if (response.getStatus() == 1) {		
			UIHelper.ToastGoodMessage(this, "成功,请登陆邮箱找回密码");	
			finish();
			return;
		} else {
			// Other statuses map the server's error code and message to the text shown.
			UIHelper.ToastErrorMessage(this, ErrorMessageUtils.getErrorMessage(response.getError_code(), response.getError_msg()));
		}
	}
}
