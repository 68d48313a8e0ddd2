package com.welvavan.framework.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * dp to pixel conversion, screen size and the soft keyboard. Methods without a Context use the
 * system display metrics.
 */
public class DensityUtils
{
	private DensityUtils()
	{
	}

	private static DisplayMetrics metrics(Context context)
	{
		return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
	}

	private static int round(float dp, DisplayMetrics dm)
	{
		return (int) (dp * dm.density + (dp >= 0 ? 0.5f : -0.5f));
	}

	// ---- dp to px, rounded to whole pixels ----

	public static int dipToPx(Context context, float dp)
	{
		return round(dp, metrics(context));
	}

	public static int dipToPx(Context context, int dp)
	{
		return round(dp, metrics(context));
	}

	public static int dipToPx(float dp)
	{
		return dipToPx((Context) null, dp);
	}

	public static int dpToPx(Context context, float dp)
	{
		return dipToPx(context, dp);
	}

	public static int dpToPx(float dp)
	{
		return dipToPx((Context) null, dp);
	}

	public static int dpToPx(int dp)
	{
		return dipToPx((Context) null, dp);
	}

	public static int dp2px(Context context, float dp)
	{
		return dipToPx(context, dp);
	}

	public static int dp2px(float dp)
	{
		return dipToPx((Context) null, dp);
	}

	public static float dp2px(Resources res, float dp)
	{
		return dp * res.getDisplayMetrics().density;
	}

	public static float dpToPx(Resources res, float dp)
	{
		return dp * res.getDisplayMetrics().density;
	}

	public static int dip2px(Context context, float dp)
	{
		return dipToPx(context, dp);
	}

	public static int dpToPxApp(float dp)
	{
		return dipToPx((Context) null, dp);
	}

	public static int toPx(Context context, float dp)
	{
		return dipToPx(context, dp);
	}

	public static int toPixels(Context context, float dp)
	{
		return dipToPx(context, dp);
	}

	public static int dipToPxInt(Context context, float dp)
	{
		return dipToPx(context, dp);
	}

	public static int dipToPxRound(Context context, float dp)
	{
		return dipToPx(context, dp);
	}

	public static int dipToPxF(Context context, float dp)
	{
		return dipToPx(context, dp);
	}

	// ---- dp to px given as float ----

	public static int dipToPxFloat(Context context, float dp)
	{
		return dipToPx(context, dp);
	}

	public static int dipToPxFloat(float dp)
	{
		return dipToPx((Context) null, dp);
	}

	public static int floatDipToPx(Context context, float dp)
	{
		return dipToPx(context, dp);
	}

	public static float floatDpToPx(Context context, float dp)
	{
		return dp * metrics(context).density;
	}

	public static float convertDpToPixel(float dp, Context context)
	{
		return floatDpToPx(context, dp);
	}

	public static float dipToPx(Resources res, float dp)
	{
		return dp * res.getDisplayMetrics().density;
	}

	// ---- screen ----

	public static int getScreenWidth(Context context)
	{
		return metrics(context).widthPixels;
	}

	public static int getScreenWidth()
	{
		return getScreenWidth(null);
	}

	public static int getScreenHeight(Context context)
	{
		return metrics(context).heightPixels;
	}

	public static int getScreenHeight()
	{
		return getScreenHeight(null);
	}

	public static int getDisplayWidth(Context context)
	{
		return getScreenWidth(context);
	}

	public static int getDisplayWidth()
	{
		return getScreenWidth(null);
	}

	public static int getDisplayHeight()
	{
		return getScreenHeight(null);
	}

	/** Full size of the display including system bars. */
	public static Point getRealScreenSize(Context context)
	{
		Point size = new Point();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null)
		{
			wm.getDefaultDisplay().getRealSize(size);
		}
		else
		{
			DisplayMetrics dm = metrics(context);
			size.set(dm.widthPixels, dm.heightPixels);
		}
		return size;
	}

	public static int getStatusBarHeight(Context context)
	{
		Resources res = context.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : dipToPx(context, 24);
	}

	// ---- soft keyboard ----

	private static InputMethodManager imm(View view)
	{
		return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public static void hideKeyboard(View view)
	{
		if (view == null)
		{
			return;
		}
		InputMethodManager imm = imm(view);
		if (imm != null)
		{
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** Hides the keyboard opened for the activity's focused view. */
	public static void hideKeyboard(Activity activity)
	{
		View focus = activity == null ? null : activity.getCurrentFocus();
		hideKeyboard(focus != null ? focus : activity == null ? null : activity.getWindow().getDecorView());
	}

	public static void hideKeyboard(Activity activity, View view)
	{
		hideKeyboard(view != null ? view : activity == null ? null : activity.getWindow().getDecorView());
	}

	public static void hideSoftInput(Activity activity)
	{
		hideKeyboard(activity);
	}

	public static void hideSoftInput(View view)
	{
		hideKeyboard(view);
	}

	/** Focuses the view and opens the keyboard for it. */
	public static void showSoftInput(View view)
	{
		if (view == null)
		{
			return;
		}
		view.requestFocus();
		InputMethodManager imm = imm(view);
		if (imm != null)
		{
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** As {@link #showSoftInput(View)}, after delayMs (the window may not have focus yet). */
	public static void showSoftInput(final View view, long delayMs)
	{
		if (view == null)
		{
			return;
		}
		view.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				showSoftInput(view);
			}
		}, delayMs);
	}

	public static void showSoftInputDelayed(View view, long delayMs)
	{
		showSoftInput(view, delayMs);
	}

	public static void showKeyboard(View view, long delayMs)
	{
		showSoftInput(view, delayMs);
	}

	public static void showKeyboard(Activity activity, View view, long delayMs)
	{
		showSoftInput(view, delayMs);
	}

	public static void showKeyboardDelayed(View view, long delayMs)
	{
		showSoftInput(view, delayMs);
	}
}
