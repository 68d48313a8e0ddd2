/*
 * Form where the user enters a phone number, requests a verification code, and submits both to
 * activate free-data downloads. checkPhoneNumber gates both requests, which go through
 * AccountModule and return nothing directly. Replies arrive later as events 4623 and 4624 on
 * callbackHandler, registered in onCreate and removed in onDestroy. A successful code reply starts
 * a countdown on the acquire button. A successful activation that carries a sign stores it as the
 * free-flow token, clears download state, refreshes package counts and reopens the home screen.
 */
package com.welvavan.ui.profile.kingcard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.app.R;
import com.welvavan.data.profile.FreeCdnActivate;
import com.welvavan.data.topic.DownloadCountsManager;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.PhoneUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.usercenter.UserDataManager;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.game.SmartDownloadHandler;
import com.welvavan.module.vcode.VCodeResult;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.ToastUtil;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.CountDownButton;
import com.welvavan.widget.textview.IconEditText;
import com.welvavan.widget.textview.SimpleTextWatcher;

public class FreeCdnActivationActivity extends HTBaseActivity {

	private IconEditText phoneInput;
	private IconEditText codeInput;
	private TextView acquireCodeButton;
	private TextView termsText;
	private TextView confirmButton;

	private Context mContext;
	/**
	 * Null until the first successful code reply; after that the same timer is reused, so later
	 * replies restart it with the duration from that first reply.
	 */
	private CountDownButton countDownTimer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_cdn_activation);

		mContext = this;

		// callbackHandler is assigned by its field initializer at construction, so it is ready
		// here; onDestroy removes it.
		EventNotifyCenter.add(TopicEvents.class, callbackHandler);

		init();
	}

	private void init() {
		setupTitleBar();
		initViews();
		setupTermsText();
		applyNightMode();
		setupListeners();
	}

	private void setupTitleBar() {
		setTitleText("免流激活");
		// Hides the base screen's bodyView and downloadLayout so only this form shows.
		bodyView.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);
	}

	private void initViews() {
		phoneInput = findViewById(R.id.edt_phone_number);
		codeInput = findViewById(R.id.edt_verify_code);
		acquireCodeButton = findViewById(R.id.tv_acquire_verify_code);
		termsText = findViewById(R.id.tv_activate_terms);
		confirmButton = findViewById(R.id.tv_confirm);
	}

	private void setupTermsText() {
		// The card switch is kept only after a successful check; the web page's bridge can open this
		// page when that check failed (offline), and then there are no terms to show.
		if (UserDataManager.getInstance().getKingCardToggle() != null) {
			termsText.setText(UserDataManager.getInstance().getKingCardToggle().toolTip);
		}
		// The button's width is 0 until layout, so the right padding is computed on the first
		// global layout and the listener then removes itself. Example: a 120px button at density 2
		// gives 120 + 12 = 132px.
		acquireCodeButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int rightPadding = acquireCodeButton.getWidth() + DensityUtils.dpToPx(mContext, 6);
				codeInput.setIconPaddings(0, 0, rightPadding, 0);
				acquireCodeButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	private void applyNightMode() {
		// Day mode keeps the icons and backgrounds from the layout; only night mode swaps them.
		if (!ThemeUtils.isDayMode()) {
			phoneInput.setRightIconRes(R.drawable.ic_login_clear_night);
			codeInput.setRightIconRes(R.drawable.ic_login_clear_night);
			phoneInput.setBackgroundResource(R.drawable.sl_login_input_night);
			codeInput.setBackgroundResource(R.drawable.sl_login_input_night);
		}
	}

	/**
	 * 设置监听
	 */
	private void setupListeners() {
		// One watcher is shared by both fields; any change recomputes the clear-icon visibility of
		// both.
		TextWatcher watcher = new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String phone = phoneInput.getText().toString();
				String code = codeInput.getText().toString();
				phoneInput.setRightIconVisible(!StringUtils.isEmpty(phone));
				codeInput.setRightIconVisible(!StringUtils.isEmpty(code));
			}
		};
		phoneInput.addTextChangedListener(watcher);
		codeInput.addTextChangedListener(watcher);

		phoneInput.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The clear icon empties its field and returns focus to it; the watcher then hides
				// the icon.
				phoneInput.setText("");
				phoneInput.requestFocus();
			}
		});

		codeInput.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				codeInput.setText("");
				codeInput.requestFocus();
			}
		});

		acquireCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestVerifyCode();
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitActivation();
			}
		});
	}

	/**
	 * 请求验证码
	 */
	private void requestVerifyCode() {
		String phone = phoneInput.getText().toString();
		if (checkPhoneNumber(phone)) {
			DensityUtils.hideSoftInput(codeInput);
			// Nothing is returned here; the outcome comes back through onRecvVerifyCode.
			AccountModule.getInstance().requestFreeCdnVerifyCode(phone);
		}
	}

	/**
	 * 提交验证码
	 */
	private void submitActivation() {
		String phone = phoneInput.getText().toString();
		if (checkPhoneNumber(phone)) {
			String code = codeInput.getText().toString();
			// The code is only checked for being empty; its format is left to the server.
			if (StringUtils.isEmpty(code)) {
				ToastUtil.showShortToastIn(mContext, "验证码不能为空");
			} else {
				DensityUtils.hideSoftInput(codeInput);
				// The outcome comes back through onRecvFreeCdnActivate.
				AccountModule.getInstance().activateFreeCdn(phone, code);
			}
		}
	}

	/**
	 * 检查手机号
	 */
	private boolean checkPhoneNumber(String phone) {
		// The empty check runs before the format check, and each failure shows its own toast; true
		// is returned only when both pass.
		if (StringUtils.isEmpty(phone)) {
			ToastUtil.showShortToastIn(mContext, "手机号不能为空");
		} else if (!PhoneUtils.isValidPhoneNumber(phone)) {
			ToastUtil.showShortToastIn(mContext, "请输入合法的手机号");
		} else {
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the handler stops later replies from reaching this destroyed screen; a running
		// countdown is cancelled too.
		EventNotifyCenter.remove(callbackHandler);
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	@SuppressLint("HandlerLeak")
	private CallbackHandler callbackHandler = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = 4623)
		public void onRecvVerifyCode(@Nullable VCodeResult verifyCode) {
			// Success needs all three: a non-null result, isSucc and sendSucceed.
			if (verifyCode != null && verifyCode.isSucc() && verifyCode.sendSucceed()) {
				// 判断验证码请求是否发送成功
				if (countDownTimer == null) {   // 如果是首次发生且获取成功
					// When the reply gives a countTime of 0, 41000 is used instead.
					int time = verifyCode.countTime == 0 ? 41000 : verifyCode.countTime;
					countDownTimer = new CountDownButton(time, acquireCodeButton, R.string.getVcode);
				}
				countDownTimer.start();
			} else {
				// The server's message is preferred; a missing result or empty message falls back
				// to the default text.
				String hint = (verifyCode != null && StringUtils.isNotEmpty(verifyCode.msg)) ?
						verifyCode.msg : "获取验证码失败，请重试！";
				ToastUtil.showShortToastIn(mContext, hint);
			}
		}

		@EventNotifyCenter.MessageHandler(message = 4624)
		public void onRecvFreeCdnActivate(@Nullable FreeCdnActivate result) {
			if (result != null && result.isSucc()) {
				String msg = StringUtils.isNotEmpty(result.msg) ? result.msg : "激活成功";
				ToastUtil.showShortToastIn(mContext, msg);
				// Success without a freeSign only shows the toast. With one, download state is
				// cleared, the token stored, package counts refreshed and the home screen reopened
				// with a refresh.
				if (StringUtils.isNotEmpty(result.freeSign)) {
					SmartDownloadHandler.getInstance().clearAll();
					UserDataManager.getInstance().setFreeFlowCdnToken(result.freeSign);
					DownloadCountsManager.getInstance().refreshApkPackages(true);
					ActivityLauncher.openHomeWithRefresh(mContext, 0, true);
				}
			} else {
				String msg = (result != null && StringUtils.isNotEmpty(result.msg)) ?
						result.msg : "激活失败，请重试！";
				ToastUtil.showShortToastIn(mContext, msg);
			}
		}
	};
}
