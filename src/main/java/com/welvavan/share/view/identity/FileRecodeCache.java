/*
 * Lazily created singleton wrapping a HashMap of FileRecode entries keyed by string. clearAll
 * discards both the map and the singleton, after which the old object ignores puts and returns
 * null from getRecodes, while getInstance builds a fresh cache.
 */
package com.welvavan.share.view.identity;

import com.welvavan.share.dao.FileRecode;

import java.util.HashMap;
import java.util.Map;

public class FileRecodeCache {
    private static FileRecodeCache instance = null;
    
    private Map<String, FileRecode> recodes = null;
    
    private FileRecodeCache() {
        recodes = new HashMap<String, FileRecode>();
    }
    
    public static FileRecodeCache getInstance() {
        if (instance == null) {
            instance = new FileRecodeCache();
        }

        return instance;
    }

    /**
     * Clear cache data
     */
    public void clear() {
        if(recodes != null) {
            recodes.clear();
        }
    }

    public void clearAll() {
        if (recodes != null) {
            recodes.clear();
            recodes = null;
        }

        instance = null;
    }
    
    public void putRecode(String key, FileRecode recode) {
        if(recodes != null) {
            recodes.put(key, recode);
        }
    }
    
    public void putAllRecodes(Map<String, FileRecode> map) {
        if(recodes != null) {
            // Entries from map overwrite existing ones with the same key; map must be non-null.
            for(String key : map.keySet()) {
                recodes.put(key, map.get(key));
            }
        }
    }
    
    /**
     * Returns the live map, not a copy, so callers' changes affect the cache.
     */
    public Map<String, FileRecode> getRecodes() {
        return recodes;
    }
}
