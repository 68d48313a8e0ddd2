// Stand-in for the immersion status bar library copied into the app: a transparent status bar with
// dark or light icons, hidden bars and fullscreen, all through the window's own flags.
package com.welvavan.ui.component.immersionbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar
{
	private final Activity activity;
	private boolean darkFont;
	private boolean fitsSystemWindows;
	private BarHide barHide = BarHide.FLAG_SHOW_BAR;

	private ImmersionBar(Activity activity)
	{
		this.activity = activity;
	}

	public static ImmersionBar with(Activity activity)
	{
		return new ImmersionBar(activity);
	}

	public ImmersionBar statusBarDarkFont(boolean darkFont)
	{
		this.darkFont = darkFont;
		return this;
	}

	public ImmersionBar fitsSystemWindows(boolean fits)
	{
		this.fitsSystemWindows = fits;
		return this;
	}

	public ImmersionBar hideBar(BarHide barHide)
	{
		this.barHide = barHide;
		return this;
	}

	/** Applies the settings to the activity's window. */
	public void init()
	{
		Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.setStatusBarColor(Color.TRANSPARENT);
		int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		if (darkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		if (barHide == BarHide.FLAG_HIDE_STATUS_BAR || barHide == BarHide.FLAG_HIDE_BAR) {
			flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if (barHide == BarHide.FLAG_HIDE_NAVIGATION_BAR || barHide == BarHide.FLAG_HIDE_BAR) {
			flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		window.getDecorView().setSystemUiVisibility(flags);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (content != null && content.getChildCount() > 0) {
			content.getChildAt(0).setFitsSystemWindows(fitsSystemWindows);
		}
	}

	public static void hideStatusBar(Window window)
	{
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void showStatusBar(Window window)
	{
		window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** Hides the status and navigation bars for a fullscreen video. */
	public static void enterFullscreen(Window window)
	{
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public static void exitFullscreen(Window window)
	{
		window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	}
}
