/*
 * Lazily builds one process-wide HttpProxyCacheServer whose maximum cache size comes from free
 * external storage and whose cache directory is created if possible. The holder idiom creates it
 * on the first call to any static method. getProxyUrl hands back the original URL when free space
 * gave a zero size, so callers may route every URL through it; listener methods just delegate to
 * the proxy.
 */
package com.welvavan.widget.video;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.welvavan.FilePaths;
import com.welvavan.framework.AppConfig;
import com.welvavan.logger.Logger;

import java.io.File;

public final class VideoCacheManager {

    private static final String TAG = "VideoCache";

    /**
     * 1024 * 1024 * 1024 is 2^30 and fits in int before widening; TEN_GB and FIFTY_GB multiply as
     * long because ONE_GB is long.
     */
    private static final long ONE_GB = 1024 * 1024 * 1024;

    private static final long TEN_GB = ONE_GB * 10;

    private static final long FIFTY_GB = ONE_GB * 50;

    private final long cacheSize;
    private final HttpProxyCacheServer proxy;

    private VideoCacheManager() {
        HttpProxyCacheServer.Builder builder = new HttpProxyCacheServer.Builder(AppConfig.getInstance().getAppContext());
        cacheSize = computeCacheSize();
        // With a zero size the builder keeps its own default limit; the proxy is still built but
        // getProxyUrl bypasses it.
        if (cacheSize > 0) {
            builder.maxCacheSize(cacheSize);
        }

        File videoCacheDir = new File(FilePaths.getVideoCacheDir());
        // A plain file with the directory's name is deleted first so mkdir can succeed; mkdir
        // creates one level only, and if no directory results the builder's default directory is
        // used.
        if (videoCacheDir.exists() && videoCacheDir.isFile()) {
            if (!videoCacheDir.delete()) {
                Logger.e(TAG, "delete file which have the same name with video cache dir failed!");
            }
        }
        if (!videoCacheDir.exists()) {
            if (!videoCacheDir.mkdir()) {
                Logger.e(TAG, "cannot make video cache dir!");
            }
        }
        if (videoCacheDir.exists() && videoCacheDir.isDirectory()) {
            builder.cacheDirectory(videoCacheDir);
        }

        proxy = builder.build();
    }

    /**
     * Under 10 GB free gives 0, 10 GB up to 50 GB gives ONE_GB >> 1 (536,870,912 bytes), 50 GB or
     * more gives 1 GB; for example 20 GB free yields 512 MB.
     */
    private long computeCacheSize() {
        StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long freeSpace;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            freeSpace = sf.getAvailableBytes();
        } else {
            // The cast precedes the multiply so block count times block size cannot overflow int.
            freeSpace = (long) sf.getAvailableBlocks() * sf.getBlockSize();
        }

        long result;
        if (freeSpace < TEN_GB) {
            result = 0L;
        } else if (freeSpace < FIFTY_GB) {
            result = ONE_GB >> 1;
        } else {
            result = ONE_GB;
        }
        return result;
    }

    public static HttpProxyCacheServer getProxy() {
        return SingletonHolder.INSTANCE.proxy;
    }

    public static String getProxyUrl(String url) {
        VideoCacheManager entity = SingletonHolder.INSTANCE;
        if (entity.cacheSize > 0) {
            return entity.proxy.getProxyUrl(url);
        }
        return url;
    }

    public static void registerListener(CacheListener listener, String url) {
        getProxy().registerCacheListener(listener, url);
    }

    public static void unregisterListener(CacheListener listener) {
        getProxy().unregisterCacheListener(listener);
    }

    public static void unregisterListener(CacheListener listener, String url) {
        getProxy().unregisterCacheListener(listener, url);
    }

    /**
     * Class initialization creates the instance on first access and runs once, even with
     * concurrent callers.
     */
    private static final class SingletonHolder {
        private static final VideoCacheManager INSTANCE = new VideoCacheManager();
    }
}
