package com.welvavan;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void manifestAndResourcesLoad()
	{
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("com.briveno", app.getPackageName());
		assertEquals("Floor", app.getString(com.briveno.R.string.app_name));
	}
}
