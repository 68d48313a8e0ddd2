package com.welvavan;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvavan.mipush.HlxXiaomiMessageReceiver;
import com.welvavan.module.ApiEndpoints;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import server.DataServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the server stand-in (stubs/server) on the data folder -Ddata at -Dport and points
 * the app's hosts at it, puts the pictures and videos of -Dpictures in the device's gallery, turns its location on and
 * puts it on Wi-Fi, mounts its storage, creates the
 * Application from the manifest, starts the launcher activity, or the
 * one named by -Dactivity=..., with the data -Duri (else the step uri sends it as another app's request) and extras from -Dextra.NAME=value (int:, long:, bool:, uri:
 * prefixes give the type, json:CLASS: a bean or, from a JSON array, a list of beans of that class),
 * runs the clock by -DwaitMs, takes the steps of -Dclick=step,step... in order (in the popup showing over the
 * activity, else in the topmost showing dialog, else in the activity; the clock runs by waitMs after each): a view id (or
 * label) clicks the one on screen, id=text types into it, id#n taps row n of that list, id~ long-presses it,
 * notification#n taps posted notification n, back presses back; then (or before the first notification#n step) hands
 * -Dpush (a message's JSON) to the app's push receiver as the push service does; it follows started activities by
 * their launch mode and flags, gives the one
 * on top the window focus, gives a finished one's result to the one under it, allows each permission an activity asks
 * for and the app's request to install unknown apps, answers committed installs as a confirming user,
 * prints each visible view of the screen that shows and of a showing dialog or popup, the posted notifications, the outside
 * apps' screens asked for (with their extras) and the last toast, and saves a
 * PNG of the screen, with that dialog or popup over it at its place, to -Dpng (default target/screen.png).
 * Its name doesn't end in Test, so `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StartApp.InstallSession.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp
{
	/** The stand-in's default port: data files name their image and file URLs with it. */
	private static final int PORT = 8765;

	/** The permission request of each activity last answered. */
	private static final Map<Activity, ShadowActivity.PermissionsRequest> answered = new HashMap<>();
	/** The activities started so far, the one showing last. */
	private static final List<Activity> stack = new ArrayList<>();
	private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
	private static final Set<Activity> stopped = new HashSet<>();
	/** The activity whose window has the focus. */
	private static Activity focused;
	/** The intent of each activity started for a result, which goes back to the one under it when it finishes. */
	private static final Map<Activity, Intent> forResult = new HashMap<>();
	/** The status receivers of the install sessions committed and not answered yet. */
	private static final List<IntentSender> committed = new ArrayList<>();
	private static String uploadHost;
	/** Whether -Dpush was handed to the app. */
	private static boolean pushed;

	@Test
	public void start() throws Exception
	{
		// the device's storage, mounted with free room (4 GB) as a phone's, before the Application is created (lazily,
		// here): its image disk cache is sized from the free room, and unpacking checks it
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());
		startServer();
		shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
			NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		if (!System.getProperty("pictures", "").isEmpty()) {
			Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		}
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
		if (!System.getProperty("uri", "").isEmpty() && !System.getProperty("activity", "").isEmpty()) {
			intent.setData(Uri.parse(System.getProperty("uri")));
		}
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = launch(cls, intent);
		stack.add(controller.get());
		controllers.put(controller.get(), controller);
		locationOn(controller.get());
		focus(controller.get());
		idle(Long.getLong("waitMs", 0L));
		Activity shown = shownActivity(controller.get());
		for (String id : System.getProperty("click", "").split(",")) {
			if (!id.trim().isEmpty()) {
				if (id.trim().startsWith("notification#")) {
					push(app);
				}
				step(shown, id.trim());
				idle(Long.getLong("waitMs", 0L));
				shown = shownActivity(shown);
			}
		}
		push(app);
		System.out.println("Activity: " + shown.getClass().getName() + (shown.isFinishing() ? " (finishing)" : ""));
		View decor = shown.getWindow().getDecorView();
		dump(decor, 0);
		List<View> over = new ArrayList<>();
		Dialog dialog = shownDialog();
		if (dialog != null) {
			System.out.println("Dialog: " + dialog.getClass().getName());
			dump(dialog.getWindow().getDecorView(), 0);
			over.add(dialog.getWindow().getDecorView());
		}
		PopupWindow popup = popupOver(shown);
		if (popup != null) {
			System.out.println("Popup: " + popup.getClass().getName());
			dump(popup.getContentView(), 0);
			over.add(popup.getContentView().getRootView());
		}
		for (Notification posted : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
			System.out.println("Notification: " + posted.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
				+ posted.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null) {
			// a toast of the app's own view shows the text of the text view in it
			View text = toast.getView() == null ? null : firstIn(toast.getView(), v -> v instanceof TextView && ((TextView) v).length() > 0);
			System.out.println("Toast: " + (text == null ? ShadowToast.getTextOfLatestToast() : ((TextView) text).getText()));
		}
		savePng(decor, over, System.getProperty("png", "target/screen.png"));
	}

	/**
	 * Starts the stand-in on -Ddata (relative to the project root; none: an empty folder) at -Dport, and points the
	 * hosts at http://127.0.0.1:PORT/<folder> through the app's setters, as the developer options screen does.
	 */
	private static void startServer() throws Exception
	{
		String data = System.getProperty("data", "");
		File dir = data.isEmpty() ? Files.createTempDirectory("data").toFile() : new File(data);
		int port = Integer.getInteger("port", PORT);
		String base = "http://127.0.0.1:" + port;
		DataServer.start(dir, port);
		System.out.println("Server: " + dir.getAbsolutePath() + " at " + base);
		ApiEndpoints.setGameHost(base + "/game");
		ApiEndpoints.setBbsHost(base + "/bbs");
		ApiEndpoints.setNewsHost(base + "/news");
		ApiEndpoints.setSearchHost(base + "/search");
		ApiEndpoints.setHttpsGameHost(base + "/https-game");
		ApiEndpoints.setHttpsBbsHost(base + "/https-bbs");
		uploadHost = base + "/upload";
		ApiEndpoints.uploadHost = uploadHost;
	}

	/**
	 * Hands -Dpush (a message's JSON) to the app's push receiver once, as Xiaomi's push service hands a pass-through
	 * message.
	 */
	private static void push(Application app) throws InterruptedException
	{
		if (!System.getProperty("push", "").isEmpty() && !pushed) {
			pushed = true;
			new HlxXiaomiMessageReceiver().onReceivePassThroughMessage(app, new MiPushMessage(System.getProperty("push"), 1));
			System.out.println("Pushed: " + System.getProperty("push"));
			idle(0);
		}
	}

	/**
	 * One -Dclick step: in the popup showing over the activity if it has the view, else in the topmost showing dialog if it
	 * has it, else in the activity (a frame of it drawn first, as the device draws them, so that the view on screen
	 * is found).
	 */
	private static void step(Activity activity, String step) throws Exception
	{
		Dialog dialog = shownDialog();
		boolean inDialog = dialog != null;
		PopupWindow popup = popupOver(activity);
		if (step.startsWith("notification#")) {
			System.out.println((tapNotification(Integer.parseInt(step.substring(13))) ? "Tapped: " : "Not tapped: ") + step);
			return;
		}
		if (step.equals("uri")) {
			System.out.println("Opened by another app: " + openUri(activity));
			return;
		}
		if (step.equals("back")) {
			if (popup != null && popup.isFocusable()) {
				popup.dismiss();
			} else if (inDialog) {
				dialog.onBackPressed();
			} else {
				activity.onBackPressed();
			}
			System.out.println("Back");
			return;
		}
		int eq = step.indexOf('=');
		int hash = step.indexOf('#');
		int split = eq >= 0 && (hash < 0 || eq < hash) ? eq : hash;
		boolean hold = split < 0 && step.endsWith("~");
		String name = hold ? step.substring(0, step.length() - 1) : split < 0 ? step : step.substring(0, split);
		View view = popup != null ? find(popup.getContentView().getRootView(), name) : null;
		if (view == null && inDialog) {
			view = find(dialog.getWindow().getDecorView(), name);
		}
		if (view == null) {
			view = find(drawn(activity.getWindow().getDecorView()), name);
		}
		if (view == null || !view.isEnabled() || !view.isShown()) {
			System.out.println("Not clicked: " + step + (view == null ? " (no such view)" : view.isShown() ? " (disabled)" : " (hidden)"));
		} else if (split >= 0 && split == eq) {
			view.requestFocus();
			((TextView) view).setText(step.substring(split + 1));
			if (view instanceof EditText) {
				((EditText) view).setSelection(((EditText) view).length());
			}
			System.out.println("Typed: " + step);
		} else if (split >= 0) {
			System.out.println((tapRow(view, Integer.parseInt(step.substring(split + 1))) ? "Tapped: " : "Not tapped: ") + step);
		} else if (hold) {
			System.out.println((longPress(view) ? "Long-pressed: #" : "Not long-pressed: #") + name);
		} else if (!view.isClickable() && view instanceof TextView && ((TextView) view).getText().toString().equals(name)) {
			// a label that takes no click itself (a list row's) is tapped where it shows: the row under it answers
			System.out.println((tap(view) ? "Clicked: #" : "Not clicked: #") + name);
		} else {
			System.out.println((view.performClick() ? "Clicked: #" : "Not clicked: #") + name);
		}
	}

	/** The topmost dialog still showing (one shown over another, closed, leaves the one under it), or null. */
	private static Dialog shownDialog()
	{
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/**
	 * The view of that id entry name, else the text field whose hint is, or starts with, that name, or the view that
	 * reads that text (a button or a row's label, id or not): the first one
	 * in the window's area (a pager's other pages lie beside it), else the first one.
	 */
	private static View find(View root, String name)
	{
		int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
		List<View> found = new ArrayList<>();
		named(root, id, name, found);
		if (found.isEmpty() && id != 0) {
			named(root, 0, name, found);
		}
		for (View view : found) {
			if (view.isShown() && view.getGlobalVisibleRect(new Rect())) {
				return view;
			}
		}
		return found.isEmpty() ? null : found.get(0);
	}

	private static void named(View view, int id, String name, List<View> found)
	{
		if (id != 0 ? view.getId() == id
			: view instanceof TextView && (((TextView) view).getHint() != null && ((TextView) view).getHint().toString().startsWith(name)
				|| ((TextView) view).getText().toString().equals(name))) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			named(((ViewGroup) view).getChildAt(i), id, name, found);
		}
	}

	/**
	 * Taps row n of the list or grid at or inside view as a finger would: a touch on the row, else the list's item
	 * click; in a plain container (no list inside), a touch on its child n.
	 */
	private static boolean tapRow(View view, int n)
	{
		View list = firstIn(view, v -> v instanceof AbsListView || v instanceof RecyclerView);
		if (list == null && view instanceof ViewGroup && n < ((ViewGroup) view).getChildCount()) {
			View cell = ((ViewGroup) view).getChildAt(n);
			return touch(view, cell.getLeft() + cell.getWidth() / 2, cell.getTop() + cell.getHeight() / 2);
		}
		if (list instanceof RecyclerView) {
			RecyclerView recycler = (RecyclerView) list;
			recycler.scrollToPosition(n);
			layout(recycler);
			RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(n);
			return holder != null && touch(recycler, holder.itemView.getLeft() + holder.itemView.getWidth() / 2,
				holder.itemView.getTop() + holder.itemView.getHeight() / 2);
		}
		if (!(list instanceof AbsListView) || ((AbsListView) list).getAdapter() == null || n >= ((AbsListView) list).getCount()) {
			return false;
		}
		AbsListView rows = (AbsListView) list;
		if (n < rows.getFirstVisiblePosition() || n > rows.getLastVisiblePosition()) {
			rows.setSelection(n);
			layout(rows);
		}
		View row = rows.getChildAt(n - rows.getFirstVisiblePosition());
		return row != null && (touch(row, row.getWidth() / 2, row.getHeight() / 2)
			|| rows.performItemClick(row, n, rows.getItemIdAtPosition(n)));
	}

	/** The first view at or inside view (depth first) that is what the test asks, or null. */
	private static View firstIn(View view, Predicate<View> test)
	{
		if (test.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = firstIn(((ViewGroup) view).getChildAt(i), test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void layout(View view)
	{
		view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
		view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
	}

	/** A finger's down and up at (x, y) of the view; true when a view took the touch. */
	private static boolean touch(View view, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		boolean taken = view.dispatchTouchEvent(down) && view.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		return taken;
	}

	/** A finger's tap on the middle of the view as its window gets it, held as long as a press shows: true when a view took it. */
	private static boolean tap(View view)
	{
		int[] at = new int[2];
		view.getLocationInWindow(at);
		boolean taken = touch(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
		return taken;
	}

	/**
	 * A finger held on the middle of the view past the long-press time, as its window gets it: the view under the
	 * finger that takes long presses (a list's row) answers; true when a view took the touch.
	 */
	private static boolean longPress(View view)
	{
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		boolean taken = view.getRootView().dispatchTouchEvent(down);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		MotionEvent up = MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
		taken = view.getRootView().dispatchTouchEvent(up) && taken;
		down.recycle();
		up.recycle();
		return taken;
	}

	/** The window, a frame of it drawn as the device draws one while the clock runs: a pager's scroll to the chosen page ends there. */
	private static View drawn(View window)
	{
		if (window.getWidth() > 0 && window.getHeight() > 0) {
			frame(window).draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
		}
		return window;
	}

	/**
	 * The popup window showing over the activity, or null: a popup shows in the window of the activity it was shown
	 * from; one under the shown activity stays hidden.
	 */
	private static PopupWindow popupOver(Activity activity)
	{
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		return popup != null && popup.isShowing() && ((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).token
			== activity.getWindow().getDecorView().getWindowToken() ? popup : null;
	}

	/**
	 * Another app's request to view -Duri, as the system hands it on: to this app's activity that the manifest
	 * resolves it to (a new task), else to an outside app.
	 */
	private static Intent openUri(Activity activity)
	{
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("uri"))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ResolveInfo found = activity.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
		if (found != null && found.activityInfo.exported) {
			view.setClassName(activity, found.activityInfo.name);
		}
		activity.getApplication().startActivity(view);
		return view;
	}

	/** Taps posted notification n (from 0, in the order printed) as the system does: sends its content intent. */
	private static boolean tapNotification(int n) throws PendingIntent.CanceledException
	{
		List<Notification> posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
		if (n >= posted.size() || posted.get(n).contentIntent == null) {
			return false;
		}
		posted.get(n).contentIntent.send();
		return true;
	}

	/** Answers each new permission request of the activity as a user who allows it. */
	private static void allowPermissions(Activity activity) throws InterruptedException
	{
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		while (asked != null && asked != answered.get(activity)) {
			answered.put(activity, asked);
			System.out.println("Allowed: " + Arrays.toString(asked.requestedPermissions));
			shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
			int[] results = new int[asked.requestedPermissions.length];
			Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
			activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
			idle(Long.getLong("waitMs", 0L));
			asked = shadowOf(activity).getLastRequestedPermission();
		}
	}

	/**
	 * The system's screen for the app's "install unknown apps" switch, as a user who turns it on and goes back: the
	 * app may ask for installs, and the screen's result is RESULT_OK, as Settings gives it for the switch turned on.
	 */
	private static void allowUnknownApps(Activity activity, ShadowActivity.IntentForResult request) throws InterruptedException
	{
		System.out.println("Allowed: install unknown apps");
		shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
		if (request != null) {
			shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
			idle(0);
		}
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

	private static void putExtra(Intent intent, String name, String value) throws ClassNotFoundException
	{
		if (value.startsWith("json:")) {
			// json:CLASS:{...} gives a bean of that class (Parcelable or Serializable), json:CLASS:[...] a list of them
			String[] json = value.substring(5).split(":", 2);
			Class<?> type = Class.forName(json[0]);
			if (json[1].trim().startsWith("[")) {
				intent.putParcelableArrayListExtra(name, new Gson().fromJson(json[1], TypeToken.getParameterized(ArrayList.class, type).getType()));
			} else if (Parcelable.class.isAssignableFrom(type)) {
				intent.putExtra(name, (Parcelable) new Gson().fromJson(json[1], type));
			} else {
				intent.putExtra(name, (Serializable) new Gson().fromJson(json[1], type));
			}
		} else if (value.startsWith("int:")) {
			intent.putExtra(name, Integer.parseInt(value.substring(4)));
		} else if (value.startsWith("long:")) {
			intent.putExtra(name, Long.parseLong(value.substring(5)));
		} else if (value.startsWith("bool:")) {
			intent.putExtra(name, Boolean.parseBoolean(value.substring(5)));
		} else if (value.startsWith("uri:")) {
			intent.putExtra(name, Uri.parse(value.substring(4)));
		} else {
			intent.putExtra(name, value);
		}
	}

	/**
	 * Runs the main looper, and the clock forward by waitMs so that delayed work (a count-down) runs too; the real
	 * time passes with it so that the stand-in's answers arrive.
	 */
	private static void idle(long waitMs) throws InterruptedException
	{
		shadowOf(Looper.getMainLooper()).idle();
		for (long t = 0; t < waitMs; t += 500) {
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		}
	}

	/**
	 * The activity on top: the one started last by the chain, built and resumed the way the system would (or, by its
	 * manifest launch mode, the running one given the intent in onNewIntent), or, where the top one finishes, the one
	 * under it, restarted and resumed (the one a new one covers is paused and stopped); the one on top gets the window focus, each one's permission requests are allowed, its committed
	 * installs answered (one committed on the way too; where that or a start ends the top one, the one under it
	 * shows). The upload host is set again as a developer's choice would stand after the start-up's
	 * restoreSavedHosts.
	 */
	private static Activity shownActivity(Activity first) throws Exception
	{
		ApiEndpoints.uploadHost = uploadHost;
		allowPermissions(first);
		answerInstalls();
		while (first.isFinishing() && stack.indexOf(first) > 0) {
			stack.remove(first);
			Activity done = first;
			first = stack.get(stack.size() - 1);
			System.out.println("Back to: " + first.getClass().getName());
			if (stopped.remove(first)) {
				controllers.get(first).restart();
			}
			if (forResult.containsKey(done)) {
				shadowOf(first).receiveResult(forResult.remove(done), shadowOf(done).getResultCode(), parceled(shadowOf(done).getResultIntent()));
				idle(0);
			}
			controllers.get(first).resume();
		}
		focus(first);
		Activity current = first;
		for (int i = 0; i < 5; i++) {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			ShadowActivity.IntentForResult request = shadowOf(first).getNextStartedActivityForResult();
			if (next != null && Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(next.getAction())) {
				allowUnknownApps(first, request);
				continue;
			}
			if (next == null || next.getComponent() == null) {
				if (next != null) {
					// an outside app's screen (the system's installer, a browser): named, not run
					System.out.println("Started: " + next + (next.getExtras() == null ? "" : " " + next.getExtras()));
				}
				break;
			}
			System.out.println("Started: " + next.getComponent().getClassName());
			Activity running = running(next);
			if (running != null) {
				controllers.get(running).newIntent(next);
				if (stopped.remove(running)) {
					controllers.get(running).restart().resume();
				}
				current = running;
				focus(current);
				System.out.println("  to the running one's onNewIntent");
				idle(Long.getLong("waitMs", 0L));
				continue;
			}
			try {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				// the one below (none where the start cleared the task) pauses before the new one starts and stops once it covers it
				Activity below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
				if (below != null && !below.isFinishing() && stopped.add(below)) {
					controllers.get(below).pause();
				}
				ActivityController<? extends Activity> controller = launch(cls, parceled(next));
				if (stopped.contains(below)) {
					controllers.get(below).stop();
				}
				current = controller.get();
				stack.add(current);
				controllers.put(current, controller);
				locationOn(current);
				focus(current);
				if (request != null && request.requestCode >= 0) {
					forResult.put(current, next);
				}
				idle(Long.getLong("waitMs", 0L));
				allowPermissions(current);
			} catch (ClassNotFoundException e) {
				System.out.println("  not in the build: " + e.getMessage());
				break;
			}
		}
		return committed.isEmpty() && !(current.isFinishing() && stack.indexOf(current) > 0) ? current : shownActivity(current);
	}

	/**
	 * The activity built and started as the system starts one: created, then started, resumed and shown unless it
	 * finished in onCreate (such a one is never laid out).
	 */
	private static ActivityController<? extends Activity> launch(Class<? extends Activity> cls, Intent intent)
	{
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
		return controller.get().isFinishing() ? controller : controller.start().postCreate(null).resume().visible();
	}

	/** The intent as the other activity gets it on a device: a copy through a parcel, not the sender's own objects. */
	private static Intent parceled(Intent intent)
	{
		if (intent == null) {
			return null;
		}
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(parcel);
			copy.setExtrasClassLoader(StartApp.class.getClassLoader());
			return copy;
		} finally {
			parcel.recycle();
		}
	}

	/** Gives the shown activity's window the focus, taken from the one it covers, as the system does for the top window. */
	private static void focus(Activity shown)
	{
		if (shown != focused && !shown.isFinishing()) {
			if (focused != null) {
				controllers.get(focused).windowFocusChanged(false);
			}
			controllers.get(shown).windowFocusChanged(true);
			focused = shown;
		}
	}

	/**
	 * The device's location switch on (set at start) with its network provider, as on a phone whose user allows
	 * location when asked; Robolectric keeps the providers for each context's LocationManager.
	 */
	private static void locationOn(Activity activity)
	{
		shadowOf(activity.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/**
	 * The running activity that takes the intent as the system gives it by the manifest's launch mode and the intent's
	 * flags: singleTop on top, singleTask or singleInstance anywhere (brought to the top; for singleTask the ones above
	 * it finish), CLEAR_TOP anywhere (the ones above it finish; a standard one without SINGLE_TOP finishes too and a
	 * new one starts).
	 */
	private static Activity running(Intent next) throws Exception
	{
		int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode;
		boolean clearTop = (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		for (int i = stack.size() - 1; i >= 0 && (mode != ActivityInfo.LAUNCH_MULTIPLE || clearTop || singleTop); i--) {
			Activity activity = stack.get(i);
			if (activity.getClass().getName().equals(next.getComponent().getClassName()) && !activity.isFinishing()
				&& (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE || clearTop
				|| i == stack.size() - 1)) {
				while ((mode == ActivityInfo.LAUNCH_SINGLE_TASK || clearTop) && stack.size() > i + 1) {
					stack.remove(stack.size() - 1).finish();
				}
				stack.remove(activity);
				if (mode == ActivityInfo.LAUNCH_MULTIPLE && !singleTop) {
					activity.finish();
					return null;
				}
				stack.add(activity);
				return activity;
			}
		}
		return null;
	}

	/** Answers each committed install session as the system's installer does for a user who confirms it: success. */
	private static void answerInstalls() throws Exception
	{
		while (!committed.isEmpty()) {
			System.out.println("Installed: a committed session");
			committed.remove(0).sendIntent(RuntimeEnvironment.getApplication(), 0,
				new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null);
			idle(0);
		}
	}

	/**
	 * The device's gallery (MediaStore's images and videos): the pictures and the videos (.mp4) in the folder
	 * -Dpictures, as a phone's camera would have them.
	 */
	public static class Gallery extends ContentProvider
	{
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			File dir = new File(System.getProperty("pictures")).getAbsoluteFile();
			boolean videos = uri.getPathSegments().contains("video") && uri.getPathSegments().contains("media");
			File[] files = uri.getPathSegments().contains("images") || videos ? dir.listFiles() : null;
			List<Map<String, Object>> rows = new ArrayList<>();
			for (int n = 0; files != null && n < files.length; n++) {
				Map<String, Object> row = videos ? video(files[n]) : picture(files[n]);
				if (row == null) {
					continue;
				}
				row.put(MediaStore.MediaColumns._ID, n + 1L);
				row.put(MediaStore.MediaColumns.DATA, files[n].getPath());
				row.put(MediaStore.Images.Media.BUCKET_ID, (long) dir.getPath().hashCode());
				row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
				row.put(MediaStore.MediaColumns.DATE_MODIFIED, files[n].lastModified() / 1000);
				rows.add(row);
			}
			// no projection asks for every column
			MatrixCursor cursor = new MatrixCursor(projection != null ? projection
				: rows.isEmpty() ? new String[0] : rows.get(0).keySet().toArray(new String[0]));
			for (Map<String, Object> row : rows) {
				MatrixCursor.RowBuilder builder = cursor.newRow();
				for (String column : cursor.getColumnNames()) {
					builder.add(row.get(column));
				}
			}
			return cursor;
		}

		/** A picture's own columns, or null where the file is no picture. */
		private static Map<String, Object> picture(File file)
		{
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), bounds);
			if (bounds.outWidth <= 0) {
				return null;
			}
			Map<String, Object> row = new HashMap<>();
			row.put(MediaStore.Images.Media.WIDTH, bounds.outWidth);
			row.put(MediaStore.Images.Media.HEIGHT, bounds.outHeight);
			row.put(MediaStore.Images.Media.MIME_TYPE, bounds.outMimeType);
			return row;
		}

		/** A video's own columns (duration 0: the app reads it from the file), or null where the file is no .mp4. */
		private static Map<String, Object> video(File file)
		{
			if (!file.getName().toLowerCase().endsWith(".mp4")) {
				return null;
			}
			Map<String, Object> row = new HashMap<>();
			row.put(MediaStore.Video.Media.TITLE, file.getName().substring(0, file.getName().length() - 4));
			row.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
			row.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			row.put(MediaStore.Video.Media.SIZE, file.length());
			row.put(MediaStore.Video.Media.DURATION, 0);
			row.put(MediaStore.Video.Media.DATE_ADDED, file.lastModified() / 1000);
			return row;
		}

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	/**
	 * A session's commit as on a device: the installer answers later (answerInstalls), with a status; Robolectric's
	 * own answers at once with none.
	 */
	@Implements(PackageInstaller.Session.class)
	public static class InstallSession extends ShadowPackageInstaller.ShadowSession
	{
		@Implementation
		protected void commit(IntentSender statusReceiver)
		{
			committed.add(statusReceiver);
		}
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

	/** The view, its window's drawing time set to now as the system's view root sets it for each frame: view animations run by it. */
	private static View frame(View view)
	{
		ReflectionHelpers.setField(ReflectionHelpers.getField(view, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		return view;
	}

	/** The screen: the activity's window, and over it each window that shows over it at its place, dimming behind it where it asks. */
	private static void draw(View decor, List<View> over, Bitmap bmp)
	{
		Canvas canvas = new Canvas(bmp);
		frame(decor).draw(canvas);
		Rect screen = new Rect(0, 0, decor.getWidth(), decor.getHeight());
		for (View window : over) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
			if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
			}
			Rect place = new Rect();
			Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), screen, params.x, params.y, place, window.getLayoutDirection());
			canvas.save();
			canvas.translate(place.left, place.top);
			frame(window).draw(canvas);
			canvas.restore();
		}
	}

	private static void savePng(View decor, List<View> over, String path) throws Exception
	{
		if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
			return;
		}
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// A first frame starts what runs from a draw (an image fading in, a list's rows coming in); the next one, a moment
		// later, ends it, and the shot is the frame after that (a list draws its rows from a cache until then).
		draw(decor, over, bmp);
		idle(500);
		draw(decor, over, bmp);
		idle(0);
		bmp.eraseColor(0);
		draw(decor, over, bmp);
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
