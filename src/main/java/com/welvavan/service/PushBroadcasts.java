/*
 * Registers and sends the app's internal broadcasts, each named by the application id followed by
 * ".action.broadcast." and an event name such as login, logout, kickuser or refresh. Each sendX
 * sets the package to the app itself so only the app's own receivers get it, and each registerX
 * builds a one-action IntentFilter and passes it to registerReceiverSafely on the application
 * context. A sender and its receivers match only through the identical action string, so a renamed
 * suffix must change in both methods. Receivers registered here are released with
 * unregisterReceiver.
 */
package com.welvavan.service;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.welvavan.build.BuildInfo;
import com.welvavan.framework.AppConfig;
import com.welvavan.logger.Logger;

/**
 * 管理消息的发送与注册
 * 
 */
public class PushBroadcasts {
	/**
	 * Used only as the log tag when a registration fails.
	 */
	private static final String TAG = "PushMessageClient";
	/**
	 * 广播事件Action的前缀
	 */
	public static final String actionPrefix = BuildInfo.getApplicationId();

	/**
	 * 消息总个数通知
	 * 
	 * @param receiver 消息处理的句柄
	 */
	public static void registerCountMsgReceiver(BroadcastReceiver receiver) {
		// Registration goes through the application context, so the receiver stays registered
		// until unregisterReceiver is called, not until a screen closes.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(actionPrefix + ".action.broadcast.countmsg");
		registerReceiverSafely(receiver, intentFilter);
	}

	public static void sendCountMsgBroadcast() {
		Intent intent = new Intent();
		intent.setAction(actionPrefix + ".action.broadcast.countmsg");
		// The package restriction keeps the broadcast inside the app; receivers registered as not
		// exported on newer Android still get it because sender and receiver are the same app.
		intent.setPackage(BuildInfo.getApplicationId());
		AppConfig.getInstance().getAppContext().sendBroadcast(intent);
	}

	/**
	 * 为登陆注册消息事件
	 * 
	 * @param receiver 消息处理的句柄
	 */
	public static void registerLoginReceiver(BroadcastReceiver receiver) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(actionPrefix + ".action.broadcast.login");
		registerReceiverSafely(receiver, intentFilter);
	}

	/**
	 * Carries no extras; receivers learn only that the event happened.
	 */
	public static void sendLoginBroadcast() {
		Intent intent = new Intent();
		intent.setAction(actionPrefix + ".action.broadcast.login");
		intent.setPackage(BuildInfo.getApplicationId());
		AppConfig.getInstance().getAppContext().sendBroadcast(intent);
	}

	/**
	 * 为注销注册事件
	 * 
	 * @param receiver 消息处理的句柄
	 */
	public static void registerLogoutReceiver(BroadcastReceiver receiver) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(actionPrefix + ".action.broadcast.logout");
		registerReceiverSafely(receiver, intentFilter);
	}

	public static void sendLogoutBroadcast() {
		Intent intent = new Intent();
		intent.setAction(actionPrefix + ".action.broadcast.logout");
		intent.setPackage(BuildInfo.getApplicationId());
		AppConfig.getInstance().getAppContext().sendBroadcast(intent);
	}

	/**
	 * 为有新消息的事件注册
	 * 
	 * @param receiver 消息处理的句柄
	 */
	public static void registerMsgTipReceiver(BroadcastReceiver receiver) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(actionPrefix + ".action.broadcast.msgtip");
		registerReceiverSafely(receiver, intentFilter);
	}

	public static void sendMsgTipBroadcast() {
		Intent intent = new Intent();
		intent.setAction(actionPrefix + ".action.broadcast.msgtip");
		intent.setPackage(BuildInfo.getApplicationId());
		AppConfig.getInstance().getAppContext().sendBroadcast(intent);
	}

	/**
	 * 为强制退出的事件注册
	 * 
	 * @param receiver 消息处理的句柄
	 */
	public static void registerKickUserReceiver(BroadcastReceiver receiver) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(actionPrefix + ".action.broadcast.kickuser");
		registerReceiverSafely(receiver, intentFilter);
	}

	/**
	 * Receivers read the user id as a long under "id" and the text under "content".
	 */
	public static void sendKickUserBroadcast(long uid, String content) {
		Intent intent = new Intent();
		intent.setAction(actionPrefix + ".action.broadcast.kickuser");
		intent.setPackage(BuildInfo.getApplicationId());
		intent.putExtra("id", uid);
		intent.putExtra("content", content);
		AppConfig.getInstance().getAppContext().sendBroadcast(intent);
	}

	public static void registerProfileReceiver(BroadcastReceiver receiver) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(actionPrefix + ".action.broadcast.profile");
		registerReceiverSafely(receiver, intentFilter);
	}

	public static void sendProfileBroadcast() {
		Intent intent = new Intent();
		intent.setAction(actionPrefix + ".action.broadcast.profile");
		intent.setPackage(BuildInfo.getApplicationId());
		AppConfig.getInstance().getAppContext().sendBroadcast(intent);
	}

	/**
	 * 为root事件注册
	 * 
	 * @param receiver 消息处理的句柄
	 */
	public static void registerRootReceiver(BroadcastReceiver receiver) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(actionPrefix + ".action.broadcast.root");
		registerReceiverSafely(receiver, intentFilter);
	}

	/**
	 * Both extras are ints, read under "stat" and "time".
	 */
	public static void sendRootBroadcast(int stat, int time) {
		Intent intent = new Intent();
		intent.setAction(actionPrefix + ".action.broadcast.root");
		intent.setPackage(BuildInfo.getApplicationId());
		intent.putExtra("stat", stat);
		intent.putExtra("time", time);
		AppConfig.getInstance().getAppContext().sendBroadcast(intent);
	}

	/**
	 * 为重设首页tab的事件注册
	 * 
	 * @param receiver 消息处理的句柄
	 */
	public static void registerSetHomeIdxReceiver(BroadcastReceiver receiver) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(actionPrefix + ".action.broadcast.SetHomeIdx");
		registerReceiverSafely(receiver, intentFilter);
	}

	/**
	 * tabIdx is passed through unchecked as an int extra.
	 */
	public static void sendSetHomeIdxBroadcast(int tabIdx) {
		Intent intent = new Intent();
		intent.setAction(actionPrefix + ".action.broadcast.SetHomeIdx");
		intent.setPackage(BuildInfo.getApplicationId());
		intent.putExtra("tabIdx", tabIdx);
		AppConfig.getInstance().getAppContext().sendBroadcast(intent);
	}

	/**
	 * Only a register method exists here; any sender must use the same
	 * ".action.broadcast.downloadevent" action and, on API 33 and later, send from within the app,
	 * since the receiver is not exported there.
	 */
	public static void registerDownloadEventReceiver(BroadcastReceiver receiver) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(actionPrefix + ".action.broadcast.downloadevent");
		registerReceiverSafely(receiver, intentFilter);
	}

	/**
	 * 通知系统对某个文件进行媒体扫描
	 * 
	 * @param filename 文件路径
	 */
	public static void scanMediaFile(String filename) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filename));
		AppConfig.getInstance().getAppContext().sendBroadcast(intent);
	}

	/**
	 * 为刷新注册事件
	 * 
	 * @param receiver 消息处理的句柄
	 */
	public static void registerRefreshReceiver(BroadcastReceiver receiver) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(actionPrefix + ".action.broadcast.refresh");
		registerReceiverSafely(receiver, intentFilter);
	}

	public static void sendRefreshBroadcast() {
		Intent intent = new Intent();
		intent.setAction(actionPrefix + ".action.broadcast.refresh");
		intent.setPackage(BuildInfo.getApplicationId());
		AppConfig.getInstance().getAppContext().sendBroadcast(intent);
	}

	/**
	 * 为提示数量的事件注册
	 * 
	 * @param receiver 消息处理的句柄
	 */
	public static void registerDisTipReceiver(BroadcastReceiver receiver) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(actionPrefix + ".action.broadcast.distip");
		registerReceiverSafely(receiver, intentFilter);
	}

	/**
	 * The count travels as an int here, while sendClassTipBroadcast puts "count" as a long, so
	 * each receiver must read that key with the matching type.
	 */
	public static void sendDisTipBroadcast(int response) {
		Intent intent = new Intent();
		intent.putExtra("count", response);
		intent.setAction(actionPrefix + ".action.broadcast.distip");
		intent.setPackage(BuildInfo.getApplicationId());
		AppConfig.getInstance().getAppContext().sendBroadcast(intent);
	}

	/**
	 * 为分类提示的事件注册
	 * 
	 * @param receiver 消息处理的句柄
	 */
	public static void registerClassTipReceiver(BroadcastReceiver receiver) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(actionPrefix + ".action.broadcast.classtip");
		registerReceiverSafely(receiver, intentFilter);
	}

	/**
	 * Both values are longs; reading them with getIntExtra would return the default value instead.
	 */
	public static void sendClassTipBroadcast(long count, long cate) {
		Intent intent = new Intent();
		intent.putExtra("count", count);
		intent.putExtra("cate", cate);
		intent.setAction(actionPrefix + ".action.broadcast.classtip");
		intent.setPackage(BuildInfo.getApplicationId());
		AppConfig.getInstance().getAppContext().sendBroadcast(intent);
	}

	/**
	 * 标签页消除提示
	 * 
	 * @param receiver 消息处理的句柄
	 */
	public static void registerClearClassTipReceiver(BroadcastReceiver receiver) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(actionPrefix + ".action.broadcast.clearclasstip");
		registerReceiverSafely(receiver, intentFilter);
	}

	public static void sendClearClassTipBroadcast() {
		Intent intent = new Intent();
		intent.setAction(actionPrefix + ".action.broadcast.clearclasstip");
		intent.setPackage(BuildInfo.getApplicationId());
		AppConfig.getInstance().getAppContext().sendBroadcast(intent);
	}

	/**
	 * 核对推送用到的广播
	 * 
	 * @param receiver 消息处理的句柄
	 */
	public static void registerCheckPushReceiver(BroadcastReceiver receiver) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(actionPrefix + ".action.broadcast.checkpush");
		registerReceiverSafely(receiver, intentFilter);
	}

	public static void sendCheckPushBroadcast() {
		Intent intent = new Intent();
		intent.setAction(actionPrefix + ".action.broadcast.checkpush");
		intent.setPackage(BuildInfo.getApplicationId());
		AppConfig.getInstance().getAppContext().sendBroadcast(intent);
	}

	/**
	 * 为推送消息的事件注册
	 * 
	 * @param receiver 消息处理的句柄
	 */
	public static void registerPushMsgReceiver(BroadcastReceiver receiver) {
		// As with downloadevent, senders must build the action as actionPrefix plus
		// ".action.broadcast.pushmsg".
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(actionPrefix + ".action.broadcast.pushmsg");
		registerReceiverSafely(receiver, intentFilter);
	}

	public static void unregisterReceiver(BroadcastReceiver receiver) {
		// Only IllegalArgumentException, which Context throws for a receiver that is not
		// registered, is swallowed, so unregistering twice is harmless; other exceptions still
		// propagate.
		try {
			AppConfig.getInstance().getAppContext().unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// 未注册的receiver忽略
		}
	}

	/**
	 * 为更新脚本的事件注册
	 * 
	 * @param receiver 消息处理的句柄
	 */
	public static void registerUpdateScriptReceiver(BroadcastReceiver receiver) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(actionPrefix + ".action.broadcast.updatescript");
		registerReceiverSafely(receiver, intentFilter);
	}

	/**
	 * 发送更新脚本的广播
	 * 
	 * @param type 类型
	 */
	public static void sendUpdateScriptBroadcast(int type) {
		Intent intent = new Intent();
		// type is passed through as an int extra.
		intent.putExtra("type", type);
		intent.setAction(actionPrefix + ".action.broadcast.updatescript");
		intent.setPackage(BuildInfo.getApplicationId());
		AppConfig.getInstance().getAppContext().sendBroadcast(intent);
	}

	/**
	 * 安全的注册消息事件，防止发生崩溃
	 * 
	 * @param receiver 消息的句柄
	 * @param intentFilter 希望监听的事件
	 */
	private static void registerReceiverSafely(BroadcastReceiver receiver, IntentFilter intentFilter) {
		// Catching Throwable means a failed registration is only logged; the caller gets no signal
		// and the receiver simply never fires.
		try {
			// From API 33 an app receiver must say whether other apps may reach it; these are the
			// app's own broadcasts (Android 14 refuses the registration otherwise).
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
				// Not exported, yet still reached by the package-targeted broadcasts that the
				// sendX methods send.
				AppConfig.getInstance().getAppContext().registerReceiver(receiver, intentFilter,
						android.content.Context.RECEIVER_NOT_EXPORTED);
			} else {
				AppConfig.getInstance().getAppContext().registerReceiver(receiver, intentFilter);
			}
		} catch (Throwable t) {
			Logger.error(TAG, "register receiver err", t);
		}
	}
}
