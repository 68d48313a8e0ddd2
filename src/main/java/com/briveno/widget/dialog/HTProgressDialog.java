package com.briveno.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message, shown while a request runs. An empty message shows the spinner only.
 */
public class HTProgressDialog extends Dialog {

	private final Context context;
	private final TextView msgText;

	public HTProgressDialog(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout box = new LinearLayout(context);
		box.setGravity(Gravity.CENTER_VERTICAL);
		box.setPadding(pad, pad, pad, pad);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xCC000000);
		background.setCornerRadius(pad / 2f);
		box.setBackground(background);
		box.addView(new ProgressBar(context));
		msgText = new TextView(context);
		msgText.setTextColor(Color.WHITE);
		msgText.setPadding(pad, 0, 0, 0);
		box.addView(msgText);
		setContentView(box);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCanceledOnTouchOutside(false);
		setMsgText("");
	}

	public void setMsgText(String msg) {
		msgText.setText(msg);
		msgText.setVisibility(msg == null || msg.length() == 0 ? View.GONE : View.VISIBLE);
	}

	/** Not shown once its screen is finishing. */
	@Override
	public void show() {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		super.show();
	}
}
