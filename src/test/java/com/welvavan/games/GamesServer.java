package com.welvavan.games;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.welvavan.module.ApiEndpoints;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A MockWebServer standing for the game, search, news and bbs hosts: answers JSON by path prefix. */
final class GamesServer extends Dispatcher
{
	final MockWebServer server = new MockWebServer();
	final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
	private final Map<String, String> answers = new ConcurrentHashMap<>();

	GamesServer start() throws Exception
	{
		java.util.logging.Logger.getLogger(MockWebServer.class.getName()).setLevel(java.util.logging.Level.WARNING);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// A fresh install: the app has not asked leave to install packages yet (the prefs object outlives a test).
		com.welvavan.pref.ConfigPrefs.getInstance().putBoolean(com.welvavan.pref.ConfigPrefs.KEY_INSTALLER_PERMISSION_OVER_ANDROID_R, false);
		server.setDispatcher(this);
		server.start();
		String host = server.url("/").toString().replaceAll("/$", "");
		ApiEndpoints.setGameHost(host);
		ApiEndpoints.setBbsHost(host);
		ApiEndpoints.setNewsHost(host);
		ApiEndpoints.setSearchHost(host);
		ApiEndpoints.setHttpsGameHost(host);
		ApiEndpoints.setHttpsBbsHost(host);
		return this;
	}

	/** Answers every request whose path starts with prefix with this JSON. */
	GamesServer json(String prefix, String body)
	{
		answers.put(prefix, body);
		return this;
	}

	@Override
	public MockResponse dispatch(RecordedRequest request)
	{
		requests.add(request);
		String path = request.getRequestUrl().encodedPath();
		String best = null;
		for (String prefix : answers.keySet()) {
			if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
				best = prefix;
			}
		}
		return best == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(answers.get(best));
	}

	/** The first request whose path starts with prefix, waiting for it. */
	RecordedRequest request(String prefix)
	{
		RecordedRequest[] found = new RecordedRequest[1];
		await("request " + prefix, () -> {
			for (RecordedRequest r : requests) {
				if (r.getRequestUrl().encodedPath().startsWith(prefix)) {
					found[0] = r;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	void stop() throws Exception
	{
		server.shutdown();
	}

	static void await(String what, BooleanSupplier done)
	{
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// The app's clock moves on with the real one, so delayed steps run too.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out waiting for " + what + " (last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")", done.getAsBoolean());
	}
	/** A game as the game host describes it (close with "}"). */
	static final String GAME = "{\"appid\":11,\"apptitle\":\"星际\",\"packname\":\"com.example.star\",\"appsize\":\"1\",\"appversion\":\"1.0\",\"system\":\"5.0以上\",\"appdesc\":\"太空射击\",\"appcrackdesc\":\"\"";

	/** The user has let the app install packages (the system setting the download filters ask for). */
	static void allowInstalls()
	{
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
	}

	/** The device is on Wi-Fi (off Wi-Fi, game downloads wait for it). */
	static void onWifi()
	{
		android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
			android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
	}

	/** The user went through the app's install-permission question before and allowed installs. */
	static void installsAllowedBefore()
	{
		com.welvavan.pref.ConfigPrefs.getInstance().putBoolean(com.welvavan.pref.ConfigPrefs.KEY_INSTALLER_PERMISSION_OVER_ANDROID_R, true);
		allowInstalls();
	}

	/** A logged-in user. */
	static void login()
	{
		com.welvavan.data.UserManager.getInstance().setSessionInfo(new com.google.gson.Gson().fromJson(
			"{\"_key\":\"k1\",\"user\":{\"userID\":9,\"nick\":\"玩家\"}}", com.welvavan.data.SessionInfo.class));
	}

	/** A plain activity to start screens from, as the app's screens do. */
	static Activity host()
	{
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The activity the app started last, created and shown. */
	static <T extends Activity> T startedActivity(Class<T> cls)
	{
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	static ListAdapter adapter(ListView list)
	{
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Rows of the list adapter behind the (pull-to-refresh) list view with this id, headers left out. */
	static int rows(View root, int id)
	{
		View v = root == null ? null : root.findViewById(id);
		if (v == null) {
			return -1;
		}
		ListView list = v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
		ListAdapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return a == null ? 0 : a.getCount();
	}

	static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity a, Class<T> cls)
	{
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		return null;
	}

}
