/*
 * Application entry point that registers AppInitializer as an AppLifecycle callback in
 * attachBaseContext, then forwards onCreate and onTerminate to every registered callback. Below
 * API 21 it installs multidex support before anything else runs. An atomic start-up flag is
 * exposed twice, as isDexAvailable and isInitialized, and WaitingActivity polls it. Other static
 * fields hold process-wide state such as product and market id, message counts, the open game and
 * a home-activity count, each read and written through static accessors. Login changes either bind
 * the device and request counts, or clear the counts and broadcast the change. In the main
 * process, memory-pressure callbacks tell Painter to release memory.
 */
package com.welvavan;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;

import com.bytedance.boost_multidex.BoostMultiDex;
import com.welvavan.res.R;
import com.welvavan.build.BuildInfo;
import com.welvavan.data.DownloadCount;
import com.welvavan.data.UserManager;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.ProcessUtils;
import com.welvavan.http.other.DeviceBindRequest;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.push.PushManager;
import com.welvavan.service.PushBroadcasts;
import com.welvavan.service.PushHeartbeat;
import com.welvavan.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class HTApplication extends Application
{

	final public static String TAG = "HTApplication";//Log TAG
	public static boolean DEBUG = false;

	// 产品线
	private static String product = "floor";
	// 渠道号
	private static String marketId = product + "_welvavan";
	//当前应用标准化标识
	private static AtomicBoolean standard = new AtomicBoolean(false);

	/**
	 * Shared by isDexAvailable, isInitialized and setInitialized; it is atomic so a value set on
	 * one thread is seen by readers on other threads.
	 */
	private static AtomicBoolean dexAvailable = new AtomicBoolean(false); // dex
																			// 可用
	private static int specIndex = 0; // spec下标

	private static long classMsgCount = 0; // 班级消息数

	private static MsgCounts msgCounts = null;

	private static DownloadCount downloadCount;
	private static GameInfo gameInfo;
	private static String commentDraft;
	private static ProfileInfo userInfo;
	private static int specZoneId;
	// HomeActivity instances created and not yet destroyed; kept by AppInitializer.
	private static int homeActivityCount = 0;

	/**
	 * Filled in attachBaseContext, which runs before onCreate walks the list; a callback added
	 * after onCreate would never get onAppCreate.
	 */
	private List<AppLifecycle> callbacks = new ArrayList<>();

	@Override
	@android.support.annotation.Keep
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		// Below API 21 the runtime loads only the primary dex, so secondary dex files must be
		// installed here before any class in them is touched.
		if (!AndroidVersion.isAtLeastApi21())
			BoostMultiDex.install(this);
		// Registered here rather than in onCreate so the list is already complete when onCreate
		// iterates it.
		callbacks.add(AppInitializer.getInstance());
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		for (AppLifecycle callback : callbacks) {
			callback.onAppCreate(this);
		}
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
		for (AppLifecycle callback : callbacks) {
			callback.onTerminate();
		}
		// Closed after the callbacks so that their onTerminate work can still log.
		Logger.appenderClose();
	}

	/**
	 * 释放内存
	 */
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Only the main process reacts; the app's other processes skip both the logging and the
		// Painter release.
		if (ProcessUtils.isMainProcess(this)) {
			if (AndroidVersion.isAtLeastApi14()) {
			}
			// TRIM_MEMORY_BACKGROUND and the higher MODERATE and COMPLETE levels trigger a
			// release; lower levels such as UI_HIDDEN only reach the super call.
			if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
				Logger.i(TAG,"*****onTrimMemory level "+level+", free " + Runtime.getRuntime().freeMemory() + ", total "
						+ Runtime.getRuntime().totalMemory()+"*****");
				Painter.getInstance().onLowMemory();
			}
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (ProcessUtils.isMainProcess(this)) {
			Logger.i(TAG,"*****onLowMemory level free " + Runtime.getRuntime().freeMemory() + ", total "
					+ Runtime.getRuntime().totalMemory()+"*****");
			Painter.getInstance().onLowMemory();
		}
	}

	public static boolean isDexAvailable()
	{
		return dexAvailable.get();
	}

	public static void setStandard(boolean standard) {
		HTApplication.standard.set(standard);
	}

	public static String getProduct()
	{
		return product;
	}

	static void setProduct(String product)
	{
		// A null product is ignored, so product never becomes null and the equals call in
		// getAppIconRes always has a receiver.
		if (product != null) {
			HTApplication.product = product;
		}
	}

	public static String getMarketId()
	{
		// marketId is built from product plus "_welvavan" once, when the class loads, so a later
		// setProduct call does not change it.
		return marketId == null ? "floor_welvavan" : marketId;
	}

	public static void setMarketId(String marketID)
	{
		// Null is ignored and the previous id is kept.
		if (marketID != null) {
			marketId = marketID;
		}
	}

	public static int getSpecIndex() {
		return specIndex;
	}

	public static void setSpecIndex(int specIndex) {
		HTApplication.specIndex = specIndex;
	}

	public static MsgCounts getMsgCounts() {
		return msgCounts;
	}

	public static void setMsgCounts(MsgCounts msgCounts){
		HTApplication.msgCounts=msgCounts;
	}

	public static long getClassMsgCount() {
		return classMsgCount;
	}

	public static void setClassMsgCount(long classMsgCount) {
		HTApplication.classMsgCount = classMsgCount;
	}

	public static void bindDeviceId() {
		// Nothing is sent for a logged-out user; the request carries the device id from
		// ClipboardUtils and the flavor from GlobalConfig.
		if (UserManager.getInstance().isLoggedIn()) {
			DeviceBindRequest request = new DeviceBindRequest();
			request.setDeviceCode(ClipboardUtils.getDeviceId());
			request.setAppType(GlobalConfig.flavor);
			request.execute();
		}
	}

	public static void clearPushNotifications() {
		PushManager.getInstance().clearNotifications(AppConfig.getInstance().getAppContext());
	}

	public static boolean isBaseActivityOpen() {
		return BaseActivity.isAppInForeground();
	}

	public static int getAppIconRes() {
		// With the default product "floor" the floor icon is returned; any other value passed to
		// setProduct gets the tool icon.
		if (getProduct().equals("floor")){
			return R.drawable.floor_app_icon;
		}else {
			return R.drawable.tool_app_icon;
		}
	}

	public static String getAppName() {
		return AppConfig.getInstance().getAppContext().getString(R.string.app_name);
	}

	/**
	 * True once AppInitializer has finished the start-up work; until then InterceptInstrumentation
	 * holds activities back and WaitingActivity waits.
	 */
	public static boolean isInitialized()
	{
		// Reads the same flag as isDexAvailable, so the two methods always agree.
		return dexAvailable.get();
	}

	static void setInitialized(boolean initialized)
	{
		dexAvailable.set(initialized);
	}

	public static Context getAppContext()
	{
		return AppConfig.getInstance().getAppContext();
	}

	/**
	 * The build flavor, e.g. "floor_web".
	 */
	public static String getProductFlavor()
	{
		return BuildInfo.getBuildFlavor();
	}

	public static void setDownloadCount(DownloadCount count)
	{
		downloadCount = count;
	}


	/**
	 * The game whose net-disk links are open, kept across the net-disk screen's restarts.
	 */
	public static void setGameInfo(GameInfo info)
	{
		gameInfo = info;
	}

	public static GameInfo getGameInfo()
	{
		return gameInfo;
	}

	public static void setCommentDraft(String draft)
	{
		commentDraft = draft;
	}


	public static void setUserInfo(ProfileInfo info)
	{
		userInfo = info;
	}


	public static void setSpecZoneId(int zoneId)
	{
		specZoneId = zoneId;
	}


	static void onHomeActivityCreated()
	{
		homeActivityCount++;
	}

	static void onHomeActivityDestroyed()
	{
		// The guard keeps the count at zero or above, so a destroy with no matching create cannot
		// drive it negative; for example, two creates followed by three destroys leave 0, not -1.
		if (homeActivityCount > 0) {
			homeActivityCount--;
		}
	}

	/**
	 * True while a HomeActivity instance exists.
	 */
	public static boolean isHomeActivityAlive()
	{
		return homeActivityCount > 0;
	}

	public static boolean isHomeCreated()
	{
		return isHomeActivityAlive();
	}

	/**
	 * Asks the server for the message counts now instead of waiting for the next heartbeat.
	 */
	public static void requestMsgCounts()
	{
		PushHeartbeat.send();
	}

	/**
	 * A login finished: binds the device to the user and fetches the message counts.
	 */
	public static void onLogin()
	{
		bindDeviceId();
		requestMsgCounts();
	}

	/**
	 * The login state may have changed: a logged-in user gets the login work, otherwise the message
	 * counts of the last user are dropped.
	 */
	public static void onLoginChanged()
	{
		if (UserManager.getInstance().isLoggedIn()) {
			onLogin();
		} else {
			// Both counters are reset before the broadcast, so any receiver that reads
			// getMsgCounts or getClassMsgCount sees the cleared values.
			msgCounts = null;
			classMsgCount = 0;
			PushBroadcasts.sendMsgTipBroadcast();
		}
	}
}
