/*
 * Loads each typeface from its asset path once and returns the cached object on later requests.
 * The singleton keeps the AssetManager from its first getInstance call and ignores managers passed
 * on later calls.
 */
package com.welvavan.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 用来缓存字体用的辅助类
 */
public class TypefaceCache {

    private static final String TAG = TypefaceCache.class.getName();

    private Map<String, Typeface> fontCache;            /** 缓存 */
    private AssetManager assetManager;                  /** 字体资源管理器 */
    private static TypefaceCache instance;              /** 实例 */

    /**
     * 私有构造函数
     */
    private TypefaceCache(AssetManager assetManager) {
        this.assetManager = assetManager;
        fontCache = new HashMap<>();
    }

    /**
     * 获得单例对象
     *
     * @return  缓存对象
     */
    public static TypefaceCache getInstance(AssetManager assetManager) {
        if (instance == null) {
            instance = new TypefaceCache(assetManager);
        }
        return instance;
    }

    /**
     * 根据字体的文件路径得到字体
     *
     * @param assets   字体的文件路径
     * @return  创建的字体，如果存在则返回已存在
     */
    public Typeface getFont(String assets) {
        Typeface font = null;
        if (fontCache.containsKey(assets)) {
            font = fontCache.get(assets);
        } else {
            // A failed load is logged and returns null without being cached, so the next request
            // for the same path tries again.
            try {
                font = Typeface.createFromAsset(assetManager, assets);
                // The font is cached only after creation succeeds, so every later hit returns this
                // same Typeface object.
                fontCache.put(assets, font);
            } catch (RuntimeException e) {
                Log.e(TAG, "getFont: Can't create font from asset.", e);
            }
        }
        return font;
    }
}
