package com.welvavan.share.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.welvavan.share.activity.FlashTransferActivity;

/**
 * The ongoing notification that shows the share room is still running while its screen is in the
 * background; tapping it returns to the screen.
 */
public class ShareStateManager
{
	private static final String CHANNEL_ID = "share_running";
	private static final int NOTIFICATION_ID = 0x5a11;
	private static final ShareStateManager instance = new ShareStateManager();

	public static ShareStateManager getInstance()
	{
		return instance;
	}

	public void showNotification(Context context, String title, String text)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			manager.createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
		}
		Intent intent = new Intent(context, FlashTransferActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(text)
				.setOngoing(true)
				.setContentIntent(pending)
				.build());
	}

	/**
	 * Removes the notification (the screen is back or the room closed).
	 */
	public void unregister(Activity activity)
	{
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTIFICATION_ID);
	}
}
