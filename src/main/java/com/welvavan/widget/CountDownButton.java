package com.welvavan.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts a "get verification code" button down: while counting it is disabled and shows the
 * seconds left; at the end it is enabled again with its label (textResId) and tells the listener.
 */
public class CountDownButton extends CountDownTimer
{
	private final TextView button;
	private final int textResId;
	private final int countingColor;
	private final int finishedColor;
	private final boolean colored;
	private OnFinishListener onFinishListener;

	public CountDownButton(int millis, TextView button, int textResId)
	{
		this(millis, button, textResId, 0, 0, false);
	}

	public CountDownButton(int millis, TextView button, int textResId, int countingColor, int finishedColor)
	{
		this(millis, button, textResId, countingColor, finishedColor, true);
	}

	private CountDownButton(int millis, TextView button, int textResId, int countingColor, int finishedColor,
			boolean colored)
	{
		super(millis, 1000);
		this.button = button;
		this.textResId = textResId;
		this.countingColor = countingColor;
		this.finishedColor = finishedColor;
		this.colored = colored;
	}

	public void setOnFinishListener(OnFinishListener listener)
	{
		onFinishListener = listener;
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		button.setEnabled(false);
		button.setText("重新获取(" + ((millisUntilFinished + 999) / 1000) + "s)"); // whole seconds left, never "0s"
		if (colored) {
			button.setTextColor(countingColor);
		}
	}

	@Override
	public void onFinish()
	{
		button.setEnabled(true);
		button.setText(textResId);
		if (colored) {
			button.setTextColor(finishedColor);
		}
		if (onFinishListener != null) {
			onFinishListener.onFinish();
		}
	}

	public interface OnFinishListener
	{
		void onFinish();
	}
}
