package com.welvavan.account;

import android.app.Activity;
import android.os.Looper;

import android.widget.TextView;

import com.briveno.R;
import com.google.gson.Gson;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.UserManager;
import com.welvavan.module.ApiEndpoints;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the discovery and account job tests: a BBS host on this machine, a signed-in user, the main looper. */
public final class JobsTesting
{
	private JobsTesting()
	{
	}

	/** Serves each path prefix its JSON body (pairs: prefix, body), 404 for the rest, as the BBS host. */
	public static MockWebServer bbs(MockWebServer server, final String... routes)
	{
		server.setDispatcher(new Dispatcher()
		{
			@Override
			public MockResponse dispatch(RecordedRequest request)
			{
				for (int i = 0; i < routes.length; i += 2) {
					if (request.getPath().startsWith(routes[i])) {
						return new MockResponse().setBody(routes[i + 1]);
					}
				}
				return new MockResponse().setResponseCode(404);
			}
		});
		ApiEndpoints.setBbsHost(server.url("/").toString().replaceAll("/$", ""));
		return server;
	}

	/** The first request whose path starts with the prefix and whose path or body holds each text (waits up to 5 s). */
	public static RecordedRequest request(MockWebServer server, String prefix, String... texts) throws InterruptedException
	{
		next:
		for (RecordedRequest r; (r = server.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
			String all = r.getPath() + "?" + r.getBody().clone().readUtf8();
			if (!r.getPath().startsWith(prefix)) {
				continue;
			}
			for (String t : texts) {
				if (!all.contains(t)) {
					continue next;
				}
			}
			return r;
		}
		throw new AssertionError("no request " + prefix);
	}

	public static void signIn()
	{
		UserManager.getInstance().setSessionInfo(new Gson().fromJson(
			"{\"status\":1,\"_key\":\"key9\",\"user\":{\"userID\":9,\"nick\":\"阿九\"}}", SessionInfo.class));
		assertTrue(UserManager.getInstance().isLogin());
	}

	public static void idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			idle(0);
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The text of the last toast, plain or with the app's toast view. */
	public static String toast()
	{
		idle(0);
		android.widget.Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		String text = ShadowToast.getTextOfLatestToast();
		return text != null ? text : ((TextView) t.getView().findViewById(R.id.toast_msg)).getText().toString();
	}

	/** Builds the activity started last, as the system would, and checks its class. */
	public static <T extends Activity> T startNext(Class<T> cls)
	{
		android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}
}
