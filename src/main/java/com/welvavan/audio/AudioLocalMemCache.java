/*
 * Keeps an in-memory list of the system ringtones, filled once by a background thread that starts
 * when the singleton is first created. Until that thread finishes, getRingInfos returns the
 * initial empty list; afterwards it returns what RingtoneSettings loaded. An event is posted to
 * the UI thread whether the load succeeds or fails.
 */
package com.welvavan.audio;

import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.ring.RingInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地存储铃声的一个缓存
 */
public class AudioLocalMemCache {

    private static final String TAG = "AudioLocalMemCache";

    /**
     * 铃声缓存的一个记录
     */
    private static List<RingInfo> ringInfoCache = new ArrayList<RingInfo>();

    private static AudioLocalMemCache instance;

    /**
     * Synchronized so that only one instance, and so only one loading thread, is created.
     */
    public synchronized static AudioLocalMemCache getInstance() {
        if (instance == null) {
            instance = new AudioLocalMemCache();
        }
        return instance;
    }

    private AudioLocalMemCache() {
        loadSystemRings();
    }

    private void loadSystemRings() {
        Thread loadThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Logger.v(TAG, "reload all the system audio...");
                try {
                    List<RingInfo> ringInfos = RingtoneSettings.getInstance().loadSystemRings();
                    if (!StringUtils.isEmpty(ringInfos)) {
                        // The reference is replaced only for a non-empty result, so a failure or
                        // an empty query leaves the previous list in place.
                        ringInfoCache = ringInfos;
                    }
                } catch (Exception ex) {
                    Logger.e(TAG, "get system ring info error " + ex);
                }
                // tell the UI that loading the system rings has finished
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 582);
            }
        });
        loadThread.start();
    }

    /**
     * Static, so it reads the cache without creating the instance or starting a load.
     */
    public static List<RingInfo> getRingInfos() {
        return ringInfoCache;
    }
}
