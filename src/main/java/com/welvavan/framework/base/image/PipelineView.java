/*
 * An ImageView that fetches a decoded image for a Uri from the shared image pipeline and displays
 * it. setSource stores the uri, optional low-resolution uri, rotation options, config and
 * callback. It then releases any earlier submission and calls submitRequest, which builds the data
 * source in createDataSource and subscribes a listener tagged with a fresh request id. Results,
 * failures and progress arrive in onNewResult, onFetchFailure and onProgressUpdate. Each of these
 * first asks isCurrentDataSource whether the callback belongs to the latest submission; if it does
 * not, the callback only closes its source. The view holds one image reference and one drawable at
 * a time, releasing the old pair on each new result and both in resetState, which release and
 * detaching from the window reach. Submission needs both a uri and a config, and attaching to a
 * window submits again if nothing is currently submitted.
 */
package com.welvavan.framework.base.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.AppSettings;
import com.welvavan.framework.base.utils.Provider;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.image.ImageLog;
import com.welvavan.image.backends.CacheLevelConverter;
import com.welvavan.image.base.cache.common.CacheKey;
import com.welvavan.image.base.imagepipeline.animated.factory.AnimatedDrawableFactory;
import com.welvavan.image.base.imagepipeline.cache.MemoryCache;
import com.welvavan.image.base.imagepipeline.common.ImageDecodeOptions;
import com.welvavan.image.base.imagepipeline.common.RotationOptions;
import com.welvavan.image.base.imagepipeline.image.CloseableImage;
import com.welvavan.image.base.imagepipeline.image.CloseableStaticBitmap;
import com.welvavan.image.core.common.references.CloseableReference;
import com.welvavan.image.core.datasource.BaseDataSubscriber;
import com.welvavan.image.core.datasource.IncreasingQualityDataSourceSupplier;
import com.welvavan.image.drawee.components.RetryManager;
import com.welvavan.image.drawee.drawable.ForwardingDrawable;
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

import javax.annotation.Nullable;

public class PipelineView extends ImageView {
    private static final String TAG = "PipelineView";
    
    /**
     * Source of the latest submission. It is null before any submit, after a final result or final
     * failure, and after resetState closes it. isCurrentDataSource compares callbacks against it
     * by identity.
     */
    @Nullable
    private DataSource<CloseableReference<CloseableImage>> mDataSource;
    /**
     * Image reference behind the shown drawable. The view owns it and closes it when a newer
     * result replaces it or in resetState.
     */
    @Nullable
    private CloseableReference<CloseableImage> mImageReference;

    private Uri mUri;
    /**
     * Set in submitRequest and cleared only in resetState. It stays true after a final result, so
     * reattaching does not fetch again; setSource calls release first when it is true.
     */
    private boolean mIsRequestSubmitted;
    private boolean mIsAttached;
    /**
     * Optional retry component. When present, init and release forward to it and
     * shouldShowErrorHolder consults it.
     */
    @Nullable
    private RetryManager mComponent;
    /**
     * Drawable built from mImageReference. The animation methods inspect it, and a final failure
     * re-shows it when mKeepOldImageOnFailure is set.
     */
    @Nullable
    private Drawable mDrawable;
    @Nullable
    private String mPendingId;
    /**
     * True only after a final failure; submitRequest and resetState clear it.
     */
    private boolean mHasFetchFailed;
    /**
     * Id of the latest submission. Each subscriber captures its own copy, so a callback carrying
     * an older id is treated as stale.
     */
    private String mId;
    
    private boolean mIsReady;
    /**
     * Starts false in init. When true, a final failure re-displays the previous drawable instead
     * of the error placeholder.
     */
    private boolean mKeepOldImageOnFailure;

    private RotationOptions mOptions;
    private RotationOptions mThumbOptions;

    private Config mConfig;
    private ViewCallback mCallback;
    /**
     * Shared by every view, so ids are unique per process: "0", "1", "2" and so on.
     */
    private static final AtomicLong sRequestIdCounter = new AtomicLong();

    private MemoryCache<CacheKey, CloseableImage> mBitmapCache;
    /**
     * Key of the latest full-size request, set in createDataSource; setSource clears it first.
     */
    private CacheKey mCacheKey;
    private Uri mLowResUri;

    /**
     * onSuccess is called only with the final drawable, and onProgress only while the load is
     * unfinished.
     */
    public interface ViewCallback {
        void onSuccess(Drawable drawable);

        void onProgress(float progress);

        void onFailure();
    }

    /**
     * The callback of loadImage: onLoadSuccess fires for the final image only.
     */
    public interface OnLoadListener {
        void onLoadSuccess(Drawable drawable);

        void onProgress(float percent);

        void onLoadFailed();
    }

    public PipelineView(Context context) {
        super(context);
        init();
    }

    public PipelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PipelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public PipelineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Called by every constructor. The bitmap memory cache comes from the ImagePipelineFactory
     * singleton, so getInstance() must return a factory by the time the view is created.
     * resetState closes anything left over, which on a new view is nothing.
     */
    private void init() {
        mBitmapCache = ImagePipelineFactory.getInstance().getBitmapMemoryCache();

        mIsAttached = false;
        mIsReady = false;
        resetState();
        mKeepOldImageOnFailure = false;

        if (mComponent != null) {
            mComponent.init();
        }
    }

    /**
     * Keeps mUri and mConfig. Because mIsRequestSubmitted is cleared, the next onAttachedToWindow
     * submits the same source again.
     */
    public void release() {
        if (mComponent != null) {
            mComponent.reset();
        }
        resetState();
    }

    /**
     * Closing the source and nulling mDataSource makes isCurrentDataSource false for any late
     * callback from it, so such callbacks only close their source.
     */
    private void resetState() {
        boolean wasRequestSubmitted = mIsRequestSubmitted;
        mIsRequestSubmitted = false;
        mHasFetchFailed = false;

        if (mDataSource != null) {
            mDataSource.close();
            mDataSource = null;
        }

        // The drawable is handed to the releaseDrawable hook before the image reference it was
        // built from is closed.
        if (mDrawable != null) {
            releaseDrawable(mDrawable);
        }

        if (mPendingId != null) {
            mPendingId = null;
        }

        mDrawable = null;
        if (mImageReference != null) {
            logImage("release", mImageReference);
            releaseImage(mImageReference);
            mImageReference = null;
        }
    }

    /**
     * Returns null when there is no cache key factory or no request. Which of the factory's two
     * methods is used depends only on whether request.getPostprocessor() is null.
     */
    private CacheKey createCacheKey(ImageRequest request) {
        CacheKeyFactory cacheKeyFactory = ImagePipelineFactory.getInstance().getImagePipeline().getCacheKeyFactory();
        CacheKey cacheKey = null;
        if (cacheKeyFactory != null && request != null) {
            if (request.getPostprocessor() != null) {
                cacheKey = cacheKeyFactory.getPostprocessedBitmapCacheKey(request, null);
            } else {
                cacheKey = cacheKeyFactory.getBitmapCacheKey(request, null);
            }
        }
        return cacheKey;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        submitOnAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDetach();
    }

    /**
     * Convenience form with no low-resolution uri and no rotation options.
     */
    public void setSource(@NonNull Uri uri, @NonNull Config config, ViewCallback callabck) {
        setSource(uri, null, null, null, config, callabck);
    }

    /**
     * setSource with an OnLoadListener.
     */
    public void loadImage(@NonNull Uri uri, @NonNull Config config, final OnLoadListener listener) {
        // A null listener means no callback. Otherwise each ViewCallback method forwards to the
        // matching OnLoadListener method.
        setSource(uri, config, listener == null ? null : new ViewCallback() {
            @Override
            public void onSuccess(Drawable drawable) {
                listener.onLoadSuccess(drawable);
            }

            @Override
            public void onProgress(float progress) {
                listener.onProgress(progress);
            }

            @Override
            public void onFailure() {
                listener.onLoadFailed();
            }
        });
    }

    /**
     * Stores every input before release, because release leaves these fields alone and
     * submitRequest reads them. The request is submitted even while detached; a later attach sees
     * mIsRequestSubmitted and does not submit twice.
     */
    public void setSource(Uri uri, Uri lowResUri, RotationOptions options, RotationOptions thumbOptions,
            Config config, ViewCallback callabck) {
        mCacheKey = null;
        mUri = uri;
        mLowResUri = lowResUri;
        mConfig = config;
        mCallback = callabck;
        mOptions = options;
        mThumbOptions = thumbOptions;

        // Releases only when something was submitted since the last reset, which includes a
        // request that already finished or failed.
        if (mIsRequestSubmitted) {
            release();
        }

        submitRequest();
    }

    /**
     * Acts only when mDrawable is a ForwardingDrawable whose current drawable is Animatable, and
     * starts it only if it is not already running.
     */
    public void startAnimation() {
        if (mDrawable != null && mDrawable instanceof ForwardingDrawable) {
            ForwardingDrawable animationDrawable = (ForwardingDrawable) mDrawable;
            if (animationDrawable.getCurrent() instanceof Animatable) {
                Animatable animatable = (Animatable) animationDrawable.getCurrent();
                if (!animatable.isRunning()) {
                    animatable.start();
                }
            }
        }
    }

    public void stopAnimation() {
        if (mDrawable != null && mDrawable instanceof ForwardingDrawable) {
            ForwardingDrawable animationDrawable = (ForwardingDrawable) mDrawable;
            if (animationDrawable.getCurrent() instanceof Animatable) {
                Animatable animatable = (Animatable) animationDrawable.getCurrent();
                if (animatable.isRunning()) {
                    animatable.stop();
                }
            }
        }
    }

    /**
     * Reports whether an Animatable drawable is shown; isRunning is not consulted, so a stopped
     * animation still returns true.
     */
    public boolean isAnimating() {
        if (mDrawable != null && mDrawable instanceof ForwardingDrawable) {
            ForwardingDrawable animationDrawable = (ForwardingDrawable) mDrawable;
            if (animationDrawable.getCurrent() instanceof Animatable) {
                return true;
            }
        }
        return false;
    }

    private boolean hasLowResUri() {
        // An empty string form counts as absent, so no thumbnail request is combined.
        return mLowResUri != null && StringUtils.length(mLowResUri.toString()) > 0;
    }

    private void submitOnAttach() {
        mIsAttached = true;

        if (!mIsRequestSubmitted) {
            submitRequest();
        }
    }

    /**
     * Returns with no state change when the uri or config is missing. For example, setSource with
     * a null config only releases the old request.
     */
    private void submitRequest() {
        if (mUri == null || mConfig == null) {
            return;
        }

        // The flag is set before the source exists, so resetState and isCurrentDataSource treat
        // this submission as active from here on.
        mIsRequestSubmitted = true;
        mHasFetchFailed = false;
        mDataSource = createDataSource();
        if (ImageLog.isLoggable(0)) {
            Logger.v(TAG, String.format("controller %x %s: submitRequest: dataSource: %x",
                System.identityHashCode(this),
                mId,
                System.identityHashCode(mDataSource)));
        }
        // A new id per submission. The final copy lets the subscriber's callbacks be matched
        // against mId later.
        mId = generateRequestId();
        final String id = mId;
        // Records whether the source already had a result before subscribing.
        final boolean wasImmediate = mDataSource.hasResult();
        BaseDataSubscriber<CloseableReference<CloseableImage>>
                dataSubscriber = new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            public void onNewResultImpl(
                    DataSource<CloseableReference<CloseableImage>> dataSource) {
                boolean isFinished = dataSource.isFinished();
                float progress = dataSource.getProgress();
                CloseableReference<CloseableImage> image = dataSource.getResult();
                // A finished source with no result is handled as a final failure.
                if (image != null) {
                    PipelineView.this.onNewResult(id, dataSource, image, progress, isFinished, wasImmediate);
                } else if (isFinished) {
                    onFetchFailure(id, dataSource, new NullPointerException("may be increase quality image"), true);
                }
            }

            @Override
            public void onFailureImpl(
                    DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Source failures are always reported as final.
                onFetchFailure(id, dataSource, dataSource.getFailureCause(), true);
            }

            @Override
            public void onProgressUpdate(DataSource<CloseableReference<CloseableImage>> dataSource) {
                boolean isFinished = dataSource.isFinished();
                float progress = dataSource.getProgress();
                PipelineView.this.onProgressUpdate(id, dataSource, progress, isFinished);
            }
        };
        // The handlers touch the view, for example through setImageBitmap, so they are delivered
        // through the executor returned by uiThreadImmediateExecutor().
        mDataSource.subscribe(dataSubscriber, com.welvavan.image.core.common.executors.DataExecutors.uiThreadImmediateExecutor());
    }

    /**
     * Builds the full-size request from mUri, mOptions and the config's resize options. Decode
     * options come from config.animatedConfig and the downsample flag.
     */
    protected DataSource<CloseableReference<CloseableImage>>
    createDataSource() {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(mUri)
                .setRotationOptions(mOptions)
                .setResizeOptions(mConfig.getResizeOptions());

        ImageDecodeOptions decodeOption = ImageDecodeOptions.newBuilder()
            .setHighQualityAnimated(mConfig.animatedConfig.highQualityAnimated)
            .setForceStaticImage(mConfig.animatedConfig.forceStatic)
            .setDecodePreviewFrame(mConfig.animatedConfig.decodePreview)
            .setDownsampleEnabled(mConfig.isDownsampleEnabled())
            .build();

        builder.setImageDecodeOptions(decodeOption);

        ImageRequest request = builder.build();
        // The cache key is derived from the full-size request, never the thumbnail.
        mCacheKey = createCacheKey(request);
        Provider<DataSource<CloseableReference<CloseableImage>>>
                supplier = createSupplier(request);
        // createSupplier never returns null, so only a non-empty low-resolution uri decides the
        // branch. The full-size supplier goes first and the thumbnail second in the list given to
        // IncreasingQualityDataSourceSupplier.
        if (supplier != null && hasLowResUri()) {
            // Combine the full request with the low-resolution request.
            builder = ImageRequestBuilder.newBuilderWithSource(mLowResUri)
                    .setRotationOptions(mThumbOptions)
                    .setResizeOptions(mConfig.getThumbResizeOptions());
            ImageRequest thumbRequest = builder.build();

            List<Provider<DataSource<CloseableReference<CloseableImage>>>>
                    suppliers = new ArrayList<Provider<DataSource<CloseableReference<CloseableImage>>>>(2);
            suppliers.add(supplier);
            suppliers.add(createSupplier(thumbRequest));
            supplier = IncreasingQualityDataSourceSupplier.create(suppliers);
        }
        // Calling get() starts the pipeline fetch.
        return supplier.get();
    }

    private void onNewResult(String id, DataSource<CloseableReference<CloseableImage>> dataSource, @Nullable CloseableReference<CloseableImage> image, float progress,
            boolean isFinished, boolean wasImmediate) {
        // A result from a replaced submission is closed straight away so its image does not stay
        // held.
        if (!isCurrentDataSource(id, dataSource)) {
            logImage("ignore_old_datasource @ onNewResult", image);
            releaseImage(image);
            dataSource.close();
            return;
        }

        Drawable newDrawable;
        // If the drawable cannot be built, the image is released because it will not be stored,
        // and the error becomes a fetch failure with the same isFinished.
        try {
            newDrawable = createDrawable(image);
        } catch (Exception e) {
            logImage("drawable_failed @ onNewResult", image);
            releaseImage(image);
            onFetchFailure(id, dataSource, e, isFinished);
            return;
        }

        // The new pair is installed before it is displayed. The finally block then releases the
        // old pair even if displaying or the callback throws.
        CloseableReference<CloseableImage> previousImage = mImageReference;
        Drawable previousDrawable = mDrawable;
        mImageReference = image;
        mDrawable = newDrawable;

        try {
            // A final result ends the submission: mDataSource becomes null, so later callbacks
            // from this source fail isCurrentDataSource, while mIsRequestSubmitted stays true.
            if (isFinished) {
                logImage("set_final_result @ onNewResult", image);
                mDataSource = null;
                if (dataSource != null) {
                    dataSource.close();
                }
                Drawable drawable = newDrawable;
                // A BitmapDrawable is unwrapped with setImageBitmap. Wrapped drawables such as
                // OrientedDrawable or a scale-type wrapper go through setImageDrawable.
                if (drawable instanceof BitmapDrawable) {
                    setImageBitmap(((BitmapDrawable) drawable).getBitmap());
                } else {
                    setImageDrawable(drawable);
                }
                if (this.mCallback != null)
                    mCallback.onSuccess(drawable);
            } else {
                // An intermediate result, such as the thumbnail from the combined supplier, is
                // shown without calling the callback.
                logImage("set_intermediate_result @ onNewResult", image);
                Drawable drawable = newDrawable;
                if (drawable instanceof BitmapDrawable) {
                    setImageBitmap(((BitmapDrawable) drawable).getBitmap());
                } else {
                    setImageDrawable(drawable);
                }
            }
        } finally {
            // Compared by identity, so an unchanged drawable or image is not released.
            if (previousDrawable != null && previousDrawable != newDrawable) {
                releaseDrawable(previousDrawable);
            }
            if (previousImage != null && previousImage != image) {
                logImage("release_previous_result @ onNewResult", previousImage);
                releaseImage(previousImage);
            }
        }
    }

    /**
     * Intermediate failures are only logged and keep whatever is on screen. A final failure ends
     * the submission just as a final result does.
     */
    private void onFetchFailure(String id, DataSource<CloseableReference<CloseableImage>> dataSource,
            Throwable throwable, boolean isFinished) {
        if (!isCurrentDataSource(id, dataSource)) {
            dataSource.close();
            return;
        }
        if (isFinished) {
            logFailure("final_failed @ onFailure", throwable);
            mDataSource = null;
            if (dataSource != null) {
                dataSource.close();
            }
            mHasFetchFailed = true;
            if (mKeepOldImageOnFailure && mDrawable != null) {
                if (mDrawable instanceof BitmapDrawable) {
                    setImageBitmap(((BitmapDrawable) mDrawable).getBitmap());
                } else {
                    setImageDrawable(mDrawable);
                }
            } else {
                // A positive errorHolder is used as a drawable resource id and 0 means none. The
                // placeholder is set only when shouldShowErrorHolder() is false, which is always
                // the case while mComponent is null.
                if (!shouldShowErrorHolder() && mConfig.errorHolder > 0) {
                    setImageResource(mConfig.errorHolder);
                }
            }
            if (this.mCallback != null) {
                mCallback.onFailure();
            }
        } else {
            logFailure("intermediate_failed @ onFailure", throwable);
        }
    }

    /**
     * Progress reaches the callback only while unfinished. Stale sources are closed.
     */
    private void onProgressUpdate(String id, DataSource<CloseableReference<CloseableImage>> dataSource, float progress,
            boolean isFinished) {
        if (!isCurrentDataSource(id, dataSource)) {
            dataSource.close();
            return;
        }
        if (!isFinished && mCallback != null) {
            mCallback.onProgress(progress);
        }
    }

    protected void releaseImage(@Nullable CloseableReference<CloseableImage> image) {
        CloseableReference.closeSafely(image);
    }

    /**
     * Empty hook called before a drawable is dropped; subclasses can override it.
     */
    protected void releaseDrawable(@Nullable Drawable drawable) {
    }

    /**
     * A static bitmap becomes a BitmapDrawable. It is wrapped in OrientedDrawable when the
     * rotation angle is neither 0 nor -1; for example, 90 wraps it and 0 does not. Other images
     * need the animated factory. Both throw paths end in onFetchFailure through onNewResult.
     */
    protected Drawable createDrawable(CloseableReference<CloseableImage> image) {
        if (image == null || image.get() == null) {
            throw new UnsupportedOperationException("Unrecognized image class: " + image);
        }
        CloseableImage closeableImage = image.get();

        Drawable drawableAdd;
        if (closeableImage instanceof CloseableStaticBitmap) {
            CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) closeableImage;
            drawableAdd = new BitmapDrawable(getResources(), closeableStaticBitmap.getUnderlyingBitmap());

            if ((closeableStaticBitmap.getRotationAngle() != 0) && (closeableStaticBitmap.getRotationAngle() != -1)) {
                drawableAdd = new OrientedDrawable(drawableAdd, closeableStaticBitmap.getRotationAngle());
            }
        } else {
            // Non-static images need the animated factory; without it this throws.
            if (ImagePipelineFactory.getInstance().getAnimatedFactory() == null) {
                throw new UnsupportedOperationException("Unrecognized image class: " + image);
            }

            AnimatedDrawableFactory drawableFactory = ImagePipelineFactory.getInstance().getAnimatedFactory()
                    .getAnimatedDrawableFactory(AppConfig.getInstance().getAppContext());

            Drawable drawable = drawableFactory.create(closeableImage);
            // The wrapper takes the view's current scale type, and the view then switches to
            // FIT_CENTER. That switch lasts, so a later animated image in the same view is wrapped
            // with FIT_CENTER.
            drawableAdd = WrappingUtils.maybeWrapWithScaleType(drawable, ScalingUtils
                    .fromImageViewScaleType(getScaleType()));

            setScaleType(ScaleType.FIT_CENTER);

            // Only the inner drawable is started, and only when the config's autoAnimated flag is
            // set. Otherwise startAnimation has to start it.
            if (drawable instanceof Animatable) {
                if (mConfig.animatedConfig.autoAnimated) {
                    ((Animatable) drawable).start();
                }
            }
        }
        return drawableAdd;
    }

    private boolean shouldShowErrorHolder() {
        // True only after a final failure when a retry component exists and allows retry on tap.
        return mHasFetchFailed && mComponent != null && mComponent.shouldRetryOnTap();
    }

    private void logFailure(String messageAndMethod, Throwable throwable) {
        Logger.w(TAG, String.format("controller %x %s: %s: failure: %s",
                System.identityHashCode(this),
                mId,
                messageAndMethod,
                throwable));
    }

    private void logImage(String messageAndMethod, CloseableReference<CloseableImage> image) {
        // Identity hashes are printed in hex to tell the view and the reference apart in logs.
        Logger.v(TAG, String.format("controller %x %s: %s: image: %s %x",
                System.identityHashCode(this),
                mId,
                messageAndMethod,
                getImageClassName(image),
                getImageIdentity(image)));
    }

    protected String getImageClassName(@Nullable CloseableReference<CloseableImage> image) {
        // Names the class of the reference object, or "<null>" when there is none.
        return (image != null) ? image.getClass().getSimpleName() : "<null>";
    }

    protected int getImageIdentity(
            @Nullable CloseableReference<CloseableImage> image) {
        return System.identityHashCode(image);
    }

    private Provider<DataSource<CloseableReference<CloseableImage>>>
        createSupplier(ImageRequest request) {
        // Plain form that always asks for a full fetch.
        return createSupplier(request,
                com.welvavan.image.drawee.controller.AbstractDraweeControllerBuilder.CacheLevel.FULL_FETCH);
    }

    private Provider<DataSource<CloseableReference<CloseableImage>>>
        createSupplier(final ImageRequest request,
            final com.welvavan.image.drawee.controller.AbstractDraweeControllerBuilder.CacheLevel cacheLevel) {
        // Request and cache level are captured. Every get() call issues a new fetchDecodedImage
        // with the level converted by CacheLevelConverter.
        return new Provider() {
            @Override
            public DataSource<CloseableReference<CloseableImage>>
            get() {
                return fetchDataSource();
            }

            public DataSource<CloseableReference<CloseableImage>> fetchDataSource() {
                ImagePipeline imagePipeline = ImagePipelineFactory.getInstance().getImagePipeline();
                return imagePipeline.fetchDecodedImage(request, null, CacheLevelConverter.toRequestLevel(cacheLevel));
            }

            @Override
            public String toString() {
                return AppSettings.toStringHelper(this)
                        .add("request", request.toString())
                        .toString();
            }
        };
    }

    /**
     * Detaching releases the image while off screen. Because release clears mIsRequestSubmitted,
     * reattaching fetches it again.
     */
    private void onDetach() {
        mIsAttached = false;
        release();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A recycled bitmap is skipped because drawing it would throw; a BitmapDrawable with a
        // null bitmap still draws.
        if (getDrawable() != null && getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();

            // Drawing a recycled bitmap would throw.
            if (bitmap == null || !bitmap.isRecycled()) {
                super.onDraw(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    private boolean isCurrentDataSource(String id, DataSource<?> dataSource) {
        // Current means the same id, the same source instance and an active submission. For
        // example, after setSource moves mId from "3" to "4", callbacks tagged "3" fail. The first
        // clause matches only when both sources are null.
        return (dataSource == null && mDataSource == null)
                || (id.equals(mId) && dataSource == mDataSource && mIsRequestSubmitted);
    }

    @Override
    public String toString() {
        return AppSettings.toStringHelper(this)
                .addFlag("isAttached", mIsAttached)
                .addFlag("isRequestSubmitted", mIsRequestSubmitted)
                .addFlag("hasFetchFailed", mHasFetchFailed)
                .add("fetchedImage", getImageIdentity(mImageReference))
                .toString();
    }

    protected static String generateRequestId() {
        // getAndIncrement is atomic, so views on different threads still get distinct ids.
        return String.valueOf(sRequestIdCounter.getAndIncrement());
    }

    /**
     * Parcels the uri and low-resolution uri as strings, plus the Config.
     */
    static class SavedState extends View.BaseSavedState {
        String uri;
        String lowResUri;
        Config config;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Fields must be read in the same order writeToParcel writes them: uri, lowResUri, config.
         */
        private SavedState(Parcel source) {
            super(source);
            uri = source.readString();
            lowResUri = source.readString();
            config = source.readParcelable(Config.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(uri);
            out.writeString(lowResUri);
            out.writeParcelable(config, 0);
        }

        /**
         * Creator that Parcel uses to rebuild SavedState through the private Parcel constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
