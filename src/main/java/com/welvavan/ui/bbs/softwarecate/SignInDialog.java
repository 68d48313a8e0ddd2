/*
 * Shows a sign-in calendar for the current and previous month, built from a SignDetail. The user
 * can switch between the two months, open the sign-in rules screen, or tap a date whose status is
 * 0 to request a supplementary sign-in. The reply arrives through EventNotifyCenter at the
 * callbackHandler. That handler accepts only replies whose tag matches this dialog's own tag. On
 * success it sets that day's entry in the month's status list to 1 and redraws the month. The
 * handler is registered in onCreate and removed in onDetachedFromWindow.
 */
package com.welvavan.ui.bbs.softwarecate;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.resource.R;
import com.welvavan.data.topic.UserSupplementSignIn;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.utils.ToastUtil;
import com.welvavan.ActivityLauncher;

import java.util.List;

public class SignInDialog extends Dialog {

	private Context mContext;
	private SignDetail signDetail;

	/**
	 * Creation time in milliseconds, sent with every supplementary sign-in request and compared in
	 * the reply handler, so this dialog acts only on replies to its own requests.
	 */
	private final String tag;

	public SignInDialog(@NonNull Context context, @NonNull SignDetail signDetail) {
		super(context, ThemeUtils.getDialogTheme());
		this.mContext = context;
		this.signDetail = signDetail;
		this.tag = String.valueOf(System.currentTimeMillis());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_sign_in_succ_show);
		// The handler is registered before the views exist and stays registered until
		// onDetachedFromWindow removes it.
		EventNotifyCenter.add(TopicEvents.class, callbackHandler);
		initViews();
		setListeners();
		bindData();
	}

	/**
	 * Is false while the current month is on screen; the switch button flips it after picking
	 * which month to show.
	 */
	private boolean showLastMonth = false;

	private SigninMonthView monthView;
	private ImageView switchMonthButton;
	private ImageView signInRuleButton;
	private TextView monthText, experienceText;
	private TextView missSignTip;

	private void initViews() {
		monthView = (SigninMonthView) findViewById(R.id.view_month);
		switchMonthButton = (ImageView) findViewById(R.id.iv_switch_month);
		signInRuleButton = (ImageView) findViewById(R.id.iv_signin_rule);
		monthText = (TextView) findViewById(R.id.tv_signin_month);
		experienceText = (TextView) findViewById(R.id.tv_signin_experience);
		missSignTip = (TextView) findViewById(R.id.tv_miss_sign_tip);
	}

	private void setListeners() {
		switchMonthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is made unclickable while the month view is rebuilt, and clickable
				// again once refreshMonth returns.
				switchMonthButton.setClickable(false);

				int year;
				int month;
				List<Integer> signInStatusList;

				// Picks the month opposite to the one on screen. With showLastMonth false, the
				// previous month's year, month and status list are used and the flag becomes true;
				// the next click reverses this.
				if (showLastMonth) {
					year = signDetail.thisYear;
					month = signDetail.thisMonth;
					signInStatusList = signDetail.thisDay;
					monthText.setText(signDetail.thisMonth + "月份");
				} else {
					year = signDetail.lastYear;
					month = signDetail.lastMonth;
					signInStatusList = signDetail.lastDay;
					monthText.setText(signDetail.lastMonth + "月份");
				}
				showLastMonth = !showLastMonth;
				refreshMonth(year, month, signInStatusList);

				switchMonthButton.setClickable(true);
			}
		});

		signInRuleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityLauncher.startSignInRule(mContext, signDetail.continueDays);
			}
		});

		monthView.setOnDateClickListener(new SigninMonthView.OnDateClickListener() {
			@Override
			public void onDateClick(SignCalendarDate calendar) {
				// 状态为0的日期触发补签请求
				if (calendar.getSignStatus() == 0) {
					// The dialog's tag goes with the request so the reply can be matched back to
					// this instance.
					TopicRequestManager.getInstance().requestSupplementSignIn(tag, calendar.getYear(), calendar.getMonth(), calendar.getDay());
				}
			}
		});
	}

	private void bindData() {
		monthText.setText(signDetail.thisMonth + "月份");

		refreshMonth(signDetail.thisYear, signDetail.thisMonth, signDetail.thisDay);

		experienceText.setText("经验+" + signDetail.experienceVal);

		// The missed-sign tip takes up space only when hasMissSign reports a gap.
		if (signDetail.hasMissSign())
			missSignTip.setVisibility(View.VISIBLE);
		else
			missSignTip.setVisibility(View.GONE);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventNotifyCenter.remove(callbackHandler);
	}

	@SuppressLint("HandlerLeak")
	private CallbackHandler callbackHandler = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = 9621)
		public void onRecvSupplementSignInInfo(String tag, int year, int month, int day, UserSupplementSignIn info) {
			// Replies tagged for another requester are ignored.
			if (SignInDialog.this.tag.equals(tag)) {
				if (info != null && info.isSucc()) {
					onSupplementSuccess(year, month, day, info);
				} else {
					// Falls back to the generic network-error string when info is null or carries
					// an empty msg.
					String msg = mContext.getString(R.string.network_error_and_try);
					if(info != null && !StringUtils.isEmpty(info.msg)) {
						msg = info.msg;
					}
					ToastUtil.showShortToast(msg);
				}
			}
		}
	};

	private void onSupplementSuccess(int year, int month, int day, @NonNull UserSupplementSignIn info) {
		// Stores the new streak so the rules screen, if opened later, receives the updated
		// continueDays.
		signDetail.continueDays = info.continueDays;

		List<Integer> signInStatusList;

		// Days are 1-based but the lists are 0-based: a make-up for day 5 replaces index 4 with
		// status 1. Removing and then re-adding at the same index keeps the list length unchanged.
		// Only the month number is compared with thisMonth; any other month updates lastDay.
		if (month == signDetail.thisMonth) {
			signDetail.thisDay.remove(day - 1);
			signDetail.thisDay.add(day - 1, 1);
			signInStatusList = signDetail.thisDay;
		} else {
			signDetail.lastDay.remove(day - 1);
			signDetail.lastDay.add(day - 1, 1);
			signInStatusList = signDetail.lastDay;
		}
		refreshMonth(year, month, signInStatusList);

		String msg = info.msg;
		if(StringUtils.isEmpty(msg)) {
			msg = "补签成功";
		}
		ToastUtil.showShortToastIn(mContext, msg);
	}

	/**
	 * Rebuilds the calendar cells from SignDetail.getItems for the given month and hands them to
	 * the month view.
	 */
	private void refreshMonth(int year, int month, @NonNull List<Integer> signInStatusList) {
		monthView.setData(year, month, signDetail.getItems(year, month, signInStatusList));
	}
}
