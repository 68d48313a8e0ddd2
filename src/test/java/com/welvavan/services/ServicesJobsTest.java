package com.welvavan.services;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvavan.AppInitializer;
import com.welvavan.HTApplication;
import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.record.manager.DownloadRecordManager;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.UserManager;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.AppConfig2;
import com.welvavan.framework.AppPaths;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;
import com.welvavan.login.DeviceIdentifier;
import com.welvavan.mipush.HlxXiaomiMessageReceiver;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.module.GameInfo;
import com.welvavan.module.splash.SplashModule;
import com.welvavan.service.HlxPushJobService;
import com.welvavan.service.PushHeartbeat;
import com.welvavan.statistics.StatEvent;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.statistics.gameexposure.ExposureInfo;
import com.welvavan.statistics.gameexposure.ExposureManager;
import com.welvavan.ui.game.ResourceCuzAcitivity;
import com.welvavan.ui.game.SimpleBrowserActivity;
import com.welvavan.ui.action.ActionDetailActivity;
import com.welvavan.ui.area.news.NewsDetailActivity;
import com.welvavan.ui.base.BaseActivity;
import com.welvavan.ui.home.HomeActivity;
import com.welvavan.db.UpgradeDb;
import com.welvavan.db.UpgradeInfoMemCache;
import com.welvavan.module.UpgradeDbInfo;
import com.welvavan.pref.ConfigPrefs;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.DraftPrefs;
import com.welvavan.utils.ShareHelper;
import com.welvavan.utils.jsbridge.BridgeWebView;
import com.welvavan.video.AudioRecorder;
import com.welvavan.widget.x5web.BrowserActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 77-79 and 82-87: share, in-app browser, a page's bridge calls, push messages, push
 * heartbeat, network change, smart update with the screen off, statistics, logs and device id.
 * The app's hosts point at a MockWebServer on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest
{
	private final MockWebServer server = new MockWebServer();
	private final Map<String, String> answers = new ConcurrentHashMap<>();
	private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
	private Application app;
	private boolean agreement, autoUpdate, installAsked;

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		// AppConfig keeps the first Application of the JVM (the tests share one): as in a process of
		// its own, the app's context is this test's application.
		ReflectionHelpers.setField(AppConfig.getInstance(), "mContext", app);
		agreement = AppPreferences.getInstance().isAgreement();
		autoUpdate = AppPreferences.getInstance().isApkAutoUpdate();
		installAsked = ConfigPrefs.getInstance().getBoolean(ConfigPrefs.KEY_INSTALLER_PERMISSION_OVER_ANDROID_R, false);
		server.setDispatcher(new Dispatcher()
		{
			@Override
			public MockResponse dispatch(RecordedRequest request)
			{
				requests.add(request);
				String body = answers.get(request.getRequestUrl().encodedPath());
				return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
			}
		});
		server.start();
		String host = server.url("").toString().replaceAll("/$", "");
		ApiEndpoints.setGameHost(host);
		ApiEndpoints.setBbsHost(host);
	}

	@After
	public void tearDown() throws Exception
	{
		server.shutdown();
		UserManager.getInstance().clear();
		// The preferences outlive a test here (their singleton keeps the first context).
		AppPreferences.getInstance().setAgreement(agreement);
		AppPreferences.getInstance().setApkAutoUpdate(autoUpdate);
		ConfigPrefs.getInstance().putBoolean(ConfigPrefs.KEY_INSTALLER_PERMISSION_OVER_ANDROID_R, installAsked);
	}

	private static void waitFor(BooleanSupplier done) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private RecordedRequest request(String path) throws Exception
	{
		waitFor(() -> requests.stream().anyMatch(r -> r.getRequestUrl().encodedPath().equals(path)));
		return requests.stream().filter(r -> r.getRequestUrl().encodedPath().equals(path)).findFirst().get();
	}

	private SimpleBrowserActivity openSimpleBrowser()
	{
		Intent intent = new Intent(app, SimpleBrowserActivity.class).putExtra(SimpleBrowserActivity.PARAM_URL, server.url("/page.html").toString());
		return Robolectric.buildActivity(SimpleBrowserActivity.class, intent).setup().get();
	}

	private static WebView pageOf(Activity activity, int containerId)
	{
		BridgeWebView bridge = (BridgeWebView) ((ViewGroup) activity.findViewById(containerId)).getChildAt(0);
		return (WebView) bridge.getView();
	}

	/** The page calls nativeJsBridge.call(action, data, callbackId). */
	private static void pageCalls(WebView page, int action, String data, String callbackId) throws Exception
	{
		Object bridge = shadowOf(page).getJavascriptInterface("nativeJsBridge");
		Method call = bridge.getClass().getMethod("call", int.class, String.class, String.class);
		call.setAccessible(true);
		call.invoke(bridge, action, data, callbackId);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Job 77
	@Test
	public void shareMenuCopiesTheGameLink() throws Exception
	{
		Activity activity = openSimpleBrowser();
		GameInfo game = new GameInfo();
		game.appid = 5;
		game.apptitle = "星际";
		game.appdesc = "好玩";
		game.shareurl = "http://share.example/game/5";

		ShareHelper.getInstance().shareGame("detail", activity, game, false);
		Dialog menu = ShadowDialog.getLatestDialog();
		GridView grid = menu.findViewById(com.briveno.R.id.lvSharePopDlgItemList);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			if (activity.getString(com.briveno.R.string.copy_url).equals(((TextView) item.findViewById(com.briveno.R.id.tvSharePopDlgItemName)).getText().toString())) {
				item.findViewById(com.briveno.R.id.ivSharePopDlgItemImage).performClick();
			}
		}

		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(game.shareurl, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertFalse(menu.isShowing());
		StatEvent last = lastEvent();
		assertEquals("new_game_detail_share", last.eventName);
		assertEquals("6", last.params.get("type"));
	}

	private static StatEvent lastEvent()
	{
		List<StatEvent> events = StatisticsManager.getInstance().getEvents();
		return events.get(events.size() - 1);
	}

	// Job 78
	@Test
	public void browserLoadsThePageAndFollowsItsProgress() throws Exception
	{
		String url = server.url("/news.html").toString();
		Intent intent = new Intent(app, BrowserActivity.class).putExtra(BrowserActivity.URL_KEY, url).putExtra(BrowserActivity.TITLE_KEY, "活动");
		BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

		WebView page = pageOf(activity, com.briveno.R.id.webView1);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
		ProgressBar bar = activity.findViewById(com.briveno.R.id.progressBar1);
		assertEquals(40, bar.getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bar.getVisibility());
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:(function(){if(window.jsBridge"));
	}

	// Job 79
	@Test
	public void pageCallsOpenGameDetailAndInlineBrowser() throws Exception
	{
		SimpleBrowserActivity activity = openSimpleBrowser();
		WebView page = pageOf(activity, com.briveno.R.id.fl_container);

		pageCalls(page, 12, "{\"app_id\":5,\"game_id\":\"g5\"}", "");
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResourceCuzAcitivity.class.getName(), detail.getComponent().getClassName());

		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
			"jsbridge://call?action=1&data=%7B%22url%22%3A%22http%3A%2F%2Fpage.example%2Fa%22%7D"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://page.example/a", browser.getStringExtra(BrowserActivity.URL_KEY));
	}

	@Test
	public void gameStateCallIsAnsweredToThePage() throws Exception
	{
		answers.put("/game/detail/ANDROID/4.1.5", "{\"status\":1,\"gameinfo\":{\"appid\":5,\"apptitle\":\"星际\",\"packname\":\"com.example.star\"}}");
		SimpleBrowserActivity activity = openSimpleBrowser();
		WebView page = pageOf(activity, com.briveno.R.id.fl_container);

		pageCalls(page, 9, "{\"appId\":5}", "cb7");

		assertEquals("5", request("/game/detail/ANDROID/4.1.5").getRequestUrl().queryParameter("app_id"));
		waitFor(() -> shadowOf(page).getLastLoadedUrl().contains("onJsBridgeCallback(\"cb7\""));
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("progress"));
	}

	/** A game that is not downloading yet (total size 0) is answered with progress 0, not NaN. */
	@Test
	public void gameNotDownloadingIsAnsweredWithProgressZero() throws Exception
	{
		answers.put("/game/detail/ANDROID/4.1.5", "{\"status\":1,\"gameinfo\":{\"appid\":5306,\"apptitle\":\"银河\",\"packname\":\"com.example.galaxy\"}}");
		WebView page = pageOf(openSimpleBrowser(), com.briveno.R.id.fl_container);
		pageCalls(page, 9, "{\"appId\":5306}", "cb8");
		waitFor(() -> shadowOf(page).getLastLoadedUrl().contains("onJsBridgeCallback(\"cb8\""));
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("0.0000"));
	}

	// Job 82
	@Test
	public void pushMessageIsNotifiedAndOpensTheGameOnTap() throws Exception
	{
		openSimpleBrowser();
		HlxXiaomiMessageReceiver receiver = new HlxXiaomiMessageReceiver();
		String game = "{\"type\":4,\"key\":5,\"title\":\"新游上线\",\"content\":\"快来玩\"}";

		receiver.onReceivePassThroughMessage(app, new MiPushMessage(game, 1));
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("新游上线", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		// Android 12 and later refuse (IllegalArgumentException) a PendingIntent without a mutability flag from an app
		// that targets them; Robolectric doesn't check it.
		assertTrue(app.getApplicationInfo().targetSdkVersion < android.os.Build.VERSION_CODES.S || (shadowOf(shown.get(0).contentIntent).getFlags()
			& (android.app.PendingIntent.FLAG_IMMUTABLE | android.app.PendingIntent.FLAG_MUTABLE)) != 0);
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(ResourceCuzAcitivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(5, tap.<ResourceActivityParameter>getParcelableExtra("PARAMETER_ALL").getGameId());

		receiver.onNotificationMessageClicked(app, new MiPushMessage(game, 1));
		assertEquals(ResourceCuzAcitivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		receiver.onReceivePassThroughMessage(app, new MiPushMessage("{\"type\":1,\"counts\":{\"all\":3,\"sys\":3}}", 2));
		assertEquals(3, HTApplication.getMsgCounts().getAll());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getAction().endsWith(".action.broadcast.countmsg")));
	}

	// Job 82: an event's push, tapped while no screen of the app shows, opens home and then the event by its id.
	@Test
	public void eventPushOpensTheEventFromHome() throws Exception
	{
		// The tests share one process: no screen of the app is in front any more.
		ReflectionHelpers.setStaticField(BaseActivity.class, "resumedCount", 0);
		answers.put("/activity/get/detail/ANDROID/2.1", "{\"status\":1,\"activity\":{\"id\":401,\"title\":\"冬日签到\",\"jump_mode\":\"" + server.url("/act/401") + "\"}}");
		new HlxXiaomiMessageReceiver().onReceivePassThroughMessage(app, new MiPushMessage("{\"type\":7,\"key\":401,\"title\":\"冬日签到\",\"content\":\"快来参加\"}", 1));
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		Robolectric.buildActivity(HomeActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ActionDetailActivity.class.getName(), next.getComponent().getClassName());
		ActionDetailActivity detail = Robolectric.buildActivity(ActionDetailActivity.class, next).setup().get();
		assertEquals("401", request("/activity/get/detail/ANDROID/2.1").getRequestUrl().queryParameter("id"));
		BridgeWebView web = (BridgeWebView) ((ViewGroup) detail.findViewById(com.briveno.R.id.frame_layout_web_view)).getChildAt(0);
		waitFor(() -> web.getUrl() != null && web.getUrl().startsWith(server.url("/act/401").toString()));
	}

	// Job 82: a news push tapped while a screen of the app shows opens that news.
	@Test
	public void newsPushOpensTheNewsOnTap() throws Exception
	{
		openSimpleBrowser();
		new HlxXiaomiMessageReceiver().onReceivePassThroughMessage(app, new MiPushMessage("{\"type\":6,\"key\":8101,\"title\":\"新资讯\",\"content\":\"快来看\"}", 1));
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		NewsDetailActivity news = Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
		assertFalse(news.isFinishing());
	}

	// Job 82: two game pushes shown together each open their own game on tap.
	@Test
	public void twoGamePushesEachOpenTheirOwnGame() throws Exception
	{
		openSimpleBrowser();
		HlxXiaomiMessageReceiver receiver = new HlxXiaomiMessageReceiver();
		receiver.onReceivePassThroughMessage(app, new MiPushMessage("{\"type\":4,\"key\":61,\"title\":\"新游甲\",\"content\":\"快来玩\"}", 3));
		receiver.onReceivePassThroughMessage(app, new MiPushMessage("{\"type\":4,\"key\":62,\"title\":\"新游乙\",\"content\":\"快来玩\"}", 4));
		Notification first = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
			.filter(n -> "新游甲".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
		assertEquals(61, shadowOf(first.contentIntent).getSavedIntent().<ResourceActivityParameter>getParcelableExtra("PARAMETER_ALL").getGameId());
	}

	// Job 83
	@Test
	public void heartbeatJobIsScheduledAndFetchesMessageCounts() throws Exception
	{
		// The start-up's device work runs once the agreement is accepted (once a process).
		AppPreferences.getInstance().setAgreement(true);
		ReflectionHelpers.setField(AppInitializer.getInstance(), "sdkInitialized", false);
		AppInitializer.getInstance().initSdk();
		JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
		assertEquals(HlxPushJobService.class.getName(), job.getService().getClassName());
		assertEquals(HlxPushJobService.TaskType.HEARTBEAT_TASK_TYPE, job.getExtras().getInt(HlxPushJobService.TASK_TYPE_KEY));
		assertTrue(job.isPeriodic());

		UserManager.getInstance().setSessionInfo(new Gson().fromJson(
			"{\"status\":1,\"_key\":\"key9\",\"user\":{\"userID\":9,\"nick\":\"阿九\"}}", SessionInfo.class));
		answers.put("/message/new/count/ANDROID/4.1", "{\"status\":1,\"all\":4,\"sys\":1,\"reply\":3}");
		HTApplication.setMsgCounts(null);
		PushHeartbeat.send();
		waitFor(() -> HTApplication.getMsgCounts() != null);
		assertEquals(4, HTApplication.getMsgCounts().getAll());
		assertEquals("key9", request("/message/new/count/ANDROID/4.1").getRequestUrl().queryParameter("_key"));
	}

	// Job 84
	@Test
	public void connectivityBroadcastReachesTheApp() throws Exception
	{
		List<Boolean> changes = new CopyOnWriteArrayList<>();
		CallbackHandler listener = new CallbackHandler()
		{
			@EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
			public void onNetwork(boolean connected) { changes.add(connected); }
		};
		EventNotifyCenter.add(NetworkEvents.class, listener);
		try {
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(List.of(false), changes);
		} finally {
			EventNotifyCenter.remove(listener);
		}
	}

	// Job 85
	@Test
	public void screenOffOnWifiStartsTheGameUpdate() throws Exception
	{
		AppPreferences.getInstance().setApkAutoUpdate(true);
		// The user let the app install packages (asked once, GameResourceHelper).
		ConfigPrefs.getInstance().putBoolean(ConfigPrefs.KEY_INSTALLER_PERMISSION_OVER_ANDROID_R, true);
		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
			ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		UpgradeDbInfo update = new UpgradeDbInfo();
		update.appid = 31;
		update.apptitle = "星际";
		update.packname = "com.example.star";
		update.url0 = server.url("/star.apk").toString();
		UpgradeInfoMemCache.getInstance().upsert(update);
		answers.put("/star.apk", "not really an apk");

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();

		request("/star.apk");
		assertTrue(Arrays.asList(DraftPrefs.getInstance().getString("pre_automatic_update_record", "").split(",")).contains("31"));
		waitFor(() -> {
			DownloadRecord record = DownloadRecordManager.getInstance().getRecord(update.url0);
			return record != null && record.state == DownloadRecord.State.COMPLETION.state && record.name.endsWith(".apk");
		});
		File apk = new File(DownloadRecordManager.getInstance().getRecord(update.url0).dir, DownloadRecordManager.getInstance().getRecord(update.url0).name);
		assertEquals("not really an apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		UpgradeInfoMemCache.getInstance().deleteById(31);
	}

	// Job 85, the server's update list stored a second time: the stored update keeps its authorization
	@Test
	public void storedUpdateKeepsItsAuthorization() throws Exception
	{
		UpgradeDbInfo update = new UpgradeDbInfo();
		update.appid = 32;
		update.apptitle = "王国";
		update.categoryname = "策略";
		update.appauthorization = "官方正版";
		UpgradeInfoMemCache.getInstance().insertAll(List.of(update));
		UpgradeInfoMemCache.getInstance().insertAll(List.of(update));
		UpgradeDbInfo stored = null;
		for (UpgradeDbInfo row : UpgradeDb.getInstance().syncQueryAllInfos(null)) {
			stored = row.appid == 32 ? row : stored;
		}
		assertEquals("官方正版", stored.appauthorization);
		UpgradeInfoMemCache.getInstance().deleteById(32);
	}

	// Job 86
	@Test
	public void exposuresAreReportedAfterThirtySeconds()
	{
		ExposureManager.getInstance().addExposures(List.of(new ExposureInfo(77, "home_recommend")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertFalse(StatisticsManager.getInstance().getEvents().stream().anyMatch(e -> "77".equals(e.params.get("appid"))));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		StatEvent last = lastEvent();
		assertEquals("exposure_stat", last.eventName);
		assertEquals("77", last.params.get("appid"));
		assertEquals("home_recommend", last.params.get("pagePath"));
	}

	// Job 86: a game whose row is bound again (a new tag holding its title) is reported once for the page
	@Test
	public void exposureSeenAgainOnAPageIsReportedOnce()
	{
		com.welvavan.statistics.gameexposure.PageExposureHelper page =
			new com.welvavan.statistics.gameexposure.PageExposureHelper(com.welvavan.statistics.gameexposure.PageExposureHelper.PAGE_SEARCH);
		page.addExposure(new ExposureInfo(79, "星际"));
		page.addExposure(new ExposureInfo(79, "星际"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(1, StatisticsManager.getInstance().getEvents().stream().filter(e -> "79".equals(e.params.get("appid"))).count());
	}

	// Job 87
	@Test
	public void logsGoToTheLogFolderAndDeviceIdGoesWithRequests() throws Exception
	{
		// As in a new process: the start-up work runs for this application (the tests share one JVM).
		ReflectionHelpers.setField(AppConfig.getInstance(), "mContext", null);
		AppInitializer.getInstance().onAppCreate(app);
		Logger.i("ServicesJobsTest", "diagnose me");
		File[] logs = AppConfig.getInstance().getLogDir().listFiles();
		assertTrue(logs != null && logs.length > 0);
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("diagnose me"));

		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		DeviceIdentifier.getInstance().init(app);
		SplashModule.getInstance().requestSplash();
		waitFor(() -> !requests.isEmpty());
		RecordedRequest splash = requests.get(0);
		assertEquals("a1b2c3", splash.getRequestUrl().queryParameter("hlx_android_id"));
		assertNotNull(splash.getRequestUrl().queryParameter("device_code"));
	}

	// Job 87: an AppConfig2 gives its log dir as a full path below the root; the logs go to that folder
	@Test
	public void appConfig2LogDirIsTheRootsLogFolder()
	{
		ReflectionHelpers.setField(AppConfig.getInstance(), "mContext", null);
		AppConfig.getInstance().init(AppConfig2.Builder.create().setContext(app).setAppName(AppPaths.getAppDir()).setLogDir("log").build());
		File logDir = AppConfig.getInstance().getLogDir();
		// back to the app's own start-up settings for the other tests
		ReflectionHelpers.setField(AppConfig.getInstance(), "mContext", null);
		AppInitializer.getInstance().onAppCreate(app);
		assertEquals(new File(AppConfig.getInstance().getRootDir(), "log"), logDir);
	}

	// Job 75: a start right after stop, while the first loop still waits on a read, records on its own
	// AudioRecord; the first loop ends and releases the first one
	@Test
	public void audioRecorderStartedRightAfterStopReleasesTheFirstRecord() throws Exception
	{
		java.util.Set<AudioRecord> seen = new java.util.LinkedHashSet<>();
		java.util.concurrent.CountDownLatch reading = new java.util.concurrent.CountDownLatch(1);
		java.util.concurrent.CountDownLatch go = new java.util.concurrent.CountDownLatch(1);
		ShadowAudioRecord.setSourceProvider(record -> {
			synchronized (seen) {
				seen.add(record);
			}
			return new ShadowAudioRecord.AudioRecordSource()
			{
				@Override
				public int readInByteArray(byte[] data, int offset, int size, boolean blocking)
				{
					reading.countDown();
					try {
						go.await();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					return size;
				}
			};
		});
		try {
			AudioRecorder recorder = new AudioRecorder();
			assertTrue(recorder.start());
			assertTrue(reading.await(10, java.util.concurrent.TimeUnit.SECONDS));
			recorder.stop();
			assertTrue(recorder.start());
			go.countDown();
			AudioRecord first;
			synchronized (seen) {
				first = seen.iterator().next();
			}
			waitFor(() -> first.getState() == AudioRecord.STATE_UNINITIALIZED);
			waitFor(() -> seen.size() == 2);
			AudioRecord second;
			synchronized (seen) {
				second = (AudioRecord) seen.toArray()[1];
			}
			assertEquals(AudioRecord.STATE_INITIALIZED, second.getState());
			recorder.stop();
			waitFor(() -> second.getState() == AudioRecord.STATE_UNINITIALIZED);
		} finally {
			ShadowAudioRecord.clearSource();
		}
	}

	// Job 75: a start from a thread with no looper records with a buffer of at least the platform's
	// minimum (48 kHz mono 16-bit by default), and the data read reaches the callback on the main thread
	@Test
	public void audioRecorderStartedOffTheMainThreadRecordsWithTheMinimumBuffer() throws Exception
	{
		List<AudioRecord> seen = new CopyOnWriteArrayList<>();
		AtomicInteger reads = new AtomicInteger();
		ShadowAudioRecord.setSourceProvider(record -> {
			seen.add(record);
			return new ShadowAudioRecord.AudioRecordSource()
			{
				@Override
				public int readInByteArray(byte[] data, int offset, int size, boolean blocking)
				{
					if (reads.getAndIncrement() == 0) {
						return size;
					}
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					return 0;
				}
			};
		});
		try {
			AudioRecorder recorder = new AudioRecorder();
			List<Thread> heardOn = new CopyOnWriteArrayList<>();
			recorder.setCallback(data -> heardOn.add(Thread.currentThread()));
			boolean[] started = {false};
			Thread starter = new Thread(() -> started[0] = recorder.start());
			starter.start();
			starter.join(10000);
			assertTrue(started[0]);
			waitFor(() -> !heardOn.isEmpty());
			assertEquals(Looper.getMainLooper().getThread(), heardOn.get(0));
			int min = AudioRecord.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			assertTrue((int) ReflectionHelpers.getField(seen.get(0), "mNativeBufferSizeInBytes") >= min);
			recorder.stop();
			waitFor(() -> seen.get(0).getState() == AudioRecord.STATE_UNINITIALIZED);
		} finally {
			ShadowAudioRecord.clearSource();
		}
	}
}
