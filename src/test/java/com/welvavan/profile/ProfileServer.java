package com.welvavan.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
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

/** The app's hosts on this machine (answers JSON by path prefix, 404 for the rest), a signed-in user, waiting. */
final class ProfileServer extends Dispatcher
{
	final MockWebServer server = new MockWebServer();
	final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
	private final Map<String, String> answers = new ConcurrentHashMap<>();

	ProfileServer start() throws Exception
	{
		server.setDispatcher(this);
		server.start();
		String host = server.url("/").toString().replaceAll("/$", "");
		ApiEndpoints.setGameHost(host);
		ApiEndpoints.setBbsHost(host);
		ApiEndpoints.setNewsHost(host);
		ApiEndpoints.setHttpsBbsHost(host);
		return this;
	}

	ProfileServer json(String prefix, String body)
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

	/** A request's parameter, from the query or the form body. */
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
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out: " + what, done.getAsBoolean());
	}

	/** Builds the activity the app started last, as the system would. */
	static <T extends Activity> T startNext(Class<T> cls)
	{
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}
}
