package com.welvavan.framework;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briveno.R;
import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Switching day/night re-colours what a screen recorded, list rows included, and keeps the mode. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest
{
	public static class Screen extends HTBaseThemeActivity
	{
		TextView title;
		ListView list;

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);
			title = new TextView(this);
			list = new ListView(this);
			list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, List.of("a", "b")));
			root.addView(title);
			root.addView(list, new LinearLayout.LayoutParams(-1, 400));
			setContentView(root);
		}

		@Override
		protected void configureTheme(ThemeBuilder builder)
		{
			builder.textColor(title, R.attr.textColorPrimaryNew)
					.addSetter(new ListViewSkinSetter(list).textColor(android.R.id.text1, R.attr.textColorPrimaryNew));
		}
	}

	static int color(Resources.Theme theme)
	{
		TypedValue value = new TypedValue();
		theme.resolveAttribute(R.attr.textColorPrimaryNew, value, true);
		return value.data;
	}

	@Test
	public void nightModeRecoloursRecordedViewsAndRowsAndIsSaved()
	{
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		screen.onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.list.getChildCount() > 0);

		ThemeUtils.toggleNightMode();
		shadowOf(Looper.getMainLooper()).idle();

		Resources.Theme night = screen.getResources().newTheme();
		night.applyStyle(R.style.HtAppTheme_Night, true);
		int expected = color(night);
		assertEquals(expected, screen.title.getCurrentTextColor());
		assertEquals(expected, ((TextView) screen.list.getChildAt(0).findViewById(android.R.id.text1)).getCurrentTextColor());
		assertEquals(ThemeUtils.NIGHT, AppPreferences.getInstance().getThemeMode());
		assertTrue(ThemeUtils.isNightMode());
	}

	/** A day/night switch on the home screen, with a dress-up theme switched on after it was built (none loaded yet), keeps the plain tab bar. */
	@Test
	public void homeWithoutLoadedDressUpThemeSwitchesToNightWithPlainTabBar()
	{
		com.welvavan.ui.home.HomeActivity home = Robolectric.buildActivity(com.welvavan.ui.home.HomeActivity.class).setup().get();
		home.onWindowFocusChanged(true);
		com.welvavan.data.UserManager.getInstance().setSessionInfo(new com.google.gson.Gson().fromJson(
			"{\"status\":1,\"_key\":\"key9\",\"user\":{\"userID\":9,\"nick\":\"阿九\"}}", com.welvavan.data.SessionInfo.class));
		com.welvavan.utils.ThemeDressUp.saveHlxTheme(new com.google.gson.Gson().fromJson("{\"id\":101}", com.welvavan.data.theme.HlxTheme.class));
		try {
			ThemeUtils.toggleNightMode();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(com.welvavan.ActivityLauncher.dpToPx(home, 4), home.findViewById(R.id.ll_bottom_tab).getPaddingBottom());
		} finally {
			com.welvavan.data.UserManager.getInstance().clear();
			ThemeUtils.setThemeMode(ThemeUtils.DAY);
		}
	}

	/** The home screen keeps the dress-up theme that was unpacked again for it. */
	@Test
	public void homeKeepsTheThemeUnpackedForIt()
	{
		Robolectric.buildActivity(com.welvavan.ui.home.HomeActivity.class).setup();
		com.welvavan.data.theme.HlxTheme theme = new com.google.gson.Gson().fromJson("{\"id\":101}", com.welvavan.data.theme.HlxTheme.class);
		try {
			com.welvavan.framework.base.notification.EventNotifyCenter.notifyEvent(com.welvavan.module.TopicEvents.class, 1280,
				com.welvavan.ui.home.HomeActivity.TAG, 101, theme);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(101, com.welvavan.utils.ThemeDressUp.getCurrentHlxTheme().id);
		} finally {
			com.welvavan.utils.ThemeDressUp.clearHlxTheme();
		}
	}
}
