/*
 * Batches exposure records and sends them to ZoneStatisticsReporter as one list. The first
 * addExposures call in an idle period schedules a flush 30 seconds later on the main looper, and
 * later calls join that batch. When message 4642 from TopicEvents arrives, any scheduled flush is
 * cancelled and the pending list is saved as JSON in ConfigPrefs. init registers that handler and
 * loads the saved list back into the pending batch.
 */
package com.welvavan.tencentgame.statistics;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.pref.ConfigPrefs;

import java.util.ArrayList;
import java.util.List;

public class ExposureStatistics {

    /**
     * Owned by this singleton; filled by init and addExposures, emptied only by flushExposures.
     */
    private List<TencentZoneStatisticsInfo> pendingExposures;
    private Handler sHandler;
    private Runnable flushRunnable;
    /**
     * True while a flush is posted and not yet run or cancelled, so only one flush is queued at a
     * time.
     */
    private boolean flushScheduled;
    private CallbackHandler callbackHandler;

    private ExposureStatistics() {
        this.pendingExposures = new ArrayList<>();
        // Bound to the main looper, so the flush runs on the main thread whatever thread scheduled
        // it.
        this.sHandler = new Handler(Looper.getMainLooper());
        this.flushRunnable = new Runnable() {
            @Override
            public void run() {
                flushExposures();
            }
        };
        this.flushScheduled = false;
        callbackHandler = new CallbackHandler() {

            // Cancelling the flush leaves the records pending; resetting the flag lets the next
            // addExposures schedule a fresh 30 second timer.
            @EventNotifyCenter.MessageHandler(message = 4642)
            public void appEnterBackground() {
                if (flushScheduled) {
                    sHandler.removeCallbacks(flushRunnable);
                    clearFlushScheduled();
                }
                // persist unsent exposures so they can be restored by init()
                ConfigPrefs.getInstance().putString("TENCENT_ZONE_EXPOSURE_STATISTICS_DATA_SAVE", JsonUtils.toJson(pendingExposures));
            }

        };
    }

    public static ExposureStatistics getInstance() {
        return ExposureStatisticsHolder.instance;
    }

    /**
     * Must be called before the 4642 message can be received, since only here is the handler
     * registered with EventNotifyCenter.
     */
    public void init() {
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        // The default of an empty JSON array parses to an empty list, so a first run adds nothing.
        String exposuresJson = ConfigPrefs.getInstance().getString("TENCENT_ZONE_EXPOSURE_STATISTICS_DATA_SAVE", "[]");
        try {
            List<TencentZoneStatisticsInfo> exposures = JsonUtils.parseList(exposuresJson, TencentZoneStatisticsInfo.class);
            if (StringUtils.isNotEmpty(exposures)) {
                pendingExposures.addAll(exposures);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Null or empty input is ignored and schedules nothing. Example: adds at 0 s and 10 s are both
     * sent by the one flush at 30 s.
     */
    public void addExposures(@Nullable List<TencentZoneStatisticsInfo> collection) {
        if (!StringUtils.isEmpty(collection)) {
            pendingExposures.addAll(collection);
            Logger.d("sSubmitExposureList曝光!", JsonUtils.toJson(pendingExposures));

            if (!flushScheduled) {
                sHandler.postDelayed(flushRunnable, 30 * 1000L);
                flushScheduled = true;
            }
        }
    }

    /**
     * reportInfos turns the list into JSON before returning, so clearing it right after does not
     * lose the batch.
     */
    private void flushExposures() {
        ZoneStatisticsReporter.getInstance().reportInfos(pendingExposures);
        pendingExposures.clear();
        clearFlushScheduled();
    }

    private void clearFlushScheduled() {
        flushScheduled = false;
    }

    private static class ExposureStatisticsHolder {
        private static ExposureStatistics instance = new ExposureStatistics();
    }
}
