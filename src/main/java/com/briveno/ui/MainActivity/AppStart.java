/*
 * Splash screen that tries an automatic login with the stored account and password, then opens the
 * main screen. nRedirectTo counts unanswered requests. It is raised after the login request starts
 * and lowered in both onSuccess and onFailure. redirectTo starts MainActivity and finishes this
 * screen only when the count is 0.
 */
package com.briveno.ui.MainActivity;

import android.app.Activity;
import android.os.Bundle;

import com.briveno.R;
import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.OnResponseListener;
import com.briveno.api.http.request.LoginRequest;
import com.welvavan.framework.base.utils.FileUtils;
import com.briveno.api.utils.LocalStore;
import com.briveno.utils.UIHelper;

/**
 * @Description  应用启动界面
 *
 */
public class AppStart extends Activity implements OnResponseListener {

	private int nRedirectTo = 0; // 未完成的请求数，为0时跳转到主界面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_start);

		// 创建应用目录
		FileUtils.BuildAppPath();
		String account = LocalStore.shareInstance().getAccount();
		String pwd = LocalStore.shareInstance().getPassword();
		// For example, with both values stored the counter becomes 1 and navigation waits for the
		// login reply. If either value is empty, redirectTo runs at once with the counter at 0.
		if (account.length() > 0 && pwd.length() > 0) {
			autoLogin(account, pwd);
			nRedirectTo++;
		} else {
			redirectTo();

		}

	}

	/**
	 * 自动登录
	 */
	private void autoLogin(String account, String pwd) {
		LoginRequest login = new LoginRequest();
		login.setEmail(account);
		login.setPassword(pwd);
		login.setOnResponseListener(this);
		login.executePost();
	}

	/**
	 * 跳转到主页
	 */
	private void redirectTo() {
		if (nRedirectTo == 0) {
			UIHelper.startMainActivity(this);
			finish();
		}
	}

	@Override
	public void onStart(BaseResponse caller) {

	}

	@Override
	public void onFailure(BaseResponse caller) {
		nRedirectTo--;
		redirectTo();
		UIHelper.ToastErrorMessage(AppStart.this, "自动登陆失败");
	}

	@Override
	public void onSuccess(BaseResponse caller) {
		nRedirectTo--;
		// A status other than 1 still opens the main screen, but it also shows the failure toast.
		if (caller.getStatus() == 1) {
			redirectTo();
		} else {
			redirectTo();
			UIHelper.ToastErrorMessage(AppStart.this, "自动登陆失败");
		}
	}

}
