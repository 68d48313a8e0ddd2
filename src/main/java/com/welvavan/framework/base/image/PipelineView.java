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
import com.welvavan.image.base.imagepipeline.c.e;
import com.welvavan.image.base.imagepipeline.common.d;
import com.welvavan.image.core.datasource.c;
import com.welvavan.image.drawee.components.b;
import com.welvavan.image.drawee.drawable.g;
import com.welvavan.image.drawee.drawable.i;
import com.welvavan.image.drawee.drawable.o;
import com.welvavan.image.pipeline.c.h;
import com.welvavan.image.pipeline.request.ImageRequest;
import com.welvavan.image.pipeline.request.ImageRequestBuilder;
import com.welvavan.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

/**
 * An ImageView that fetches its own image through the pipeline. Each request is tied to an id and
 * a data source, and every callback is checked against both. Results from a replaced or released
 * request are dropped instead of shown.
 */
public class PipelineView extends ImageView {
    private static final String TAG = "PipelineView";
    
    @Nullable
    private c<com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b>> mDataSource;
    @Nullable
    private com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b> mImageReference;

    private Uri mUri;
    private boolean mIsRequestSubmitted;
    private boolean mIsAttached;
    @Nullable
    private b mComponent;
    @Nullable
    private Drawable mDrawable;
    @Nullable
    private String mPendingId;
    private boolean mHasFetchFailed;
    private String mId;
    
    private boolean mIsReady;
    private boolean mKeepOldImageOnFailure;

    private d mOptions;
    private d mThumbOptions;

    private Config mConfig;
    private ViewCallback mCallback;
    /**
     * Shared by all instances, so ids never repeat within the process and a new request can never
     * match an older one's id.
     */
    private static final AtomicLong sRequestIdCounter = new AtomicLong();

    private e<com.welvavan.image.base.cache.common.b, com.welvavan.image.base.imagepipeline.e.b> mBitmapCache;
    private com.welvavan.image.base.cache.common.b mCacheKey;
    private Uri mLowResUri;

    /**
     * onSuccess fires only for the final result, onProgress only before the fetch finishes, and
     * onFailure only for a final failure. Intermediate failures are only logged.
     */
    public interface ViewCallback {
        void onSuccess(Drawable drawable);

        void onProgress(float progress);

        void onFailure();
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
     * Every constructor runs this, so a fresh view starts detached, with no submitted request and
     * no held image.
     */
    private void init() {
        mBitmapCache = h.zA().yP();

        mIsAttached = false;
        mIsReady = false;
        resetState();
        mKeepOldImageOnFailure = false;

        if (mComponent != null) {
            mComponent.init();
        }
    }

    /**
     * Drops the data source and image reference but does not clear the drawable the ImageView is
     * showing. Afterwards callbacks from the old request fail isCurrentDataSource, because
     * mIsRequestSubmitted is false.
     */
    public void release() {
        if (mComponent != null) {
            mComponent.reset();
        }
        resetState();
    }

    /**
     * mIsRequestSubmitted is cleared first, so any callback arriving during or after the reset is
     * treated as stale.
     */
    private void resetState() {
        boolean wasRequestSubmitted = mIsRequestSubmitted;
        mIsRequestSubmitted = false;
        mHasFetchFailed = false;

        if (mDataSource != null) {
            mDataSource.gt();
            mDataSource = null;
        }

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
     * methods is used depends only on whether request.Cy() is null.
     */
    private com.welvavan.image.base.cache.common.b createCacheKey(ImageRequest request) {
        com.welvavan.image.pipeline.b.e cacheKeyFactory = h.zA().ym().yQ();
        com.welvavan.image.base.cache.common.b cacheKey = null;
        if (cacheKeyFactory != null && request != null) {
            if (request.Cy() != null) {
                cacheKey = cacheKeyFactory.b(request, null);
            } else {
                cacheKey = cacheKeyFactory.a(request, null);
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
     * Shorthand with no low-resolution URI and no extra options.
     */
    public void setSource(@NonNull Uri uri, @NonNull Config config, ViewCallback callabck) {
        setSource(uri, null, null, null, config, callabck);
    }

    /**
     * Settings are stored before the previous request is released, and resetState leaves them
     * untouched, so the new request uses them. A request is submitted at once even while detached;
     * attaching later does not submit it again.
     */
    public void setSource(Uri uri, Uri lowResUri, d options, d thumbOptions,
            Config config, ViewCallback callabck) {
        mCacheKey = null;
        mUri = uri;
        mLowResUri = lowResUri;
        mConfig = config;
        mCallback = callabck;
        mOptions = options;
        mThumbOptions = thumbOptions;

        if (mIsRequestSubmitted) {
            release();
        }

        submitRequest();
    }

    /**
     * Acts only when mDrawable is a g whose current drawable is Animatable. Calling it while
     * already running does nothing.
     */
    public void startAnimation() {
        if (mDrawable != null && mDrawable instanceof g) {
            g animationDrawable = (g) mDrawable;
            if (animationDrawable.getCurrent() instanceof Animatable) {
                Animatable animatable = (Animatable) animationDrawable.getCurrent();
                if (!animatable.isRunning()) {
                    animatable.start();
                }
            }
        }
    }

    /**
     * Counterpart of startAnimation; an animation that is already stopped is left as is.
     */
    public void stopAnimation() {
        if (mDrawable != null && mDrawable instanceof g) {
            g animationDrawable = (g) mDrawable;
            if (animationDrawable.getCurrent() instanceof Animatable) {
                Animatable animatable = (Animatable) animationDrawable.getCurrent();
                if (animatable.isRunning()) {
                    animatable.stop();
                }
            }
        }
    }

    /**
     * Reports whether an Animatable is present, not whether it is running.
     */
    public boolean isAnimating() {
        if (mDrawable != null && mDrawable instanceof g) {
            g animationDrawable = (g) mDrawable;
            if (animationDrawable.getCurrent() instanceof Animatable) {
                return true;
            }
        }
        return false;
    }

    /**
     * A low-resolution URI whose string form is empty counts as absent.
     */
    private boolean hasLowResUri() {
        return mLowResUri != null && StringUtils.length(mLowResUri.toString()) > 0;
    }

    /**
     * Only submits when nothing is in flight. A detach runs release, which clears
     * mIsRequestSubmitted, so reattaching fetches the same URI again.
     */
    private void submitOnAttach() {
        mIsAttached = true;

        if (!mIsRequestSubmitted) {
            submitRequest();
        }
    }

    private void submitRequest() {
        // Without both a URI and a config nothing is fetched and no callback fires.
        // mIsRequestSubmitted stays false, so a later attach can retry.
        if (mUri == null || mConfig == null) {
            return;
        }

        mIsRequestSubmitted = true;
        mHasFetchFailed = false;
        mDataSource = createDataSource();
        if (com.welvavan.image.d.hM(0)) {
            Logger.v(TAG, String.format("controller %x %s: submitRequest: dataSource: %x",
                System.identityHashCode(this),
                mId,
                System.identityHashCode(mDataSource)));
        }
        // A new id per submission. The subscriber captures it so its callbacks can be matched
        // against the current request.
        mId = generateRequestId();
        final String id = mId;
        final boolean wasImmediate = mDataSource.jX();
        com.welvavan.image.core.datasource.b<com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b>>
                dataSubscriber = new com.welvavan.image.core.datasource.b<com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b>>() {
            // A null image counts as a failure only once the source has finished; a null
            // intermediate result is ignored.
            @Override
            public void a(
                    c<com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b>> dataSource) {
                boolean isFinished = dataSource.isFinished();
                float progress = dataSource.getProgress();
                com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b> image = dataSource.getResult();
                if (image != null) {
                    onNewResult(id, dataSource, image, progress, isFinished, wasImmediate);
                } else if (isFinished) {
                    onFetchFailure(id, dataSource, new NullPointerException("may be increase quality image"), true);
                }
            }

            @Override
            public void b(
                    c<com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b>> dataSource) {
                onFetchFailure(id, dataSource, dataSource.jZ(), true);
            }

            @Override
            public void c(c<com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b>> dataSource) {
                boolean isFinished = dataSource.isFinished();
                float progress = dataSource.getProgress();
                onProgressUpdate(id, dataSource, progress, isFinished);
            }
        };
        mDataSource.a(dataSubscriber, com.welvavan.image.core.common.executors.DataExecutors.uiThreadImmediateExecutor());
    }

    /**
     * The cache key comes from the full request only, never from the thumbnail request.
     */
    protected c<com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b>>
    createDataSource() {
        ImageRequestBuilder builder = ImageRequestBuilder.L(mUri)
                .c(mOptions)
                .c(mConfig.getResizeOptions());

        com.welvavan.image.base.imagepipeline.common.a_2 decodeOption = com.welvavan.image.base.imagepipeline.common.a_2.uE()
            .aD(mConfig.animatedConfig.highQualityAnimated)
            .aE(mConfig.animatedConfig.forceStatic)
            .aB(mConfig.animatedConfig.decodePreview)
            .aF(mConfig.isDownsampleEnabled())
            .uM();

        builder.b(decodeOption);

        ImageRequest request = builder.CD();
        mCacheKey = createCacheKey(request);
        Provider<c<com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b>>>
                supplier = createSupplier(request);
        if (supplier != null && hasLowResUri()) {
            // Combine the full request with the low-resolution request.
            builder = ImageRequestBuilder.L(mLowResUri)
                    .c(mThumbOptions)
                    .c(mConfig.getThumbResizeOptions());
            ImageRequest thumbRequest = builder.CD();

            List<Provider<c<com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b>>>>
                    suppliers = new ArrayList<Provider<c<com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b>>>>(2);
            // List order is the full request first, the thumbnail second.
            suppliers.add(supplier);
            suppliers.add(createSupplier(thumbRequest));
            supplier = com.welvavan.image.core.datasource.g.K(suppliers);
        }
        return supplier.get();
    }

    /**
     * This method owns the image reference passed in: on every path it is either stored in
     * mImageReference or released.
     */
    private void onNewResult(String id, c<com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b>> dataSource, @Nullable com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b> image, float progress,
            boolean isFinished, boolean wasImmediate) {
        // A stale source has its image released here, so a replaced request cannot leak it or
        // overwrite the current image.
        if (!isCurrentDataSource(id, dataSource)) {
            logImage("ignore_old_datasource @ onNewResult", image);
            releaseImage(image);
            dataSource.gt();
            return;
        }

        Drawable newDrawable;
        try {
            // Any exception from createDrawable, including its own UnsupportedOperationException,
            // becomes a fetch failure after the image is released.
            newDrawable = createDrawable(image);
        } catch (Exception e) {
            logImage("drawable_failed @ onNewResult", image);
            releaseImage(image);
            onFetchFailure(id, dataSource, e, isFinished);
            return;
        }

        // The new reference is swapped in before it is shown. The old one is released in finally,
        // so it is freed even if displaying or the callback throws.
        com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b> previousImage = mImageReference;
        Drawable previousDrawable = mDrawable;
        mImageReference = image;
        mDrawable = newDrawable;

        try {
            if (isFinished) {
                logImage("set_final_result @ onNewResult", image);
                // Clearing mDataSource after the final result makes any later callback from this
                // source stale.
                mDataSource = null;
                Drawable drawable = newDrawable;
                if (drawable instanceof BitmapDrawable) {
                    setImageBitmap(((BitmapDrawable) drawable).getBitmap());
                } else {
                    setImageDrawable(drawable);
                }
                if (this.mCallback != null)
                    mCallback.onSuccess(drawable);
            } else {
                logImage("set_intermediate_result @ onNewResult", image);
                Drawable drawable = newDrawable;
                if (drawable instanceof BitmapDrawable) {
                    setImageBitmap(((BitmapDrawable) drawable).getBitmap());
                } else {
                    setImageDrawable(drawable);
                }
            }
        } finally {
            // The same object is now the current one, so it must not be released.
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
     * Only a finished failure changes the view: it clears mDataSource, sets mHasFetchFailed and
     * calls onFailure.
     */
    private void onFetchFailure(String id, c<com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b>> dataSource,
            Throwable throwable, boolean isFinished) {
        if (!isCurrentDataSource(id, dataSource)) {
            dataSource.gt();
            return;
        }
        if (isFinished) {
            logFailure("final_failed @ onFailure", throwable);
            mDataSource = null;
            mHasFetchFailed = true;
            if (mKeepOldImageOnFailure && mDrawable != null) {
                if (mDrawable instanceof BitmapDrawable) {
                    setImageBitmap(((BitmapDrawable) mDrawable).getBitmap());
                } else {
                    setImageDrawable(mDrawable);
                }
            } else {
                // The error placeholder is set only for a positive resource id, and only when
                // shouldShowErrorHolder is false.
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

    private void onProgressUpdate(String id, c<com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b>> dataSource, float progress,
            boolean isFinished) {
        if (!isCurrentDataSource(id, dataSource)) {
            dataSource.gt();
            return;
        }
        // Progress is not forwarded once finished; completion is reported through onSuccess or
        // onFailure instead.
        if (!isFinished && mCallback != null) {
            mCallback.onProgress(progress);
        }
    }

    protected void releaseImage(@Nullable com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b> image) {
        com.welvavan.image.core.common.references.a_2.h(image);
    }

    /**
     * Does nothing here. Subclasses can override it to act when a drawable is replaced or reset.
     */
    protected void releaseDrawable(@Nullable Drawable drawable) {
    }

    /**
     * Throws for a null or empty reference, and onNewResult turns that into a failure.
     */
    protected Drawable createDrawable(com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b> image) {
        if (image == null || image.get() == null) {
            throw new UnsupportedOperationException("Unrecognized image class: " + image);
        }
        com.welvavan.image.base.imagepipeline.e.b closeableImage = image.get();

        Drawable drawableAdd;
        if (closeableImage instanceof com.welvavan.image.base.imagepipeline.e.c) {
            com.welvavan.image.base.imagepipeline.e.c closeableStaticBitmap = (com.welvavan.image.base.imagepipeline.e.c) closeableImage;
            drawableAdd = new BitmapDrawable(getResources(), closeableStaticBitmap.sh());

            // Values 0 and -1 leave the bitmap drawable unwrapped; any other value wraps it in i.
            if ((closeableStaticBitmap.vc() != 0) && (closeableStaticBitmap.vc() != -1)) {
                drawableAdd = new i(drawableAdd, closeableStaticBitmap.vc());
            }
        } else {
            // Non-static images need h.zA().zB() to be non-null; otherwise this throws.
            if (h.zA().zB() == null) {
                throw new UnsupportedOperationException("Unrecognized image class: " + image);
            }

            com.welvavan.image.base.imagepipeline.a.a.a_2 drawableFactory = h.zA().zB()
                    .cd(AppConfig.getInstance().getAppContext());

            Drawable drawable = drawableFactory.a(closeableImage);
            // The current scale type is read into the wrapper before the view switches to
            // FIT_CENTER. The switch stays in effect for later images too.
            drawableAdd = com.welvavan.image.drawee.generic.e.j(drawable, o
                    .c(getScaleType()));

            setScaleType(ScaleType.FIT_CENTER);

            // Animations start here only when autoAnimated is set; otherwise they are left
            // stopped.
            if (drawable instanceof Animatable) {
                if (mConfig.animatedConfig.autoAnimated) {
                    ((Animatable) drawable).start();
                }
            }
        }
        return drawableAdd;
    }

    private boolean shouldShowErrorHolder() {
        // True only after a final failure and when mComponent exists and kM() returns true.
        return mHasFetchFailed && mComponent != null && mComponent.kM();
    }

    private void logFailure(String messageAndMethod, Throwable throwable) {
        Logger.w(TAG, String.format("controller %x %s: %s: failure: %s",
                System.identityHashCode(this),
                mId,
                messageAndMethod,
                throwable));
    }

    private void logImage(String messageAndMethod, com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b> image) {
        Logger.v(TAG, String.format("controller %x %s: %s: image: %s %x",
                System.identityHashCode(this),
                mId,
                messageAndMethod,
                getImageClassName(image),
                getImageIdentity(image)));
    }

    protected String getImageClassName(@Nullable com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b> image) {
        return (image != null) ? image.getClass().getSimpleName() : "<null>";
    }

    protected int getImageIdentity(
            @Nullable com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b> image) {
        // Returns 0 for null, so toString shows 0 when no image is held.
        return System.identityHashCode(image);
    }

    private Provider<c<com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b>>>
        createSupplier(ImageRequest request) {
        // Plain requests use the FULL_FETCH cache level.
        return createSupplier(request,
                com.welvavan.image.drawee.controller.AbstractDraweeControllerBuilder.CacheLevel.FULL_FETCH);
    }

    private Provider<c<com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b>>>
        createSupplier(final ImageRequest request,
            final com.welvavan.image.drawee.controller.AbstractDraweeControllerBuilder.CacheLevel cacheLevel) {
        // Each get() calls the pipeline again; the supplier keeps no data source of its own.
        return new Provider() {
            @Override
            public c<com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b>>
            get() {
                return fetchDataSource();
            }

            public c<com.welvavan.image.core.common.references.a_2<com.welvavan.image.base.imagepipeline.e.b>> fetchDataSource() {
                com.welvavan.image.pipeline.c.e imagePipeline = h.zA().ym();
                return imagePipeline.b(request, null, com.welvavan.image.a.e.a(cacheLevel));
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
     * Detaching releases the request and image reference, and reattaching submits again.
     */
    private void onDetach() {
        mIsAttached = false;
        release();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Non-bitmap drawables and a null bitmap are drawn normally; only a recycled bitmap is
        // skipped.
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

    /**
     * Current means the same id, the same data source object and a request still submitted. Two
     * nulls also match.
     */
    private boolean isCurrentDataSource(String id, c<?> dataSource) {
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

    /**
     * getAndIncrement makes the first request in the process "0".
     */
    protected static String generateRequestId() {
        return String.valueOf(sRequestIdCounter.getAndIncrement());
    }

    /**
     * Fields are read back in the order they are written: uri, lowResUri, then config. A new field
     * must go at the same position in both.
     */
    static class SavedState extends View.BaseSavedState {
        String uri;
        String lowResUri;
        Config config;

        public SavedState(Parcelable superState) {
            super(superState);
        }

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
