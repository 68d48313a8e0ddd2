package com.welvavan.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.welvavan.build.BuildInfo;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;

/**
 * Registers the screens' broadcast receivers: the account and message ones through
 * PushBroadcasts, and the download ones, which are sent here from the download events: a task
 * broadcast ("taskid" = the order's url) when a game download finished, an unzip broadcast
 * ("taskid", "success" 1) when unpacking ended, and the download event broadcast (at most once a
 * second, a change within that second sent at its end) when anything of a download changed.
 */
public class DownloadService {
	private static final String TAG = "DownloadService";

	public static final String ACTION_TASK = PushBroadcasts.actionPrefix + ".action.broadcast.task";
	public static final String ACTION_UNZIP = PushBroadcasts.actionPrefix + ".action.broadcast.unzip";
	public static final String ACTION_DOWNLOAD_EVENT = PushBroadcasts.actionPrefix + ".action.broadcast.downloadevent";
	public static final String ACTION_REFRESH = PushBroadcasts.actionPrefix + ".action.broadcast.refresh";

	private static final long EVENT_INTERVAL_MS = 1000;

	private static boolean bridged;
	private static long lastEventTime;
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final Runnable pendingEvent = new Runnable() {
		@Override
		public void run() {
			lastEventTime = SystemClock.elapsedRealtime();
			send(new Intent(ACTION_DOWNLOAD_EVENT));
		}
	};

	private static final CallbackHandler downloadEvents = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = 519)
		public void onOrderFinished(Order order, Object orderState) {
			send(new Intent(ACTION_TASK).putExtra("taskid", order.getInitialLink().getUrl()));
		}

		@EventNotifyCenter.MessageHandler(message = 262)
		public void onUnzipComplete(String url) {
			send(new Intent(ACTION_UNZIP).putExtra("taskid", url).putExtra("success", 1));
		}

		@EventNotifyCenter.MessageHandler(message = 3858)
		public void onChanged() {
			long now = SystemClock.elapsedRealtime();
			handler.removeCallbacks(pendingEvent);
			if (now - lastEventTime >= EVENT_INTERVAL_MS) {
				lastEventTime = now;
				send(new Intent(ACTION_DOWNLOAD_EVENT));
			} else {
				handler.postDelayed(pendingEvent, lastEventTime + EVENT_INTERVAL_MS - now);
			}
		}
	};

	private static void send(Intent intent) {
		intent.setPackage(BuildInfo.getApplicationId());
		AppConfig.getInstance().getAppContext().sendBroadcast(intent);
	}

	private static synchronized void register(BroadcastReceiver receiver, String... actions) {
		if (!bridged) {
			bridged = true;
			EventNotifyCenter.add(OrderController.class, downloadEvents);
		}
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		Context context = AppConfig.getInstance().getAppContext();
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(receiver, filter);
			}
		} catch (Throwable t) {
			Logger.error(TAG, "register receiver err", t);
		}
	}

	public static void unregisterReceiver(BroadcastReceiver receiver) {
		PushBroadcasts.unregisterReceiver(receiver);
	}

	/**
	 * For a screen that redraws on a refresh and on any download change.
	 */
	public static void registerReceiver(BroadcastReceiver receiver) {
		register(receiver, ACTION_REFRESH, ACTION_DOWNLOAD_EVENT);
	}

	public static void registerDownloadReceiver(BroadcastReceiver receiver) {
		register(receiver, ACTION_DOWNLOAD_EVENT);
	}

	public static void registerTaskStatusReceiver(BroadcastReceiver receiver) {
		register(receiver, ACTION_DOWNLOAD_EVENT);
	}

	public static void registerTaskReceiver(BroadcastReceiver receiver) {
		register(receiver, ACTION_TASK);
	}

	public static void registerTaskIdReceiver(BroadcastReceiver receiver) {
		register(receiver, ACTION_TASK);
	}

	public static void registerTaskCompleteReceiver(BroadcastReceiver receiver) {
		register(receiver, ACTION_TASK);
	}

	public static void registerUnzipReceiver(BroadcastReceiver receiver) {
		register(receiver, ACTION_UNZIP);
	}

	public static void registerResultReceiver(BroadcastReceiver receiver) {
		register(receiver, ACTION_UNZIP);
	}

	public static void registerTaskResultReceiver(BroadcastReceiver receiver) {
		register(receiver, ACTION_UNZIP);
	}

	public static void registerRefreshReceiver(BroadcastReceiver receiver) {
		PushBroadcasts.registerRefreshReceiver(receiver);
	}

	public static void registerReloadReceiver(BroadcastReceiver receiver) {
		PushBroadcasts.registerRefreshReceiver(receiver);
	}

	public static void registerLoginReceiver(BroadcastReceiver receiver) {
		PushBroadcasts.registerLoginReceiver(receiver);
	}

	public static void registerLogoutReceiver(BroadcastReceiver receiver) {
		PushBroadcasts.registerLogoutReceiver(receiver);
	}

	public static void registerProfileReceiver(BroadcastReceiver receiver) {
		PushBroadcasts.registerProfileReceiver(receiver);
	}

	/**
	 * The receiver hears profile changes.
	 */
	public static void addCallback(BroadcastReceiver receiver) {
		PushBroadcasts.registerProfileReceiver(receiver);
	}

	public static void registerMsgTipReceiver(BroadcastReceiver receiver) {
		PushBroadcasts.registerMsgTipReceiver(receiver);
	}

	public static void registerMsgCountReceiver(BroadcastReceiver receiver) {
		PushBroadcasts.registerCountMsgReceiver(receiver);
	}

	/**
	 * The receiver hears that the message tips were cleared (notifyTipCleared).
	 */
	public static void registerClearMsgReceiver(BroadcastReceiver receiver) {
		PushBroadcasts.registerClearClassTipReceiver(receiver);
	}

	public static void notifyTipCleared() {
		PushBroadcasts.sendClearClassTipBroadcast();
	}

	public static void sendLoginBroadcast() {
		PushBroadcasts.sendLoginBroadcast();
	}

	public static void switchHomeTab(int tabIdx) {
		PushBroadcasts.sendSetHomeIdxBroadcast(tabIdx);
	}
}
