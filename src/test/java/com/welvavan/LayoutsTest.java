package com.welvavan;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest
{
	/** Inflates every layout of src/main/res/layout in the app theme and lists the ones that fail. */
	@Test
	public void everyLayoutInflates() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Context context = new ContextThemeWrapper(app, com.briveno.R.style.HtAppTheme);
		LayoutInflater inflater = LayoutInflater.from(context);
		String[] files = new File("src/main/res/layout").list();
		assertTrue("no layouts found", files != null && files.length > 0);
		List<String> failed = new ArrayList<>();
		for (String file : files) {
			String name = file.replace(".xml", "");
			try {
				Field field = com.briveno.R.layout.class.getField(name);
				inflater.inflate(field.getInt(null), new FrameLayout(context), false);
			} catch (Throwable e) {
				Throwable cause = e;
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				failed.add(name + ": " + cause);
			}
		}
		assertTrue(failed.size() + " of " + files.length + " layouts fail to inflate:\n" + String.join("\n", failed),
				failed.isEmpty());
	}
}
