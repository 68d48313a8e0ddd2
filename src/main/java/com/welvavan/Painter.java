/*
 * Sets up the shared image pipeline once per process. init creates the single Painter, whose
 * constructor builds an ImagePipelineConfig from its PainterConfig and hands it to
 * ImageInitializer. The config combines memory and disk cache limits, a logging request listener,
 * a network fetcher, a bitmap-count tracker and an extra decoder for the ThemeImages format. The
 * tracker and onLowMemory both route through MemoryTrimRegistry, and trimMemoryCache clears caches
 * through the global ImagePipelineFactory, so it only works after the pipeline exists.
 */
package com.welvavan;

import android.content.Context;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.Provider;
import com.welvavan.image.base.cache.disk.DiskCacheConfig;
import com.welvavan.image.base.imagepipeline.cache.MemoryCacheParams;
import com.welvavan.image.init.ImageInitializer;
import com.welvavan.image.pipeline.core.ImagePipelineConfig;
import com.welvavan.image.pipeline.core.ImagePipelineFactory;
import com.welvavan.image.pipeline.decoder.ImageDecoderConfig;
import com.welvavan.image.pipeline.listener.RequestListener;
import com.welvavan.image.pipeline.listener.RequestLoggingListener;
import com.welvavan.image.pipeline.memory.BitmapCounter;
import com.welvavan.image.pipeline.memory.BitmapCounterTracker;
import com.welvavan.logger.Logger;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class Painter {

    private static final String TAG = "Painter";

    private static Painter instance = null;

    /**
     * Fails through Preconditions with this message when neither init nor initialize has run.
     */
    public static Painter getInstance() {
        return Preconditions.checkNotNull(instance, "Painter was not initialized!");
    }

    /**
     * Only the first call takes effect; a later call with a different PainterConfig is ignored
     * without notice.
     */
    public static void init(PainterConfig painterConfig) {
        if (instance == null) {
            instance = new Painter(painterConfig);
        }
    }

    /**
     * The share module's image setup. The pipeline is shared with the app, so it is built here only
     * when the app's start-up has not built it yet, with the app's own cache folder.
     */
    public static void initialize(ImageLoaderConfig config) {
        if (instance == null) {
            init(PainterConfig.builder(AppConfig.getInstance().getAppContext()).setDiskCachePath("cache").build());
        }
    }

    private final PainterConfig painterConfig;

    private ImagePipelineConfig imagePipelineConfig;

    private Painter(PainterConfig painterConfig) {

        // The field is assigned before buildImagePipelineConfig runs because the configure steps
        // read painterConfig. Swapping these two lines would make them read a null field.
        this.painterConfig = Preconditions.checkNotNull(painterConfig);

        ImageInitializer.initialize(painterConfig.getContext(), buildImagePipelineConfig(painterConfig.getContext()));
    }

    private ImagePipelineConfig buildImagePipelineConfig(Context context) {

        // Built once and then reused, so a second call returns the same config object.
        if (imagePipelineConfig == null) {
            ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context);

            configureCache(builder, context);

            configureRequestListeners(builder);

            configureListeners(builder);

            configureDecoder(builder);

            builder.setDebuggable(painterConfig.isDebuggable());

            builder.setImageCacheStatsTracker(painterConfig.getImageCacheStatsTracker());

            imagePipelineConfig = builder.build();
        }
        return imagePipelineConfig;
    }


    private void configureDecoder(ImagePipelineConfig.Builder builder) {
        // Registers the ThemeImages format with its header parser and decoder, so the pipeline can
        // recognise and decode that format alongside the formats it already handles.
        ImageDecoderConfig decoderConfig = ImageDecoderConfig.newBuilder()
            .addDecodingCapability(ThemeImages.THEME_FORMAT, ThemeImages.newHeaderParser(), ThemeImages.newDecoder())
            .build();
        builder.setImageDecoderConfig(decoderConfig);
    }


    /**
     * Each get() returns a fresh tracker instance, and all of them report to the same Painter.
     */
    private Provider<BitmapCounterTracker> memoryTrackerSupplier = new Provider<BitmapCounterTracker>() {
        @Override
        public BitmapCounterTracker get() {
            return getMemoryTracker();
        }

        public BitmapCounterTracker getMemoryTracker() {
            return new BitmapCounterTracker() {
                // Count is compared with >= and size with >, so for example 1000 of 1000 bitmaps
                // triggers a trim, but a size exactly at its maximum does not.
                @Override
                public void onIncrease(BitmapCounter counter) {
                    // 若当前个数或大小达到配置上限，则清理内存
                    if (counter.getCount() >= counter.getMaxCount() || counter.getSize() > counter.getMaxSize()) {
                        Logger.w(TAG, "bitmap counter tracker increase hit to limit");
                        Painter.this.onLowMemory();
                    }
                }

                @Override
                public void onDecrease(BitmapCounter counter) {
                    // do nothing
                }
            };
        }
    };

    private void configureListeners(ImagePipelineConfig.Builder builder) {
        builder.setDownsampleEnabled(true);
        builder.setBitmapCounterTrackerSupplier(memoryTrackerSupplier);
        builder.setNetworkFetcher(new NetworkImageFetcher());
        // The video thumbnail fetcher comes straight from PainterConfig and is null if the builder
        // never set one.
        builder.setVideoThumbnailFetcher(painterConfig.getVideoThumbnailFetcher());
    }

    private void configureRequestListeners(ImagePipelineConfig.Builder builder) {
        Set<RequestListener> requestListeners = new HashSet<>();
        // The set holds one RequestLoggingListener; any further listeners must be added to it
        // before setRequestListeners.
        requestListeners.add(new RequestLoggingListener());
        builder.setRequestListeners(requestListeners);
    }

    /**
     * The memory budget gives three quarters of CacheSizes.MEMORY_CACHE_SIZE to decoded bitmaps
     * and one quarter to encoded images, using integer arithmetic with the multiplication first.
     * For example, with 40,000,000 bytes, bitmaps get 30,000,000 with an entry cap of
     * min(3,750,000, 8,388,608) = 3,750,000. Encoded images get 10,000,000 with an entry cap of
     * min(1,250,000, 5,242,880) = 1,250,000.
     */
    private void configureCache(ImagePipelineConfig.Builder builder, Context context) {
        /*****************bitmap cache*****************/
        int bitmapMaxMemCacheSize = CacheSizes.MEMORY_CACHE_SIZE * 3 / 4;
        int bitmapMaxMemCacheSizeOfEntry;
        bitmapMaxMemCacheSizeOfEntry = Math.min(bitmapMaxMemCacheSize / 8, 8388608);

        // The size and the 1000-entry limit each appear twice, followed by the per-entry cap; keep
        // this argument order when changing any one of them.
        final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
            bitmapMaxMemCacheSize,
            1000,
            bitmapMaxMemCacheSize,
            1000,
            bitmapMaxMemCacheSizeOfEntry);

        /*****************encoded bitmap cache*****************/
        int encodedCacheMaxSize;
        encodedCacheMaxSize = CacheSizes.MEMORY_CACHE_SIZE / 4;

        int encodedCacheMaxSizeOfEntry = Math.min(encodedCacheMaxSize / 8, 5242880);

        final MemoryCacheParams encodedBitmapCacheParams = new MemoryCacheParams(
            encodedCacheMaxSize,
            1000,
            encodedCacheMaxSize,
            1000,
            encodedCacheMaxSizeOfEntry);

        Logger.e(TAG, "Painter configure cache size %d,%d,%d,%d", bitmapMaxMemCacheSize,
            bitmapMaxMemCacheSizeOfEntry, encodedCacheMaxSize, encodedCacheMaxSizeOfEntry);

        /**
         * disk cache
         * */
        File diskCacheDirBase = new File(AppConfig.getInstance().getRootDir(), painterConfig.getDiskCachePath());
        // The base folder, the app root joined with PainterConfig's disk cache path, must exist
        // before getAvailableBytes measures its free space. The images-new subfolder is left for
        // the disk cache to create.
        if (!diskCacheDirBase.exists()) {
            diskCacheDirBase.mkdirs();
        }

        long diskCacheSizeMax = FileUtils.getAvailableBytes(diskCacheDirBase.getPath());
        // The disk cap is half the free space, measured once at start-up, but never more than
        // 104857600 bytes (100 MiB). So 150 MiB free gives 75 MiB, and 1 GiB free gives 100 MiB.
        final long diskCacheSizeMax1 = Math.min(diskCacheSizeMax / 2L, 104857600L);

        // Both suppliers return the same params object on every call, so the limits stay fixed for
        // the life of the process. Memory trims go through MemoryTrimRegistry and disk trims
        // through DiskTrimRegistry.
        builder.setBitmapMemoryCacheParamsSupplier(new Provider<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return getCacheParams();
            }

            public MemoryCacheParams getCacheParams() {
                return bitmapCacheParams;
                }
            })
            .setMemoryTrimmableRegistry(MemoryTrimRegistry.getInstance())
            .setEncodedMemoryCacheParamsSupplier(new Provider<MemoryCacheParams>() {
                @Override
                public MemoryCacheParams get() {
                    return getCacheParams();
                }

                public MemoryCacheParams getCacheParams() {
                    return encodedBitmapCacheParams;
                }
            })
            .setMainDiskCacheConfig(DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(diskCacheDirBase)
                .setBaseDirectoryName("images-new")
                .setDiskTrimmableRegistry(DiskTrimRegistry.getInstance())
                .setMaxCacheSize(diskCacheSizeMax1)
                .build());
    }


    /**
     * Delegates to MemoryTrimRegistry, the registry handed to the pipeline, so the caches
     * registered there are asked to trim. The bitmap tracker calls this when a limit is hit.
     */
    public void onLowMemory() {
        MemoryTrimRegistry.getInstance().onLowMemory();
    }


    /**
     * Clears the image pipeline's memory caches.
     * */
    public void trimMemoryCache() {
        // Uses the global factory rather than this Painter's config, so it depends on
        // ImageInitializer having already set up the pipeline.
        ImagePipelineFactory.getInstance()
            .getImagePipeline()
            .clearMemoryCaches();
    }

}
