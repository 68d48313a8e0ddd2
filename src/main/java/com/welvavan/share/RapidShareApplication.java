/*
 * Serves as the share module's application object and the shared helper behind it. getInstance
 * hands out one instance, creating it when needed and attaching the host app's context while it
 * still has none. onCreate sets up the framework config, the image loader, a fresh transfer
 * session, the video loader and the services, then runs background init on a worker thread. The
 * other members open files and apps, work out hotspot and Wi-Fi addresses, and turn refresh
 * requests into ShareEvent notifications posted on the UI thread. Most static helpers reach the
 * context through AppContext, so they depend on AppContext holding one.
 */
package com.welvavan.share;

import android.annotation.SuppressLint;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.Window;
import android.widget.Toast;

import com.welvavan.ImageLoaderConfig;
import com.welvavan.Painter;
import com.welvavan.framework.AppContext;
import com.welvavan.framework.AppPaths;
import com.welvavan.framework.FrameworkConfig;
import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.utils.ToastUtil;
import com.welvavan.framework.base.utils.ValueProvider;
import com.welvavan.logger.Logger;
import com.welvavan.media.scanner.VideoLoader;
import com.welvavan.share.event.ShareEvent;
import com.welvavan.share.translate.manager.FakeWifiManager;
import com.welvavan.share.util.NetworkStateManager;
import com.welvavan.share.translate.model.ShareInfo;
import com.welvavan.share.translate.manager.DownloadState;
import com.welvavan.share.translate.manager.socket.SocketManager;
import com.welvavan.share.util.IntentFactory;
import com.welvavan.share.util.CaseInsensitiveNameComparator;
import com.welvavan.share.util.ShareStateManager;
import com.welvavan.share.util.TransferSession;
import com.welvavan.share.util.UtilHelper;
import com.welvavan.share.view.model.ApkInfo;
import com.welvavan.share.view.identity.ShareState;
import com.shareapp.ishare.R;
import com.tencent.shadow.core.runtime.ShadowApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/**
 * Extends ShadowApplication, so it can run either as the process's Application or as an object
 * created by getInstance or started through attachAndStart.
 */
public class RapidShareApplication extends ShadowApplication {

	private static final String TAG = "RapidShareApplication";

	/**
	 * 音频
	 */
	public static final int TYPE_AUDIO = 3;
	/**
	 * 视频
	 */
	public static final int TYPE_VIDEO = 4;
	/**
	 * 其它未识别类型
	 */
	public static final int TYPE_OTHER = 0x0b;

	/**
	 * openFile's case 2 matches typeLocalDir, while typeLocalFile (1) falls through to its failure
	 * toast.
	 */
	public static final int typeLocalFile = 1;
	public static final int typeLocalDir = 2;
	public static final int stateIdle = 1;

	public static final int stateActive = 2;

	public static final int typeFive = 5;

	public static final int typeSix = 6;
	public static final int typeSeven = 7;
	public static final int typeEight = 8;
	public static final int typeNine = 9;

	public static final int typeTen = 0x0a;
	public static final int typeTwelve = 0x0c;
	public static final int typeThirteen = 0x0d;
	public static final int typeFourteen = 0x0e;
	public static final int typeFifteen = 0x0f;
	public static final int typeSixteen = 0x10;
	public static final int typeSeventeen = 0x11;
	public static final int typeEighteen = 0x12;
	public static final int typeNineteen = 0x13;
	public static final int typeTwenty = 0x14;
	public static final int typeTwentyOne = 0x15;
	public static final int typeTwentyTwo = 0x16;
	public static final int typeTwentyThree = 0x17;

	public static final int noResult = -1;
	public static final int resultOk = 0;
	public static final int resultOne = 1;
	public static final int resultTwo = 2;
	public static final int errorCodeA = -1;
	public static final int errorCodeB = -2;

	public static final int modeSingle = 1;
	public static final int modeDouble = 2;
	public static final int modeTriple = 3;

	public static final int retryCount = 100;
	public static final int retryDelay = 500;

	/**
	 * 给过的标志
	 */
	public static final String givedMark = "GIVEED_MARK";

	/**
	 * Not final, so other code can change it at runtime; 3456 is only the starting value.
	 */
	public static int httpPort = 3456;

	/**
	 * Stays 0 until computeStatusBarHeight runs; getStatusBarHeight returns this cached value.
	 */
	private int statusBarHeight;

	/**
	 * Broadcast action the platform sends when the hotspot turns on or off.
	 */
	public String wifiApStateAction = "android.net.wifi.WIFI_AP_STATE_CHANGED";
	public int wifiApStateUnknown = -1;

	public int typeDocument = 10;
	public int typeArchive = 11;
	public int typeApp = 12;
	public int typeContact = 13;
	public int typeOther = 14;

	/**
	 * Set by getInstance when it creates an object, and replaced by onCreate with the object that
	 * is actually starting.
	 */
	private static RapidShareApplication instance;

	/**
	 * Null until initTransferCore or dispatchKey creates it; releaseTransferCore clears it and
	 * sets it back to null.
	 */
	private TransferSession transferSession = null;
	private UtilHelper utilHelper = null;

	/**
	 * An instance made here with new has no base context, so every call retries attaching
	 * AppContext's context. Until AppContext has one, the returned object's getContext still
	 * yields null.
	 */
	public static RapidShareApplication getInstance() {
		if (instance == null) {
			instance = new RapidShareApplication();
		}
		// Inside the main app this object is not the process's Application: it works on the
		// app's context as soon as there is one.
		if (instance.getBaseContext() == null && AppContext.getInstance().getAppContext() != null) {
			instance.attachBaseContext(AppContext.getInstance().getAppContext());
		}
		return instance;
	}

	/**
	 * The context must be attached before onCreate runs, because every getContext call in onCreate
	 * reads the base context.
	 */
	public void attachAndStart(@NonNull Context context) {
		attachBaseContext(context.getApplicationContext());
		instance.onCreate();
	}

	/**
	 * Returns null until a base context has been attached.
	 */
	public Context getContext() {
		return getBaseContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else runs, so code that onCreate triggers and that calls getInstance
		// gets this object rather than a new, unattached one.
		instance = this;

		FrameworkConfig config = buildFrameworkConfig();
		AppContext.getInstance().init(config);

		// Built after AppContext.init because it takes its options from AppContext; images are
		// cached under root dir / app dir / http-image-cache.
		ImageLoaderConfig imageLoaderConfig = ImageLoaderConfig.newBuilder(getContext()).setCacheDir(AppPaths.getRootDir() + File.separator + AppPaths.getAppDir() + File.separator + "http-image-cache")
				.setOptions(AppContext.getInstance().getOptions()).build();
		Painter.initialize(imageLoaderConfig);

		// Any session left from an earlier start is cleared first, so each onCreate begins with a
		// new session.
		initTransferCore();

		utilHelper = new UtilHelper();
		VideoLoader.getInstance().init(getContext());

		com.welvavan.share.view.service.ServiceBinder.getInstance().bind(getContext());

		com.welvavan.share.view.service.ServiceStarter.getInstance().start();

		// Background init runs off the main thread, so onCreate can return without waiting for it.
		AsyncTaskCenter.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				AppContext.getInstance().runBackgroundInit();
			}
		});
	}

	/**
	 * Sets the "share" data dir and the "logger" log dir. The placeholder and error drawables come
	 * through ValueProviders, so the resource ids are read only when asked for.
	 */
	private FrameworkConfig buildFrameworkConfig() {
		FrameworkConfig.Builder configBuilder = FrameworkConfig.Builder.create();
		FrameworkConfig config = configBuilder.setContext(getContext())
				.setDirName("share")
				.setLogDirName("logger")
				.setPlaceHolder(new ValueProvider() {
					@Override
					public Integer get() {
						return R.drawable.share_place_holder_normal;
					}
				}).setErrorHolder(new ValueProvider() {
					@Override
					public Integer get() {
						return R.drawable.share_err_holder_normal;
					}
				}).build();
		return config;
	}

	private void initTransferCore() {
		// After this call the field is always null, so the null check below always creates and
		// inits a new session.
		releaseTransferCore();
		if (transferSession == null) {
			transferSession = new TransferSession();
			transferSession.init();
		}
	}

	private void releaseTransferCore() {
		if (transferSession != null) {
			transferSession.clear();
			transferSession = null;
		}
	}

	/**
	 * Null or empty keys are ignored. If no session exists yet, one is created, so a key that
	 * arrives before onCreate is still kept.
	 */
	public void dispatchKey(String key) {
		if (key == null || key.length() == 0) {
			return;
		}

		if (transferSession == null) {// 有多余的保护
			transferSession = new TransferSession();
			transferSession.init();
		}
		transferSession.setKey(key);
	}

	/**
	 * Picks an intent builder by type code: 2 directory, 3 audio, 4 video, 6 and 8 the apk intent,
	 * 9 archive, 10 document, 11 other. Any other code shows the file-open-failed toast.
	 * Exceptions from startActivity, such as no app handling the intent, are only logged.
	 */
	public static void openFile(String fullFile, int type) {
		try {
			switch (type) {
			case TYPE_AUDIO:// 音频
				Intent audioIntent = IntentFactory.createAudioIntent(fullFile);
				AppContext.getInstance().getAppContext().startActivity(audioIntent);
				break;
			case TYPE_VIDEO:// 视频
				Intent videoIntent = IntentFactory.createVideoIntent(fullFile);
				AppContext.getInstance().getAppContext().startActivity(videoIntent);
				break;
			case 2:
				Intent dirIntent = IntentFactory.createDirIntent(fullFile);
				AppContext.getInstance().getAppContext().startActivity(dirIntent);
				break;
			case 6:
				Intent apkIntent = IntentFactory.createApkIntent(fullFile);
				AppContext.getInstance().getAppContext().startActivity(apkIntent);
				break;
			case 8:
				Intent notes = IntentFactory.createApkIntent(fullFile);
				AppContext.getInstance().getAppContext().startActivity(notes);
				break;
			case 9:
				Intent archiveIntent = IntentFactory.createArchiveIntent(fullFile);
				AppContext.getInstance().getAppContext().startActivity(archiveIntent);
				break;
			case 0x0a:
				Intent documentIntent = IntentFactory.createDocumentIntent(fullFile);
				AppContext.getInstance().getAppContext().startActivity(documentIntent);
				break;
			case 0x0b:
				Intent otherIntent = IntentFactory.createOtherIntent(fullFile);
				AppContext.getInstance().getAppContext().startActivity(otherIntent);
				break;
			default:
				ToastUtil.makeText(AppContext.getInstance().getAppContext(),
						AppContext.getInstance().getAppContext().getString(R.string.file_open_failed), 0).show();
				break;
			}
		} catch (Exception e) {
			Logger.e(TAG, "openFILE error %s", e);
		}
	}

	/**
	 * Looks up the package, then asks for its launcher activities and starts the first one. A
	 * missing package (NameNotFoundException) or an empty result list (NoSuchElementException from
	 * next) ends in the catch block, where it is only logged.
	 */
	public static void openApp(String packageName) {
		try {
			PackageInfo info = getInstance().getContext().getPackageManager()
					.getPackageInfo(packageName, 0);
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(info.packageName);
			List<ResolveInfo> apps = AppContext.getInstance().getAppContext().getPackageManager()
					.queryIntentActivities(resolveIntent, 0);

			ResolveInfo ri = apps.iterator().next();
			if (ri != null) {
				String activityPackage = ri.activityInfo.packageName;
				String className = ri.activityInfo.name;
				// 设置ComponentName参数1:packagename参数2:MainActivity路径
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// NEW_TASK is needed because the activity is started from the application context,
				// not from an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ComponentName cn = new ComponentName(activityPackage, className);
				intent.setComponent(cn);
				AppContext.getInstance().getAppContext().startActivity(intent);
			}
		} catch (Exception e) {
			Logger.e(TAG, "openApp error %s, pkg %s", e, packageName);
		}
	}

	/**
	 * 获取apk的versionCode
	 */
	public int getArchiveVersionCode(String location) {
		// Stays 0 when the file is not a parsable package: getPackageArchiveInfo then returns
		// null, and the exception that follows is swallowed.
		int ret = 0;
		try {
			final PackageInfo info = getInstance().getContext().getPackageManager()
					.getPackageArchiveInfo(location, 0);
			info.applicationInfo.sourceDir = location;
			info.applicationInfo.publicSourceDir = location;
			ret = info.versionCode;
		} catch (final Exception e) {
		}
		return ret;
	}

	public String getWifiIpAddress() {
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		// DhcpInfo holds the address with its first octet in the lowest byte, so it is converted
		// byte by byte.
		String ip = intToIpString(dhcpInfo.ipAddress);
		return ip;
	}

	/**
	 * Reads from the low byte up. For example, 0x0100A8C0 gives 192.168.0.1. The mask on the last
	 * term removes sign extension when the top byte is 128 or more.
	 */
	private String intToIpString(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
				+ (ip >> 24 & 0xFF);
	}

	/**
	 * A fixed address, used as the fallback by getLocalIp when this device is hosting and by
	 * getServerAddress when DHCP gives no gateway.
	 */
	public String getHotspotIp() {
		return "192.168.43.1";
	}

	/**
	 * Strips leading "values-" prefixes and then bare "values" prefixes from the language
	 * resource. For example, "values-zh-rCN" becomes "zh-rCN" and "values" becomes "".
	 */
	public String getLocaleQualifier() {
		String language = getApplicationContext().getString(R.string.language);
		if (language == null) {
			language = null;
		} else {
			while (language.startsWith("values-")) {
				language = language.replace("values-", "");
			}
			while (language.startsWith("values")) {
				language = language.replace("values", "");
			}
		}
		return language;
	}

	public static void notifySelectionChanged() {
		EventNotifyCenter.notifyEventUiThread(ShareEvent.class, ShareEvent.SELECTION_CHANGED);
	}

	@Override
	public void onLowMemory() {
		// Clears all share state and closes every socket before ending the process with
		// System.exit(0).
		ShareState.getInstance().clearAll();
		SocketManager.getInstance().closeAll();

		System.exit(0);
	}

	@SuppressLint("NewApi")
	@Override
	public void onTrimMemory(int level) {
		// When the UI is hidden, nothing is released. RUNNING_CRITICAL, BACKGROUND and COMPLETE
		// clear the share state with clear(), not clearAll(); other levels leave it untouched.
		if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
			return;
		} else if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
			ShareState.getInstance().clear();
		}

		if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE
				|| level == ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
			ShareState.getInstance().clear();
		}
		if (Build.VERSION.SDK_INT >= 14) {
		}
	}

	/**
	 * Has an empty body here; notifyFileDownloaded calls it after counting a received file.
	 */
	public void onFileScanned(String location, int mimeType) {
	}

	public void notifyRecordsReload() {
		EventNotifyCenter.notifyEventUiThread(ShareEvent.class, ShareEvent.RECORDS_RELOAD);
	}

	public void notifyTransferState() {
		EventNotifyCenter.notifyEventUiThread(ShareEvent.class, ShareEvent.TRANSFER_STATE);
	}

	public void notifyRecordsRefresh() {
		EventNotifyCenter.notifyEventUiThread(ShareEvent.class, ShareEvent.RECORDS_REFRESH);
	}

	public void notifyRecordsProgress() {
		EventNotifyCenter.notifyEventUiThread(ShareEvent.class, ShareEvent.RECORDS_PROGRESS);
	}

	public void notifyRecordsInit() {
		EventNotifyCenter.notifyEventUiThread(ShareEvent.class, ShareEvent.RECORDS_INIT);
	}

	/**
	 * The message and duration travel as the event's arguments to whatever handles TIP.
	 */
	public void notifyTip(String msg, long time) {
		EventNotifyCenter.notifyEventUiThread(ShareEvent.class, ShareEvent.TIP, msg, time);
	}

	public static void notifySendAll() {
		EventNotifyCenter.notifyEventUiThread(ShareEvent.class, ShareEvent.SEND_ALL);
	}

	public void vibrate(long milliseconds) {
		Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Needs the VIBRATE permission, or the system service refuses the call.
		vib.vibrate(milliseconds);
	}

	/**
	 * Does nothing unless the socket manager is running. A host reports how many clients joined,
	 * or that none did. A client shows the peer nick parsed from the stored peer data. Either way
	 * the text ends with a translating or not-translating note in brackets. For example, a host
	 * with 2 clients that is sending gets num_device_enter formatted with 2, followed by
	 * "(translating)".
	 */
	public static void showRunningNotification(Context context) {
		if (SocketManager.getInstance().isRunning()) {
			String userTip = "";
			if (SocketManager.getInstance().isHost()) {
				int num = SocketManager.getInstance().getClients().size();
				if (num > 0) {
					userTip += String.format(context.getString(R.string.num_device_enter), num);
				} else {
					userTip += context.getString(R.string.no_device_enter);
				}
			} else {
				ShareInfo dstAccount = new ShareInfo();
				dstAccount.parseSsid(DownloadState.getInstance().getPeerData());
				userTip += String.format(context.getString(R.string.hot_conncet), dstAccount.getNick());
			}

			boolean isConnecting = SocketManager.getInstance().isSending()
					|| SocketManager.getInstance().isReceiving();
			if (isConnecting) {
				userTip += "(" + context.getString(R.string.translating) + ")";
			} else {
				userTip += "(" + context.getString(R.string.no_translating) + ")";
			}

			ShareStateManager.getInstance().showNotification(context,
					context.getString(R.string.notification_run_background_floor3), userTip);
		}
	}

	/**
	 * Sorts in place, ignoring case; if sorting throws (for example on a null list), the list is
	 * left as it was.
	 */
	public static void sortItems(List<ApkInfo> items) {
		try {
			Collections.sort(items, CaseInsensitiveNameComparator.getInstance());
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the top of the window's visible frame. Only when that is 0 does it read the internal
	 * status_bar_height dimension by reflection and convert it to pixels. If any of the caught
	 * reflection errors occurs, the result stays 0. Either result is cached for
	 * getStatusBarHeight.
	 */
	public int computeStatusBarHeight(Context context, Window w) {
		final Rect localRect = new Rect();
		w.getDecorView().getWindowVisibleDisplayFrame(localRect);
		statusBarHeight = localRect.top;
		if (statusBarHeight == 0) {
			// 通过反射读取系统内部的状态栏高度资源
			try {
				@SuppressWarnings("rawtypes")
				Class c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				// The field holds a resource id, which is read through toString and then resolved
				// by getDimensionPixelSize.
				int x = Integer.parseInt(field.get(obj).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(x);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	public int getStatusBarHeight() {
		return statusBarHeight;
	}

	/**
	 * Returns the same object as getDisplayConfig.
	 */
	public UtilHelper getUtilHelper() {
		return getDisplayConfig();
	}

	/**
	 * Screen size and the radar, circle and icon radii of the hotspot popup; measured by
	 * UtilHelper.init when the share screen opens.
	 */
	public UtilHelper getDisplayConfig() {
		if (utilHelper == null) {
			utilHelper = new UtilHelper();
		}
		return utilHelper;
	}

	/**
	 * Shows the text (it may hold HTML font tags) as a toast on the main thread; a duration above
	 * two seconds gives a long toast.
	 */
	public void showToast(final String msg, final long duration) {
		// Posting to the UI handler lets callers on any thread use this method.
		AppContext.getInstance().getUiHandler().post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.makeText(getContext(), Html.fromHtml(msg),
						duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Hands the tip to the share screen (event 1290), which lists and shows it.
	 */
	public void showTip(String msg, long duration) {
		notifyTip(msg, duration);
	}

	public void notifySelectChanged() {
		notifySelectionChanged();
	}

	/**
	 * This device's address in the share room: the one its socket to the room owner, or a member's
	 * socket to it, uses; before any connection, the hotspot address when hosting, else the Wi-Fi
	 * address.
	 */
	public String getLocalIp() {
		// An address from the client socket takes priority over one from the server connection.
		String ip = com.welvavan.share.translate.manager.socket.client.SocketClient.getLocalAddress();
		if (ip == null) {
			ip = com.welvavan.share.translate.manager.socket.server.SocketConnection.getLocalAddress();
		}
		if (ip == null) {
			ip = FakeWifiManager.getInstance().isWifiApEnabled() ? getHotspotIp() : getWifiIpAddress();
		}
		return ip;
	}

	/**
	 * The room owner's address: the gateway of the hotspot this device joined.
	 */
	public String getServerAddress() {
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		// Converts the gateway the same way intToIpString does; a missing DhcpInfo or a zero
		// gateway falls back to the fixed hotspot address.
		return dhcpInfo == null || dhcpInfo.gateway == 0 ? getHotspotIp() : intToIpString(dhcpInfo.gateway);
	}

	/** Host of this device's file server when it owns the room. */
	public String getWifiHostAddress() {
		// Returns the same value as getHotspotHostAddress, whichever role the device has.
		return getLocalIp();
	}

	/** Host of this device's file server when it joined a room. */
	public String getHotspotHostAddress() {
		return getLocalIp();
	}

	/**
	 * Fires RECORDS_PROGRESS, like refreshProgress.
	 */
	public void onProgressRefresh() {
		notifyRecordsProgress();
	}

	public void refreshProgress() {
		notifyRecordsProgress();
	}

	/**
	 * These four methods (onRecordListChanged, refreshRecords, onRecordsRefresh and
	 * refreshProgressNow) all fire RECORDS_REFRESH.
	 */
	public void onRecordListChanged() {
		notifyRecordsRefresh();
	}

	public void refreshRecords() {
		notifyRecordsRefresh();
	}

	public void onRecordsRefresh() {
		notifyRecordsRefresh();
	}

	public void refreshProgressNow() {
		notifyRecordsRefresh();
	}

	/**
	 * These three methods (onTransferStateChanged, refreshTransferStatus and notifyRecordsRead)
	 * all fire TRANSFER_STATE.
	 */
	public void onTransferStateChanged() {
		notifyTransferState();
	}

	public void refreshTransferStatus() {
		notifyTransferState();
	}

	public void notifyRecordsRead() {
		notifyTransferState();
	}

	/**
	 * Fires RECORDS_RELOAD through notifyRecordsReload.
	 */
	public void notifyRecordsChanged() {
		notifyRecordsReload();
	}

	/**
	 * The live records moved to the stored ones: the lists reload and the transfer state is shown
	 * anew.
	 */
	public void notifyConnectionReset() {
		// Sends the reload before the transfer-state event, so the state is shown against lists
		// that have already reloaded.
		notifyRecordsReload();
		notifyTransferState();
	}

	/**
	 * A received file is complete: it counts toward the received total.
	 */
	public void notifyFileDownloaded(String path, int type) {
		// File.length returns 0 for a path that does not exist, so a missing file adds nothing to
		// the received total.
		NetworkStateManager.getInstance().addReceiveSize(new File(path).length());
		onFileScanned(path, type);
	}

}
