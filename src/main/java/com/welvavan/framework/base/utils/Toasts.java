package com.welvavan.framework.base.utils;

import android.content.Context;
import android.widget.Toast;

import com.welvavan.logger.Logger;

/**
 * A Toast whose show() does not throw when the system refuses the window (for example a token
 * already gone), and makeText that uses the application context so no activity is held.
 */
public class Toasts extends Toast
{
	public Toasts(Context context)
	{
		super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}

	public static Toast makeText(Context context, CharSequence text, int duration)
	{
		Context app = context.getApplicationContext();
		return Toast.makeText(app != null ? app : context, text, duration);
	}

	@Override
	public void show()
	{
		try
		{
			super.show();
		}
		catch (RuntimeException e)
		{
			Logger.w("Toasts", "toast not shown", e);
		}
	}
}
