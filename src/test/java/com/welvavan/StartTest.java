package com.welvavan;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.briveno.R;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.http.OkHttpManager;
import com.welvavan.image.pipeline.core.ImagePipelineFactory;
import com.welvavan.login.IdentityStore;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.splash.SplashInfo;
import com.welvavan.module.splash.SplashModule;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseActivity;
import com.welvavan.ui.home.BbsFragment;
import com.welvavan.ui.home.HomeActivity;
import com.welvavan.ui.home.ProfileFragment;
import com.welvavan.ui.home.ResourceFragment;
import com.welvavan.ui.juvenilemodel.dialog.JuvenileModelNotOpenTipsDialog;
import com.welvavan.ui.splash.FloorSplashActivity;
import com.welvavan.ui.splash.HlxProtocolDetailActivity;
import com.welvavan.utils.AppPreferences;
import com.welvavan.version.VersionDialog;
import com.welvavan.version.VersionInfo;
import com.welvavan.widget.dialog.message.ThreeChoiceDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-6: the process start, splash and agreement, the home shell, start-up checks, the update, notification extras. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final MockWebServer server = new MockWebServer();
	private final List<ActivityController<?>> opened = new ArrayList<>();

	/** A first start: no agreement yet, and no activity alive (the splash closes at once if one is). */
	@Before
	public void firstStart() throws Exception
	{
		AppPreferences.getInstance().setAgreement(false);
		Field alive = BaseActivity.class.getDeclaredField("aliveCount");
		alive.setAccessible(true);
		alive.setInt(null, 0);
		ReflectionHelpers.setField(AppInitializer.getInstance(), "sdkInitialized", false);
	}

	@After
	public void close() throws Exception
	{
		for (ActivityController<?> controller : opened) {
			controller.pause().stop().destroy();
		}
		server.shutdown();
	}

	/** The start as a user goes through it: agreement, agree, splash count-down, home, a tab switch. */
	@Test
	public void startGoesThroughAgreementSplashHomeAndTab()
	{
		FloorSplashActivity splash = open(FloorSplashActivity.class, null);
		Dialog agreement = ShadowDialog.getLatestDialog();
		assertTrue(agreement.isShowing());
		agreement.findViewById(R.id.tv_agree).performClick();
		assertTrue(AppPreferences.getInstance().isAgreement());
		assertFalse(agreement.isShowing());
		idle(3000);
		assertTrue(splash.isFinishing());
		HomeActivity home = startNext(HomeActivity.class);
		assertTrue(shownPage(home) instanceof ResourceFragment);
		home.findViewById(R.id.bbs_place_holder).performClick();
		idle(0);
		assertTrue(shownPage(home) instanceof BbsFragment);
		assertTrue(((CheckedTextView) home.findViewById(R.id.bbs_tab)).isChecked());
	}

	/** Job 1: the Application set up config, hosts and the http client. */
	@Test
	public void processStartSetsUpTheApp()
	{
		assertTrue(app instanceof FloorApplication);
		assertEquals("Floor", app.getString(R.string.app_name));
		assertNotNull(AppConfig.getInstance().getAppContext());
		assertTrue(HTApplication.isInitialized());
		assertTrue(ApiEndpoints.notifySettingSwitchUrl.endsWith("/notify/setting/switch/ANDROID/2.1"));
		assertNotNull(OkHttpManager.getClient());
	}

	/** Job 2: disagree ends the app and nothing goes on. */
	@Test
	public void disagreeEndsTheApp()
	{
		open(FloorSplashActivity.class, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_disagree).performClick();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(AppPreferences.getInstance().isAgreement());
		idle(3000);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Job 2: a link of the agreement opens its protocol page. */
	@Test
	public void agreementLinkOpensProtocolPage()
	{
		open(FloorSplashActivity.class, null);
		TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
		((Spanned) content.getText()).getSpans(52, 58, ClickableSpan.class)[0].onClick(content);
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(HlxProtocolDetailActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra(HlxProtocolDetailActivity.PARAM_URL).endsWith("/protocol_users.html"));
		open(HlxProtocolDetailActivity.class, page);
	}

	/** Job 2: once agreed, the next start shows no agreement and counts down (3, 2, 1: home at 2 s). */
	@Test
	public void secondStartSkipsAgreement()
	{
		AppPreferences.getInstance().setAgreement(true);
		open(FloorSplashActivity.class, null);
		assertNull(ShadowDialog.getLatestDialog());
		idle(1000);
		assertNull(shadowOf(app).getNextStartedActivity());
		idle(1000);
		startNext(HomeActivity.class);
	}

	/** Job 2: a tap on a splash that links to an ad page leaves the splash, not staying with its count-down stopped. */
	@Test
	public void splashTapOnAdLinkLeavesSplash()
	{
		AppPreferences.getInstance().setAgreement(true);
		SplashInfo ad = new SplashInfo();
		ad.id = 43;
		ad.duration = 9999999999L;
		ad.protocolUrl = "floor://adv?url=www.app.example%2Fad43.html";
		Object pref = ReflectionHelpers.callStaticMethod(SplashModule.class.getClassLoader(), "com.welvavan.module.splash.SplashPref", "getInstance");
		ReflectionHelpers.callInstanceMethod(pref, "saveSplash", ReflectionHelpers.ClassParameter.from(SplashInfo.class, ad));
		try {
			FloorSplashActivity splash = open(FloorSplashActivity.class, null);
			splash.findViewById(R.id.root).performClick();
			assertTrue(splash.isFinishing());
		} finally {
			ReflectionHelpers.callInstanceMethod(pref, "saveSplash", ReflectionHelpers.ClassParameter.from(SplashInfo.class, null));
		}
	}

	/** Job 2: once agreed, the start asks the splash; the next start shows its picture with the skip label. */
	@Test
	public void nextStartShowsSplashAskedAfterAgreement() throws Exception
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		server.setDispatcher(new okhttp3.mockwebserver.Dispatcher()
		{
			@Override
			public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request)
			{
				return request.getPath().startsWith("/startup/img") ? new MockResponse().setBody("{\"status\":1,\"splash\":{\"id\":9,"
					+ "\"startTime\":0,\"duration\":9999999999,\"type\":1,\"imgUrl\":\"" + server.url("/splash.png") + "\"}}")
					: request.getPath().equals("/splash.png") ? new MockResponse().setBody(new Buffer().write(png.toByteArray()))
					: new MockResponse().setResponseCode(404);
			}
		});
		ApiEndpoints.setBbsHost(server.url("/").toString().replaceAll("/$", ""));
		// the image disk cache took its size from the free space when the app started: none here (StatFs), a phone has room
		ReflectionHelpers.setField(ImagePipelineFactory.getInstance().getMainFileCache(), "maxSize", 1L << 20);
		open(FloorSplashActivity.class, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
		waitFor(() -> SplashModule.getInstance().getCachedSplashBitmap() != null);
		FloorSplashActivity next = open(FloorSplashActivity.class, null);
		waitFor(() -> next.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
		assertTrue(next.findViewById(R.id.tv_count_down).isShown());
	}

	/** Job 3: the tab index extra picks the profile tab; back leaves to the launcher without closing home. */
	@Test
	public void homeOpensAskedTabAndBackGoesToLauncher()
	{
		Intent intent = new Intent(app, HomeActivity.class).putExtra(HomeActivity.EXTRA_TAB_INDEX, 3);
		HomeActivity home = open(HomeActivity.class, intent);
		assertTrue(shownPage(home) instanceof ProfileFragment);
		assertTrue(((CheckedTextView) home.findViewById(R.id.me_tab)).isChecked());
		home.onBackPressed();
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(home.isFinishing());
	}

	/** The BBS host answers only requests under that path, with that body. */
	private void answerOnly(String path, String body)
	{
		server.setDispatcher(new okhttp3.mockwebserver.Dispatcher()
		{
			@Override
			public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request)
			{
				return request.getPath().startsWith(path) ? new MockResponse().setBody(body) : new MockResponse().setResponseCode(404);
			}
		});
		ApiEndpoints.setBbsHost(server.url("/").toString().replaceAll("/$", ""));
	}

	/** Job 4: with notifications off, the server's guide switch makes home show the notification guide. */
	@Test
	public void startupCheckShowsNotificationGuide() throws Exception
	{
		answerOnly("/notify/setting/switch", "{\"status\":1,\"mainSwitch\":1,\"indexSwitch\":1,\"day\":1}");
		shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
		open(HomeActivity.class, null);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ThreeChoiceDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	/** Job 4: the start asks the server's switches once: with the juvenile tip switch on, home shows the tip at start. */
	@Test
	public void startShowsJuvenileTipWhenSwitchOn() throws Exception
	{
		answerOnly("/real/name/properties", "{\"status\":1,\"juvenileTipsSwitch\":1}");
		open(FloorSplashActivity.class, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
		waitFor(() -> IdentityStore.getInstance().getAuthenticationSwitchInfo() != null);
		idle(3000);
		HomeActivity home = startNext(HomeActivity.class);
		idle(2000);
		waitFor(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof JuvenileModelNotOpenTipsDialog
			&& ((JuvenileModelNotOpenTipsDialog) f).getDialog() != null && ((JuvenileModelNotOpenTipsDialog) f).getDialog().isShowing()));
	}

	/** Job 5: the version file names a newer version: home offers the update. */
	@Test
	public void updateCheckOffersNewerVersion() throws Exception
	{
		server.enqueue(new MockResponse().setBody("{\"packname\":\"com.briveno\",\"versioncode\":20150000,"
			+ "\"versionname\":\"9.9\",\"url\":\"http://cdn.example/floor.apk\",\"content\":\"新版本\"}"));
		Field field = OkHttpManager.class.getDeclaredField("client");
		field.setAccessible(true);
		OkHttpClient client = (OkHttpClient) field.get(null);
		// the version file's fixed host is answered by the mock server
		field.set(null, client.newBuilder().addInterceptor(chain -> chain.proceed(
			"version.check.example".equals(chain.request().url().host())
				? chain.request().newBuilder().url(server.url(chain.request().url().encodedPath())).build()
				: chain.request())).build());
		try {
			HomeActivity home = open(HomeActivity.class, null);
			idle(2000);
			waitFor(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof VersionDialog));
			assertTrue(server.takeRequest().getPath().endsWith("_update.txt"));
		} finally {
			field.set(null, client);
		}
	}

	/** Job 5: an update tapped on Wi-Fi is not counted as an update over mobile data. */
	@Test
	public void updateTappedOnWifiIsNotCountedAsMobileData()
	{
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
			NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		VersionInfo info = new VersionInfo();
		info.versioncode = 20150005;
		HomeActivity home = open(HomeActivity.class, null);
		VersionDialog dialog = VersionDialog.newInstance(info);
		dialog.show(home.getSupportFragmentManager(), "update-on-wifi");
		idle(0);
		dialog.getView().findViewById(R.id.tv_update).performClick();
		assertFalse(StatisticsManager.getInstance().getEvents().stream().anyMatch(e -> "version_update_in_data".equals(e.eventName)
			&& "20150005".equals(e.params.get("new_version_code"))));
	}

	/** Job 6: the notification's extras open the screen they name. */
	@Test
	public void notificationExtraOpensNamedScreen()
	{
		Intent intent = new Intent(app, HomeActivity.class).putExtra("nextintent", "TopicDetailActivity").putExtra("id", 42L);
		open(HomeActivity.class, intent);
		Intent topic = shadowOf(app).getNextStartedActivity();
		assertEquals("com.welvavan.ui.bbs.TopicDetailActivity", topic.getComponent().getClassName());
		assertEquals(42L, topic.getLongExtra("postID", 0));
	}

	private static void idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			idle(0);
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private <T extends Activity> T startNext(Class<T> cls)
	{
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return open(cls, next);
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent)
	{
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	private static Fragment shownPage(HomeActivity home)
	{
		ViewPager pager = home.findViewById(R.id.home_content);
		Fragment page = ((PagerSelectedAdapter<?>) pager.getAdapter()).getPosFragment(pager.getCurrentItem());
		assertTrue(page.getUserVisibleHint() && page.getView() != null);
		return page;
	}
}
