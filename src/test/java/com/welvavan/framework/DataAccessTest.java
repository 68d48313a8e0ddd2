package com.welvavan.framework;

import android.os.Looper;

import com.welvavan.db.DbTypeCodes;
import com.welvavan.db.RingInfoDb;
import com.welvavan.db.RingRecordCache;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSubscriber;
import com.welvavan.framework.base.db.DbCommand;
import com.welvavan.framework.base.db.DbError;
import com.welvavan.framework.base.exception.UnExpectedResponseCodeException;
import com.welvavan.framework.base.executors.ExecutorsProvider;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.WelvavanDnsResolver.DnsEntry;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.area.ring.RingDbInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Data sources, the http layer and the db commands every request and list rests on. */
@RunWith(RobolectricTestRunner.class)
public class DataAccessTest
{
	final MockWebServer server = new MockWebServer();
	final List<String> got = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception
	{
		server.start();
	}

	@After
	public void tearDown() throws Exception
	{
		server.shutdown();
	}

	static void waitFor(BooleanSupplier done) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	<T> DataSubscriber<T> recorder(String name)
	{
		return new DataSubscriber<T>()
		{
			@Override
			public void onNewResult(DataSource<T> source)
			{
				got.add(name + " result " + source.getResult());
			}

			@Override
			public void onFailure(DataSource<T> source)
			{
				got.add(name + " failure " + source.getFailureCause().getClass().getSimpleName());
			}

			@Override
			public void onCancellation(DataSource<T> source)
			{
				got.add(name + " cancel");
			}
		};
	}

	@Test
	public void getSendsParamsInQueryAndLateSubscriberGetsTheParsedBean() throws Exception
	{
		server.enqueue(new MockResponse().setBody("{\"host\":\"a.test\",\"ip\":\"10.0.0.1\"}"));
		HttpRequest request = HttpRequest.HttpRequestBuilder.newBuilder().url(server.url("/dns").toString())
				.addParam("name", "葫 芦").build();

		DataSource<DnsEntry> source = RequestFactory.newJsonRequest(request, DnsEntry.class);
		waitFor(source::isFinished);
		source.subscribe(recorder("late"), ExecutorsProvider.getExecutor());
		assertTrue("told before subscribe returned", got.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();

		RecordedRequest recorded = server.takeRequest();
		assertEquals("GET", recorded.getMethod());
		assertEquals("葫 芦", recorded.getRequestUrl().queryParameter("name"));
		assertEquals("10.0.0.1", source.getResult().ip);
		assertEquals(1, got.size());
		assertTrue(got.get(0), got.get(0).startsWith("late result "));
	}

	@Test
	public void postSendsFormAndAFailedAnswerReachesOnFailure() throws Exception
	{
		server.enqueue(new MockResponse().setResponseCode(500));
		HttpRequest request = HttpRequest.HttpRequestBuilder.newBuilder().url(server.url("/post").toString())
				.addUrlParam("v", "1").addFormParam("title", "a&b").build();

		DataSource<String> source = RequestFactory.newRequest(request);
		source.subscribe(recorder("post"), ExecutorsProvider.uiThreadExecutor());
		waitFor(() -> !got.isEmpty());

		RecordedRequest recorded = server.takeRequest();
		assertEquals("POST", recorded.getMethod());
		assertEquals("1", recorded.getRequestUrl().queryParameter("v"));
		assertEquals("title=a%26b", recorded.getBody().readUtf8());
		assertEquals(List.of("post failure UnExpectedResponseCodeException"), got);
		assertEquals(500, ((UnExpectedResponseCodeException) source.getFailureCause()).getResponseCode());
	}

	@Test
	public void closedSourceTellsCancellationAndNothingAfter() throws Exception
	{
		server.enqueue(new MockResponse().setBody("late").setHeadersDelay(300, TimeUnit.MILLISECONDS));
		HttpRequest request = HttpRequest.HttpRequestBuilder.newBuilder().url(server.url("/slow").toString()).build();
		DataSource<String> source = RequestFactory.newRequest(request);
		source.subscribe(recorder("slow"), ExecutorsProvider.uiThreadExecutor());

		source.close();
		server.takeRequest();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of("slow cancel"), got);
		assertEquals(null, source.getResult());
	}

	@Test
	public void dbCommandsAnswerOnTheMainThread() throws Exception
	{
		List<Object[]> events = new CopyOnWriteArrayList<>();
		CallbackHandler handler = new CallbackHandler()
		{
			@EventNotifyCenter.MessageHandler(message = 9)
			public void onRings(boolean ok, List<RingDbInfo> rings, Object context)
			{
				events.add(new Object[]{ok, rings, Thread.currentThread()});
			}
		};
		EventNotifyCenter.add(DbTypeCodes.class, handler);
		RingDbInfo ring = new RingDbInfo();
		ring.id = 7;
		ring.name = "铃声";
		RingInfoDb.getInstance().saveDownloadRingInfo(ring, null);
		RingInfoDb.getInstance().queryDownloadRingInfosAsync(null);
		waitFor(() -> !events.isEmpty());
		EventNotifyCenter.remove(handler);

		assertEquals(true, events.get(0)[0]);
		assertEquals("铃声", ((List<RingDbInfo>) events.get(0)[1]).get(0).name);
		assertSame(Looper.getMainLooper().getThread(), events.get(0)[2]);

		// a command that throws reaches onFailure with its exception, on the main thread
		RingInfoDb.getInstance().asyncExecute(new DbCommand<Object>()
		{
			@Override
			public void execute() throws Exception
			{
				throw new java.sql.SQLException("disk I/O error");
			}

			@Override
			public void onFailure(DbError error)
			{
				got.add(error.getException().getMessage() + " " + (Looper.myLooper() == Looper.getMainLooper()));
			}
		});
		waitFor(() -> !got.isEmpty());
		assertEquals(List.of("disk I/O error true"), got);
	}

	@Test
	public void ringUpdatedBeforeItHasARowIsStored() throws Exception
	{
		// the table is there, as after any earlier ring; this ring has no row in it yet
		RingInfoDb.getInstance().queryDownloadRingInfos(null);
		RingDbInfo ring = new RingDbInfo();
		ring.id = 8;
		ring.downUrl = "http://127.0.0.1/ring.mp3";
		assertTrue(RingRecordCache.getInstance().syncUpdateRecord(ring));

		RingDbInfo stored = RingInfoDb.getInstance().queryDownloadRingInfos(null).stream()
				.filter(r -> r.id == 8).findFirst().orElse(null);
		assertEquals("http://127.0.0.1/ring.mp3", stored == null ? null : stored.downUrl);
	}
}
