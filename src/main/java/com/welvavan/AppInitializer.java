package com.welvavan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;

import com.skin.theme.ThemeUtils;
import com.welvavan.build.BuildInfo;
import com.welvavan.controller.record.db.DownloadRecordDb;
import com.welvavan.controller.stream.cipher.TransferFactory;
import com.welvavan.controller.stream.f.DbRecorder;
import com.welvavan.controller.stream.manager.StreamConfig;
import com.welvavan.controller.stream.manager.StreamManager;
import com.welvavan.db.DbManager;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.AppInfo;
import com.welvavan.framework.NetworkChangeReceiver;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.ProcessUtils;
import com.welvavan.framework.base.utils.Provider;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.http.OkHttpDownloader;
import com.welvavan.logger.Logger;
import com.welvavan.login.ActivityTracker;
import com.welvavan.login.AppEventCenter;
import com.welvavan.login.DeviceIdentifier;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.splash.SplashModule;
import com.welvavan.push.PushManager;
import com.welvavan.res.R;
import com.welvavan.resource.AppInstallHelper;
import com.welvavan.service.PushServiceLauncher;
import com.welvavan.service.ScreenListenerHandler;
import com.welvavan.share.db.ShareDb;
import com.welvavan.http.OkHttpManager;
import com.welvavan.http.WelvavanDnsResolver;
import com.welvavan.statistics.ImageCacheStatsTracker;
import com.welvavan.statistics.gameexposure.ExposureManager;
import com.welvavan.tencentgame.statistics.ExposureStatistics;
import com.welvavan.ui.download.DownloadCenterActivity;
import com.welvavan.ui.home.HomeActivity;
import com.welvavan.usercenter.UserDataManager;
import com.welvavan.utils.AppPreferences;

/**
 * Start-up of the process, registered by HTApplication as its AppLifecycle. onAppCreate sets up
 * what every screen needs (config, hosts, database, downloads, images, event handlers, receivers);
 * initSdk starts what reads device data or talks to outside services, and runs only once the user
 * has accepted the agreement.
 */
public class AppInitializer implements AppLifecycle
{
	private static final String TAG = "AppInitializer";

	/**
	 * The one database of the app: download records, resources, transfers, versions, upgrades.
	 */
	private static final String DB_NAME = "floor.db";
	private static final String LOG_DIR = "log";
	private static final String IMAGE_CACHE_DIR = "cache";

	/**
	 * TopicEvents ids of the app going to the background and coming back.
	 */
	private static final int EVENT_APP_BACKGROUND = 4642;
	private static final int EVENT_APP_FOREGROUND = 20739;

	private static final AppInitializer instance = new AppInitializer();

	private Application application;
	private NetworkChangeReceiver networkReceiver;
	private boolean sdkInitialized = false;
	private boolean wifiDatabaseQueued = false;
	private int startedActivities = 0;

	public static AppInitializer getInstance()
	{
		return instance;
	}

	@Override
	public void onAppCreate(final Application app)
	{
		application = app;
		// Only the main process is set up; a process whose name cannot be read counts as main.
		String process = ProcessUtils.getProcessNameByPid(app, android.os.Process.myPid());
		if (StringUtils.isNotEmpty(process) && !process.equals(app.getPackageName())) {
			return;
		}
		if (StringUtils.isNotEmpty(BuildInfo.getProduct())) {
			HTApplication.setProduct(BuildInfo.getProduct());
		}
		String channel = AndroidApkPackage.getMetaData(app, "UMENG_CHANNEL");
		if (StringUtils.isNotEmpty(channel)) {
			HTApplication.setMarketId(channel);
		}
		AppConfig.getInstance().init(new AppInfo()
		{
			@Override
			public Context getContext()
			{
				return app;
			}

			@Override
			public String getAppName()
			{
				return app.getString(R.string.app_name);
			}

			@Override
			public String getLogDir()
			{
				return LOG_DIR;
			}

			@Override
			public Provider<Integer> getPlaceHolder()
			{
				return new Provider<Integer>()
				{
					@Override
					public Integer get()
					{
						return ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal;
					}
				};
			}

			@Override
			public Provider<Integer> getErrorHolder()
			{
				return new Provider<Integer>()
				{
					@Override
					public Integer get()
					{
						return ThemeUtils.isDayMode() ? R.drawable.err_holder_normal : R.drawable.err_holder_night_normal;
					}
				};
			}

			@Override
			public Provider<Integer> getBrightness()
			{
				return null;
			}

			@Override
			public int getVersionCode()
			{
				return BuildInfo.getVersionCode();
			}

			@Override
			public String getVersionName()
			{
				return BuildInfo.getVersionName();
			}

			@Override
			public boolean isDebuggable()
			{
				return BuildInfo.isDebuggable();
			}

			@Override
			public String getChannel()
			{
				return HTApplication.getMarketId();
			}
		});
		Middleware.init(Middleware.Builder.create().setApplication(app));
		// The app's folders (root, image cache), as the older start screen made them.
		FileUtils.BuildAppPath();
		// The storage volumes, kept for the download-location setting (getExistingSdcards reads them cached).
		AppConfig.getInstance().getSdcards();
		ApiEndpoints.restoreSavedHosts();
		// The resolver reads the developer DNS overrides, which only a debuggable build has
		// (DeveloperPref refuses otherwise): other builds use the system resolver.
		OkHttpManager.create(OkHttpManager.OkHttpConfig.newBuilder()
				.setTimeouts(15, 15, 15)
				.setDns(BuildInfo.isDebuggable() ? WelvavanDnsResolver.createDnsResolver() : null));

		DbManager.initDatabase(DB_NAME);
		DownloadRecordDb.setDbName(DB_NAME);
		ShareDb.setDbName(DB_NAME);
		StreamManager.init(StreamConfig.Builder.newBuilder()
				.setThreadCount(3)
				.setPerThreadSize(8)
				.setDownloader(new OkHttpDownloader())
				.setRecordStore(new DbRecorder())
				.setSourceFactory(new TransferFactory())
				.setNotification(HTApplication.getAppIconRes(), DownloadCenterActivity.class.getName())
				.build());
		Painter.init(PainterConfig.builder(app)
				.setDiskCachePath(IMAGE_CACHE_DIR)
				.setVideoThumbnailFetcher(VideoThumbnailProvider.getInstance())
				.setDebuggable(BuildInfo.isDebuggable())
				.setImageCacheStatsTracker(ImageCacheStatsTracker.getInstance())
				.build());

		UserDataManager.getInstance().init();
		AppEventCenter.getInstance().init();
		ExposureManager.getInstance().init();
		ExposureStatistics.getInstance().init();
		AppInstallHelper.getInstance().init();

		networkReceiver = new NetworkChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		app.registerReceiver(networkReceiver, filter);
		ScreenListenerHandler.getInstance().startListening(app);
		app.registerActivityLifecycleCallbacks(activityCallbacks);

		HTApplication.setInitialized(true);
		initSdk();
	}

	@Override
	public void onTerminate()
	{
		if (application != null) {
			application.unregisterActivityLifecycleCallbacks(activityCallbacks);
			if (networkReceiver != null) {
				application.unregisterReceiver(networkReceiver);
				networkReceiver = null;
			}
		}
	}

	/**
	 * Device identifiers, push, the device binding, the splash for the next start and the start-up
	 * config (as the 3-minute refresh asks it): only after the agreement was accepted (the Icc build
	 * has none), and once per process.
	 */
	public synchronized void initSdk()
	{
		if (sdkInitialized || application == null || !HTApplication.isInitialized()) {
			return;
		}
		if (!AppPreferences.getInstance().isAgreement() && !ActivityLauncher.isIccgameApp()) {
			return;
		}
		sdkInitialized = true;
		DeviceIdentifier.getInstance().init(application);
		try {
			PushManager.getInstance().init(application);
			PushManager.getInstance().register(application);
			HTApplication.clearPushNotifications();
			PushServiceLauncher.startService(application);
		} catch (Throwable e) {
			Logger.e(TAG, "push start failed " + e);
		}
		HTApplication.bindDeviceId();
		SplashModule.getInstance().requestSplash();
		AppEventCenter.getInstance().refresh();
	}

	/**
	 * Opens the transfer (Wi-Fi share) records when the main thread is idle, once.
	 */
	public void initWifiDatabaseOnIdle()
	{
		if (wifiDatabaseQueued) {
			return;
		}
		wifiDatabaseQueued = true;
		Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler()
		{
			@Override
			public boolean queueIdle()
			{
				ShareDb.getInstance();
				return false;
			}
		});
	}

	/**
	 * Tracks the resumed activity and the home screens, and tells TopicEvents listeners when the
	 * app goes to the background (no activity started) and comes back.
	 */
	private final Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks()
	{
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState)
		{
			if (activity instanceof HomeActivity) {
				HTApplication.onHomeActivityCreated();
			}
		}

		@Override
		public void onActivityStarted(Activity activity)
		{
			if (startedActivities++ == 0) {
				EventNotifyCenter.notifyEvent(TopicEvents.class, EVENT_APP_FOREGROUND);
			}
		}

		@Override
		public void onActivityResumed(Activity activity)
		{
			ActivityTracker.getInstance().setCurrentActivity(activity);
		}

		@Override
		public void onActivityPaused(Activity activity)
		{
		}

		@Override
		public void onActivityStopped(Activity activity)
		{
			if (startedActivities > 0 && --startedActivities == 0) {
				EventNotifyCenter.notifyEvent(TopicEvents.class, EVENT_APP_BACKGROUND);
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState)
		{
		}

		@Override
		public void onActivityDestroyed(Activity activity)
		{
			if (activity instanceof HomeActivity) {
				HTApplication.onHomeActivityDestroyed();
			}
		}
	};
}
