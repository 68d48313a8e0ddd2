/*
 * Loads one short sound into a SoundPool and plays it by key, with init, playSound and clear all
 * synchronized on one lock so loading, playing and releasing do not interleave. init runs once
 * until clear releases the pool. playSound loads the pool on first use and then plays; after
 * clear, or for an unknown key, it only reloads and plays nothing on that call.
 */
package com.welvavan.share.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.briveno.R;
import com.welvavan.logger.Logger;
import com.welvavan.share.RapidShareApplication;

import java.util.HashMap;
import java.util.Map;

public class SoundManager {
    private static final String TAG = "SoundManger";
    
    public static final String ENTER_SUCCESS_KEY = "enter_success";
    
    
    private SoundPool soundPool;
    private Map<String, Integer> soundIds;
    
    /**
     * A zero-length array serves only as the monitor; Java monitors are reentrant, so playSound
     * can call clear and init while holding it.
     */
    private byte[] lock = new byte[0];
    
    private boolean loaded = false;
    
    public void init() {
        synchronized (lock) {
            if (loaded) {
                return;
            }
            // Set before loading, so a failed load is not retried until clear runs.
            loaded = true;
            
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
            soundIds = new HashMap<>();
            
            // Stays -1 if loading throws; the entry is still stored and playSound skips it.
            int id = -1;
            try {
                id = soundPool.load(RapidShareApplication.getInstance().getContext(), R.raw.enter_succ, 0);
            } catch (Exception e) {
                Logger.error(TAG, "sound pool load error", e);
            }
            soundIds.put(ENTER_SUCCESS_KEY, id);
        }
    }
    
    public void playSound(String key) {
        synchronized (lock) {
            if (soundIds == null) {
                clear();
                init();
            }
            
            if (!soundIds.containsKey(key)) {
                clear();
                init();
            } else {
                int id = soundIds.get(key);
                
                if (soundPool == null) {
                    return;
                }
                
                if (id != -1) {
                    AudioManager am = (AudioManager)
                            RapidShareApplication.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
                    float stream = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    
                    int streamId = soundPool.play(id, 1, 1, 1, 0, 1.0f);
                    soundPool.setVolume(streamId, stream, stream);
                }
            }
        }
    }
    
    public void clear() {
        synchronized (lock) {
            if (!loaded)
                return;
            loaded = false;
            soundIds.clear();
            
            soundPool.release();
            soundPool = null;
        }
    }
}
