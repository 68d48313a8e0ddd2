/*
 * Fetches the current splash entry from the server, saves it in SplashPref and prefetches its
 * image into the image pipeline's disk cache. Later it hands back the entry and its decoded bitmap
 * only while the entry's time window is open. getCachedSplash() and the bitmap loaders read only
 * the saved JSON and the disk cache, never the network, so they return null until a successful
 * requestSplash() has stored an entry. Click reports are POSTs whose replies are ignored. A single
 * instance is shared through a lazily loaded holder class.
 */
package com.welvavan.module.splash;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.welvavan.login.DeviceIdentifier;
import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.IoUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.http.CommonParams;
import com.welvavan.http.JsonRequestSource;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.base.binaryresource.BinaryResource;
import com.welvavan.image.base.cache.common.CacheKey;
import com.welvavan.image.base.cache.disk.FileCache;
import com.welvavan.image.core.common.executors.DataExecutors;
import com.welvavan.image.core.datasource.BaseDataSubscriber;
import com.welvavan.image.init.ImageInitializer;
import com.welvavan.framework.base.datasource.DataSubscriber;
import com.welvavan.image.pipeline.core.ImagePipeline;
import com.welvavan.image.pipeline.core.ImagePipelineFactory;
import com.welvavan.image.pipeline.request.ImageRequest;
import com.welvavan.image.pipeline.request.ImageRequestBuilder;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.SimpleBaseInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

public class SplashModule {

    private static final String TAG = "SplashModule";

    /**
     * The holder class is loaded only when getInstance() first runs, so the instance is created
     * lazily, and JVM class initialisation makes that creation thread-safe.
     */
    private static class SplashModuleHolder {
        static final SplashModule INSTANCE = new SplashModule();
    }

    public static SplashModule getInstance() {
        return SplashModuleHolder.INSTANCE;
    }

    /**
     * 请求闪屏数据
     */
    public void requestSplash() {
        // Adds the device identifiers from DeviceIdentifier as hlx_imei, hlx_android_id and
        // hlx_oaid on top of the default parameters.
        HttpRequest httpRequest = CommonParams.buildCommonParams().withDefaultParams().setUrl(ApiEndpoints.startupImgUrl).addParam("hlx_imei", DeviceIdentifier.getInstance().getImei())
                .addParam("hlx_android_id", DeviceIdentifier.getInstance().getAndroidId()).addParam("hlx_oaid", DeviceIdentifier.getInstance().getOaid()).build();
        JsonRequestSource<SplashPack> dataSource = RequestFactory.newJsonRequest(httpRequest, SplashPack.class);
        dataSource.subscribe(new DataSourceSubscriber<SplashPack>() {
            @Override
            protected void onSuccess(DataSource<SplashPack> dataSource) {
                SplashPack info = dataSource.getResult();

                boolean succ = info != null && info.isSucc();
                if (succ) {
                    Logger.d(TAG, "request splash success " + info.splash);
                    // The entry is saved even when splash is null. SplashPref then removes the
                    // stored entry, so a successful response without a splash clears the old one.
                    SplashPref.getInstance().saveSplash(info.splash);

                    // prefetchImage rejects a null URL through Preconditions.checkNotNull, so
                    // imgUrl must be set whenever splash is present.
                    if (info.splash != null) {
                        prefetchImage(info.splash.imgUrl, null);
                    }
                } else {
                    Logger.e(TAG, "request splash not right " + info);
                }
            }

            @Override
            protected void onFailure(DataSource<SplashPack> dataSource) {
                // On a request failure the previously saved splash is left untouched.
                Logger.e(TAG, "request splash err " + dataSource.getFailureCause());
            }
        }, DataExecutors.uiThreadImmediateExecutor());
    }

    /**
     * @param id 闪屏ID
     * @param isIgnore true代表为忽略点击，false为有效点击
     */
    public void reportSplashClick(long id, boolean isIgnore) {
        // Sends id and the click type as POST parameters, "ignore" when isIgnore is true and
        // "count" otherwise. The reply is not used; only failures are logged.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .setUrl(ApiEndpoints.startupRecordClickUrl)
                .addPostParam("id",String.valueOf(id))
                .addPostParam("startup_click_type", isIgnore ? "ignore" : "count").build();
        JsonRequestSource<SimpleBaseInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSource<SimpleBaseInfo> dataSource) {
            }

            @Override
            protected void onFailure(DataSource<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "request splash statistics err " + dataSource.getFailureCause());
            }
        }, DataExecutors.uiThreadImmediateExecutor());
    }

    public SplashInfo getCachedSplash() {
        SplashInfo splash = SplashPref.getInstance().getCachedSplash();
        Logger.i(TAG, "cache splash " + splash);
        if (splash == null) {
            return null;
        }

        // The window check works in seconds and is half-open. With startTime 1000 and duration
        // 600, the entry is returned for current values 1000 through 1599 and null before 1000 or
        // from 1600 on. An expired entry stays in SplashPref; it is only skipped.
        long current = System.currentTimeMillis() / 1000;
        long splashBegin = splash.startTime;
        long splashEnd = splash.startTime + splash.duration;
        if (current < splashBegin || current >= splashEnd) {
            Logger.w(TAG, "cache splash is out of date, " + current);
            return null;
        }

        return splash;
    }

    public Bitmap getCachedSplashBitmap() {
        SplashInfo splash = getCachedSplash();
        if (splash == null) {
            return null;
        }

        // Reads from disk and decodes on the calling thread. loadCachedSplashBitmap does the same
        // work on a dedicated thread.
        Bitmap bitmap = loadBitmapFromDiskCache(splash.imgUrl);
        Logger.i(TAG, "load cache splash bitmap success " + bitmap);
        return bitmap;
    }

    public void loadCachedSplashBitmap(AsyncTaskCenter.ResultCallback<Bitmap> callback) {
        final SplashInfo cacheSplash = getCachedSplash();
        // With no valid entry the method returns at once and callback is never invoked, so callers
        // must not wait on it.
        if (cacheSplash == null) {
            return;
        }

        // The task captures cacheSplash, so it uses the entry checked above even if the saved one
        // is replaced meanwhile.
        AsyncTaskCenter.getInstance().submitInDedicatedThread(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                return loadCachedBitmap();
            }

            public Bitmap loadCachedBitmap() {
                return loadBitmapFromDiskCache(cacheSplash.imgUrl);
            }
        }, callback);
    }

    /**
     * A shared default subscriber that only logs the prefetch outcome. prefetchImage uses it when
     * the caller passes no subscriber.
     */
    private static DataSubscriber prefetchListener = new BaseDataSubscriber() {
        @Override
        protected void onNewResultImpl(com.welvavan.framework.base.datasource.DataSource dataSource) {
            Logger.i(TAG, "prefetch splash succ " + dataSource);
        }

        @Override
        protected void onFailureImpl(com.welvavan.framework.base.datasource.DataSource dataSource) {
            Logger.e(TAG, "prefetch splash failed " + dataSource);
        }
    };

    public static void prefetchImage(@NonNull String url, DataSubscriber dataSubscriber) {
        Preconditions.checkNotNull(url);
        final DataSubscriber listener = (dataSubscriber == null) ? prefetchListener : dataSubscriber;

        final ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(url));
        builder.setProgressiveRenderingEnabled(false);
        final ImageRequest imageRequest = builder.build();

        // Asks the pipeline to prefetch the image to disk. The listener learns only whether that
        // finished or failed, because the source carries Void.
        final com.welvavan.framework.base.datasource.DataSource<Void> prefetchDataSource = ImageInitializer.getImagePipeline().prefetchToDiskCache(imageRequest, null);
        prefetchDataSource.subscribe(listener, DataExecutors.uiThreadImmediateExecutor());
    }

    public static Bitmap loadBitmapFromDiskCache(String url) {
        ImagePipeline imagePipeline = ImagePipelineFactory.getInstance().getImagePipeline();
        ImageRequest imageRequest = ImageRequest.fromUri(url);
        // Rebuilds the encoded-image cache key from the URL and looks the file up directly in the
        // main file cache. A miss therefore returns null rather than starting a download.
        CacheKey cacheKey = imagePipeline.getCacheKeyFactory().getEncodedCacheKey(imageRequest, null);
        FileCache mainFileCache = ImagePipelineFactory.getInstance().getMainFileCache();
        BinaryResource resource = mainFileCache.getResource(cacheKey);
        if (resource == null) {
            Logger.e(TAG, "binary source is NULL");
            // On a miss the key is also removed from the file cache before null is returned.
            mainFileCache.remove(cacheKey);
            return null;
        }

        InputStream is = null;
        try {
            is = resource.openStream();
            // A null stream gives null, and so does an image BitmapFactory cannot decode.
            return (is == null) ? null : BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            Logger.e(TAG, "decode disk cache err");
        } finally {
            // Closes the stream on every path, including after a successful decode.
            IoUtils.closeQuietly(is);
        }

        // Reached only after an IOException.
        return null;
    }
}
