/*
 * A JobService that, for a job whose extras carry task type 1 under SERVICE_TASK_TYPE, sends a
 * push heartbeat every three minutes from a java.util.Timer until the service is destroyed.
 */
package com.welvavan.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.welvavan.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Android 5.0上后台推送服务
 *
 * 目前只用来做心跳
 */
@TargetApi(21)
public class HlxPushJobService extends JobService {

    private static final String TAG = "HlxPushJobService";

    public static final String TASK_TYPE_KEY = "SERVICE_TASK_TYPE";

    private Timer heartbeatTimer;
    private TimerTask heartbeatTask;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer exists only after a heartbeat job has started, hence the null check.
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_REDELIVER_INTENT;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // A missing extra defaults to 0, which matches no case, so the job starts nothing.
        int type = params.getExtras().getInt(TASK_TYPE_KEY, 0);
        switch (type) {
            case TaskType.HEARTBEAT_TASK_TYPE:
                heartbeatTimer = new Timer();
                heartbeatTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Throwable is caught because an exception escaping a TimerTask ends the
                        // Timer's thread, and every later heartbeat with it.
                        try {
                            sendHeartbeat();
                        } catch (Throwable e) {
                            Logger.error(TAG, "heart beat error", e);
                        }
                    }
                };
                // 每3分钟心跳一次
                heartbeatTimer.schedule(heartbeatTask, 3L * 60L * 1000L, 3L * 60L * 1000L);
                break;
            default:
                break;
        }
        // Returning true tells the scheduler the job is still running, since the heartbeat goes on
        // in the timer thread.
        return true;
    }

    private long sendHeartbeat() {
        PushHeartbeat.send();
        return (10 * 1000L);
    }

    @Override
    public boolean onStopJob(JobParameters params) {

        // Returning false asks the system not to reschedule the job once it is stopped.
        return false;
    }

    public static class TaskType {
        public static final int HEARTBEAT_TASK_TYPE = 1;

    }
}
