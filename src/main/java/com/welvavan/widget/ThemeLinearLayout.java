/*
 * Loads an image through the image pipeline and shows it as this layout's own background. setImage
 * or setImageWithLowRes stores the URI, config and callback, then submitRequest either takes a
 * full-quality hit from the bitmap memory cache or builds a data source and subscribes to it.
 * Results, failures and progress arrive through onNewResult, onFailureResult and onProgressResult,
 * and each first checks isCurrentDataSource so that events from a replaced request are dropped.
 * Attaching to a window submits a request that is not yet submitted. Detaching or release() closes
 * the data source, clears the background this view set and closes the held image reference.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.utils.AppSettings;
import com.welvavan.framework.base.utils.Provider;
import com.welvavan.framework.base.utils.StringUtils;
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
import com.welvavan.image.core.datasource.IncreasingQualityDataSourceSupplier;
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

public class ThemeLinearLayout extends LinearLayout {
    private static final String TAG = "ThemeRelativeLayout";

    /**
     * Shared by all instances, so every request id handed out in the process is distinct: "0",
     * "1", "2" and so on.
     */
    private static final AtomicLong sequenceCounter = new AtomicLong();
    /**
     * Id of the latest submitted request; callbacks carry the id they were created with and are
     * compared against this.
     */
    private String mId;

    private boolean hasFetchFailed;
    private boolean retainImageOnFailure;

    private @Nullable
    String pendingTag;

    /**
     * Drawable built from resultImage and set as the background; it lives only as long as the
     * matching image reference.
     */
    private @Nullable
    Drawable mDrawable;

    private boolean mIsAttached;

    private @Nullable
    RetryManager controllerHolder;
    /**
     * Resize options for the main request; thumbOptions apply only to the low-res request.
     */
    private ResizeOptions options;
    private ResizeOptions thumbOptions;
    /**
     * Assigned only in createDataSource, so a memory-cache lookup can hit only when the same view
     * resubmits, as after a detach and reattach.
     */
    private CacheKey cacheKey;
    private Config imageConfig;
    private MemoryCache<CacheKey, CloseableImage> bitmapMemoryCache;

    /**
     * 请求是否已提交
     */
    private boolean requestSubmitted;

    private Uri mUri, lowResUri;

    private @Nullable
    DataSource<CloseableReference<CloseableImage>> dataSource;
    private @Nullable
    CloseableReference<CloseableImage> resultImage; // fetched

    public interface ImageLoadCallback {

        void onFinalImageSet(Drawable drawable);

        void onProgressUpdate(float progress);

        void onFailure();
    }

    private ImageLoadCallback callback;

    public ThemeLinearLayout(Context context) {
        super(context);
        init();
    }

    public ThemeLinearLayout(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ThemeLinearLayout(Context context, AttributeSet attr, int defStyle, int defStyleRes) {
        super(context, attr, defStyle, defStyleRes);
        init();
    }

    /**
     * Runs from every constructor; the bitmap memory cache is fetched once here and reused for
     * every cache lookup.
     */
    private void init() {
        bitmapMemoryCache = ImagePipelineFactory.getInstance().getBitmapMemoryCache();
        mIsAttached = false;
        resetState();
        retainImageOnFailure = false;
        if (controllerHolder != null) {
            controllerHolder.init();
        }
    }

    /**
     * Releases the retry holder if one is set, then drops the request, drawable and image through
     * resetState, which leaves requestSubmitted false so the next attach submits again.
     */
    public void release() {
        if (controllerHolder != null) {
            controllerHolder.reset();
        }
        resetState();
    }

    /**
     * Resets the controller state.
     */
    private void resetState() {
        // Clears the flags before closing anything, so callbacks that arrive after this point fail
        // isCurrentDataSource and are ignored.
        boolean wasRequestSubmitted = requestSubmitted;
        requestSubmitted = false;
        hasFetchFailed = false;

        if (dataSource != null) {
            dataSource.close();
            dataSource = null;
        }
        if (mDrawable != null) {
            // The background is cleared only if it is still our drawable, so a background set
            // elsewhere, such as the error holder resource, stays.
            if (getBackground() == mDrawable) {
                setBackgroundDrawable(null);
            }
            releaseDrawable(mDrawable);
        }
        if (pendingTag != null) {
            pendingTag = null;
        }
        mDrawable = null;

        if (resultImage != null) {
            logImageEvent("release", resultImage);
            closeImageRef(resultImage);
            resultImage = null;
        }
    }

    /**
     * Picks the postprocessed-bitmap key when the request has a postprocessor and the plain bitmap
     * key otherwise; returns null if the factory or the request is null.
     */
    private CacheKey getCacheKey(ImageRequest imageRequest) {
        CacheKeyFactory c = ImagePipelineFactory.getInstance().getImagePipeline().getCacheKeyFactory();
        CacheKey ret = null;
        if (c != null && imageRequest != null) {
            if (imageRequest.getPostprocessor() != null) {
                ret = c.getPostprocessedBitmapCacheKey(imageRequest, null);
            } else {
                ret = c.getBitmapCacheKey(imageRequest, null);
            }
        }
        return ret;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachAndSubmit();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDetach();
    }

    /**
     * Convenience form with no low-res URI and no resize options.
     */
    public void setImage(@NonNull Uri uri, @NonNull Config config, ImageLoadCallback callabck) {
        setImageWithLowRes(uri, null, null, null, config, callabck);
    }

    public void setImageWithLowRes(Uri uri, Uri lowResUri, ResizeOptions options,
            ResizeOptions thumbOptions, Config config,
            ImageLoadCallback callabck) {
        // The key is cleared because it belongs to the previous URI; createDataSource sets it
        // again for the new request.
        cacheKey = null;
        mUri = uri;
        this.lowResUri = lowResUri;
        imageConfig = config;
        callback = callabck;
        this.options = options;
        this.thumbOptions = thumbOptions;

        // An earlier request is released before the new one is submitted, which closes its data
        // source and image so its late callbacks do nothing.
        if (requestSubmitted) {
            release();
        }
        submitRequest();
    }

    /**
     * A low-res URI whose string form is empty counts as absent.
     */
    private boolean hasLowResUri() {
        return lowResUri != null && StringUtils.length(lowResUri.toString()) > 0;
    }

    private void attachAndSubmit() {
        mIsAttached = true;
        // Only submits when nothing is pending; a request started by setImage before attach is not
        // repeated.
        if (!requestSubmitted) {
            submitRequest();
        }
    }

    private void submitRequest() {
        // Without a URI and config nothing is loaded, so a view attached before setImage stays
        // empty until setImage is called.
        if (mUri == null || imageConfig == null) {
            return;
        }

        // A full-quality cached image is shown at once: dataSource stays null, so the
        // isCurrentDataSource check passes because both sides are null, and the result is reported
        // as finished with progress 1.0.
        CloseableReference<CloseableImage> cachedImage = getCachedImage();
        if (cachedImage != null) {
            dataSource = null;
            requestSubmitted = true;
            hasFetchFailed = false;

            onNewResult(mId, dataSource, cachedImage, 1.0f, true, true);
            return;
        }

        requestSubmitted = true;
        hasFetchFailed = false;

        dataSource = createDataSource();
        if (ImageLog.isLoggable(0)) {
            Logger.v(TAG, String.format("controller %x %s: submitRequest: dataSource: %x",
                    System.identityHashCode(ThemeLinearLayout.this), mId, System.identityHashCode(dataSource)));
        }
        // The new id is assigned after the data source exists; the subscriber below captures it in
        // id, so its callbacks stop matching once a later request replaces mId.
        mId = nextRequestId();
        final String id = mId;
        // Recorded before subscribing, so it tells whether the result was already available when
        // the request was made.
        final boolean wasImmediate = dataSource.hasResult();

        // 获取到图片
        DataSubscriber<CloseableReference<CloseableImage>> dataSubscriber = new DataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            public void onNewResult(
                    DataSource<CloseableReference<CloseableImage>> dataSource) {
                boolean isFinished = dataSource.isFinished();
                float progress = dataSource.getProgress();
                CloseableReference<CloseableImage> image
                        = dataSource.getResult();
                // A finished source with no image is reported as a failure with a
                // NullPointerException as its cause.
                if (image != null) {
                    ThemeLinearLayout.this.onNewResult(id, dataSource, image, progress, isFinished, wasImmediate);
                } else if (isFinished) {
                    onFailureResult(id, dataSource, new NullPointerException(), true);
                }
            }

            @Override
            public void onFailure(
                    DataSource<CloseableReference<CloseableImage>> dataSource) {
                onFailureResult(id, dataSource, dataSource.getFailureCause(), true);
            }

            @Override
            public void onProgressUpdate(
                    DataSource<CloseableReference<CloseableImage>> dataSource) {
                boolean isFinished = dataSource.isFinished();
                float progress = dataSource.getProgress();
                onProgressResult(id, dataSource, progress, isFinished);
            }
        };
        // The subscriber's callbacks run on the pipeline's default executor.
        dataSource.subscribe(dataSubscriber, DataExecutors.defaultExecutor());
    }

    /**
     * Builds the main request from mUri with the config's animated-quality and downsample
     * settings, and records its cache key for later cache lookups.
     */
    protected DataSource<CloseableReference<CloseableImage>> createDataSource() {
        Provider<DataSource<CloseableReference<CloseableImage>>> mainDataSourceSupplier = null;

        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(mUri).setResizeOptions(options);
        ImageDecodeOptions decodeOptions
                = ImageDecodeOptions.newBuilder()
                .setHighQualityAnimated(imageConfig.animatedConfig.highQualityAnimated)
                .setDownsampleEnabled(imageConfig.isDownsampleEnabled())
                .build();
        builder.setImageDecodeOptions(decodeOptions);
        ImageRequest imageRequest = builder.build();
        cacheKey = getCacheKey(imageRequest);
        mainDataSourceSupplier = createSupplier(imageRequest);

        // With a low-res URI the main supplier comes first and the low-res supplier second, and
        // both are combined into one increasing-quality supplier, which can deliver intermediate
        // results before the final one.
        if (mainDataSourceSupplier != null && hasLowResUri()) {
            builder = ImageRequestBuilder.newBuilderWithSource(lowResUri).setResizeOptions(thumbOptions);
            List<Provider<DataSource<CloseableReference<CloseableImage>>>> suppliers
                    = new ArrayList<>(2);
            suppliers.add(mainDataSourceSupplier);
            suppliers.add(createSupplier(builder.build()));
            mainDataSourceSupplier = IncreasingQualityDataSourceSupplier.create(suppliers);
        }

        return mainDataSourceSupplier.get();
    }

    /**
     * Drops results from a stale request, closing both the image and its source. Otherwise it
     * builds a drawable, shows it, and releases the previous pair afterwards.
     */
    private void onNewResult(String id,
            DataSource<CloseableReference<CloseableImage>> dataSource,
            @Nullable CloseableReference<CloseableImage> image, float progress,
            boolean isFinished, boolean wasImmediate) {
        if (!isCurrentDataSource(id, dataSource)) {
            logImageEvent("ignore_old_datasource @ onNewResult", image);
            closeImageRef(image);
            dataSource.close();
            return;
        }

        Drawable newDrawable;
        // If the drawable cannot be built, the image is closed here and the event becomes a
        // failure with the same isFinished value.
        try {
            newDrawable = createDrawable(image);
        } catch (Exception e) {
            logImageEvent("drawable_failed @ onNewResult", image);
            closeImageRef(image);
            onFailureResult(id, dataSource, e, isFinished);
            return;
        }

        // The previous image and drawable are held until the new ones are installed, so the view
        // never shows a drawable whose bitmap reference has already been closed.
        CloseableReference<CloseableImage> previousImage = resultImage;
        Drawable previousDrawable = mDrawable;

        resultImage = image;
        mDrawable = newDrawable;

        try {
            // On the final result the source is detached from the field before it is closed, so
            // later callbacks from it fail the current-source check.
            if (isFinished) {
                logImageEvent("set_final_result @ onNewResult", image);
                this.dataSource = null;
                if (dataSource != null) {
                    dataSource.close();
                }
                setBackgroundDrawable(mDrawable);
                if (callback != null) {
                    callback.onFinalImageSet(newDrawable);
                }
            } else {
                logImageEvent("set_intermediate_result @ onNewResult", image);
                setBackgroundDrawable(mDrawable);
            }
        } finally {
            // Releasing in finally runs even if the callback throws. The identity checks skip the
            // release when the same object is delivered twice, which would otherwise close what is
            // now on screen.
            if (previousDrawable != null && previousDrawable != newDrawable) {
                releaseDrawable(previousDrawable);
            }
            if (previousImage != null && previousImage != image) {
                logImageEvent("release_previous_result @ onNewResult", previousImage);
                closeImageRef(previousImage);
            }
        }
    }

    /**
     * Only a finished failure changes the view. An intermediate failure, such as the low-res
     * request failing while the main one continues, is only logged.
     */
    private void onFailureResult(String id,
            DataSource<CloseableReference<CloseableImage>> dataSource,
            Throwable throwable, boolean isFinished) {
        if (!isCurrentDataSource(id, dataSource)) {
            logFailure("ignore_old_datasource @ onFailure", throwable);
            dataSource.close();
            return;
        }

        if (isFinished) {
            logFailure("final_failed @ onFailure", throwable);
            this.dataSource = null;
            if (dataSource != null) {
                dataSource.close();
            }
            hasFetchFailed = true;
            // With retainImageOnFailure the last intermediate drawable stays visible. Otherwise
            // the error holder resource is shown if its id is positive, unless the retry holder
            // wants to handle the failure with a tap-to-retry.
            if (retainImageOnFailure && mDrawable != null) {
                setBackgroundDrawable(mDrawable);
            } else {
                if (!hasFailedWithHolder() && imageConfig.errorHolder > 0) {
                    setBackgroundResource(imageConfig.errorHolder);
                }
            }
            if (callback != null) {
                callback.onFailure();
            }
        } else {
            logFailure("intermediate_failed @ onFailure", throwable);
        }
    }

    /**
     * Reports progress to the callback only while the source is unfinished; the final state is
     * reported by onNewResult or onFailureResult.
     */
    private void onProgressResult(String id,
            DataSource<CloseableReference<CloseableImage>> dataSource,
            float progress, boolean isFinished) {
        if (!isCurrentDataSource(id, dataSource)) {
            logFailure("ignore_old_datasource @ onProgress", null);
            dataSource.close();
            return;
        }
        if (!isFinished) {
            if (callback != null){
                callback.onProgressUpdate(progress);
            }
        }
    }

    protected void closeImageRef(
            @Nullable CloseableReference<CloseableImage> image) {
        CloseableReference.closeSafely(image);
    }

    /**
     * Does nothing here. It is called for each drawable being replaced or cleared, so an override
     * receives every drawable this view stops using.
     */
    protected void releaseDrawable(@Nullable Drawable drawable) {
    }

    /**
     * Static bitmaps become a BitmapDrawable, wrapped in an OrientedDrawable when the rotation
     * angle is neither 0 nor -1; for example, 90 wraps it. Other images need the animated factory;
     * without it the drawable stays null and an exception is thrown, which onNewResult turns into
     * a failure.
     */
    protected Drawable createDrawable(
            CloseableReference<CloseableImage> image) {
        if (image == null || image.get() == null) {
            throw new UnsupportedOperationException("Unrecognized image class: " + image);
        }

        CloseableImage closeableImage = image.get();
        Drawable imageDrawable = null;
        if (closeableImage instanceof CloseableStaticBitmap) {
            CloseableStaticBitmap closeableStaticBitmap
                    = (CloseableStaticBitmap) closeableImage;
            imageDrawable = new BitmapDrawable(getResources(), closeableStaticBitmap.getUnderlyingBitmap());
            if (closeableStaticBitmap.getRotationAngle() != 0 && closeableStaticBitmap.getRotationAngle() != -1) {
                imageDrawable = new OrientedDrawable(imageDrawable, closeableStaticBitmap.getRotationAngle());
            }
        } else {
            if (ImagePipelineFactory.getInstance().getAnimatedFactory() != null) {
                AnimatedDrawableFactory bitmapDrawableFactory = ImagePipelineFactory.getInstance().getAnimatedFactory()
                        .getAnimatedDrawableFactory(AppConfig.getInstance().getAppContext());
                Drawable bitmapDrawable = bitmapDrawableFactory.create(image.get());
                imageDrawable = WrappingUtils.maybeWrapWithScaleType(bitmapDrawable,
                        ScalingUtils.fromImageViewScaleType(ImageView.ScaleType.FIT_CENTER));
                // Animation starts only when the config asks for it, and it starts the unwrapped
                // drawable.
                if (bitmapDrawable instanceof Animatable && imageConfig.animatedConfig.autoAnimated) {
                    Animatable in = (Animatable) bitmapDrawable;
                    in.start();
                }
            }
        }

        if (imageDrawable != null) {
            return imageDrawable;
        } else {
            throw new UnsupportedOperationException("Unrecognized image class: " + image);
        }
    }

    /**
     * True only after a failed fetch when a retry holder exists and asks for retry on tap.
     */
    private boolean hasFailedWithHolder() {
        return hasFetchFailed && controllerHolder != null && controllerHolder.shouldRetryOnTap();
    }

    private void logFailure(String messageAndMethod, Throwable throwable) {
        Logger.w(TAG, String.format("controller %x %s: %s: failure: %s", System.identityHashCode(this), mId,
                messageAndMethod, throwable));
    }

    private void logImageEvent(String messageAndMethod,
            @Nullable CloseableReference<CloseableImage> image) {
        Logger.v(TAG, String.format("controller %x %s: %s: image: %s %x",
                System.identityHashCode(ThemeLinearLayout.this), mId, messageAndMethod,
                getImageClassName(image), getImageIdentityHash(image)));
    }

    protected String getImageClassName(
            @Nullable CloseableReference<CloseableImage> image) {
        return image != null
                ? image.getClass().getSimpleName() : "<null>";
    }

    protected int getImageIdentityHash(
            @Nullable CloseableReference<CloseableImage> image) {
        return System.identityHashCode(image);
    }

    /**
     * Creates the supplier for the given request, using the full fetch cache level.
     */
    private Provider<DataSource<CloseableReference<CloseableImage>>> createSupplier(
            ImageRequest imageRequest) {
        return buildSupplier(imageRequest, AbstractDraweeControllerBuilder.CacheLevel.FULL_FETCH);
    }

    /**
     * Each get() starts a new fetch through the pipeline at the given cache level, so the combined
     * low-res supplier and the main supplier each start their own fetch.
     */
    private Provider<DataSource<CloseableReference<CloseableImage>>> buildSupplier(
            final ImageRequest imageRequest,
            final AbstractDraweeControllerBuilder.CacheLevel cacheLevel) {
        return new Provider<DataSource<CloseableReference<CloseableImage>>>() {
            @Override
            public DataSource<CloseableReference<CloseableImage>> get() {
                return fetchDecodedImage();
            }

            private DataSource<CloseableReference<CloseableImage>> fetchDecodedImage() {
                ImagePipeline imagePipeline = ImagePipelineFactory.getInstance().getImagePipeline();
                return imagePipeline.fetchDecodedImage(imageRequest, null, CacheLevelConverter.toRequestLevel(cacheLevel));
            }

            @Override
            public String toString() {
                return AppSettings.toStringHelper(this)
                        .add("request", imageRequest.toString())
                        .toString();
            }

        };
    }

    /**
     * Detaching releases everything, and requestSubmitted becomes false so onAttachedToWindow
     * reloads the stored URI.
     */
    private void onDetach() {
        mIsAttached = false;
        release();
    }

    /**
     * Returns a cached image only if it is of full quality. A lower-quality hit is closed here so
     * its reference is not kept, and the caller then fetches instead.
     */
    protected CloseableReference<CloseableImage> getCachedImage() {
        if (bitmapMemoryCache == null || cacheKey == null) {
            return null;
        }
        CloseableReference<CloseableImage> retImage
                = bitmapMemoryCache.get(cacheKey);
        if (retImage != null && !retImage.get().getQualityInfo().isOfFullQuality()) {
            retImage.close();
            return null;
        } else {
            return retImage;
        }
    }

    /**
     * Both sources being null counts as current, which is the cached-image path. Otherwise the id,
     * the exact source object and the submitted flag must all match; for example, callbacks for
     * request "3" after setImage has moved mId to "4" are rejected.
     */
    private boolean isCurrentDataSource(String id, DataSource<?> dataSource) {
        if (dataSource == null && this.dataSource == null) {
            return true;
        }
        return id.equals(mId) && dataSource == this.dataSource && requestSubmitted;
    }

    @Override
    public String toString() {
        return AppSettings.toStringHelper(this)
                .addFlag("isAttached", mIsAttached)
                .addFlag("isRequestSubmitted", requestSubmitted)
                .addFlag("hasFetchFailed", hasFetchFailed)
                .add("fetchedImage", getImageIdentityHash(resultImage))
                .toString();
    }

    protected static String nextRequestId() {
        return String.valueOf(sequenceCounter.getAndIncrement());
    }

    /**
     * Holds the URI strings and config for saving view state; writeToParcel and the Parcel
     * constructor must keep the same field order: uri, lowResUri, config.
     */
    static class SavedState extends View.BaseSavedState {

        public static final Creator<SavedState> CREATOR = new Creator<ThemeLinearLayout.SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        String uri;
        String lowResUri;
        Config config;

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
