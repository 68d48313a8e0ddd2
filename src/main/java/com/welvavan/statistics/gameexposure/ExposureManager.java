/*
 * Process-wide buffer that batches exposure records and hands them to StatisticsManager in one
 * report. When no flush is scheduled, addExposures posts flushTask 30 seconds ahead on the main
 * looper. Later additions in that window just join the list, and flush reports the list and clears
 * it. The flushScheduled flag keeps a single delayed task queued. init must run first: it
 * registers the background handler and reloads records saved as JSON in ConfigPrefs. On
 * backgrounding, a pending flush is cancelled and the list is written back there.
 */
package com.welvavan.statistics.gameexposure;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.pref.ConfigPrefs;
import com.welvavan.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 管理曝光数据
 */
public class ExposureManager {
    private static class SingletonHolder {
        private static ExposureManager INSTANCE = new ExposureManager();
    }

    public static ExposureManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // 存储在内存中的待上报项
    private List<ExposureInfo> pendingExposures = new ArrayList<>();

    /**
     * Bound to the main looper, so flushTask and therefore flush run on the main thread.
     */
    private Handler sHandler = new Handler(Looper.getMainLooper());

    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };

    // 记录上报的任务是否已经被调度过
    private boolean flushScheduled = false;

    private ExposureManager() {
    }

    private CallbackHandler backgroundCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(
            message = 4642
        )
        public void appEnterBackground() {
            // 进入后台时取消待执行的上报，并把待上报的曝光点保存到本地
            if (flushScheduled) {
                sHandler.removeCallbacks(flushTask);
                // The flag must be reset along with the cancel, or every later addExposures would
                // skip scheduling and nothing would be reported again.
                clearScheduled();
            }

            ConfigPrefs.getInstance().putString("PREF_GAME_EXPOSURE_SAVE",
                JsonUtils.toJson(pendingExposures)
            );
        }
    };

    public void init() {
        EventNotifyCenter.add(TopicEvents.class, backgroundCallback);

        // 读取上次未上报的曝光点到内存
        String lastSaved = ConfigPrefs.getInstance()
            .getString("PREF_GAME_EXPOSURE_SAVE", "[]");
        // A missing preference falls back to an empty JSON array. A parse failure is swallowed and
        // leaves the list as it was.
        try {
            List<ExposureInfo> items = JsonUtils.parseList(lastSaved, ExposureInfo.class);
            if (StringUtils.isNotEmpty(items)) {
                pendingExposures.addAll(items);
            }
        } catch (Exception ignore) { }
    }

    /**
     * 添加曝光记录到待上报列表
     */
    public void addExposures(@Nullable Collection<ExposureInfo> exposureInfoList) {
        if (!StringUtils.isEmpty(exposureInfoList)) {
            pendingExposures.addAll(exposureInfoList);

            if (!flushScheduled) {
                // 30 秒后上报前面加入的所有曝光点
                sHandler.postDelayed(flushTask, 1000*30);
                flushScheduled = true;
            }
        }
    }

    /**
     * 上报所有待上报的曝光点
     */
    private void flush() {
        StatisticsManager.getInstance().reportGameExposure(pendingExposures);
        pendingExposures.clear();
        // Resetting the flag lets the next addExposures start a new 30-second batch.
        clearScheduled();
    }

    private void clearScheduled() {
        flushScheduled = false;
    }
}
