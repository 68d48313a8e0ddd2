/*
 * Remembers which URLs have been read by storing each URL's String hashCode in a private
 * preferences file. getInstance creates the shared instance and loads the stored codes into
 * loadedCodes. recordUrl adds new codes only to pendingCodes, and isRecorded checks both sets.
 * Nothing is written back until saveCodes runs.
 */
package com.welvavan.ui.home;

import android.content.Context;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.prefs.BasePreferences;
import com.welvavan.logger.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * @brief 阅读记录，按URL的哈希值保存
 */
public class ReadArtCache
{
    private final static String ART_KEY_PREFIX = "mineart_";
    private final static int MAX_ART_COUNT = 3000;

    /**
     * Holds the codes read from storage; pendingCodes holds codes recorded this session that were
     * not already loaded, so recordUrl keeps the two sets from overlapping.
     */
    private Set<Integer> loadedCodes = new HashSet<Integer>();
    private Set<Integer> pendingCodes = new HashSet<Integer>();

    private static ReadArtCache instance = null;
    private BasePreferences prefStore = null;

    private Context context = AppConfig.getInstance().getAppContext();

    public ReadArtCache()
    {
        prefStore = new BasePreferences(context, "readart", Context.MODE_PRIVATE);
    }

    public static ReadArtCache getInstance()
    {
        if (instance == null) {
            instance = new ReadArtCache();
            // Loading happens once, on first creation; later calls return the same populated
            // instance.
            instance.loadCodes();
        }
        return instance;
    }

    /**
     * @brief 从本地装载
     */
    public void loadCodes()
    {
        String strKey = ART_KEY_PREFIX + "count";
        int nMaxCount = prefStore.getInt(strKey, 0);
        // Clamps the stored count so that at most MAX_ART_COUNT slots are read.
        if (nMaxCount > MAX_ART_COUNT) {
            nMaxCount = MAX_ART_COUNT;
        }
        for (int idx = 0; idx < nMaxCount; idx++) {
            strKey = ART_KEY_PREFIX + "idx_" + idx;
            int artCode = prefStore.getInt(strKey, 0);
            // A slot value of 0 is treated as empty and skipped.
            if(artCode != 0){
            	Logger.f(this, "idx(%d) code(%d)", idx, artCode);
            	loadedCodes.add(artCode);
            }
        }
    }

    /**
     * @brief 保存到本地
     */
    public void saveCodes()
    {
        // Writes pending codes into slots first, then loaded ones into the slots left, so this
        // session's codes are kept when the cap cuts the list; idx then goes under the count key
        // for loadCodes.
        int idx = 0;
        for (int art : pendingCodes) {
            String strKey = ART_KEY_PREFIX + "idx_" + idx;
            if (idx++ >= MAX_ART_COUNT) {
                break;
            }
            prefStore.putInt(strKey, art);
        }
        if (idx < MAX_ART_COUNT) {
            for (int art : loadedCodes) {
                String strKey = ART_KEY_PREFIX + "idx_" + idx;
                if (idx++ >= MAX_ART_COUNT) {
                    break;
                }
                prefStore.putInt(strKey, art);
            }
        }
        String strKey = ART_KEY_PREFIX + "count";
        prefStore.putInt(strKey, idx);
    }

    /**
     * @brief 记录URL
     */
    public void recordUrl(String url)
    {
        if (url == null) {
            return;
        }

        int art = url.hashCode();
        if (!loadedCodes.contains(art)) {
            pendingCodes.add(art);
        }
    }

    /**
     * @brief 判断URL是否被记录过
     * @return true表示被记录过
     */
    public boolean isRecorded(String url)
    {
        if (url == null) {
            return false;
        }

        int art = url.hashCode();
        return (loadedCodes.contains(art) || pendingCodes.contains(art));
    }
}
