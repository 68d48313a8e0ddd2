/*
 * Posts and cancels the app's status-bar notifications for private messages, game resources,
 * topics, news and activities, through one lazily created instance that holds the
 * NotificationManager. Each notifyX method turns the item id into a notification id with a
 * matching IdUtils flag function, builds an Intent and hands both to postNotification, and
 * cancelByType repeats the same mapping so it reaches the same notification. When
 * HTApplication.isBaseActivityOpen() is false, the Intent opens the home activity with a
 * "nextintent" extra naming the target screen; otherwise it opens the target screen directly. The
 * message notification is shown once until resetMessageNotification clears the flag.
 */
package com.welvavan.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.welvavan.ActivityLauncher;
import com.welvavan.HTApplication;
import com.welvavan.resource.R;
import com.welvavan.build.BuildInfo;
import com.welvavan.audio.RingMediaPlayer;
import com.welvavan.data.action.ActionDetailParameter;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.news.NewsDetailParameter;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.action.ActionDetailActivity;
import com.welvavan.ui.area.news.NewsDetailActivity;
import com.welvavan.ui.bbs.TopicDetailActivity;
import com.welvavan.ui.game.ResourceCuzAcitivity;
import com.welvavan.ui.home.HomeActivity;
import com.welvavan.ui.profile.MessageHistoryActivity;
import com.welvavan.utils.IdUtils;

/**
 * 消息通知提示
 * 
 */
public class MessageNotification {
	/**
	 * Selects which id mapping cancelByType uses; MESSAGE falls to the default branch, which
	 * ignores the id and uses the fixed message notification id.
	 */
	public enum MessageType {
		GAME, NEWS, TOPIC, ACTION, MESSAGE
	}

	/**
	 * Created on the first getInstance call and kept for the process; the constructor reads the
	 * app context from AppConfig, so AppConfig must be set up before the first call.
	 */
	private static MessageNotification instance = null;
	private NotificationManager notificationManager = null;
	/**
	 * Set by notifyMessage and cleared only by resetMessageNotification; while true, further
	 * notifyMessage calls post nothing.
	 */
	private boolean messageNotifying = false;

	private MessageNotification() {
		notificationManager = (NotificationManager) AppConfig.getInstance().getAppContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 获取消息通知的单例句柄
	 * 
	 * @return 消息通知单例的句柄
	 */
	public static MessageNotification getInstance() {
		if (instance == null) {
			instance = new MessageNotification();
		}
		return instance;
	}

	/**
	 * 取消通知
	 * 
	 * @param tag 通知的唯一ID，必须与发送通知的ID相同，为null时取消ID为0的通知
	 */
	public void cancelNotification(String tag) {
		// A null tag cancels id 0; otherwise the tag must be a decimal int string, such as
		// String.valueOf of a flag-mapped id, or Integer.valueOf throws NumberFormatException.
		if (tag == null) {
			notificationManager.cancel(0);
		} else {
			int tagId = Integer.valueOf(tag);
			notificationManager.cancel(tagId);
		}
	}

	/**
	 * 通知系统中有消息
	 * 
	 * @param title 通知栏的标题
	 * @param msg 通知栏的消息
	 * @param msgCounts 消息总数
	 * @param isSound 是否使用声音
	 * @param isVibration 是否震动
	 */
	public void notifyMessage(CharSequence title, CharSequence msg, MsgCounts msgCounts, boolean isSound,
			boolean isVibration) {
		// 打开消息的提示，只打开一次，直到被重置
		if (!messageNotifying) {
			// Set on the first call, so later calls with newer counts do not update the shown
			// notification until the flag is reset.
			messageNotifying = true;
			// 如果App处于后台
			if (!HTApplication.isBaseActivityOpen()) {
				// App in the background: start the home activity and let it forward to the screen
				// named by "nextintent", passing msgCounts along with "currentIdx" 0.
				Intent in = new Intent();
				in.putExtra("currentIdx", 0);
				in.putExtra("nextintent", "MessageHistoryActivity");
				in.putExtra("msgCounts", msgCounts);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// The home class is picked by ActivityLauncher.isHuatiApp(); the other choice is
				// given as a string, so renaming that class is not caught at compile time.
				String homeClassName = ActivityLauncher.isHuatiApp() ? HomeActivity.class.getName()
						: "com.welvavan.ui.home.ToolHomeActivity";
				in.setComponent(new ComponentName(AppConfig.getInstance().getAppContext(), homeClassName));
				// Every message notification uses the id from IdUtils.applyTypeFlag10000000(0),
				// the same id that resetMessageNotification and cancelByType's default branch
				// cancel.
				postNotification(title, msg, in, IdUtils.applyTypeFlag10000000(0), isSound, isVibration);
			} else {
				Intent in = new Intent();
				in.putExtra("msgCounts", msgCounts);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.setClass(AppConfig.getInstance().getAppContext(), MessageHistoryActivity.class);
				// The event is reported when the notification is posted in this branch, not when
				// the user taps it.
				StatisticsManager.getInstance().reportEvent("enter_message_center_by_notification_and_red_tip");
				postNotification(title, msg, in, IdUtils.applyTypeFlag10000000(0), isSound, isVibration);
			}
		}
	}

	/**
	 * 通知系统中有游戏品推荐
	 * 
	 * @param title 通知栏的标题
	 * @param msg 通知栏的消息
	 * @param id 游戏品的ID
	 * @param model 推送模块ID
	 */
	public void notifyResource(CharSequence title, CharSequence msg, long id, int model) {
		// The cast keeps only the low 32 bits of the game id before mapping; cancelByType(GAME)
		// applies the same cast and mapping, so both reach the same notification id.
		String tag = String.valueOf(IdUtils.applyTypeFlag80((int) id));
		// 如果App处于后台
		if (!HTApplication.isBaseActivityOpen()) {
			Intent in = new Intent();
			in.putExtra("currentIdx", 0);
			in.putExtra("nextintent", "ResourceCuzAcitivity");
			in.putExtra("id", id);
			in.putExtra("model", model);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			String homeClassName = ActivityLauncher.isHuatiApp() ? HomeActivity.class.getName()
					: "com.welvavan.ui.home.ToolHomeActivity";
			in.setComponent(new ComponentName(AppConfig.getInstance().getAppContext(), homeClassName));
			// Resource, topic, news and activity notifications always request both sound and
			// vibration.
			postNotification(title, msg, in, Integer.valueOf(tag), true, true);
		} else {
			Intent in = new Intent();
			// On the direct route the game screen reads a ResourceActivityParameter under
			// "PARAMETER_ALL" instead of the "id" and "model" extras used on the home route.
			ResourceActivityParameter parameter = ResourceActivityParameter.ResourceActivityParameterBuilder.create()
					.setGameId(id).setTongjiPage("game_recommend_push").setDownloadStatisticPage("page_push").build();
			in.putExtra("PARAMETER_ALL", parameter);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.setClass(AppConfig.getInstance().getAppContext(), ResourceCuzAcitivity.class);
			postNotification(title, msg, in, Integer.valueOf(tag), true, true);
		}
	}

	/**
	 * 通知系统中有新帖子
	 * 
	 * @param title 通知栏的标题
	 * @param msg 通知栏的消息
	 * @param id 帖子的ID
	 * @param model 推送模块ID
	 */
	public void notifyTopic(CharSequence title, CharSequence msg, long id, int model) {
		// Topic ids go through applyTypeFlag20000000, matching cancelByType(TOPIC).
		String tag = String.valueOf(IdUtils.applyTypeFlag20000000((int) id));
		// 如果App处于后台
		if (!HTApplication.isBaseActivityOpen()) {
			Intent in = new Intent();
			in.putExtra("currentIdx", 0);
			in.putExtra("nextintent", "TopicDetailActivity");
			in.putExtra("id", id);
			in.putExtra("model", model);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			String homeClassName = ActivityLauncher.isHuatiApp() ? HomeActivity.class.getName()
					: "com.welvavan.ui.home.ToolHomeActivity";
			in.setComponent(new ComponentName(AppConfig.getInstance().getAppContext(), homeClassName));
			postNotification(title, msg, in, Integer.valueOf(tag), true, true);
		} else {
			Intent in = new Intent();
			// The topic screen takes the id as "postID" together with FROM_NOTIFICATION and
			// PUSH_MODEL, unlike the "id" and "model" names on the home route.
			in.putExtra("postID", id);
			in.putExtra("FROM_NOTIFICATION", true);
			in.putExtra("PUSH_MODEL", model);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.setClass(AppConfig.getInstance().getAppContext(), TopicDetailActivity.class);
			postNotification(title, msg, in, Integer.valueOf(tag), true, true);
		}
	}

	/**
	 * 通知系统中有新资讯
	 * 
	 * @param title 通知栏的标题
	 * @param msg 通知栏的消息
	 * @param id 资讯的ID
	 * @param model 推送模块ID
	 */
	public void notifyNews(CharSequence title, CharSequence msg, long id, int model) {
		// News ids go through applyTypeFlag40, matching cancelByType(NEWS).
		String tag = String.valueOf(IdUtils.applyTypeFlag40((int) id));
		// 如果App处于后台
		if (!HTApplication.isBaseActivityOpen()) {
			Intent in = new Intent();
			in.putExtra("currentIdx", 0);
			in.putExtra("nextintent", "NewsDetailActivity");
			in.putExtra("id", id);
			in.putExtra("model", model);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			String homeClassName = ActivityLauncher.isHuatiApp() ? HomeActivity.class.getName()
					: "com.welvavan.ui.home.ToolHomeActivity";
			in.setComponent(new ComponentName(AppConfig.getInstance().getAppContext(), homeClassName));
			postNotification(title, msg, in, Integer.valueOf(tag), true, true);
		} else {
			Intent in = new Intent();
			// The news screen reads its id from the parameter object; the model goes separately as
			// PUSH_MODEL.
			NewsDetailParameter parameter = NewsDetailParameter.Builder.create().setNewsId(id)
					.setDownloadStatisticPage("page_news_detail").setDownloadStatisticPagepath("推送").build();
			in.putExtra("PARAMETER_ALL", parameter);
			in.putExtra("FROM_NOTIFICATION", true);
			in.putExtra("PUSH_MODEL", model);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.setClass(AppConfig.getInstance().getAppContext(), NewsDetailActivity.class);
			postNotification(title, msg, in, Integer.valueOf(tag), true, true);
		}
	}

	/**
	 * 通知系统中有新活动
	 * 
	 * @param title 通知栏的标题
	 * @param msg 通知栏的消息
	 * @param id 活动的ID
	 * @param model 推送模块ID
	 */
	public void notifyAction(CharSequence title, CharSequence msg, int id, int model) {
		// The activity id is already an int, so nothing is truncated here; cancelByType casts its
		// long argument back, which matches for any id in int range.
		String tag = String.valueOf(IdUtils.applyTypeFlag20(id));
		// 如果App处于后台
		if (!HTApplication.isBaseActivityOpen()) {
			Intent in = new Intent();
			in.putExtra("currentIdx", 0);
			in.putExtra("nextintent", "ActionDetailActivity");
			// Widened to long so the home route finds "id" with the same type the other notify
			// methods put.
			in.putExtra("id", (long) id);
			in.putExtra("model", model);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			String homeClassName = ActivityLauncher.isHuatiApp() ? HomeActivity.class.getName()
					: "com.welvavan.ui.home.ToolHomeActivity";
			in.setComponent(new ComponentName(AppConfig.getInstance().getAppContext(), homeClassName));
			postNotification(title, msg, in, Integer.valueOf(tag), true, true);
		} else {
			ActionDetailParameter parameter = ActionDetailParameter.ActionDetailParameterBuilder.create()
					.setActionId(id).build();

			Intent in = new Intent();
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.putExtra("PARAMETER_ALL", parameter);
			in.setClass(AppConfig.getInstance().getAppContext(), ActionDetailActivity.class);
			postNotification(title, msg, in, Integer.valueOf(tag), true, true);
		}
	}

	/**
	 * 发送一个系统通知
	 * 
	 * @param title 通知栏的标题
	 * @param msg 通知栏的消息
	 * @param intent 通知的Intent
	 * @param tag 通知的唯一ID
	 * @param isSound 是否使用声音
	 * @param isVibration 是否震动
	 */
	public void postNotification(CharSequence title, CharSequence msg, Intent intent, int tag, boolean isSound,
			boolean isVibration) {
		// The notification id is also the PendingIntent request code, so each id keeps its own
		// PendingIntent; FLAG_UPDATE_CURRENT swaps in the new extras when the same id is posted
		// again.
		PendingIntent pd = PendingIntent.getActivity(AppConfig.getInstance().getAppContext(), tag, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Sound resource URI built from the application id and R.raw.msg; either RingMediaPlayer
		// plays it or the compat builder attaches it.
		Uri sound = Uri.parse("android.resource://" + BuildInfo.getApplicationId() + "/" + R.raw.msg);
		// Vibrator pattern: wait 0 ms, vibrate 500 ms, pause 500 ms, vibrate 500 ms; the -1 passed
		// below plays it once without repeating.
		long[] vibrate = new long[] { 0, 500, 500, 500 };

		Notification notification = null;
		if (AndroidVersion.isAboveApi25()) {
			// One channel per notification id, named "notify", at IMPORTANCE_LOW; creating a
			// channel whose id already exists keeps its earlier importance.
			NotificationChannel notificationChannel = new NotificationChannel(String.valueOf(tag), "notify",
					NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(notificationChannel);
			Notification.Builder builder = new Notification.Builder(AppConfig.getInstance().getAppContext(),
					String.valueOf(tag)).setContentIntent(pd)
					.setSmallIcon(HTApplication.getAppIconRes()).setTicker(msg)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(title)
					.setContentText(msg);
			notification = builder.build();

			// 通知渠道下声音和震动由应用自己播放
			if (isSound) {
				// Played immediately at post time, before the user sees or taps the notification.
				RingMediaPlayer.getInstance().play(sound);
			}
			if (isVibration) {
				Vibrator vibrator = ((Vibrator) AppConfig.getInstance().getAppContext()
						.getSystemService(Context.VIBRATOR_SERVICE));
				vibrator.vibrate(vibrate, -1);
			}
		} else {
			// 建立通知对象
			NotificationCompat.Builder builder = new NotificationCompat.Builder(AppConfig.getInstance()
					.getAppContext()).setContentIntent(pd).setSmallIcon(HTApplication.getAppIconRes())
					.setTicker(msg).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(title)
					.setContentText(msg);

			// 声音和震动是相互不冲突
			if (isSound) {
				builder.setSound(sound);
			}
			if (isVibration) {
				builder.setVibrate(vibrate);
			}
			notification = builder.build();
		}

		// 推送消息
		notificationManager.notify(tag, notification);
	}

	/**
	 * 根据通知类型把指定的通知去除
	 * 
	 * @param id 通知的唯一ID
	 * @param type 通知的类型
	 */
	public void cancelByType(long id, MessageType type) {
		String tag;
		// Maps the id exactly as the matching notifyX method did; only that mapping lets the
		// cancel reach the right notification.
		switch (type) {
		case GAME:
			tag = String.valueOf(IdUtils.applyTypeFlag80((int) id));
			break;
		case NEWS:
			tag = String.valueOf(IdUtils.applyTypeFlag40((int) id));
			break;
		case TOPIC:
			tag = String.valueOf(IdUtils.applyTypeFlag20000000((int) id));
			break;
		case ACTION:
			tag = String.valueOf(IdUtils.applyTypeFlag20((int) id));
			break;
		default:
			tag = String.valueOf(IdUtils.applyTypeFlag10000000(0));
			break;
		}

		// Cancelling an id that is not currently shown has no effect.
		notificationManager.cancel(Integer.valueOf(tag));
	}

	/**
	 * 去除消息通知，并允许再次提示消息
	 */
	public void resetMessageNotification() {
		// Cancels the shared message notification and clears the flag, so the next notifyMessage
		// posts again.
		notificationManager.cancel(IdUtils.applyTypeFlag10000000(0));
		messageNotifying = false;
	}
}
