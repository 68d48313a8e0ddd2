/*
 * Wraps a drawee view so callers configure an image through chained setters and then call
 * loadImage to start it. Setters either push changes straight into the drawee hierarchy (scale
 * type, placeholder, error image, rounding, border, fade, brightness) or store them in the view's
 * Config. loadImage later reads that Config to build the image request, decode options, an
 * optional blur postprocessor, an optional low-resolution request and an optional prefetch. An
 * internal controller listener forwards each callback to the caller's listener and restores the
 * normal scale type after a low-resolution preview. Image-setting and scale-type overrides reach
 * the hierarchy only after init has run.
 */
package com.welvavan.framework.base.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSubscriber;
import com.welvavan.image.base.imagepipeline.common.ImageDecodeOptions;
import com.welvavan.image.base.imagepipeline.common.ResizeOptions;
import com.welvavan.image.base.imagepipeline.common.RotationOptions;
import com.welvavan.image.core.common.executors.DataExecutors;
import com.welvavan.image.core.datasource.BaseDataSubscriber;
import com.welvavan.image.drawee.controller.AbstractDraweeControllerBuilder;
import com.welvavan.image.drawee.controller.BaseControllerListener;
import com.welvavan.image.drawee.controller.ControllerListener;
import com.welvavan.image.drawee.controller.DraweeController;
import com.welvavan.image.drawee.drawable.ScalingUtils;
import com.welvavan.image.drawee.generic.GenericDraweeHierarchyBuilder;
import com.welvavan.image.drawee.generic.GenericDraweeHierarchyInflater;
import com.welvavan.image.drawee.generic.RoundingParams;
import com.welvavan.image.drawee.view.SimpleDraweeView;
import com.welvavan.image.init.ImageInitializer;
import com.welvavan.image.pipeline.postprocessors.BoxBlurPostprocessor;
import com.welvavan.image.pipeline.postprocessors.ScaledBlurPostprocessor;
import com.welvavan.image.pipeline.request.ImageRequest;
import com.welvavan.image.pipeline.request.ImageRequestBuilder;
import com.welvavan.logger.Logger;

import java.util.Locale;

import javax.annotation.Nullable;

/**
 * 基于 SimpleDraweeView 的图片控件，支持占位图、圆角、模糊和预取
 */
public class PaintView extends SimpleDraweeView {
    /**
     * Log tag for the messages written by loadImage and the prefetch subscriber.
     */
    private static final String TAG = "NetworkImageView";

    /**
     * Main source read by loadImage; when it was set through setUriWithFormat with a format, it
     * already carries the size suffix.
     */
    private Uri mUri;
    /**
     * Optional preview source; hasLowResUri treats both null and an empty string form as absent.
     */
    private Uri lowResUri;
    /**
     * Last drawable passed to any setImage method, kept so applyDrawable can place it in the
     * hierarchy once init runs.
     */
    private Drawable imageDrawable;
    /**
     * Caller's listener; it is never registered on a controller itself but reached through
     * internalListener, so replacing it affects the next callback.
     */
    private ControllerListener userListener;
    /**
     * Format from the last setUriWithFormat call, or null; getResizeOptions re-applies its width
     * and height on every load.
     */
    private Config.NetFormat netFormat;

    /**
     * False while the superclass constructors run; the setImage and setScaleType overrides use it
     * to choose between the superclass path and the hierarchy.
     */
    private boolean initialized = false;
    /**
     * Settings read by loadImage, filled by the chained setters.
     */
    private final Config config = new Config();
    /**
     * Registered on every controller that loadImage builds; each callback runs the base behaviour
     * first and then the caller's listener when one is set.
     */
    private BaseControllerListener internalListener = new BaseControllerListener() {
        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
            if (userListener != null) {
                userListener.onFailure(id, throwable);
            }

            // After a low-res preview shown with its own scale type, a failed final image still
            // switches back to config.scaleType, so the view does not stay in the preview's scale
            // type.
            if (hasLowResUri() && config.scaleType != config.lowResolutionScaleType) {
                getHierarchy().setActualImageScaleType(ScalingUtils.fromImageViewScaleType(config.scaleType));
            }
        }

        @Override
        public void onProgress(String id, float progress) {
            super.onProgress(id, progress);
            if (userListener != null) {
                userListener.onProgress(id, progress);
            }
        }

        @Override
        public void onFinalImageSet(String id, @Nullable Object imageInfo,
                      @Nullable Animatable anim) {
            super.onFinalImageSet(id, imageInfo, anim);
            if (userListener != null) {
                userListener.onFinalImageSet(id, imageInfo, anim);
            }

            // Same restore on success: the final image replaces the preview, so it is shown with
            // config.scaleType rather than the low-resolution one.
            if (hasLowResUri() && config.scaleType != config.lowResolutionScaleType) {
                getHierarchy().setActualImageScaleType(ScalingUtils.fromImageViewScaleType(config.scaleType));
            }
        }

        @Override
        public void onIntermediateImageFailed(String id, Throwable throwable) {
            super.onIntermediateImageFailed(id, throwable);
            if (userListener != null) {
                userListener.onIntermediateImageFailed(id, throwable);
            }
        }

        @Override
        public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
            super.onIntermediateImageSet(id, imageInfo);
            if (userListener != null) {
                userListener.onIntermediateImageSet(id, imageInfo);
            }
        }

        @Override
        public void onRelease(String id) {
            super.onRelease(id);
            if (userListener != null) {
                userListener.onRelease(id);
            }
        }

        @Override
        public void onSubmit(String id, Object callerContext) {
            super.onSubmit(id, callerContext);
            if (userListener != null) {
                userListener.onSubmit(id, callerContext);
            }
        }
    };

    /**
     * Only this constructor sets the hierarchy itself, from default attributes, before init,
     * because init reaches getHierarchy() through applyScaleType.
     */
    public PaintView(Context context) {
        super(context);
        setHierarchy(createHierarchyBuilder(context, null).build());
        init();
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PaintView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Copies the view's current scale type into config and the hierarchy, places any drawable set
     * during construction, and forces the configured placeholder and error image onto the
     * hierarchy. initialized is set last, so setter calls made before this point went to the
     * superclass.
     */
    private void init() {
        //为了Frsco，初始化的时候拿到scaleType
        applyScaleType(getScaleType());
        applyDrawable();
        applyPlaceHolder(config.placeHolder, true);//这里其实不需要检查
        applyErrorHolder(config.errorHolder, true);//这里其实不需要检查

        initialized = true;
    }

    @Override
    protected void inflateHierarchy(Context context, @Nullable AttributeSet attrs) {
        setHierarchy(createHierarchyBuilder(context, attrs).build());
    }

    /**
     * Inflates the builder from the XML attributes, or defaults when they are null, and applies
     * its desired aspect ratio to the view before the caller builds the hierarchy.
     */
    private GenericDraweeHierarchyBuilder createHierarchyBuilder(Context context, @Nullable AttributeSet attrs) {
        GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyInflater.inflateBuilder(context, attrs);

        setAspectRatio(builder.getDesiredAspectRatio());

        return builder;
    }

    @Deprecated
    public void loadUrl(String url) {
        // Parses the string and loads at once with no size format, so it behaves like setUri
        // followed by loadImage.
        setUri(UriUtils.parseUrl(url));
        loadImage();
    }

    @Override
    public void setImageResource(int resId) {
        // The drawable is stored in every case; before init the superclass handles the resource,
        // afterwards it goes into the hierarchy as the actual image.
        imageDrawable = getResources().getDrawable(resId);

        if (!initialized) {
            super.setImageResource(resId);
        } else {
            applyDrawable();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Same routing as setImageResource: stored, then handled by the superclass before init or
        // pushed into the hierarchy after it.
        imageDrawable = new BitmapDrawable(bm);

        if (!initialized) {
            super.setImageBitmap(bm);
        } else {
            applyDrawable();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        imageDrawable = drawable;

        if (!initialized) {
            super.setImageDrawable(drawable);
        } else {
            applyDrawable();
        }
    }

    private void applyDrawable() {
        // Does nothing while no hierarchy exists yet or no drawable has been stored.
        if (getHierarchy() != null && imageDrawable != null) {
            getHierarchy().setImage(imageDrawable, 0.f, true);
        }
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // Before init the superclass stores the type, which init then copies into config. After
        // init the superclass is pinned to FIT_CENTER and the requested type reaches only the
        // hierarchy through applyScaleType, so getScaleType() afterwards reports FIT_CENTER; with
        // no hierarchy the call is dropped.
        if (!initialized) {
            super.setScaleType(scaleType);
        } else {
            if (getHierarchy() != null) {
                //强制设置，因为我们都是用Hierarchy来处理所以父类就不处理
                super.setScaleType(ScaleType.FIT_CENTER);
                applyScaleType(scaleType);
            }
        }
    }

    public Uri getUri() {
        return mUri;
    }

    public void setPlaceHolder(int placeHolder) {
        // Same as setPlaceHolderResId, for callers that do not chain.
        setPlaceHolderResId(placeHolder);
    }

    /**
     * 加载：xxx.jpeg
     */
    public PaintView setUri(Uri uri) {
        // Passing no format also clears any netFormat stored by an earlier setUriWithFormat call.
        return setUriWithFormat(uri, null);
    }

    public PaintView setLowResUri(Uri lowResolutionUri) {
        // Only stored; it takes effect on the next loadImage.
        lowResUri = lowResolutionUri;
        return this;
    }

    public PaintView setLowResScaleType(ScaleType type) {
        config.lowResolutionScaleType = type;
        return this;
    }

    /**
     * 加载：xxx_360x640.jpeg
     */
    public PaintView setUriWithFormat(Uri uri, Config.NetFormat format) {
        // Both must be non-null for the suffix: uri "img/a" with a 360x640 format becomes
        // "img/a_360x640.jpeg" and the resize options become 360x640. With a null format the uri
        // is kept as given.
        if (format != null && uri != null) {
            uri = Uri.parse(String.format(Locale.US, "%s_%dx%d.jpeg", uri.toString(), format.width, format.height));
            setResizeOptions(format.width, format.height);
        }

        mUri = uri;
        netFormat = format;
        return this;
    }

    public PaintView setControllerListener(BaseControllerListener controllerListener) {
        userListener = controllerListener;
        return this;
    }


    public PaintView setBoxBlur(int iterations, int blurRadius) {
        // When this is set, loadImage uses the box blur and ignores any Gaussian blur.
        config.mBoxBlur = new Config.BoxBlur(iterations, blurRadius);
        return this;
    }

    /**
     * @param blurRadius (0 < blurRadius <= 25)
     */
    @Deprecated
    private PaintView setGaussianBlur(float scale, int blurRadius) {
        Preconditions.checkArgument(blurRadius > 0);
        Preconditions.checkArgument(blurRadius <= 25);
        config.mGaussianBlur = new Config.GaussianBlur(scale, blurRadius);
        return this;
    }

    /**
     * 设置重置大小选项
     */
    public PaintView setResizeOptions(int width, int height) {
        config.setResizeOptions(width, height);
        return this;
    }

    public PaintView setNetFormat(Config.NetFormat format) {
        // Passes the format only to config's resize options; unlike setUriWithFormat it neither
        // changes the uri nor sets netFormat.
        config.setResizeOptions(format);
        return this;
    }

    public PaintView setResizeDp(int wDp, int hDP) {
        // Converts both sizes to pixels with the application context rather than this view's
        // context, then stores them like setResizeOptions.
        int width = DensityUtils.dipToPx(AppConfig.getInstance().getAppContext(), wDp);
        int height = DensityUtils.dipToPx(AppConfig.getInstance().getAppContext(), hDP);
        config.setResizeOptions(width, height);
        return this;
    }

    public PaintView setResizeDimen(@DimenRes int dW, @DimenRes int dH) {
        // Reads both values as pixel sizes from the application resources; an unknown id throws
        // here, unlike setRadiusResId, which catches it.
        int width = AppConfig.getInstance().getAppContext().getResources().getDimensionPixelSize(dW);
        int height = AppConfig.getInstance().getAppContext().getResources().getDimensionPixelSize(dH);
        config.setResizeOptions(width, height);
        return this;
    }

    public PaintView applyScaleType(ScaleType type) {
        // Does nothing when the type equals the stored one; otherwise updates config and the
        // hierarchy, then re-applies placeholder and error image with force so they are refreshed
        // although their ids did not change.
        if (config.scaleType != type) {
            config.scaleType = type;

            getHierarchy().setActualImageScaleType(ScalingUtils.fromImageViewScaleType(config.scaleType));

            applyPlaceHolder(config.placeHolder, true);//这里其实不需要检查
            applyErrorHolder(config.errorHolder, true);
        }
        return this;
    }

    public PaintView setPlaceHolderResId(int placeHolder) {
        return applyPlaceHolder(placeHolder, false);
    }

    public PaintView applyPlaceHolder(int placeHolder, boolean force) {
        // Ids of 0 or less are ignored, so 0 never clears a placeholder. Without force an
        // unchanged id is skipped; force re-sets it, which the rounding and scale-type setters
        // rely on. The placeholder's scale type comes from getScaleType(), not config.scaleType.
        if (placeHolder > 0 && (config.placeHolder != placeHolder || force)) {
            config.placeHolder = placeHolder;

            getHierarchy().setPlaceholderImage(config.placeHolder, ScalingUtils.fromImageViewScaleType(getScaleType()));
        }
        return this;
    }

    public PaintView setErrorResId(int errHolder) {
        return applyErrorHolder(errHolder, false);
    }

    public PaintView applyErrorHolder(int errHolder, boolean force) {
        // Same rules as applyPlaceHolder, applied to the failure image.
        if (errHolder > 0 && (config.errorHolder != errHolder || force)) {
            config.errorHolder = errHolder;

            getHierarchy().setFailureImage(config.errorHolder, ScalingUtils.fromImageViewScaleType(getScaleType()));
        }
        return this;
    }

    public PaintView noOp() {
        // Returns the view unchanged, for use inside a setter chain.
        return this;
    }

    /**
     * 设置图片为圆形，只支持 BITMAP_ONLY
     */
    public PaintView setCircle() {
        // With no rounding yet, a circular BITMAP_ONLY setting is installed and the placeholder
        // and error image are re-applied. With rounding already present, for example from
        // setRadius, only its circle flag is turned on and its rounding method is kept.
        RoundingParams roundingParams = getHierarchy().getRoundingParams();
        if (roundingParams == null) {
            roundingParams = RoundingParams.asCircle()
                    .setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY);
            getHierarchy().setRoundingParams(roundingParams);

            applyPlaceHolder(config.placeHolder, true);//这里其实不需要检查
            applyErrorHolder(config.errorHolder, true);//这里其实不需要检查
        }
        roundingParams.setCircle(true);
        return this;
    }

    /**
     * 设置左上角为圆角，只支持 BITMAP_ONLY
     */
    public PaintView setTopLeftRadius(float radius) {
        // Indices 0, 2, 4 and 6 of the radii array give one value per corner, so the other three
        // corners keep their current radii; the arguments go top-left, top-right, bottom-right,
        // bottom-left. First use installs zero radii with BITMAP_ONLY, and turning circle off
        // undoes an earlier setCircle.
        RoundingParams roundingParams = getHierarchy().getRoundingParams();
        if (roundingParams == null) {
            roundingParams = RoundingParams.fromCornersRadii(
                    0.f, 0.f, 0.f, 0.f).setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY);
            getHierarchy().setRoundingParams(roundingParams);

            applyPlaceHolder(config.placeHolder, true);//这里其实不需要检查
            applyErrorHolder(config.errorHolder, true);//这里其实不需要检查
        }
        roundingParams.setCircle(false);
        roundingParams.setCornerRadii(
                radius,
                roundingParams.getCornerRadii()[2],
                roundingParams.getCornerRadii()[4],
                roundingParams.getCornerRadii()[6]
        );
        return this;
    }

    /**
     * 设置右上角为圆角，只支持 BITMAP_ONLY
     */
    public PaintView setTopRightRadius(float radius) {
        // Replaces the second argument, the top-right corner; the same index pattern keeps the
        // other corners.
        RoundingParams roundingParams = getHierarchy().getRoundingParams();
        if (roundingParams == null) {
            roundingParams = RoundingParams.fromCornersRadii(
                    0.f, 0.f, 0.f, 0.f).setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY);
            getHierarchy().setRoundingParams(roundingParams);

            applyPlaceHolder(config.placeHolder, true);//这里其实不需要检查
            applyErrorHolder(config.errorHolder, true);//这里其实不需要检查
        }
        roundingParams.setCircle(false);
        roundingParams.setCornerRadii(
                roundingParams.getCornerRadii()[0],
                radius,
                roundingParams.getCornerRadii()[4],
                roundingParams.getCornerRadii()[6]
        );
        return this;
    }

    /**
     * 设置左下角为圆角，只支持 BITMAP_ONLY
     */
    public PaintView setBottomLeftRadius(float radius) {
        // Replaces the fourth argument, the bottom-left corner.
        RoundingParams roundingParams = getHierarchy().getRoundingParams();
        if (roundingParams == null) {
            roundingParams = RoundingParams.fromCornersRadii(
                    0.f, 0.f, 0.f, 0.f).setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY);
            getHierarchy().setRoundingParams(roundingParams);

            applyPlaceHolder(config.placeHolder, true);//这里其实不需要检查
            applyErrorHolder(config.errorHolder, true);//这里其实不需要检查
        }
        roundingParams.setCircle(false);
        roundingParams.setCornerRadii(
                roundingParams.getCornerRadii()[0],
                roundingParams.getCornerRadii()[2],
                roundingParams.getCornerRadii()[4],
                radius
        );
        return this;
    }

    /**
     * 设置右下角为圆角，只支持 BITMAP_ONLY
     */
    public PaintView setBottomRightRadius(float radius) {
        // Replaces the third argument, the bottom-right corner, since the argument order is not
        // the order of these methods.
        RoundingParams roundingParams = getHierarchy().getRoundingParams();
        if (roundingParams == null) {
            roundingParams = RoundingParams.fromCornersRadii(
                    0.f, 0.f, 0.f, 0.f).setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY);
            getHierarchy().setRoundingParams(roundingParams);

            applyPlaceHolder(config.placeHolder, true);//这里其实不需要检查
            applyErrorHolder(config.errorHolder, true);//这里其实不需要检查
        }
        roundingParams.setCircle(false);
        roundingParams.setCornerRadii(
                roundingParams.getCornerRadii()[0],
                roundingParams.getCornerRadii()[2],
                radius,
                roundingParams.getCornerRadii()[6]
        );
        return this;
    }
    /**
     * 设置四个角圆角，只支持 BITMAP_ONLY
     */
    public PaintView setRadius(float radius) {
        // Sets all four corners to one value and clears circle mode; setRadius(8) followed by
        // setTopLeftRadius(16) leaves the corners at 16, 8, 8, 8.
        RoundingParams roundingParams = getHierarchy().getRoundingParams();
        if (roundingParams == null) {
            roundingParams = RoundingParams.fromCornersRadii(
                    0.f, 0.f, 0.f, 0.f).setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY);
            getHierarchy().setRoundingParams(roundingParams);

            applyPlaceHolder(config.placeHolder, true);//这里其实不需要检查
            applyErrorHolder(config.errorHolder, true);//这里其实不需要检查
        }
        roundingParams.setCircle(false);
        roundingParams.setCornerRadii(
                radius,
                radius,
                radius,
                radius
        );
        return this;
    }

    public PaintView setRadiusResId(@DimenRes int dimen) {
        // A missing dimension resource is ignored and the view is returned unchanged; getDimension
        // yields pixels as a float.
        float radius;
        try {
            radius = getResources().getDimension(dimen);
        } catch (Resources.NotFoundException e) {
            return this;
        }
        return setRadius(radius);
    }

    public PaintView setBorder(@ColorInt int color, float width) {
        // Keeps any existing rounding, circle mode included, and only adds the border; with no
        // rounding yet it installs zero radii so the border has rounding params to belong to.
        RoundingParams roundingParams = getHierarchy().getRoundingParams();
        if (roundingParams == null) {
            roundingParams = RoundingParams.fromCornersRadii(0.f, 0.f, 0.f, 0.f).setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY);
            getHierarchy().setRoundingParams(roundingParams);

            applyPlaceHolder(config.placeHolder, true);//这里其实不需要检查
            applyErrorHolder(config.errorHolder, true);//这里其实不需要检查
        }
        roundingParams.setBorder(color, width);
        return this;
    }

    public PaintView setFadeDuration(int fadeDuration) {
        // The hierarchy is touched only when the value changes.
        if (config.fadeDuration != fadeDuration) {
            config.fadeDuration = fadeDuration;
            getHierarchy().setFadeDuration(fadeDuration);
        }
        return this;
    }

    /**
     * 不做任何处理
     */
    public PaintView tagIgnored(Object tag) {
        return this;
    }

    public PaintView setBrightness(int brightness) {
        // 0 removes the actual-image color filter. Any other value is added to R, G and B while
        // alpha stays: with 40 a pixel of (100, 100, 100) becomes (140, 140, 140), and a negative
        // value darkens.
        if (brightness == 0) {
            getHierarchy().setActualImageColorFilter(null);
        } else {
            //ColorMatrix的前4个元素控制着RGBA中R的值，5-9控制的是G的值，10-14是控制B的值，15-19是控制A的值
            ColorMatrix cMatrix = new ColorMatrix();
            cMatrix.set(new float[] {
                    1, 0, 0, 0, brightness,
                    0, 1, 0, 0, brightness,
                    0, 0, 1, 0, brightness,
                    0, 0, 0, 1, 0
            });
            getHierarchy().setActualImageColorFilter(new ColorMatrixColorFilter(cMatrix));
        }
        return this;
    }

    public PaintView enableAutoAnimated() {
        return setAutoAnimated(true);
    }

    public PaintView setAutoAnimated(boolean animated) {
        // Read by loadImage as the controller's auto-play flag, so changing it after a load
        // matters only for the next load.
        config.animatedConfig.autoAnimated = animated;

        return this;
    }

    public PaintView setHighQualityAnimated() {
        // This flag and the next two only ever turn on; each is copied into the decode options on
        // the next loadImage.
        config.animatedConfig.highQualityAnimated = true;

        return this;
    }

    public PaintView setForceStatic() {
        config.animatedConfig.forceStatic = true;

        return this;
    }

    public PaintView setDecodePreview() {
        config.animatedConfig.decodePreview = true;

        return this;
    }

    public PaintView setDownsampleEnabled(boolean enabled) {
        // Stored in config and copied into the decode options on the next loadImage.
        config.setDownsampleEnabled(enabled);

        return this;
    }


    public PaintView clearPrefetchListener() {
        // Drops the callbacks, but through setPrefetchListener it still sets prefetch to true, so
        // later loads keep prefetching.
        return setPrefetchListener(null);
    }

    public PaintView setPrefetchListener(ImageLoadListener prefetchListener) {
        // Any call, even with null, turns prefetching on; the listener is read from config when a
        // callback arrives, so replacing it affects a prefetch already in flight.
        config.prefetch = true;
        config.prefetchListener = prefetchListener;
        return this;
    }

    /**
     * 设置旋转的options
     */
    public PaintView setRotateOptions(RotationOptions option) {
        // Applies to the main request only; setThumbRotateOptions covers the low-resolution
        // request.
        config.rotateOptions = option;
        return this;
    }

    public PaintView setThumbRotateOptions(RotationOptions option) {
        config.thumbRotateOptions = option;
        return this;
    }

    private boolean hasLowResUri() {
        return lowResUri != null && StringUtils.length(lowResUri.toString()) > 0;
    }

    public void loadImage() {
        // Without a uri it logs and returns, leaving the current controller in place.
        if (mUri == null) {
            Logger.e(TAG, "not set uri");
            return;
        }

        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder
                .newBuilderWithSource(mUri)
                .setRotationOptions(config.rotateOptions);


        // Only one postprocessor is attached: box blur wins over Gaussian blur when both are set.
        if (config.mBoxBlur != null) {
            BoxBlurPostprocessor boxBlurPostProcessor = new BoxBlurPostprocessor(config.mBoxBlur.mIterations, config.mBoxBlur.mBlurRadius);
            imageRequestBuilder.setPostprocessor(boxBlurPostProcessor);
        } else if (config.mGaussianBlur != null) {
            ScaledBlurPostprocessor gaussianBlurPostProcessor = new ScaledBlurPostprocessor(config.mGaussianBlur.mScale, config.mGaussianBlur.mBlurRadius);
            imageRequestBuilder.setPostprocessor(gaussianBlurPostProcessor);
        }
        // Progressive rendering is always off for the main request.
        imageRequestBuilder.setProgressiveRenderingEnabled(false);

        // getResizeOptions may read the view's measured or layout size at this moment, so the
        // result depends on when loadImage is called.
        imageRequestBuilder.setResizeOptions(getResizeOptions());
        // 解码规则
        ImageDecodeOptions decodeOptions = ImageDecodeOptions.newBuilder()
                .setHighQualityAnimated(config.animatedConfig.highQualityAnimated)
                .setForceStaticImage(config.animatedConfig.forceStatic)
                .setDecodePreviewFrame(config.animatedConfig.decodePreview)

                .setDownsampleEnabled(config.isDownsampleEnabled())
                .build();
        imageRequestBuilder.setImageDecodeOptions(decodeOptions);

        AbstractDraweeControllerBuilder draweeControllerBuilder = getControllerBuilder();

        final com.welvavan.image.pipeline.request.ImageRequest imageRequest = imageRequestBuilder.build();

        // The prefetch is a separate request to the bitmap cache, made alongside the controller
        // set below. Its callbacks run on the UI-thread executor and reach prefetchListener only
        // when the data source reports finished, so progress is reported once, at the end.
        if (config.prefetch) {
            DataSource<Void> prefetchDatasource = ImageInitializer.getImagePipeline()
                    .prefetchToBitmapCache(imageRequest, null);
            DataSubscriber<Void> dataSubscriber = new BaseDataSubscriber<Void>() {
                @Override
                public void onNewResultImpl(DataSource<Void> dataSource) {
                    boolean isFinished = dataSource.isFinished();
                    if (config.prefetchListener != null && isFinished) {
                        Logger.d(TAG, "prefetch result recv");
                        config.prefetchListener.onSuccess();
                    }
                }

                @Override
                public void onFailureImpl(DataSource<Void> dataSource) {
                    boolean isFinished = dataSource.isFinished();
                    if (config.prefetchListener != null && isFinished) {
                        Logger.d(TAG, "prefetch failure recv");
                        config.prefetchListener.onFailure();
                    }
                }

                @Override
                public void onProgressUpdate(DataSource<Void> dataSource) {
                    boolean isFinished = dataSource.isFinished();
                    float progress = dataSource.getProgress();
                    if (config.prefetchListener != null && isFinished) {
                        Logger.d(TAG, "prefetch preogress recv " + progress);
                        config.prefetchListener.onProgress(progress);
                    }
                }
            };
            prefetchDatasource.subscribe(dataSubscriber, DataExecutors.uiThreadImmediateExecutor());
        }

        // internalListener is registered instead of userListener, so the scale-type restore always
        // runs; the caller context is null.
        draweeControllerBuilder = draweeControllerBuilder
                .setImageRequest(imageRequest)
                .setAutoPlayAnimations(config.animatedConfig.autoAnimated)
                .setCallerContext(null)
                .setControllerListener(internalListener)
                .setOldController(getController());
        ImageRequest lowResRequest = null;
        if (hasLowResUri()) {
            // The low-res scale type is shown before the low-res request is attached. config.scaleType
            // keeps the original, which the listener restores once the final image is set or fails.
            if (config.lowResolutionScaleType != null && config.scaleType != config.lowResolutionScaleType) {
                getHierarchy().setActualImageScaleType(ScalingUtils.fromImageViewScaleType(config.lowResolutionScaleType));
            }

            // The low-res request gets its own rotation and config's thumbnail resize options, but
            // none of the main request's postprocessor, decode options or progressive setting.
            lowResRequest = ImageRequestBuilder
                    .newBuilderWithSource(lowResUri)
                    .setRotationOptions(config.thumbRotateOptions)
                    .setResizeOptions(config.getThumbResizeOptions())
                    .build();

            draweeControllerBuilder.setLowResImageRequest(lowResRequest);
        }

        DraweeController controller = draweeControllerBuilder.build();

        // Settings changed after this call apply only on the next loadImage.
        setController(controller);
    }

    /**
     * 开始动画
     */
    public void startAnimation() {
        Animatable anim = getController().getAnimatable();
        // Starts only a non-null animatable that is not already running, so repeated calls do
        // nothing extra.
        if (anim != null && !anim.isRunning()) {
            anim.start();
        }
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        Animatable anim = getController().getAnimatable();
        // Stops only an animatable that is currently running.
        if (anim != null && anim.isRunning()) {
            anim.stop();
        }
    }

    /**
     * 依次取配置的尺寸、控件的宽高、布局参数的宽高，宽高都须大于0，否则返回null
     */
    private ResizeOptions getResizeOptions() {
        // netFormat takes precedence: it overwrites config's resize options on each call, so a
        // size set with setResizeOptions after setUriWithFormat is replaced. A view not yet laid
        // out with layout params of 200x100 yields ResizeOptions(200, 100); MATCH_PARENT and
        // WRAP_CONTENT are negative and give null.
        if (netFormat != null) {
            setResizeOptions(netFormat.width, netFormat.height);
        }
        ResizeOptions options = config.getResizeOptions();
        if (options == null) {
            if (getWidth() > 0 && getHeight() > 0) {
                options = new ResizeOptions(getWidth(), getHeight());
            } else if (getLayoutParams() != null && getLayoutParams().width > 0 && getLayoutParams().height > 0) {
                options = new ResizeOptions(getLayoutParams().width, getLayoutParams().height);
            }
        }
        return options;
    }

}
