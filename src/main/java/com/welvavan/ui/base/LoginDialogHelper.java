package com.welvavan.ui.base;

import android.app.Activity;
import android.content.Context;

import com.welvavan.ActivityLauncher;
import com.welvavan.framework.base.widget.dialog.DialogHelper;

/**
 * Asks the user to log in before going on; confirming opens the login gate.
 */
public class LoginDialogHelper
{
	private static final LoginDialogHelper INSTANCE = new LoginDialogHelper();

	public static LoginDialogHelper getInstance()
	{
		return INSTANCE;
	}

	public void show(final Context context)
	{
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		DialogHelper.showMessageOkCancelLabels(context, "该功能需要登录后才能使用，是否现在登录？", "去登录", "取消",
				new DialogHelper.DialogListener()
				{
					@Override
					public void onConfirm()
					{
						ActivityLauncher.openLoginGate(context);
					}

					@Override
					public void onCancel()
					{
					}
				});
	}
}
