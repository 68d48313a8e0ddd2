package com.welvavan.widget.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.welvavan.widget.dialog.message.TitleDialog;

/**
 * A titled message with one button. The button closes the dialog and confirms; closing it any
 * other way cancels.
 */
public class MessageDialog extends TitleDialog
{
	public MessageDialog(Activity activity, final MessageCallback callback)
	{
		super(activity);
		setCallback(new ConfirmCallback()
		{
			@Override
			public void onConfirm()
			{
				dismiss();
				if (callback != null) {
					callback.onConfirm();
				}
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (callback != null) {
					callback.onCancel();
				}
			}
		});
	}

	public void setTitleAndMessage(String title, String message)
	{
		setTitle(title);
		setMessage(message);
	}

	public void setButtonText(String text)
	{
		setConfirmText(text);
	}

	public interface MessageCallback
	{
		void onCancel();

		void onConfirm();
	}
}
