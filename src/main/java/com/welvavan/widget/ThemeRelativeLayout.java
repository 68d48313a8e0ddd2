/*
 * A RelativeLayout that loads an image through the image pipeline and shows it as its own
 * background, optionally starting with a low-resolution preview. A caller hands a URI and Config
 * to setImage or setImageWithOptions; submitRequest first checks the bitmap memory cache and
 * otherwise builds a data source whose subscriber feeds onNewResult, onFailure and onProgress,
 * which then report to an ImageLoadCallback. Each request takes a fresh id from a counter shared
 * by all instances, and isCurrentDataSource compares that id and the data source instance so that
 * results of superseded requests are closed and dropped. The view holds one image reference, plus
 * the drawable built from it, at a time; release and detaching close both, and attaching again
 * resubmits the stored request.
 */
package com.welvavan.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.utils.AppSettings;
import com.welvavan.framework.base.utils.Provider;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.image.ImageLog;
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
import com.welvavan.image.core.datasource.IncreasingQualityDataSourceSupplier;
import com.welvavan.image.drawee.components.RetryManager;
import com.welvavan.image.drawee.controller.AbstractDraweeControllerBuilder;
import com.welvavan.image.drawee.drawable.OrientedDrawable;
import com.welvavan.image.drawee.drawable.ScalingUtils;
import com.welvavan.image.drawee.generic.WrappingUtils;
import com.welvavan.image.backends.CacheLevelConverter;
import com.welvavan.image.pipeline.cache.CacheKeyFactory;
import com.welvavan.image.pipeline.core.ImagePipeline;
import com.welvavan.image.pipeline.core.ImagePipelineFactory;
import com.welvavan.image.pipeline.request.ImageRequest;
import com.welvavan.image.pipeline.request.ImageRequestBuilder;
import com.welvavan.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class ThemeRelativeLayout extends RelativeLayout {
    /**
     * The request inputs, from mUri through thumbOptions, outlive release so that
     * onAttachedToWindow can resubmit the same request after a detach.
     */
    private Uri mUri;
    private Uri lowResUri;
    private Config config;
    private ResizeOptions options;
    private ResizeOptions thumbOptions;
    /**
     * True from the moment submitRequest starts a fetch or applies a cached image until
     * clearState; isCurrentDataSource rejects every pipeline callback while it is false.
     */
    private boolean requestSubmitted;
    private boolean hasFetchFailed;

    /**
     * The drawable currently used as background; it is built from imageRef and is released
     * together with it.
     */
    @Nullable
    private Drawable mDrawable;
    @Nullable
    private RetryManager controller;
    /**
     * The in-flight fetch; it is null once a final result or failure has arrived, or when the
     * image came straight from the memory cache.
     */
    @Nullable
    private DataSource<CloseableReference<CloseableImage>> dataSource;

    private static final String TAG = "ThemeRelativeLayout";

    /**
     * Read directly by getCachedImage, so an already decoded full-quality bitmap is shown without
     * subscribing to a new data source.
     */
    private MemoryCache<CacheKey, CloseableImage> bitmapCache;
    /**
     * Set by createDataSource and cleared by setImageWithOptions, so the cache lookup in
     * submitRequest can only hit on a resubmission of the same request, such as after detaching
     * and re-attaching.
     */
    private CacheKey cacheKey;
    /**
     * The reference this view owns; it must stay open while mDrawable displays its bitmap and is
     * closed by clearState or when a newer result replaces it.
     */
    @Nullable private CloseableReference<CloseableImage> imageRef;
    private boolean mIsAttached;
    /**
     * Id of the latest fetch; the subscriber captures it so that callbacks can be matched against
     * it later.
     */
    private String mId;
    @Nullable private String pendingId;

    /**
     * Static, so ids are unique across every instance of this view.
     */
    private static final AtomicLong requestIdCounter = new AtomicLong();
    private ImageLoadCallback callback;

    /**
     * When true, a final failure keeps the last fetched drawable instead of showing the error holder.
     */
    private boolean retainImageOnFailure;

    public ThemeRelativeLayout(Context context) {
        super(context);
        init();
    }

    public ThemeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ThemeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Shared by all three constructors; runs clearState so the view starts with no submitted
     * request, no drawable and no open reference.
     */
    private void init() {
        this.bitmapCache = ImagePipelineFactory.getInstance().getBitmapMemoryCache();
        mIsAttached = false;
        clearState();
        retainImageOnFailure = false;
        if (controller != null) {
            controller.init();
        }
    }

    /**
     * Public entry point for dropping the current image; also used by setImageWithOptions before a
     * new request and by onDetach.
     */
    public void release() {
        if (controller != null) {
            controller.reset();
        }
        clearState();
    }

    /**
     * Order matters: the background is detached from the view before the drawable is released and
     * its image reference closed, so the view is not left drawing a bitmap whose reference is
     * already closed.
     */
    private void clearState() {
        boolean wasRequestSubmitted = requestSubmitted;
        requestSubmitted = false;
        hasFetchFailed = false;
        if (dataSource != null) {
            dataSource.close();
            dataSource = null;
        }
        if (mDrawable != null) {
            // The background is cleared only when it is still this view's drawable; a background
            // set in another way, for example the error holder resource, is left in place.
            if (getBackground() == mDrawable) {
                setBackgroundDrawable(null);
            }
            releaseDrawable(mDrawable);
        }
        if (pendingId != null) {
            pendingId = null;
        }
        mDrawable = null;
        if (imageRef != null) {
            logImage("release", imageRef);
            closeImageRef(imageRef);
            imageRef = null;
        }
    }

    /**
     * Chooses the postprocessed key when the request has a postprocessor and the plain bitmap key
     * otherwise, so the key matches the memory cache entry for that request; returns null if the
     * pipeline has no key factory.
     */
    private CacheKey getCacheKey(ImageRequest imageRequest) {
        CacheKeyFactory cacheKeyFactory = ImagePipelineFactory.getInstance().getImagePipeline().getCacheKeyFactory();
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

    /**
     * Starts loading only when a request is stored and none is active; a request set before
     * attachment has already been submitted by setImageWithOptions.
     */
    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        maybeSubmitRequest();
    }

    /**
     * Detaching releases the image and data source but keeps mUri and config, so a later attach
     * loads them again.
     */
    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDetach();
    }

    public void setImage(@NonNull Uri uri, @NonNull Config config, ImageLoadCallback callback) {
        setImageWithOptions(uri, null, null, null, config, callback);
    }

    /**
     * The low-resolution URI and both ResizeOptions may be null; a null lowResUri means no preview
     * request is built. The request is submitted at once whether or not the view is attached.
     */
    public void setImageWithOptions(Uri uri, Uri lowResUri, ResizeOptions options,
                                   ResizeOptions thumbOptions, Config config, ImageLoadCallback callback) {
        cacheKey = null;
        mUri = uri;
        this.lowResUri = lowResUri;
        this.config = config;
        this.callback = callback;
        this.options = options;
        this.thumbOptions = thumbOptions;
        // Closes the previous fetch and image first, so callbacks from the old data source fail
        // isCurrentDataSource and are discarded.
        if (requestSubmitted) {
            release();
        }
        submitRequest();
    }

    /**
     * A URI whose string form is empty counts as absent, so no thumbnail request is made for it.
     */
    private boolean hasLowResUri() {
        return lowResUri != null && StringUtils.length(lowResUri.toString()) > 0;
    }

    private void maybeSubmitRequest() {
        mIsAttached = true;
        if (!requestSubmitted) {
            submitRequest();
        }
    }

    /**
     * Does nothing until both mUri and config are set; config is read by createDataSource, so it
     * must not be null.
     */
    private void submitRequest() {
        if (mUri != null && config != null) {
            final CloseableReference<CloseableImage> closeableImage = getCachedImage();

            // Cache hit path: the cached reference is passed on with progress 1.0 and isFinished
            // true, so onNewResult treats it as final. dataSource is left null, and
            // isCurrentDataSource accepts a null source when the field is also null.
            if (closeableImage != null) {
                dataSource = null;
                requestSubmitted = true;
                hasFetchFailed = false;
                onNewResult(mId, dataSource, closeableImage, 1.0f, true, true);
            } else {
                requestSubmitted = true;
                hasFetchFailed = false;
                // createDataSource also sets cacheKey as a side effect, which later resubmissions
                // use for the cache lookup.
                dataSource = createDataSource();
                if (ImageLog.isLoggable(0)) {
                    Logger.v(TAG,
                            String.format(
                                    "controller %x %s: submitRequest: dataSource: %x",
                                    System.identityHashCode(this),
                                    mId,
                                    System.identityHashCode(dataSource)
                            ));
                }

                // A new id is taken only for real fetches; the final copy is captured by the
                // anonymous subscriber so its callbacks carry the id of this request.
                mId = ThemeRelativeLayout.nextRequestId();
                final String id = mId;

                // Records whether the data source already held a result before the subscriber was
                // attached.
                final boolean wasImmediate = dataSource.hasResult();
                DataSubscriber<CloseableReference<CloseableImage>> dataSubscriber =
                        new DataSubscriber<CloseableReference<CloseableImage>>() {
                    @Override
                    public void onNewResult(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        boolean isFinished = dataSource.isFinished();
                        float progress = dataSource.getProgress();
                        CloseableReference<CloseableImage> image = dataSource.getResult();
                        // A result reference is forwarded even when the fetch has not finished, so
                        // intermediate images, such as the thumbnail or progressive scans, are
                        // shown as they arrive.
                        if (image != null) {
                            ThemeRelativeLayout.this.onNewResult(id, dataSource, image, progress, isFinished, wasImmediate);
                        } else if (isFinished) {
                            ThemeRelativeLayout.this.onFailure(id, dataSource, new NullPointerException(), true);
                        }
                    }

                    @Override
                    public void onFailure(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        ThemeRelativeLayout.this.onFailure(id, dataSource, dataSource.getFailureCause(), true);
                    }

                    @Override
                    public void onProgressUpdate(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        boolean isFinished = dataSource.isFinished();
                        float progress = dataSource.getProgress();
                        onProgress(id, dataSource, progress, isFinished);
                    }
                };
                // The executor passed here decides the thread on which the subscriber callbacks,
                // and so all background and callback changes, run.
                dataSource.subscribe(dataSubscriber,
                        DataExecutors.uiThreadImmediateExecutor());
            }
        }
    }

    /** Creates the data source that will be used to fetch the image. */
    protected DataSource<CloseableReference<CloseableImage>> createDataSource() {
        // The full-size request uses options, while the thumbnail request further down uses
        // thumbOptions and does not get these decode options.
        final ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(mUri)
                .setResizeOptions(options);
        final ImageDecodeOptions decodeOptions = ImageDecodeOptions
                .newBuilder()
                .setHighQualityAnimated(config.animatedConfig.highQualityAnimated)
                .setDownsampleEnabled(config.isDownsampleEnabled())
                .build();
        imageRequestBuilder.setImageDecodeOptions(decodeOptions);
        ImageRequest imageRequest = imageRequestBuilder.build();

        // Stored so that a later submitRequest for the same request can look it up in the memory
        // cache first.
        cacheKey = getCacheKey(imageRequest);

        Provider<DataSource<CloseableReference<CloseableImage>>> supplier =
                createFetchSupplier(imageRequest);
        // createFetchSupplier returns a new Provider each time, so the thumbnail branch depends
        // only on hasLowResUri.
        if (supplier != null && hasLowResUri()) {
           final ImageRequest thumbRequest = ImageRequestBuilder.newBuilderWithSource(lowResUri)
                   .setResizeOptions(thumbOptions)
                   .build();
            // The list puts the full-size supplier first and the thumbnail supplier second;
            // IncreasingQualityDataSourceSupplier receives them in that order.
            List<Provider<DataSource<CloseableReference<CloseableImage>>>> suppliers = new ArrayList<>(2);
            suppliers.add(supplier);
            suppliers.add(createFetchSupplier(thumbRequest));
            supplier = IncreasingQualityDataSourceSupplier.create(suppliers);
        }

        // Calling get starts the pipeline fetch, through fetchDecodedImage, for whichever supplier
        // was built.
        return supplier.get();
    }

    /**
     * Callback for when the image is available.
     *
     * <p> There might be multiple results if the image pipeline delivers a progressive image.
     */
    private void onNewResult(
            String id,
            DataSource<CloseableReference<CloseableImage>> dataSource,
            @Nullable CloseableReference<CloseableImage> image,
            float progress,
            boolean isFinished,
            boolean wasImmediate) {
        // We only care about what happens with the latest result.

        if (!isCurrentDataSource(id, dataSource)) {
            // Results from an outdated request are not shown; the view now owns the reference and
            // the stale data source, so both are closed here.
            logImage("ignore_old_datasource @ onNewResult", image);
            closeImageRef(image);
            dataSource.close();
            return;
        }

        // Try to create a new drawable
        Drawable drawable = null;
        try {
            // If no drawable can be made, the new reference is closed and the problem goes through
            // onFailure with the same isFinished flag, so only a final result shows the error
            // holder.
            drawable = createDrawable(image);
        } catch (Exception e) {
            logImage("drawable_failed @ onNewResult", image);
            closeImageRef(image);
            onFailure(id, dataSource, e, isFinished);
            return;
        }

        // Keep a reference to the old objects in order to release them later.
        CloseableReference<CloseableImage> oldImageRef = imageRef;
        Drawable oldDrawable = mDrawable;
        imageRef = image;
        mDrawable = drawable;

        try {
            // A final result drops and closes the data source, while an intermediate one keeps it
            // open so that better results can still arrive; onImageSet is called only for the
            // final result.
            if (isFinished) {
                logImage("set_final_result @ onNewResult", image);
                this.dataSource = null;
                if (dataSource != null) {
                    dataSource.close();
                }
                setBackgroundDrawable(mDrawable);
                if (callback != null) {
                    callback.onImageSet(mDrawable);
                }
            } else {
                logImage("set_intermediate_result @ onNewResult", image);
                setBackgroundDrawable(mDrawable);
            }
        } finally {
            // The identity checks stop a repeated delivery of the same reference or drawable from
            // closing the object that was just stored.
            if (oldDrawable != null && oldDrawable != drawable) {
                releaseDrawable(oldDrawable);
            }
            if (oldImageRef != null && oldImageRef != image) {
                logImage("release_previous_result @ onNewResult", oldImageRef);
                closeImageRef(oldImageRef);
            }
        }
    }

    /**
     * Image fetch failed.
     */
    private void onFailure(String id, DataSource<CloseableReference<CloseableImage>> dataSource,
                          Throwable throwable, boolean isFinished) {
        // A stale failure only closes its own data source and leaves the current image and state
        // untouched.
        if (!isCurrentDataSource(id, dataSource)) {
            // ignore old dataSources
            logFailure("ignore_old_datasource @ onFailure", throwable);
            dataSource.close();
            return;
        }
        // Only a final failure changes state; an intermediate failure is logged and the fetch
        // continues.
        if (isFinished) {
            logFailure("final_failed @ onFailure", throwable);
            this.dataSource = null;
            if (dataSource != null) {
                dataSource.close();
            }
            hasFetchFailed = true;
            // When retaining is enabled and an earlier result was shown, that drawable stays as
            // background instead of the error holder.
            if (retainImageOnFailure && mDrawable != null) {
                setBackgroundDrawable(mDrawable);
            } else {
                if (shouldShowErrorHolder()) {
                } else {
                    // A config.errorHolder of zero or below means no error resource is applied, so
                    // the background stays as it was.
                    if (config.errorHolder > 0) {
                        setBackgroundResource(config.errorHolder);
                    }
                }
            }
            // onLoadFailed runs on every final failure, whichever background branch was taken.
            if (callback != null) {
                callback.onLoadFailed();
            }
        } else {
            logFailure("intermediate_failed @ onFailure", throwable);
        }

    }

    /**
     * Receives and handles an update in progress.
     */
    private void onProgress(String id, DataSource<CloseableReference<CloseableImage>> dataSource, float progress,
                            boolean isFinished) {
        // The same staleness rule as for results: progress from a superseded request closes that
        // data source and is not reported.
        if (!isCurrentDataSource(id, dataSource)) {
            // ignore old dataSources
            logFailure("ignore_old_datasource @ onProgress", null);
            dataSource.close();
            return;
        }

        // Progress is forwarded only while the fetch is still running; the end is reported through
        // onImageSet or onLoadFailed.
        if (!isFinished) {
            // callback
            if (callback != null) {
                callback.onProgressUpdate(progress);
            }
        }
    }

    /**
     * Closes the image reference.
     *
     * @param imageRef the image reference to close; may be null
     */
    protected void closeImageRef(@Nullable CloseableReference<CloseableImage> imageRef) {
        // Closing a null reference is accepted here, so callers need not check first.
        CloseableReference.closeSafely(imageRef);
    }

    /**
     * Releases a drawable created by {@link #createDrawable}; does nothing by default.
     * @param drawable to release; may be null
     */
    protected void releaseDrawable(
            @Nullable Drawable drawable) {}

    /**
     * Creates a drawable from the image reference.
     *
     * @param imageRef the image reference whose underlying image should be wrapped in a drawable
     * @return the newly created drawable
     * @throws UnsupportedOperationException if no drawable can be created for the image
     */
    protected Drawable createDrawable(CloseableReference<CloseableImage> imageRef) {
        // A null reference and a reference to null both give the same exception, which onNewResult
        // turns into a failure.
        if (imageRef == null || imageRef.get() == null) {
            throw new UnsupportedOperationException("Unrecognized image class: " + imageRef);
        }

        CloseableImage closeableImage = imageRef.get();

        if (closeableImage instanceof CloseableStaticBitmap) {
            CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) closeableImage;
            Drawable drawable = new BitmapDrawable(getResources(), closeableStaticBitmap.getUnderlyingBitmap());
            // Angles 0 and -1 keep the plain BitmapDrawable; any other angle, for example 90,
            // wraps it in an OrientedDrawable with that angle.
            if (closeableStaticBitmap.getRotationAngle() == 0 || closeableStaticBitmap.getRotationAngle() == -1) {
                return drawable;
            } else {
                return new OrientedDrawable(drawable, closeableStaticBitmap.getRotationAngle());
            }
        } else if (ImagePipelineFactory.getInstance().getAnimatedFactory() != null) {
            final AnimatedDrawableFactory drawableFactory = ImagePipelineFactory.getInstance().getAnimatedFactory()
                    .getAnimatedDrawableFactory(AppConfig.getInstance().getAppContext());
            final Drawable drawable = drawableFactory.create(imageRef.get());
            final Drawable wrappedDrawable = WrappingUtils.maybeWrapWithScaleType(drawable, ScalingUtils.fromImageViewScaleType(ImageView.ScaleType.FIT_CENTER));

            // Playback is started on the unwrapped drawable, which the scale-type wrapper holds,
            // and only when config.animatedConfig.autoAnimated is set.
            if (drawable instanceof Animatable && config.animatedConfig.autoAnimated) {
                Animatable animatable = (Animatable) drawable;
                animatable.start();
            }
            return wrappedDrawable;
        }

        throw new UnsupportedOperationException("Unrecognized image class: " + imageRef);
    }

    /**
     * True only after a final failure and only when a RetryManager is present that allows retry on
     * tap.
     */
    private boolean shouldShowErrorHolder() {
        return hasFetchFailed && controller != null && controller.shouldRetryOnTap();
    }

    /**
     * The hexadecimal identity hash of the view and mId let log lines from several views be told
     * apart.
     */
    private void logFailure(String messageAndMethod, Throwable throwable) {
        Logger.w(
                TAG,
                String.format(
                        "controller %x %s: %s: failure: %s",
                        System.identityHashCode(this),
                        mId,
                        messageAndMethod,
                        throwable));
    }

    private void logImage(
            String messageAndMethod,
            CloseableReference<CloseableImage> imageRef) {
        Logger.v(
                TAG,
                String.format(
                        "controller %x %s: %s: image: %s %x",
                        System.identityHashCode(this),
                        mId,
                        messageAndMethod,
                        getImageClassName(imageRef),
                        getImageHash(imageRef)));
    }

    /**
     * Provides a human-readable version of the image class.
     *
     * @param image the image whose class name to return
     * @return the simple class name of the reference, or "&lt;null&gt;"
     */
    protected String getImageClassName(@Nullable CloseableReference<CloseableImage> image) {
        // The name comes from the reference object's class, not from the CloseableImage it holds.
        if (image != null) {
            return image.getClass().getSimpleName();
        } else {
            return "<null>";
        }
    }

    /**
     * Returns the hash code of the image.
     */
    protected int getImageHash(
            @Nullable CloseableReference<CloseableImage> image) {
        // Identity hash, so two references to the same image log different values.
        return System.identityHashCode(image);
    }

    /**
     * Every fetch uses the FULL_FETCH cache level, so the pipeline may use any source it has, not
     * only its caches.
     */
    private Provider<DataSource<CloseableReference<CloseableImage>>>
    createFetchSupplier(ImageRequest imageRequest) {
        return createSupplier(imageRequest, AbstractDraweeControllerBuilder.CacheLevel.FULL_FETCH);
    }

    private Provider<DataSource<CloseableReference<CloseableImage>>> createSupplier(
            final ImageRequest imageRequest,
            final AbstractDraweeControllerBuilder.CacheLevel cacheLevel) {
        return new Provider<DataSource<CloseableReference<CloseableImage>>>() {
            @Override public DataSource<CloseableReference<CloseableImage>>
            get() {
                return fetchDataSource();
            }
            
            public DataSource<CloseableReference<CloseableImage>> fetchDataSource() {
                // The pipeline is looked up on each get, not when the Provider is created.
                ImagePipeline imagePipeline = ImagePipelineFactory.getInstance().getImagePipeline();
                DataSource<CloseableReference<CloseableImage>>
                        dataSource = imagePipeline.fetchDecodedImage(imageRequest, null, CacheLevelConverter.toRequestLevel(cacheLevel));
                return dataSource;
            }

            @Override public String toString() {
                return AppSettings
                        .toStringHelper(this)
                        .add("request", imageRequest.toString())
                        .toString();
            }
        };
    }

    private void onDetach() {
        mIsAttached = false;
        release();
    }

    /**
     * The caller owns the returned reference and must close it; onNewResult takes it over on the
     * cache hit path.
     */
    protected CloseableReference<CloseableImage> getCachedImage() {
        if (bitmapCache != null && cacheKey != null) {
            CloseableReference<CloseableImage>
                    cachedImage = bitmapCache.get(cacheKey);
            // The cached image is not used unless it is of full quality.
            if (cachedImage != null && !cachedImage.get().getQualityInfo().isOfFullQuality()) {
                // A cached image that is not of full quality is closed straight away, so no
                // reference leaks, and null makes submitRequest fetch over the network path.
                cachedImage.close();
                return null;
            }
            return cachedImage;
        }
        return null;
    }

    /**
     * Decides whether a callback belongs to the request now shown.
     */
    private boolean isCurrentDataSource(String id, DataSource<?> dataSource) {
        // Both null is the cache hit path of submitRequest, which is accepted without comparing
        // ids.
        if (dataSource == null && this.dataSource == null) {
            return true;
        }
        // All three must hold: for example, after release requestSubmitted is false, so a late
        // result for the same id and source is rejected and closed.
        return id.equals(mId) &&
                dataSource == this.dataSource &&
                requestSubmitted;
    }

    /**
     * Reports attachment, request and failure flags, plus the identity hash of the held reference,
     * for debugging.
     */
    @Override
    public String toString() {
        return AppSettings
                .toStringHelper(this)
                .addFlag("isAttached", mIsAttached)
                .addFlag("isRequestSubmitted", requestSubmitted)
                .addFlag("hasFetchFailed", hasFetchFailed)
                .add("fetchedImage", getImageHash(imageRef))
                .toString();
    }

    /**
     * getAndIncrement yields "0", then "1", and so on, and stays unique when several views request
     * ids at the same moment.
     */
    protected static String nextRequestId() {
        return String.valueOf(requestIdCounter.getAndIncrement());
    }

    /**
     * An interface for notifying any callbacks when loading has finished
     */
    public interface ImageLoadCallback {
        /**
         * Notify that the image has loaded correctly
         * @param drawable the drawable that was loaded
         */
        void onImageSet(Drawable drawable);

        /**
         * Notify of progress updates
         * @param progress the progress made
         */
        void onProgressUpdate(float progress);

        /**
         * Notify that loading has failed
         */
        void onLoadFailed();
    }

    /**
     * Parcelable holder for the URIs and config of the view.
     */
    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        /**
         * URIs are stored in string form, so null or empty values are written and read back as
         * they are.
         */
        String uri;
        String lowResUri;
        Config config;

        /**
         * @param superState The state of the superclass of this view, to be saved.
         */
        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * @param in Parcel to read this {@code SavedState} from.
         */
        private SavedState(Parcel in) {
            super(in);
            // Fields are read in the same order writeToParcel writes them; changing one order
            // without the other would mix up the values.
            uri = in.readString();
            lowResUri = in.readString();
            config = in.readParcelable(Config.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(uri);
            dest.writeString(lowResUri);
            // Config is written as a Parcelable and read back with the class loader of Config.
            dest.writeParcelable(config, 0);
        }
    }
}
