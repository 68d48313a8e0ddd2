package com.welvavan.widget.topic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.R;
import com.skin.theme.ThemeUtils;

import java.util.List;

/**
 * Asks which browser opens a link: one row per browser (icon and name), a "总是使用" box to keep the
 * choice, and a cancel button.
 */
public class BrowerChooseView extends LinearLayout
{
	private final LinearLayout listLayout;
	private final CheckBox alwaysBox;
	private OnBrowserChooseListener listener;

	public BrowerChooseView(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(ThemeUtils.getColor(context, R.attr.normalBackgroundSecondary));
		int pad = dp(16);
		TextView title = text("选择浏览器");
		title.setPadding(pad, pad, pad, pad / 2);
		addView(title);
		listLayout = new LinearLayout(context);
		listLayout.setOrientation(VERTICAL);
		addView(listLayout);
		alwaysBox = new CheckBox(context);
		alwaysBox.setText("总是使用");
		alwaysBox.setTextColor(ThemeUtils.getColor(context, R.attr.textColorSecondaryNew));
		alwaysBox.setPadding(pad / 2, 0, 0, 0);
		addView(alwaysBox);
		TextView cancel = text("取消");
		cancel.setGravity(Gravity.CENTER);
		cancel.setPadding(pad, pad, pad, pad);
		cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null) {
					listener.cancel();
				}
			}
		});
		addView(cancel);
	}

	private int dp(int value)
	{
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private TextView text(String s)
	{
		TextView view = new TextView(getContext());
		view.setText(s);
		view.setTextColor(ThemeUtils.getColor(getContext(), R.attr.textColorPrimaryNew));
		view.setTextSize(15);
		return view;
	}

	public void setBrowserList(List<ResolveInfo> browsers)
	{
		listLayout.removeAllViews();
		PackageManager pm = getContext().getPackageManager();
		for (final ResolveInfo info : browsers) {
			TextView row = text(String.valueOf(info.loadLabel(pm)));
			Drawable icon = info.loadIcon(pm);
			icon.setBounds(0, 0, dp(32), dp(32));
			row.setCompoundDrawables(icon, null, null, null);
			row.setCompoundDrawablePadding(dp(12));
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(dp(16), dp(8), dp(16), dp(8));
			row.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listener != null) {
						listener.onChoose(info, alwaysBox.isChecked());
					}
				}
			});
			listLayout.addView(row);
		}
	}

	public void setOnBrowserChooseListener(OnBrowserChooseListener listener)
	{
		this.listener = listener;
	}

	public interface OnBrowserChooseListener
	{
		void cancel();

		void onChoose(ResolveInfo info, boolean isAlways);
	}
}
