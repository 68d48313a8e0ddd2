/*
 * Process-wide tracker of daily juvenile usage time. While a listener is registered, a runnable on
 * a private HandlerThread runs every second. It computes the time elapsed since
 * sessionStartMillis, stores it as the app use duration and, once it reaches USE_LIMIT_MS, sets
 * the out-time flag and calls the listeners. syncStartTime derives the start from the stored
 * duration so the count carries over between sessions, and resetDailyUsage clears the stored
 * values once a day.
 */
package com.welvavan.ui.juvenilemodel.usage;

import android.os.Handler;
import android.os.HandlerThread;

import com.welvavan.GlobalConfig;
import com.welvavan.ui.juvenilemodel.bean.JuvenilePlateImposeInfo;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.DateUtils;

import java.util.HashSet;

public class UsageDurationManager {

    public static final String TAG = UsageDurationManager.class.getSimpleName();

    /**
     * 2,400,000 ms is 40 minutes.
     */
    public static final long USE_LIMIT_MS = 2400000L;

    private JuvenilePlateImposeInfo imposeInfo;

    private long sessionStartMillis;

    private UsageDurationManager() {
        final HandlerThread mHandlerThread = new HandlerThread("JuvenileUseDurationThread");
        mHandlerThread.start();
        tickHandler = new Handler(mHandlerThread.getLooper());
    }

    public static UsageDurationManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setImposeInfo(JuvenilePlateImposeInfo info) {
        imposeInfo = info;
    }

    public JuvenilePlateImposeInfo getImposeInfo() {
        return imposeInfo;
    }

    public synchronized void syncStartTime() {
        // For example, with 600000 ms stored the start is set 10 minutes back, so the limit is
        // reached after 30 more minutes of ticks.
        sessionStartMillis = System.currentTimeMillis() - AppPreferences.getInstance().getAppUseDuration();
    }

    private final HashSet<UsageListener> listeners = new HashSet<>();

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // paused stops a tick that is already running from posting itself again after
            // stopTicking.
            if (!paused) {
                updateUsage();
                tickHandler.postDelayed(this, 1000L);
            }
        }
    };
    private final Handler tickHandler;
    private boolean paused;

    public synchronized void registerListener(UsageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            startTicking();
            // Updating at once tells a new listener straight away, on the calling thread, if the
            // limit is already reached.
            updateUsage();
        }
    }

    public synchronized void unregisterListener(UsageListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                stopTicking();
            }
        }
    }

    public synchronized void unregisterAll() {
        listeners.removeAll(listeners);
        stopTicking();
    }

    /**
     * 要点：重置未成年使用时长到零之后打上今日已经重置的标记间隔记录日期，避免
     * 超时之后误入这个逻辑。
     */
    public synchronized void resetDailyUsage() {
        // Runs at most once a day and only when the hour is above 6. updateUsage also records the
        // day when the limit is hit, so a limit reached at 02:00 makes the 07:00 check skip the
        // reset, and the out-time flag stays set. sessionStartMillis is untouched here, so
        // syncStartTime must follow before ticks count from zero.
        if (DateUtils.getCurrentHour() > 6 && !GlobalConfig.isRecordedToday(TAG)) {
            // record today
            GlobalConfig.recordDay(TAG);
            // 重置使用时长标志
            AppPreferences.getInstance().setJuvenileOutTime(false);
            // 设置新时间
            AppPreferences.getInstance().setAppUseDuration(0L);
        }
    }

    private void updateUsage() {
        // 检查使用时长
        long actualTimeOut = System.currentTimeMillis() - sessionStartMillis;

        // 设置使用时长
        AppPreferences.getInstance().setAppUseDuration(actualTimeOut);

        // Once over the limit, every later tick records the day, sets the flag and notifies the
        // listeners again.
        if (actualTimeOut >= USE_LIMIT_MS) {
            GlobalConfig.recordDay(TAG);
            // 设置超时标志
            AppPreferences.getInstance().setJuvenileOutTime(true);
            // notify ui
            notifyListeners();
        }
    }

    private void notifyListeners() {
        final HashSet<UsageListener> cloneListeners;
        synchronized (this) {
            // Listeners are called on a copy taken under the lock, so one may register or
            // unregister during its callback without disturbing the loop.
            cloneListeners = (HashSet<UsageListener>) listeners.clone();
        }
        for (UsageListener cloneListener : cloneListeners) {
            cloneListener.onUsageLimitReached();
        }
    }

    private void startTicking() {
        paused = false;
        tickHandler.postDelayed(tickRunnable, 1000L);
    }

    private void stopTicking() {
        paused = true;
        tickHandler.removeCallbacks(tickRunnable);
    }

    private static class SingletonHolder {

        private static final UsageDurationManager INSTANCE = new UsageDurationManager();
    }
}
