package com.welvavan.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.UserManager;
import com.welvavan.module.ApiEndpoints;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forum tests' server (every host of the app on a MockWebServer, JSON by path prefix) and helpers. */
final class ForumServer extends Dispatcher
{
	final MockWebServer server = new MockWebServer();
	final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
	private final Map<String, String> answers = new ConcurrentHashMap<>();

	ForumServer start() throws Exception
	{
		java.util.logging.Logger.getLogger(MockWebServer.class.getName()).setLevel(java.util.logging.Level.WARNING);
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
	ForumServer json(String prefix, String body)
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
		await("request " + prefix, () -> (found[0] = find(prefix)) != null);
		return found[0];
	}

	RecordedRequest find(String prefix)
	{
		for (RecordedRequest r : requests) {
			if (r.getRequestUrl().encodedPath().startsWith(prefix)) {
				return r;
			}
		}
		return null;
	}

	/** A form field or query parameter of the request. */
	static String param(RecordedRequest r, String name)
	{
		String q = r.getRequestUrl().queryParameter(name);
		if (q != null) {
			return q;
		}
		for (String pair : r.getBody().clone().readUtf8().split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].equals(name)) {
				return java.net.URLDecoder.decode(kv.length > 1 ? kv[1] : "", java.nio.charset.StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	void stop() throws Exception
	{
		server.shutdown();
	}

	static void signIn()
	{
		UserManager.getInstance().setSessionInfo(new Gson().fromJson(
			"{\"status\":1,\"_key\":\"key9\",\"user\":{\"userID\":9,\"nick\":\"阿九\"}}", SessionInfo.class));
		assertTrue(UserManager.getInstance().isLogin());
	}

	static void await(String what, BooleanSupplier done)
	{
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out waiting for " + what, done.getAsBoolean());
	}

	/** A plain activity to start screens from, as the app's screens do. */
	static Activity host()
	{
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The activity the app started last, created and shown. */
	static <T extends Activity> T started(Class<T> cls)
	{
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** The list adapter behind a (pull-to-refresh) list view, headers left out. */
	static ListAdapter adapter(View v)
	{
		ListView list = v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
		ListAdapter a = list.getAdapter();
		return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The text of the last toast, plain or drawn by the app's toast view. */
	static String toast()
	{
		android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		View msg = t.getView() == null ? null : t.getView().findViewById(com.briveno.R.id.toast_msg);
		return msg != null ? ((android.widget.TextView) msg).getText().toString() : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	static int rows(View v)
	{
		ListAdapter a = adapter(v);
		return a == null ? 0 : a.getCount();
	}
}
