/*
 * Lets the user pick a security question from a list the server provides and answer it, for one of
 * five purposes chosen by the EXTRA_ORDER intent value. onCreate registers a handler that holds
 * the activity weakly, and init requests the question list. The reply refills the questions list
 * that was handed to the dropdown popup, which is built once the layout has been measured.
 * submitAnswer sends the answer through the ProfileApi method matching mOrder. The handler routes
 * replies to onUpdateResult or onVerifyResult, and each finishes the screen on success.
 */
package com.welvavan.ui.profile.safecenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.resources.R;
import com.welvavan.data.profile.safecenter.SecurityQuestion;
import com.welvavan.data.profile.safecenter.SecurityQuestionInfo;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.textview.SimpleTextWatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 密保问题
 */
public class SecurityQuestionActivity extends HTBaseActivity {

	/**
	 * 35 * 6 + 17 = 227 dp, converted to pixels once when the class loads.
	 */
	private final static int POPUP_HEIGHT = DensityUtils.dipToPx(35 * 6 + 17);// 弹出框所占高度

	/**
	 * The page title, passed to setTitleOptions.
	 */
	public final static String EXTRA_TITLE = "title";
	/**
	 * Chooses which ProfileApi call submitAnswer makes; a missing value reads as 0, which matches
	 * no ORDER constant.
	 */
	public final static String EXTRA_ORDER = "order";

	private ConstraintLayout rootLayout;
	private TextView questionText;// 问题标题文字展示
	private ImageView spinnerIcon;// 问题下拉折叠按钮
	private View questionDivider;// 宽度参考
	private EditText answerInput;// 回答问题的输入框
	private TextView submitButton;// 提交按钮

	/**
	 * Refilled in place instead of being replaced, so the same list object stays shared with the
	 * popup.
	 */
	private List<SecurityQuestion> questions = new ArrayList<>();
	/**
	 * Built at field initialisation so that onCreate can register it right away.
	 */
	private CallbackHandler callbackHandler = new SecurityQuestionCallbackHandler(this);
	private SecurityQuestionPopupWindow questionPopup;
	/**
	 * Stored so that onVerifyResult can return the submitted answer text.
	 */
	private String answer;// 答案
	private int mOrder = 0;
	/**
	 * -1 means nothing has been chosen yet, and submitAnswer refuses to send.
	 */
	private int selectedQuestionId = -1;

	/**
	 * The accepted values for EXTRA_ORDER.
	 */
	public final static int ORDER_1 = 1;
	public final static int ORDER_2 = 2;
	public final static int ORDER_3 = 3;
	public final static int ORDER_4 = 4;
	public final static int ORDER_5 = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_question);
		// Registered before the question request is sent, so its reply is not missed.
		EventNotifyCenter.add(TopicEvents.class, callbackHandler);
		init();
	}

	private void init() {
		mOrder = getIntent().getIntExtra(EXTRA_ORDER, 0);
		findViews();
		setupViews();
		bindListeners();

		// The loading indicator stays on until onQuestionsReceived clears it.
		setLoadingVisible(true);
		requestQuestions();
	}

	private void findViews() {
		rootLayout = (ConstraintLayout) findViewById(R.id.cl_root);
		questionText = (TextView) findViewById(R.id.tv_question);
		spinnerIcon = (ImageView) findViewById(R.id.iv_question_spinner);
		questionDivider = findViewById(R.id.view_question_split);
		answerInput = (EditText) findViewById(R.id.et_answer);
		submitButton = (TextView) findViewById(R.id.tv_submit);
	}

	private void setupViews() {
		setTitleOptions(getIntent().getStringExtra(EXTRA_TITLE), false, false);

		// In night mode, fixed colours and night drawables override the layout defaults.
		if (ThemeUtils.isNightMode()) {
			rootLayout.setBackgroundColor(Color.parseColor("#3E3E3E"));
			TextView questionHint = (TextView) findViewById(R.id.tv_question_hint);
			questionHint.setTextColor(Color.parseColor("#BDBDBD"));
			TextView answer = (TextView) findViewById(R.id.tv_answer);
			answer.setTextColor(Color.parseColor("#BDBDBD"));
			questionText.setTextColor(Color.parseColor("#DBDBDB"));
			answerInput.setTextColor(Color.parseColor("#DBDBDB"));
			answerInput.setHintTextColor(Color.parseColor("#646464"));
			questionDivider.setBackgroundColor(Color.parseColor("#4B4F4C"));
			answerInput.setBackgroundResource(R.drawable.sl_common_input_night);
			submitButton.setBackgroundResource(R.drawable.sl_common_btn_night);
		}

		// Posted so it runs after layout, when the divider's measured width is known. Until then
		// questionPopup is null, and spinner taps are ignored.
		questionDivider.post(new Runnable() {
			@Override
			public void run() {
				// 初始化弹出框
				int dividerWidth = questionDivider.getMeasuredWidth();
				questionPopup = new SecurityQuestionPopupWindow(SecurityQuestionActivity.this,
						dividerWidth, POPUP_HEIGHT, questions, new SecurityQuestionPopupWindow.PopupCallback() {
					@Override
					public void onQuestionSelected(int pos) {
						// pos indexes the shared questions list, so the id and title shown always
						// come from the same entry.
						selectedQuestionId = questions.get(pos).id;
						questionText.setText(questions.get(pos).title);
					}

					@Override
					public void onDismiss() {
						// Resets the arrow when the popup closes itself.
						spinnerIcon.setImageResource(R.drawable.ic_sq_spinner_down);
					}
				});
			}
		});
	}

	private void bindListeners() {
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap anywhere on the root closes an open popup.
				if (questionPopup != null && questionPopup.isShowing()) {
					questionPopup.dismiss();
					spinnerIcon.setImageResource(R.drawable.ic_sq_spinner_down);
				}
			}
		});

		spinnerIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until the popup exists and at least one question has loaded.
				if (questionPopup == null || questions.isEmpty()) {
					return;
				}
				if (questionPopup.isShowing()) {
					questionPopup.dismiss();
					spinnerIcon.setImageResource(R.drawable.ic_sq_spinner_down);
				} else {
					spinnerIcon.setImageResource(R.drawable.ic_sq_spinner_up);
					// The popup opens below the divider, 6 dp lower, with the arrow flipped up.
					questionPopup.showAsDropDown(questionDivider, 0, DensityUtils.dipToPx(6));
				}
			}
		});

		answerInput.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Submit is enabled only while the answer is non-empty, and its text colour shows
				// which state it is in.
				if (s.length() > 0) {// 文本长度大于0，提交按钮可以使用
					submitButton.setEnabled(true);
					submitButton.setTextColor(Color.parseColor("#FFFFFF"));
				} else {// 否则按钮无使用
					submitButton.setEnabled(false);
					submitButton.setTextColor(Color.parseColor("#77F4AC"));
				}
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitAnswer();
			}
		});
	}

	/**
	 * 提交答案
	 */
	private void submitAnswer() {
		// The answer is not trimmed, so spaces alone count as content; 30 characters pass and 31
		// are rejected.
		answer = answerInput.getText().toString();
		if (answer.isEmpty()) {
			ToastUtil.showMessage("内容不能为空！");
		} else if (answer.length() > 30) {
			ToastUtil.showMessage("请保持在30字以内！");
		} else if (selectedQuestionId < 0) {
			ToastUtil.showMessage("请选择一个问题！");
		} else {
			// An mOrder outside 1 to 5 returns before the loading indicator is shown, so no
			// spinner waits for a reply that is never requested.
			if (mOrder == ORDER_1) {
				ProfileApi.getInstance().answerSecurityQuestionOne(selectedQuestionId, answer);
			} else if (mOrder == ORDER_2) {
				ProfileApi.getInstance().answerSecurityQuestionTwo(selectedQuestionId, answer);
			} else if (mOrder == ORDER_3) {
				ProfileApi.getInstance().checkSecurityAnswer(selectedQuestionId, answer);
			} else if (mOrder == ORDER_4) {
				ProfileApi.getInstance().submitSecurityAnswer(selectedQuestionId, answer);
			} else if (mOrder == ORDER_5) {
				ProfileApi.getInstance().updateSecurityQuestion(selectedQuestionId, answer);
			} else {
				return;
			}
			setLoadingVisible(true);
		}
	}

	private void requestQuestions() {
		// The reply comes back through onRecvSecurityQuestions.
		ProfileApi.getInstance().requestSecurityQuestion();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops replies from reaching a destroyed activity.
		EventNotifyCenter.remove(callbackHandler);
	}

	/**
	 * 自定义EventNotifyCenter分发消息类，保持内部持有对Activity的一个弱引用
	 * 一般用于可能发生内存泄露的类
	 */
	private static class SecurityQuestionCallbackHandler extends CallbackHandler {

		// 保持对Activity的弱引用
		private final WeakReference<SecurityQuestionActivity> activityRef;

		public SecurityQuestionCallbackHandler(SecurityQuestionActivity activity) {
			this.activityRef = new WeakReference<SecurityQuestionActivity>(activity);
		}

		/**
		 * 广播处理
		 */
		@EventNotifyCenter.MessageHandler(message = 4609)
		public void onRecvSecurityQuestions(boolean isSuccess, SecurityQuestionInfo info) {
			// The event is dropped if the activity has already been collected.
			if (activityRef.get() != null) {
				activityRef.get().onQuestionsReceived(isSuccess, info);
			}
		}

		/**
		 * 广播处理
		 */
		@EventNotifyCenter.MessageHandler(message = 4610)
		public void onRecvSecurityQuestionUpdateResult(boolean isSuccess, SimpleBaseInfo info) {
			if (activityRef.get() != null) {
				activityRef.get().onUpdateResult(isSuccess, info);
			}
		}

		/**
		 * 广播处理
		 */
		@EventNotifyCenter.MessageHandler(message = 4611)
		public void onRecvSecurityQuestionVerifyResult(boolean isSuccess, SimpleBaseInfo info) {
			if (activityRef.get() != null) {
				activityRef.get().onVerifyResult(isSuccess, info);
			}
		}
	}

	private void onQuestionsReceived(boolean isSuccess, SecurityQuestionInfo info) {
		// 获取问题列表回传
		setLoadingVisible(false);
		// A failure or a null list shows the error toast. A success with an empty list leaves the
		// earlier choice in place; otherwise the first question is preselected.
		if (isSuccess && info.getSecretList() != null) {
			questions.clear();
			questions.addAll(info.getSecretList());
			if (!info.getSecretList().isEmpty()) {
				selectedQuestionId = info.getSecretList().get(0).id;
				questionText.setText(info.getSecretList().get(0).title);
			}
		} else {
			ToastUtil.showMessage("网络请求失败，请重试");
		}
	}

	private void onUpdateResult(boolean isSuccess, SimpleBaseInfo info) {
		setLoadingVisible(false);
		if (!isSuccess) {
			// The server's message is shown when info exists; otherwise a fixed network-error text
			// is used.
			ToastUtil.showMessage(info != null ? info.msg : "网络请求失败，请重试");
		} else {
			ToastUtil.showMessage("更新完成！");
			// Tells other TopicEvents listeners that the update finished, before closing.
			EventNotifyCenter.notifyEvent(TopicEvents.class, 4101);
			finish();
		}
	}

	/**
	 * 安全问题验证接口回调
	 * @param isSuccess 是否成功
	 * @param info 返回消息体
	 */
	private void onVerifyResult(boolean isSuccess, SimpleBaseInfo info) {
		setLoadingVisible(false);
		if (!isSuccess) {// 校验失败
			ToastUtil.showMessage(info != null ? info.msg : "网络请求失败，请重试");
		} else {// 校验成功
			ToastUtil.showMessage("验证成功！");
			Intent intent = new Intent();
			// Returns 2 as the verify-from value, unlike the 0 and 1 the phone and email screen
			// uses, along with the chosen question id and the answer text.
			intent.putExtra("PARAM_VERIFY_FROM", 2);
			intent.putExtra("PARAM_VERIFICATION_SQ_ID", selectedQuestionId);
			intent.putExtra("PARAM_VERIFICATION_SQ_ANSWER", answer);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
