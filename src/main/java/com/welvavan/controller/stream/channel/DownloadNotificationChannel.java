/*
 * Mirrors a download order's lifecycle in a system notification. onProgress() posts a first
 * notification at zero percent and records the start time. onProgress with byte counts repaints it
 * with the current percentage, and onFinished, onFailure and onCancel remove it. Every step first
 * checks that the order carries an OrderNotification and does nothing when it has none. One id,
 * fixed at construction, is both the notification id and, when isAboveApi25() holds, the
 * notification channel id, so each update replaces the previous notification instead of adding
 * another.
 */
package com.welvavan.controller.stream.channel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.welvavan.framework.AppContext;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderNotification;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.utils.FormatUtils;

public class DownloadNotificationChannel extends BaseOrderChannel {

    /**
     * Hash of the notification text, or -1 when the order has no notification; in that case every
     * show and cancel method returns before using it. Two orders whose notification text is equal
     * get the same id and so replace each other's notification.
     */
    private final int mId;
    /**
     * Set only by showNotification; progress notifications reuse it as their time, so it is still
     * 0 if a progress update arrives before any onProgress() call.
     */
    private long mStartTime;

    /**
     * Extra key, set to true on every intent launched from these notifications.
     */
    public static final String NOTIFICATION_REDIRECT = "notification_redirect";

    protected DownloadNotificationChannel(Order order) {
        super(order);
        if(order.getNotification()!= null){
            mId = order.getNotification().getText().hashCode();
        }else {
            mId = -1;
        }
    }

    @Override
    public void onProgress() {
        showNotification(getOrder());
    }

    @Override
    public void onProgress(long progress, long total, long speed) {
        showProgressNotification(getOrder(), progress, total, speed);
    }

    @Override
    public void onFinished(String msg) {
        cancelNotification(getOrder());
    }

    @Override
    public void onFailure(Throwable error) {
        cancelNotification(getOrder());
    }

    @Override
    public void onCancel() {
        cancelNotification(getOrder());
    }

    public void showNotification(Order order){
        OrderNotification notification = order.getNotification();
        if(notification == null){
            return;
        }

        Context context = AppContext.getInstance().getAppContext();

        mStartTime = System.currentTimeMillis();

        Intent notificationIntent = new Intent();
        // The target activity is named by class inside this app's own package;
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward and finishes the activities
        // above it in the task.
        notificationIntent.setClassName(context.getPackageName(), notification.getIntentClass());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        notificationIntent.putExtra(NOTIFICATION_REDIRECT, true);

        // Request code 0 with FLAG_UPDATE_CURRENT makes calls for the same target activity share
        // one PendingIntent, and each call replaces its extras instead of creating a new one.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent , PendingIntent.FLAG_UPDATE_CURRENT);
        String title = notification.getText();
        String activeText = "准备下载....";

        Notification notice;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications need a channel from API 26, so a low-importance channel named "download"
        // is created under the id; creating a channel that already exists does not add a second
        // one.
        if (AndroidVersion.isAboveApi25()) {
            String channelId = String.valueOf(mId);
            String channelName = "download";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            manager.createNotificationChannel(mChannel);
            Notification.Builder builder = new Notification.Builder(context, String.valueOf(mId))
                    .setSmallIcon(notification.getIcon())
                    .setContentTitle(title)
                    .setContentText(activeText)
                    .setProgress(100, 0, false)
                    .setOngoing(false)
                    .setWhen(mStartTime)
                    .setDefaults(96)
                    .setContentIntent(intent);
            notice = builder.build();
        } else {
            // Older versions have no channels, so the priority is set on the builder instead.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(notification.getIcon())
                    .setContentTitle(title)
                    .setContentText(activeText)
                    .setProgress(100, 0, false)
                    .setOngoing(false)
                    .setWhen(mStartTime)
                    .setDefaults(96)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(intent);
            notice = builder.build();
        }

        // Posting under mId replaces any earlier notification with that id.
        manager.notify(mId, notice);
    }


    public void cancelNotification(Order order){
        OrderNotification notification = order.getNotification();
        if(notification == null){
            return;
        }

        NotificationManager manager = (NotificationManager) AppContext.getInstance().getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes whatever was posted under mId; the early return above matches the show methods,
        // which post nothing when there is no notification.
        manager.cancel(mId);
    }


    public void showProgressNotification(Order order, long progress, long total, long speed){
        OrderNotification notification = order.getNotification();
        if(notification == null){
            return;
        }

        Context context = AppContext.getInstance().getAppContext();

        Intent notificationIntent = new Intent();
        notificationIntent.setClassName(context.getPackageName(), notification.getIntentClass());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra(NOTIFICATION_REDIRECT, true);
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent , PendingIntent.FLAG_UPDATE_CURRENT);

        String detail = FormatUtils.toReadableSize(speed) + "/s";

        String title = notification.getText();
        // Float division, then truncation: 512 of 2048 bytes gives 0.25 * 100 = 25. With total 0,
        // 0/0 is NaN and casts to 0, while positive progress over 0 is infinity and casts to
        // Integer.MAX_VALUE, which setProgress then receives unchanged.
        int percent = (int) ((float) progress / total * 100.0F);
        String activeText;
        // Release builds show only the percentage; debuggable builds also append the per-second
        // speed formatted by FormatUtils.
        if (!AppConfig.getInstance().isDebuggable()) {
            activeText = "正在下载( " + percent + "% )";
        } else {
            activeText = "正在下载( " + percent + "% | " + detail + " )";
        }

        Notification notice;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (AndroidVersion.isAboveApi25()) {
            String channelId = String.valueOf(mId);
            String channelName = "download";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            manager.createNotificationChannel(mChannel);
            // Same notification as the first one, except that the bar is filled to percent instead
            // of 0.
            Notification.Builder builder = new Notification.Builder(context, String.valueOf(mId))
                    .setSmallIcon(notification.getIcon())
                    .setContentTitle(title)
                    .setContentText(activeText)
                    .setProgress(100, percent, false)
                    .setOngoing(false)
                    .setWhen(mStartTime)
                    .setDefaults(96)
                    .setContentIntent(intent);
            notice = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(notification.getIcon())
                    .setContentTitle(title)
                    .setContentText(activeText)
                    .setProgress(100, percent, false)
                    .setOngoing(false)
                    .setWhen(mStartTime)
                    .setDefaults(96)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(intent);
            notice = builder.build();
        }
        manager.notify(mId, notice);
    }
}
