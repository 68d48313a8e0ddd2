package com.welvavan.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;

/**
 * A small "加载中..." box with a spinner, shown while a request or image work runs.
 */
public class LoadingDialog extends Dialog
{
	public LoadingDialog(Context context)
	{
		super(context, ThemeUtils.getDialogTheme());
		int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		box.setPadding(pad, pad, pad, pad);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xCC000000);
		background.setCornerRadius(pad / 2f);
		box.setBackground(background);
		box.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("加载中...");
		text.setTextColor(Color.WHITE);
		text.setPadding(0, pad / 2, 0, 0);
		box.addView(text);
		setContentView(box);
		setCanceledOnTouchOutside(false);
	}
}
