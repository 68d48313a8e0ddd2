package com.welvavan;

import android.app.Application;
import android.content.res.Resources;
import android.util.TypedValue;

import com.briveno.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest
{
	private static TypedValue resolve(int style, int attr)
	{
		Resources.Theme theme = RuntimeEnvironment.getApplication().getResources().newTheme();
		theme.applyStyle(style, true);
		TypedValue value = new TypedValue();
		assertTrue(theme.resolveAttribute(attr, value, true));
		return value;
	}

	@Test
	public void themeAttrsDifferBetweenDayAndNight()
	{
		int day = resolve(R.style.HtAppTheme, R.attr.textColorPrimaryNew).data;
		int night = resolve(R.style.HtAppTheme_Night, R.attr.textColorPrimaryNew).data;
		assertNotEquals(day, night);
		// night text is lighter than day text
		assertTrue((night & 0xff) > (day & 0xff));
		assertEquals(0, resolve(R.style.HtAppTheme, R.attr.valBrightness).data);
		assertTrue(resolve(R.style.HtAppTheme_Night, R.attr.valBrightness).data < 0);
	}

	@Test
	public void stringTakesTheCodesFormatArgs()
	{
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("已选2张，还可以选6张", app.getString(R.string.photo_selection, 2, 6));
		assertEquals("确定花费30个葫芦购买该空间背景吗？", app.getString(R.string.sure_to_buy_space_style, "葫芦", 30));
	}
}
