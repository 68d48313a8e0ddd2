package com.welvavan;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): creates the Application from the manifest, starts the launcher activity, or the
 * one named by -Dactivity=..., with extras from -Dextra.NAME=value (int:, long:, bool: prefixes give the type),
 * runs the clock by -DwaitMs, clicks the views named by -Dclick=id,id... in order (in the showing dialog, else in the
 * activity; the clock runs by waitMs after each), prints each visible view of the screen that shows and of a showing
 * dialog, and saves a PNG of the screen to -Dpng (default target/screen.png).
 * Its name doesn't end in Test, so `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());
		Intent intent = launchIntent(app);
		if (intent == null) {
			System.out.println("No launcher activity in the manifest yet, and no -Dactivity given.");
			return;
		}
		for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
			String key = e.getKey().toString();
			if (key.startsWith("extra.")) {
				putExtra(intent, key.substring(6), e.getValue().toString());
			}
		}
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		idle(Long.getLong("waitMs", 0L));
		Activity shown = shownActivity(controller.get());
		for (String id : System.getProperty("click", "").split(",")) {
			if (!id.trim().isEmpty()) {
				click(shown, id.trim());
				idle(Long.getLong("waitMs", 0L));
				shown = shownActivity(shown);
			}
		}
		System.out.println("Activity: " + shown.getClass().getName() + (shown.isFinishing() ? " (finishing)" : ""));
		View decor = shown.getWindow().getDecorView();
		dump(decor, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + dialog.getClass().getName());
			dump(dialog.getWindow().getDecorView(), 0);
		}
		savePng(decor, System.getProperty("png", "target/screen.png"));
	}

	/** Clicks the view of that id entry name: in the showing dialog if it has one, else in the activity. */
	private static void click(Activity activity, String name)
	{
		int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		if (view == null) {
			view = activity.findViewById(id);
		}
		System.out.println((view != null && view.performClick() ? "Clicked: #" : "Not clicked: #") + name);
	}

	private static Intent launchIntent(Application app)
	{
		String activity = System.getProperty("activity");
		if (activity != null && !activity.isEmpty()) {
			return new Intent().setComponent(new ComponentName(app, activity));
		}
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		if (found.isEmpty()) {
			return null;
		}
		return main.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
	}

	private static void putExtra(Intent intent, String name, String value)
	{
		if (value.startsWith("int:")) {
			intent.putExtra(name, Integer.parseInt(value.substring(4)));
		} else if (value.startsWith("long:")) {
			intent.putExtra(name, Long.parseLong(value.substring(5)));
		} else if (value.startsWith("bool:")) {
			intent.putExtra(name, Boolean.parseBoolean(value.substring(5)));
		} else {
			intent.putExtra(name, value);
		}
	}

	/** Runs the main looper, and the clock forward by waitMs so that delayed work (a count-down) runs too. */
	private static void idle(long waitMs)
	{
		shadowOf(Looper.getMainLooper()).idle();
		for (long t = 0; t < waitMs; t += 500) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		}
	}

	/** The activity on top: the one started last by the chain, built and resumed the way the system would. */
	private static Activity shownActivity(Activity first)
	{
		Activity current = first;
		for (int i = 0; i < 5; i++) {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				break;
			}
			System.out.println("Started: " + next.getComponent().getClassName());
			try {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				current = Robolectric.buildActivity(cls, next).setup().get();
				idle(Long.getLong("waitMs", 0L));
			} catch (ClassNotFoundException e) {
				System.out.println("  not in the build: " + e.getMessage());
				break;
			}
		}
		return current;
	}

	private static void dump(View view, int depth)
	{
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < depth; i++) {
			line.append("  ");
		}
		line.append(view.getClass().getName());
		if (view.getId() != View.NO_ID) {
			try {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException ignored) {
				line.append(" #").append(view.getId());
			}
		}
		line.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
			.append(view.getWidth()).append('x').append(view.getHeight()).append(']');
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view instanceof Checkable) {
			line.append(((Checkable) view).isChecked() ? " checked" : " unchecked");
		}
		if (!view.isEnabled()) {
			line.append(" disabled");
		}
		if (view.isSelected()) {
			line.append(" selected");
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), depth + 1);
			}
		}
	}

	private static void savePng(View decor, String path) throws Exception
	{
		if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
			return;
		}
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("PNG: " + file.getAbsolutePath());
	}
}
