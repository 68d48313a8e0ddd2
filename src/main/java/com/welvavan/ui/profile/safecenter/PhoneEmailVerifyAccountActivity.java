/*
 * Lets the user confirm a phone number or email address by requesting a verification code and then
 * submitting it, and returns the verified value to the caller. readIntentParams registers a
 * handler with EventNotifyCenter that holds the activity only weakly. requestVCode and submitVCode
 * send VCodeRequester calls tagged with requestTag, and the handler passes on only replies
 * carrying that tag, to onVCodeResult or onVCodeVerifyResult. For a phone, a CaptchaDialog must
 * succeed before the SMS request is sent, while an email code is requested directly. A successful
 * verification sets RESULT_OK with the value and finishes; onDestroy unregisters the handler and
 * stops the countdown and dialog.
 */
package com.welvavan.ui.profile.safecenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.resources.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.PhoneUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.vcode.VCodeRequester;
import com.welvavan.module.vcode.VCodeResult;
import com.welvavan.module.vcode.VCodeVerifyResult;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.CountDownButton;
import com.welvavan.widget.dialog.CaptchaDialog;

import java.lang.ref.WeakReference;

/**
 * 邮箱手机验证
 */
public class PhoneEmailVerifyAccountActivity extends HTBaseActivity {

	private final static String TAG = "PhoneEmailVerifyAccountActivity";

	/**
	 * 邮箱或者手机号码
	 */
	public final static String EXTRA_PHONE_EMAIL = "PARAM_PHONE_EMAIL";
	/**
	 * 接口业务码
	 */
	public final static String EXTRA_BUSINESS_TYPE = "PARAM_BUSINESS_TYPE";
	/**
	 * 退出动画
	 */
	public final static String EXTRA_EXIT_ANIM = "PARAM_EXIT_ANIM";

	private String phoneEmail;
	private int verifyFrom;// 验证途径,0为手机,1为邮箱
	private Activity activity;

	private CountDownButton countDownTimer = null;
	/**
	 * Set to true only by a successful verification; finish checks it to decide whether exitAnim
	 * is applied.
	 */
	private boolean isChanged = false;

	/**
	 * A timestamp taken when the instance is built, so replies meant for other listeners on the
	 * same topic can be told apart and ignored.
	 */
	private final String requestTag = String.valueOf(System.currentTimeMillis());
	/**
	 * Kept so onDestroy can remove the exact instance that was registered.
	 */
	private PhoneEmailVerifyAccountActivity.VCodeCallbackHandler callbackHandler;
	/**
	 * Kept so an earlier dialog can be dismissed before a new one is shown, and again on destroy.
	 */
	private CaptchaDialog captchaDialog;

	/**
	 * Passed unchanged to every VCodeRequester call.
	 */
	private int businessType;
	/**
	 * 0 means no custom exit animation; see finish.
	 */
	private int exitAnim;

	private TextView verificationTip;// 提示信息
	private EditText phoneEmailInput;// 输入框
	private ImageView clearIcon; // 清除图标
	private EditText vcodeInput;// 验证码
	private Button vcodeButton;// 获取验证码按钮
	private TextView confirmText;// 确定按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_email_verify_account);
		init(savedInstanceState);
	}

	private void init(Bundle savedInstanceState) {
		// readIntentParams must run first, because setupHints reads verifyFrom and phoneEmail.
		// findViews must come before bindListeners and setupHints, which use the views.
		readIntentParams(savedInstanceState);
		hideUnusedViews();
		findViews();
		bindListeners();
		setupHints();
	}

	private void readIntentParams(Bundle savedInstanceState) {
		activity = this;
		callbackHandler = new VCodeCallbackHandler(this);
		// Registered before any request can be sent, so no reply can arrive unhandled.
		EventNotifyCenter.add(TopicEvents.class, callbackHandler);
		Bundle bundle = getIntent().getExtras();
		phoneEmail = bundle.getString(EXTRA_PHONE_EMAIL);
		// A missing key reads as 0, which selects the phone path.
		verifyFrom = bundle.getInt("PARAM_VERIFY_FROM");
		businessType = bundle.getInt(EXTRA_BUSINESS_TYPE);
		exitAnim = bundle.getInt(EXTRA_EXIT_ANIM, 0);
	}

	private void hideUnusedViews() {
		// Hides two views inherited from HTBaseActivity that this screen does not use.
		bodyView.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);
	}

	private void findViews() {
		verificationTip = (TextView) findViewById(R.id.tv_verification_tip);
		phoneEmailInput = (EditText) findViewById(R.id.edt_phone_number);
		clearIcon = (ImageView) findViewById(R.id.iv_phone_number_clear);
		vcodeInput = (EditText) findViewById(R.id.et_vcode);
		vcodeButton = (Button) findViewById(R.id.btn_vcode);
		confirmText = (TextView) findViewById(R.id.tv_confirm);
	}

	private void bindListeners() {
		phoneEmailInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the field holds text.
				if (!StringUtils.isEmpty(s)) {
					clearIcon.setVisibility(View.VISIBLE);
				} else {
					clearIcon.setVisibility(View.INVISIBLE);
				}
			}
		});
		clearIcon.setOnClickListener(clickListener);
		vcodeButton.setOnClickListener(clickListener);
		confirmText.setOnClickListener(clickListener);
	}

	private void setupHints() {
		// Any verifyFrom other than 0 is treated as email, here and in requestVCode and
		// submitVCode.
		if (verifyFrom == 0) {
			verificationTip.setText(getString(R.string.verification_phone_tip));
			phoneEmailInput.setHint("手机号");
		} else {
			verificationTip.setText(getString(R.string.verification_email_tip));
			phoneEmailInput.setHint("邮箱");
		}
		// With no prefilled value, the field gets focus and the keyboard opens after 300 ms.
		// Otherwise the value is locked. The clear icon is hidden after setText, because setText
		// fires afterTextChanged, which would have made it visible.
		if (StringUtils.isEmpty(phoneEmail)) {
			phoneEmailInput.requestFocus();
			DensityUtils.showSoftInputDelayed(phoneEmailInput, 300L);
		} else {
			phoneEmailInput.setText(phoneEmail);
			phoneEmailInput.setEnabled(false);
			clearIcon.setVisibility(View.INVISIBLE);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.iv_phone_number_clear) {// 清除输入内容
				phoneEmailInput.setText("");
			} else if (id == R.id.btn_vcode) {
				requestVCode();
			} else if (id == R.id.tv_confirm) {// 提交验证码
				submitVCode();
			}
		}
	};

	/**
	 * Shows a toast naming the problem and returns true only when the number is non-empty and
	 * PhoneUtils accepts it.
	 */
	private boolean checkPhoneNumber(String phoneNumber) {
		boolean isChecked = false;
		if (StringUtils.isEmpty(phoneNumber)) {
			ToastUtil.showToast(activity, "手机号不能为空");
		} else if (!PhoneUtils.isPhoneNumber(phoneNumber)) {
			ToastUtil.showToast(activity, "请输入合法的手机号");
		} else {
			isChecked = true;
		}
		return isChecked;
	}

	private boolean checkEmail(String email) {
		boolean isChecked = false;
		if (StringUtils.isEmpty(email)) {
			ToastUtil.showToast(activity, "邮箱不能为空");
		} else if (!email.contains("@")) {
			ToastUtil.showToast(activity, "邮箱不合法");
		} else {
			isChecked = true;
		}
		return isChecked;
	}

	private void requestVCode() {
		// The trimmed text shadows the field phoneEmail, so a value the user edited is what gets
		// sent.
		String phoneEmail = phoneEmailInput.getText().toString().trim();
		if (verifyFrom == 0) {
			if (!checkPhoneNumber(phoneEmail)) {
				phoneEmailInput.requestFocus();
			} else {
				// Dismisses any earlier dialog so that only one is ever on screen.
				if (captchaDialog != null) {
					captchaDialog.dismiss();
				}
				captchaDialog = new CaptchaDialog(activity, new CaptchaDialog.CaptchaCallback() {
					@Override
					public void onSuccess(String ticket, String randStr) {
						// After the captcha passes, its two result strings go with the number to
						// sendSmsCode; the reply arrives through onVCode.
						setLoadingVisible(true);
						VCodeRequester.sendSmsCode(requestTag, phoneEmail, ticket, randStr, businessType);
						captchaDialog.dismiss();
					}

					@Override
					public void onFailure() {
						captchaDialog.dismiss();
					}

					@Override
					public void onError(String errorMsg) {
						// A load error shows a toast and logs the message.
						ToastUtil.show(R.string.login_captcha_load_failed);
						Logger.e(TAG, "onVerifyError: " + errorMsg);
					}
				});
				captchaDialog.show();
			}
		} else {
			if (!checkEmail(phoneEmail)) {// 邮箱验证
				phoneEmailInput.requestFocus();
			} else {
				// Email has no captcha step, so empty strings fill the two captcha arguments.
				setLoadingVisible(true);
				VCodeRequester.sendEmailCode(requestTag, phoneEmail, "", "", businessType);
			}
		}
	}

	private void submitVCode() {
		// The address is checked again because the field may have been edited after the code was
		// requested.
		String phoneEmail = phoneEmailInput.getText().toString().trim();
		String vcode = vcodeInput.getText().toString().trim();
		if (verifyFrom == 0) {
			if (!checkPhoneNumber(phoneEmail)) {
				phoneEmailInput.requestFocus();
				return;
			}
		} else {
			if (!checkEmail(phoneEmail)) {
				phoneEmailInput.requestFocus();
				return;
			}
		}

		if (StringUtils.isEmpty(vcode)) {
			ToastUtil.showMessage("验证码不能为空");
			vcodeInput.requestFocus();
		} else {
			// The keyboard is hidden before the loading indicator appears; the result comes back
			// through onVCodeVerify.
			DensityUtils.hideSoftInput(vcodeInput);

			setLoadingVisible(true);
			VCodeRequester.verifyVCode(requestTag, phoneEmail, businessType, vcode);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops replies from reaching a destroyed activity; the countdown and dialog
		// are released too.
		EventNotifyCenter.remove(callbackHandler);
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (captchaDialog != null) {
			captchaDialog.dismiss();
			captchaDialog = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The custom exit transition is used only after a successful verification and when the
		// caller supplied a nonzero exitAnim.
		if (exitAnim != 0 && isChanged) {
			overridePendingTransition(0, exitAnim);
		}
	}

	/**
	 * A static class holding a WeakReference, so the registry does not keep the activity alive. A
	 * reply is dropped if the activity has been collected or if the tag differs.
	 */
	private static class VCodeCallbackHandler extends CallbackHandler {

		private WeakReference<PhoneEmailVerifyAccountActivity> activityRef;

		private VCodeCallbackHandler(PhoneEmailVerifyAccountActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@EventNotifyCenter.MessageHandler(message = 4097)
		public void onVCode(String tag, boolean isSuccess, String msg, String phone,
							int business, int category, VCodeResult result) {
			if (activityRef.get() != null && activityRef.get().requestTag.equals(tag)) {
				activityRef.get().onVCodeResult(isSuccess, phone, result);
			}
		}

		@EventNotifyCenter.MessageHandler(message = 4098)
		public void onVCodeVerify(String tag, boolean isSuccess, String msg, String phone,
								  String vcode, VCodeVerifyResult result) {
			if (activityRef.get() != null && activityRef.get().requestTag.equals(tag)) {
				activityRef.get().onVCodeVerifyResult(isSuccess, phone, result);
			}
		}
	}

	/**
	 * The countdown button is built once, on the first success, and restarted on later successes.
	 * A countTime of 0 falls back to 41000: for example, 0 gives 41000 and 60000 stays 60000.
	 */
	private void onVCodeResult(boolean isSuccess, String phone, VCodeResult result) {
		setLoadingVisible(false);
		if (isSuccess) {
			if (countDownTimer == null) {
				int canUseColor = ThemeUtils.getColor(activity, R.attr.normalSecondGreen);
				int countTime = result.countTime == 0 ? 41000 : result.countTime;
				countDownTimer = new CountDownButton(countTime, vcodeButton,
						R.string.getVcode, canUseColor, canUseColor);
			}
			if (countDownTimer != null) {
				countDownTimer.start();
			}
		} else {
			// The server's message is preferred; the fixed text is used when the result or its msg
			// is missing.
			String msg = "获取验证码失败，请重试!";
			if (result != null && !StringUtils.isEmpty(result.msg)) {
				msg = result.msg;
			}
			ToastUtil.showMessage(msg);
		}
	}

	private void onVCodeVerifyResult(boolean isSuccess, String phone, VCodeVerifyResult result) {
		setLoadingVisible(false);
		if (isSuccess) {
			// Marks the change so that finish applies exitAnim.
			isChanged = true;
			Intent intent = new Intent();
			// The value from the reply goes under the phone key or the email key according to
			// verifyFrom. Any other verifyFrom returns only PARAM_VERIFY_FROM.
			intent.putExtra("PARAM_VERIFY_FROM", verifyFrom);
			if (verifyFrom == 0) {// 手机号验证
				intent.putExtra("PARAM_VERIFICATION_PHONE", phone);
			} else if (verifyFrom == 1) {// 邮箱验证
				intent.putExtra("PARAM_VERIFICATION_EMAIL", phone);
			}
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// A failure without a message shows nothing, and the screen stays open for another
			// try.
			if (result != null && !StringUtils.isEmpty(result.msg)) {
				ToastUtil.showMessage(result.msg);
			}
		}
	}
}
