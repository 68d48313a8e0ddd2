package com.welvavan.legacy;

import com.welvavan.ActivityExtras;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every activity of the manifest opens, with the extras its starters pass (ActivityExtras), without a crash.
 * -Dactivities=prefix limits the run to the classes whose names start with it.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyOpenTmp
{
	@Test
	public void everyActivityOpens() throws Exception
	{
		android.app.Application app = RuntimeEnvironment.getApplication();
		ActivityInfo[] activities = app.getPackageManager()
			.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		String only = System.getProperty("activities", "");
		List<String> failed = new ArrayList<>();
		int opened = 0;
		for (ActivityInfo info : activities) {
			if (java.util.Arrays.stream(only.split(",")).noneMatch(info.name::startsWith)) {
				continue;
			}
			Intent intent = ActivityExtras.intentFor(app, info.name);
			try {
				Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
				Robolectric.buildActivity(cls, intent).setup();
				shadowOf(Looper.getMainLooper()).idle();
				opened++;
			} catch (Throwable t) {
				StringWriter trace = new StringWriter();
				t.printStackTrace(new PrintWriter(trace));
				String[] lines = trace.toString().split("\n");
				StringBuilder shortTrace = new StringBuilder(info.name).append(": ");
				for (int i = 0; i < Math.min(lines.length, 12); i++) {
					shortTrace.append(lines[i].trim()).append(" | ");
				}
				failed.add(shortTrace.toString());
			}
		}
		for (String f : failed) {
			System.out.println("FAILED " + f);
		}
		assertTrue(failed.size() + " of " + (opened + failed.size()) + " activities fail to open:\n"
			+ String.join("\n", failed), failed.isEmpty());
	}
}
