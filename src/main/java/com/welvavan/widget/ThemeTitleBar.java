/*
 * Loads an image from a URI through the image pipeline and shows it as the title bar's background,
 * with an optional low-resolution URI as a second source. setImage stores the request parameters
 * in fields and calls fetchImage. fetchImage first tries the bitmap memory cache; otherwise it
 * builds a data source and subscribes to it on the UI thread executor. Attaching to a window also
 * fetches when no request is submitted. Results, failures and progress all pass through
 * isCurrentDataSource, which drops callbacks from superseded requests. The view owns currentImage
 * and mDrawable and frees them in releaseResources, which runs on detach, on release and before
 * setImage replaces a submitted request.
 */
package com.welvavan.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.utils.AppSettings;
import com.welvavan.framework.base.utils.Provider;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.image.ImageLog;
import com.welvavan.image.backends.CacheLevelConverter;
import com.welvavan.image.base.cache.common.CacheKey;
import com.welvavan.image.base.imagepipeline.animated.factory.AnimatedDrawableFactory;
import com.welvavan.image.base.imagepipeline.cache.MemoryCache;
import com.welvavan.image.base.imagepipeline.common.ImageDecodeOptions;
import com.welvavan.image.base.imagepipeline.common.ResizeOptions;
import com.welvavan.image.base.imagepipeline.image.CloseableImage;
import com.welvavan.image.base.imagepipeline.image.CloseableStaticBitmap;
import com.welvavan.image.core.common.executors.DataExecutors;
import com.welvavan.image.core.common.references.CloseableReference;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSubscriber;
import com.welvavan.image.core.datasource.FirstAvailableDataSourceSupplier;
import com.welvavan.image.drawee.components.RetryManager;
import com.welvavan.image.drawee.controller.AbstractDraweeControllerBuilder;
import com.welvavan.image.drawee.drawable.OrientedDrawable;
import com.welvavan.image.drawee.drawable.ScalingUtils;
import com.welvavan.image.drawee.generic.WrappingUtils;
import com.welvavan.image.pipeline.cache.CacheKeyFactory;
import com.welvavan.image.pipeline.core.ImagePipeline;
import com.welvavan.image.pipeline.core.ImagePipelineFactory;
import com.welvavan.image.pipeline.request.ImageRequest;
import com.welvavan.image.pipeline.request.ImageRequestBuilder;
import com.welvavan.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class ThemeTitleBar extends TitleBar {

    /**
     * Callbacks for one request. onStart runs from setImage before the fetch, onProgress runs only
     * for unfinished updates of the current request, onFinalImage runs once a finished result is
     * the background, and onFailure runs after a finished failure.
     */
    public interface ImageListener {

        /** The request for the picture is about to be sent. */
        default void onStart() {
        }

        /**
         * Receives the drawable that has just been set as the background. The view keeps ownership
         * of it and releases it when the next result replaces it or when the view is released.
         */
        void onFinalImage(@Nullable Drawable drawable);

        default void onProgress(float progress) {
        }

        default void onFailure() {
        }
    }

    private final static String TAG = "ThemeTitleBar";
    /**
     * Shared by all instances, so each submitted request gets a distinct id string; the id is what
     * marks the callbacks of an older request as stale.
     */
    private final static AtomicLong idCounter = new AtomicLong();
    private Uri mUri = null;
    private Config config;
    private Uri lowResUri;
    private boolean mIsAttached;

    /**
     * Image reference behind mDrawable. This view owns it and closes it when it is replaced or
     * released, so the pipeline can free the bitmap.
     */
    @Nullable
    private CloseableReference<CloseableImage> currentImage;

    @Nullable
    private Drawable mDrawable;

    @Nullable
    private RetryManager retryManager;

    /**
     * The request in flight. It is null after a cache hit and after a final result or failure;
     * isCurrentDataSource compares each callback's source against it.
     */
    @Nullable
    private DataSource<CloseableReference<CloseableImage>> dataSource;

    @Nullable
    private String pendingTag;
    /**
     * Set when fetchImage serves a cache hit or starts a request. While it is set, attachAndFetch
     * does not fetch again, and setImage releases the old request first.
     */
    private boolean isRequestSubmitted;
    private boolean retainImageOnFailure;
    private boolean hasFetchFailed;
    /**
     * Id of the latest network request, generated after its data source is created. A cache hit
     * keeps the previous value.
     */
    private String mId;
    private ThemeTitleBar.ImageListener imageListener;

    /**
     * Set by createDataSource and cleared by setImage. The first fetch after setImage therefore
     * never hits the cache; only later fetches, such as a reattach after detach, can reuse the
     * key.
     */
    private CacheKey cacheKey;
    private MemoryCache<CacheKey, CloseableImage> bitmapCache;
    private ResizeOptions imageOptions;
    private ResizeOptions thumbnailOptions;

    public ThemeTitleBar(Context context) {
        super(context);
        init();
    }

    public ThemeTitleBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    /**
     * Calls releaseResources on a new view to put the request flags in their idle state.
     * retainImageOnFailure starts false, so a final failure falls back to the error resource.
     */
    private void init() {
        this.bitmapCache = ImagePipelineFactory.getInstance().getBitmapMemoryCache();
        this.mIsAttached = false;
        this.releaseResources();
        this.retainImageOnFailure = false;
        if (this.retryManager != null) {
            this.retryManager.init();
        }
    }

    public void release() {
        if (this.retryManager != null) {
            this.retryManager.reset();
        }
        this.releaseResources();
    }

    /**
     * Closes the data source first, so its later callbacks no longer match, then drops the
     * drawable and closes the image reference. Afterwards the view is idle and a new fetch may
     * start.
     */
    private void releaseResources() {
        boolean wasRequestSubmitted = this.isRequestSubmitted;
        this.isRequestSubmitted = false;
        this.hasFetchFailed = false;
        if (this.dataSource != null) {
            this.dataSource.close();
            this.dataSource = null;
        }
        if (this.mDrawable != null) {
            // Clears the background only while it is still this view's drawable, so a background
            // set elsewhere stays.
            if (this.getBackground() == this.mDrawable) {
                this.setBackgroundDrawable(null);
            }
            this.releaseDrawable(this.mDrawable);
        }
        if (this.pendingTag != null) {
            this.pendingTag = null;
        }
        this.mDrawable = null;
        if (this.currentImage != null) {
            this.logImageEvent("release", this.currentImage);
            this.closeImage(this.currentImage);
            this.currentImage = null;
        }
    }

    /**
     * Asks the pipeline's key factory for the key it uses for the decoded bitmap, taking the
     * postprocessed variant when the request has a postprocessor. Without a factory or request it
     * returns null, which turns off the cache lookup in getCachedImage.
     */
    private CacheKey buildCacheKey(ImageRequest imageRequest) {
        CacheKeyFactory cacheKeyFactory = ImagePipelineFactory.getInstance()
                .getImagePipeline()
                .getCacheKeyFactory();
        CacheKey cacheKey = null;
        if (cacheKeyFactory != null && imageRequest != null) {
            if (imageRequest.getPostprocessor() != null) {
                cacheKey = cacheKeyFactory.getPostprocessedBitmapCacheKey(imageRequest, null);
            } else {
                cacheKey = cacheKeyFactory.getBitmapCacheKey(imageRequest, null);
            }
        }
        return cacheKey;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attachAndFetch();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.onDetach();
    }

    /**
     * Shortcut with no low-res URI and no resize options.
     */
    public void setImage(@NonNull Uri uri, @NonNull Config config, ThemeTitleBar.ImageListener callabck) {
        this.setImage(uri, (Uri) null, (ResizeOptions) null, (ResizeOptions) null, config, callabck);
    }

    /**
     * Every parameter is stored before anything else, because fetchImage and createDataSource read
     * them from fields. Releasing a submitted request first closes its source, so its pending
     * callbacks fail isCurrentDataSource.
     */
    public void setImage(Uri uri, Uri lowResUri, ResizeOptions options, ResizeOptions thumbOptions, Config config, ThemeTitleBar.ImageListener callabck) {
        this.cacheKey = null;
        this.mUri = uri;
        this.lowResUri = lowResUri;
        this.config = config;
        this.imageListener = callabck;
        this.imageOptions = options;
        this.thumbnailOptions = thumbOptions;
        if (this.isRequestSubmitted) {
            this.release();
        }
        // onStart fires even when uri or config is null and fetchImage then does nothing.
        if (callabck != null) {
            callabck.onStart();
        }
        this.fetchImage();
    }

    /**
     * A non-null URI whose string form is empty counts as absent.
     */
    private boolean hasLowResUri() {
        return lowResUri != null && StringUtils.length(this.lowResUri.toString()) > 0;
    }

    /**
     * After a detach, release has cleared isRequestSubmitted, so reattaching fetches the last URI
     * again. While a request is still submitted, nothing happens.
     */
    private void attachAndFetch() {
        this.mIsAttached = true;
        if (!this.isRequestSubmitted) {
            this.fetchImage();
        }
    }

    private void fetchImage() {
        if (mUri != null && config != null) {
            CloseableReference<CloseableImage> closeableImage = this.getCachedImage();
            // A full-quality cached bitmap is shown at once. dataSource stays null, so
            // isCurrentDataSource accepts the null source, and the result counts as finished, with
            // progress 1.
            if (closeableImage != null) {
                this.dataSource = null;
                this.isRequestSubmitted = true;
                this.hasFetchFailed = false;
                this.onNewResult(this.mId, this.dataSource, closeableImage, 1.0F, true, true);
            } else {
                this.isRequestSubmitted = true;
                this.hasFetchFailed = false;
                this.dataSource = this.createDataSource();
                if (ImageLog.isLoggable(0)) {
                    Logger.v(TAG, String.format("controller %x %s: submitRequest:" + " dataSource: %x", new Object[]{Integer.valueOf(System.identityHashCode(this)), this.mId, Integer.valueOf(System.identityHashCode(this.dataSource))}));
                }
                // The subscriber captures this id. A later setImage generates a new one, which
                // makes every callback of this subscriber stale.
                this.mId = generateId();
                final String id = this.mId;
                final boolean wasImmediate = this.dataSource.hasResult();
                // Callbacks go through the UI thread executor, so the view and its fields are
                // updated on the UI thread.
                this.dataSource.subscribe(new DataSubscriber<CloseableReference<CloseableImage>>() {
                    @Override
                    public void onNewResult(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        boolean isFinished = dataSource.isFinished();
                        float progress = dataSource.getProgress();
                        CloseableReference<CloseableImage> image = dataSource.getResult();
                        if (image != null) {
                            ThemeTitleBar.this.onNewResult(id, dataSource, image, progress, isFinished, wasImmediate);
                        } else if (isFinished) {
                            ThemeTitleBar.this.onFailure(id, dataSource, new NullPointerException(), true);
                        }
                    }

                    @Override
                    public void onFailure(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        ThemeTitleBar.this.onFailure(id, dataSource, dataSource.getFailureCause(), true);
                    }

                    @Override
                    public void onProgressUpdate(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        boolean isFinished = dataSource.isFinished();
                        float progress = dataSource.getProgress();
                        ThemeTitleBar.this.onProgress(id, dataSource, progress, isFinished);
                    }
                }, DataExecutors.uiThreadExecutor());
            }
        }
    }

    /**
     * Builds the full request with the resize options and with decode options taken from config,
     * and records its cache key for later lookups. When a low-res URI exists, the full request and
     * then the thumbnail request are combined in that order into a
     * FirstAvailableDataSourceSupplier. The thumbnail request carries only thumbnailOptions, with
     * no decode options.
     */
    protected DataSource<CloseableReference<CloseableImage>> createDataSource() {
        ImageRequestBuilder builder = ImageRequestBuilder
                .newBuilderWithSource(mUri)
                .setResizeOptions(this.imageOptions);
        ImageDecodeOptions decodeOptions = ImageDecodeOptions
                .newBuilder()
                .setHighQualityAnimated(this.config.animatedConfig.highQualityAnimated)
                .setDownsampleEnabled(config.isDownsampleEnabled())
                .build();
        builder.setImageDecodeOptions(decodeOptions);

        ImageRequest imageRequest = builder.build();
        cacheKey = buildCacheKey(imageRequest);
        Provider<DataSource<CloseableReference<CloseableImage>>> supplier = this
                .createFullFetchSupplier(imageRequest);
        if (supplier != null && this.hasLowResUri()) {
            builder = ImageRequestBuilder
                    .newBuilderWithSource(lowResUri)
                    .setResizeOptions(this.thumbnailOptions);

            List<Provider<DataSource<CloseableReference<CloseableImage>>>> suppliers = new ArrayList<>(
                    2);
            suppliers.add(supplier);
            suppliers.add(this.createFullFetchSupplier(builder.build()));
            supplier = FirstAvailableDataSourceSupplier.create(suppliers);
        }
        return supplier.get();
    }

    /**
     * A stale result is closed together with its source. Otherwise the drawable is built first; if
     * that throws, the image is closed and the case becomes a failure. The new pair replaces the
     * current one before it is shown. The finally block frees the previous drawable and image only
     * when they differ from the new ones, so a repeated result is not closed while on screen.
     * Example: a low-res intermediate result is shown and later released when the final image
     * arrives.
     */
    private void onNewResult(String id, DataSource<CloseableReference<CloseableImage>> dataSource, @Nullable CloseableReference<CloseableImage> image, float progress, boolean isFinished, boolean wasImmediate) {
        if (!this.isCurrentDataSource(id, dataSource)) {
            this.logImageEvent("ignore_old_datasource @ onNewResult", image);
            this.closeImage(image);
            dataSource.close();
        } else {
            Drawable drawable;
            try {
                drawable = this.createDrawable(image);
            } catch (Exception ex) {
                this.logImageEvent("drawable_failed @ onNewResult", image);
                this.closeImage(image);
                this.onFailure(id, dataSource, ex, isFinished);
                return;
            }

            CloseableReference<CloseableImage> previousImage = this.currentImage;
            Drawable previousDrawable = this.mDrawable;
            this.currentImage = image;
            this.mDrawable = drawable;

            try {
                // A finished result ends the request: the field is cleared and the source is
                // closed, while the image stays alive through currentImage.
                if (isFinished) {
                    this.logImageEvent("set_final_result @ onNewResult", image);
                    this.dataSource = null;
                    if (dataSource != null) {
                        dataSource.close();
                    }
                    this.setBackgroundDrawable(this.mDrawable);
                    if (imageListener != null) {
                        imageListener.onFinalImage(drawable);
                    }
                } else {
                    this.logImageEvent("set_intermediate_result @ onNewResult", image);
                    this.setBackgroundDrawable(this.mDrawable);
                }
            } finally {
                if (previousDrawable != null && previousDrawable != drawable) {
                    this.releaseDrawable(previousDrawable);
                }

                if (previousImage != null && previousImage != image) {
                    this.logImageEvent("release_previous_result @ onNewResult", previousImage);
                    this.closeImage(previousImage);
                }
            }

        }
    }

    /**
     * Intermediate failures are only logged. A final failure clears and closes the source and sets
     * hasFetchFailed. It then keeps the last drawable if retainImageOnFailure is set; otherwise it
     * shows config.errorHolder when that is positive and no tap retry applies.
     */
    private void onFailure(String id, DataSource<CloseableReference<CloseableImage>> dataSource, Throwable throwable, boolean isFinished) {
        if (!this.isCurrentDataSource(id, dataSource)) {
            this.logFailure("ignore_old_datasource @ onFailure", throwable);
            dataSource.close();
        } else if (isFinished) {
            this.logFailure("final_failed @ onFailure", throwable);
            this.dataSource = null;
            if (dataSource != null) {
                dataSource.close();
            }
            this.hasFetchFailed = true;
            if (this.retainImageOnFailure && this.mDrawable != null) {
                this.setBackgroundDrawable(this.mDrawable);
            } else if (!this.isRetryable() && config.errorHolder > 0) {
                this.setBackgroundResource(config.errorHolder);
            }
            if (imageListener != null) {
                this.imageListener.onFailure();
            }
        } else {
            this.logFailure("intermediate_failed @ onFailure", throwable);
        }

    }

    /**
     * Finished updates are not passed on here, because they reach the listener through onNewResult
     * or onFailure.
     */
    private void onProgress(String id, DataSource<CloseableReference<CloseableImage>> dataSource, float progress, boolean isFinished) {
        if (!this.isCurrentDataSource(id, dataSource)) {
            this.logFailure("ignore_old_datasource @ onProgress", (Throwable) null);
            dataSource.close();
        } else if (!isFinished && imageListener != null) {
            imageListener.onProgress(progress);
        }
    }

    protected void closeImage(@Nullable CloseableReference<CloseableImage> image) {
        CloseableReference.closeSafely(image);
    }

    /**
     * Hook for subclasses to free a drawable that leaves the view; this class does nothing in it.
     */
    protected void releaseDrawable(@Nullable Drawable drawable) {

    }

    /**
     * A static bitmap becomes a BitmapDrawable, wrapped in an OrientedDrawable when the rotation
     * angle is neither 0 nor -1; for example, 90 gives a rotated drawable. Other images go through
     * the animated drawable factory with FIT_CENTER scaling, and they start animating when
     * config.animatedConfig.autoAnimated is set. A missing image, or no animated factory, throws,
     * and onNewResult turns that into a failure.
     */
    protected Drawable createDrawable(CloseableReference<CloseableImage> image) {
        if (image == null || image.get() == null) {
            throw new UnsupportedOperationException("Unrecognized image class: " + image);
        }
        CloseableImage closeableImage = image.get();
        Drawable withScaleType;
        if (closeableImage instanceof CloseableStaticBitmap) {
            CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) closeableImage;
            withScaleType = new BitmapDrawable(getResources(), closeableStaticBitmap.getUnderlyingBitmap());
            if (closeableStaticBitmap.getRotationAngle() != 0 && closeableStaticBitmap.getRotationAngle() != -1) {
                withScaleType = new OrientedDrawable(withScaleType, closeableStaticBitmap.getRotationAngle());
            }
            return withScaleType;
        }

        if (ImagePipelineFactory.getInstance()
                .getAnimatedFactory() != null) {
            AnimatedDrawableFactory drawableFactory = ImagePipelineFactory.getInstance()
                    .getAnimatedFactory()
                    .getAnimatedDrawableFactory(AppConfig
                            .getInstance()
                            .getAppContext());
            Drawable drawable = drawableFactory.create(image.get());
            withScaleType = WrappingUtils.maybeWrapWithScaleType(drawable, ScalingUtils.fromImageViewScaleType(ImageView.ScaleType.FIT_CENTER));
            if (drawable instanceof Animatable && config.animatedConfig.autoAnimated) {
                ((Animatable) drawable).start();
            }
            return withScaleType;
        }

        throw new UnsupportedOperationException("Unrecognized image class: " + image);
    }

    /**
     * True only after a final failure, when a retry manager exists and allows tap-to-retry. While
     * it is true, the error placeholder is withheld.
     */
    private boolean isRetryable() {
        return this.hasFetchFailed && this.retryManager != null && this.retryManager.shouldRetryOnTap();
    }

    /**
     * Each line carries the view's identity hash and the current request id, so the log lines of
     * one request can be matched.
     */
    private void logFailure(String messageAndMethod, Throwable throwable) {
        String format = "controller %x %s: %s: failure: %s";
        Object[] objs = new Object[]{Integer.valueOf(System.identityHashCode(this)), this.mId, messageAndMethod, throwable};
        Logger.w(TAG, String.format(format, objs));
    }

    private void logImageEvent(String messageAndMethod, CloseableReference<CloseableImage> image) {
        String format = "controller %x %s: %s: image: %s %x";
        Object[] objs = new Object[]{Integer.valueOf(System.identityHashCode(this)), this.mId, messageAndMethod, this.getImageClassName(image), Integer.valueOf(this.getImageIdentity(image))};
        Logger.v(TAG, String.format(format, objs));
    }

    protected String getImageClassName(@Nullable CloseableReference<CloseableImage> image) {
        return image != null ? image.getClass()
                .getSimpleName() : "<null>";
    }

    protected int getImageIdentity(@Nullable CloseableReference<CloseableImage> image) {
        return System.identityHashCode(image);
    }

    private Provider<DataSource<CloseableReference<CloseableImage>>> createFullFetchSupplier(ImageRequest imageRequest) {
        return this.createSupplier(imageRequest, AbstractDraweeControllerBuilder.CacheLevel.FULL_FETCH);
    }

    /**
     * The pipeline call is deferred until get(), so each request starts only when its supplier is
     * asked for it. The cache level is converted to the pipeline's request level.
     */
    private Provider<DataSource<CloseableReference<CloseableImage>>> createSupplier(final ImageRequest imageRequest, final AbstractDraweeControllerBuilder.CacheLevel cacheLevel) {
        return new Provider() {
            @Override
            public Object get() {
                return fetchDataSource();
            }

            public DataSource<CloseableReference<CloseableImage>> fetchDataSource() {
                ImagePipeline imagePipeline = ImagePipelineFactory.getInstance().getImagePipeline();
                return imagePipeline.fetchDecodedImage(imageRequest, null, CacheLevelConverter.toRequestLevel(cacheLevel));
            }

            @Override
            public String toString() {
                return AppSettings.toStringHelper(this)
                        .addValue("request", imageRequest.toString())
                        .toString();
            }
        };
    }

    private void onDetach() {
        this.mIsAttached = false;
        this.release();
    }

    /**
     * Returns the cached reference only when it is full quality. A lower-quality hit is closed at
     * once, so the cache entry is not held, and the null result sends fetchImage to the pipeline.
     */
    protected CloseableReference<CloseableImage> getCachedImage() {
        CloseableReference<CloseableImage> closeableImage;
        if (this.bitmapCache != null && cacheKey != null) {
            closeableImage = this.bitmapCache.get(cacheKey);
            if (closeableImage != null && !closeableImage.get()
                    .getQualityInfo()
                    .isOfFullQuality()) {
                closeableImage.close();
                closeableImage = null;
            }
        } else {
            closeableImage = null;
        }

        return closeableImage;
    }

    /**
     * Accepts a callback when both sources are null, which is the cache-hit path, or when the id,
     * the source instance and the submitted flag all match. Example: after setImage with a new
     * URI, the old subscriber's id and source differ, so its results are closed.
     */
    private boolean isCurrentDataSource(String id, DataSource<?> dataSource) {
        return dataSource == null && this.dataSource == null || id.equals(this.mId) && dataSource == this.dataSource && this.isRequestSubmitted;
    }

    @Override
    public String toString() {
        return AppSettings.toStringHelper(this)
                .addFlag("isAttached", this.mIsAttached)
                .addFlag("isRequestSubmitted", this.isRequestSubmitted)
                .addFlag("hasFetchFailed", this.hasFetchFailed)
                .addValue("fetchedImage", this.getImageIdentity(this.currentImage))
                .toString();
    }

    protected static String generateId() {
        return String.valueOf(idCounter.getAndIncrement());
    }

    /**
     * Parcels the URI and low-res URI as strings and the config as a Parcelable. The Parcel
     * constructor must read them in the same order that writeToParcel writes them.
     */
    static class SavedState extends BaseSavedState {

        String uri;
        Config config;
        String lowResUri;

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return readFromParcel(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return newSavedStateArray(size);
            }

            public SavedState readFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newSavedStateArray(int size) {
                return new SavedState[size];
            }

        };

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            uri = in.readString();
            lowResUri = in.readString();
            config = in.readParcelable(Config.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(uri);
            dest.writeString(lowResUri);
            dest.writeParcelable(config, 0);
        }
    }
}
