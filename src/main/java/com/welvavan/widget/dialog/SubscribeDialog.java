package com.welvavan.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Asks for an e-mail address to be told when a game comes out: "确定" with a valid address
 * confirms it, "跳过" (or no address) subscribes without one.
 */
public class SubscribeDialog
{
	private final Context context;
	private final EditText emailEdit;
	private final AlertDialog dialog;
	private OnSubscribeListener listener;

	public SubscribeDialog(Context context)
	{
		this.context = context;
		emailEdit = new EditText(context);
		emailEdit.setHint("邮箱（选填）");
		emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		dialog = new AlertDialog.Builder(context)
				.setTitle("订阅")
				.setMessage("留下邮箱，游戏上线时通知您")
				.setView(emailEdit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface d, int which)
					{
						confirm();
					}
				})
				.setNegativeButton("跳过", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface d, int which)
					{
						if (listener != null) {
							listener.onSkip();
						}
					}
				})
				.create();
	}

	private void confirm()
	{
		String email = emailEdit.getText().toString().trim();
		if (email.isEmpty()) {
			dialog.dismiss();
			if (listener != null) {
				listener.onSkip();
			}
		} else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			Toast.makeText(context, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
		} else {
			dialog.dismiss();
			if (listener != null) {
				listener.onConfirm(email);
			}
		}
	}

	public void setOnSubscribeListener(OnSubscribeListener listener)
	{
		this.listener = listener;
	}

	public void showDialog()
	{
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			dialog.show();
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					confirm();
				}
			});
		}
	}

	public interface OnSubscribeListener
	{
		void onConfirm(String email);

		void onSkip();
	}
}
