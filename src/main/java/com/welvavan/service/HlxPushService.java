/*
 * A started, unbindable service that sends a push heartbeat every three minutes from a
 * java.util.Timer created in onCreate and cancelled in onDestroy. startService and stopPushService
 * build the same explicit intent, so they start and stop the one service instance.
 */
package com.welvavan.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.welvavan.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class HlxPushService extends Service {

    private static final String TAG = "HlxPushService";

    private Timer heartbeatTimer;
    private TimerTask heartbeatTask;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created in onCreate, which Android runs once per service instance, so repeated
        // startService calls do not add timers.
        heartbeatTimer = new Timer();
        heartbeatTask = new TimerTask() {
            @Override
            public void run() {
                // Catching Throwable keeps one failed heartbeat from ending the Timer thread and
                // all later beats.
                try {
                    sendHeartbeat();
                } catch (Throwable e) {
                    Logger.error(TAG, "heart beat error", e);
                }
            }
        };
        heartbeatTimer.schedule(heartbeatTask, 3L * 60L * 1000L, 3L * 60L * 1000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        heartbeatTimer.cancel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_REDELIVER_INTENT asks Android to recreate the service and redeliver the last
        // intent if its process is killed, which runs onCreate again and restarts the heartbeat.
        return START_REDELIVER_INTENT;
    }

    private long sendHeartbeat() {
        PushHeartbeat.send();
        return (10 * 1000L);
    }

    private static Intent createServiceIntent(Context context) {
        Intent intent = new Intent(context, HlxPushService.class);

        return intent;
    }

    public static void startService(Context context) {
        Logger.i(TAG, "push service start");
        try {
            Intent intent = createServiceIntent(context);
            context.startService(intent);
        } catch (SecurityException se) {
            Logger.exception(TAG, "start push service SecurityException", se);
        }
    }

    public static void stopPushService(Context context) {
        Logger.i(TAG, "push service stop");
        Intent intent = createServiceIntent(context);
        context.stopService(intent);
    }
}
