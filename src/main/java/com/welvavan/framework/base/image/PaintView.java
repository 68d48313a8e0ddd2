package com.welvavan.framework.base.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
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
import com.welvavan.image.base.imagepipeline.common.d;
import com.welvavan.image.core.common.executors.DataExecutors;
import com.welvavan.image.core.datasource.e;
import com.welvavan.image.drawee.controller.AbstractDraweeControllerBuilder;
import com.welvavan.image.drawee.controller.b;
import com.welvavan.image.drawee.controller.c;
import com.welvavan.image.drawee.drawable.o;
import com.welvavan.image.drawee.generic.RoundingParams;
import com.welvavan.image.drawee.view.SimpleDraweeView;
import com.welvavan.image.pipeline.request.ImageRequest;
import com.welvavan.image.pipeline.request.ImageRequestBuilder;
import com.welvavan.logger.Logger;

import java.util.Locale;

import javax.annotation.Nullable;

/**
 * 基于 SimpleDraweeView 的图片控件，支持占位图、圆角、模糊和预取
 */
public class PaintView extends SimpleDraweeView {
    private static final String TAG = "NetworkImageView";

    private Uri mUri;
    private Uri lowResUri;
    private Drawable imageDrawable;
    private c userListener;
    private Config.NetFormat netFormat;

    private boolean initialized = false;
    private final Config config = new Config();
    /**
     * Every callback calls super first and then the user listener, if one is set, so
     * setControllerListener can be called at any time before or between loads.
     */
    private b internalListener = new b() {
        @Override
        public void g(String id, Throwable throwable) {
            super.g(id, throwable);
            if (userListener != null) {
                userListener.g(id, throwable);
            }

            if (hasLowResUri() && config.scaleType != config.lowResolutionScaleType) {
                setScaleType(config.scaleType);
            }
        }

        @Override
        public void a(String id, float progress) {
            super.a(id, progress);
            if (userListener != null) {
                userListener.a(id, progress);
            }
        }

        @Override
        public void a(String id, @Nullable Object imageInfo,
                      @Nullable Animatable anim) {
            super.a(id, imageInfo, anim);
            if (userListener != null) {
                userListener.a(id, imageInfo, anim);
            }

            if (hasLowResUri() && config.scaleType != config.lowResolutionScaleType) {
                setScaleType(config.scaleType);
            }
        }

        @Override
        public void h(String id, Throwable throwable) {
            super.h(id, throwable);
            if (userListener != null) {
                userListener.h(id, throwable);
            }
        }

        @Override
        public void g(String id, @Nullable Object imageInfo) {
            super.g(id, imageInfo);
            if (userListener != null) {
                userListener.g(id, imageInfo);
            }
        }

        @Override
        public void co(String id) {
            super.co(id);
            if (userListener != null) {
                userListener.co(id);
            }
        }

        @Override
        public void h(String id, Object callerContext) {
            super.h(id, callerContext);
            if (userListener != null) {
                userListener.h(id, callerContext);
            }
        }
    };

    public PaintView(Context context) {
        super(context);
        // Only this constructor builds the hierarchy itself; the others rely on the superclass
        // constructors.
        a(createHierarchyBuilder(context, null).xL());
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
     * Runs after the field initializers, so config exists here and the stored drawable can be
     * pushed to the hierarchy. initialized is set last, so calls made before it go straight to the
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
    protected void a(Context context, @Nullable AttributeSet attrs) {
        a(createHierarchyBuilder(context, attrs).xL());
    }

    private com.welvavan.image.drawee.generic.b createHierarchyBuilder(Context context, @Nullable AttributeSet attrs) {
        com.welvavan.image.drawee.generic.b builder = com.welvavan.image.drawee.generic.c.e(context, attrs);

        X(builder.xx());

        return builder;
    }

    @Deprecated
    public void loadUrl(String url) {
        setUri(UriUtils.parseUrl(url));
        loadImage();
    }

    @Override
    public void setImageResource(int resId) {
        imageDrawable = getResources().getDrawable(resId);

        // If this runs from the superclass constructor, config is still null and initialized is
        // false, so only the superclass is touched. imageDrawable has no initializer, so the value
        // kept here survives and init reapplies it.
        if (!initialized) {
            super.setImageResource(resId);
        } else {
            applyDrawable();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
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
        // Does nothing if no drawable has been set yet.
        if (wh() != null && imageDrawable != null) {
            wh().a(imageDrawable, 0.f, true);
        }
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // Before init the scale type goes to the superclass, and init reads it back with
        // getScaleType.
        if (!initialized) {
            super.setScaleType(scaleType);
        } else {
            if (wh() != null) {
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
        setPlaceHolderResId(placeHolder);
    }

    /**
     * 加载：xxx.jpeg
     */
    public PaintView setUri(Uri uri) {
        return setUriWithFormat(uri, null);
    }

    public PaintView setLowResUri(Uri lowResolutionUri) {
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
        if (format != null && uri != null) {
            // The size is appended to the full uri text, so "img/a" with a 360x640 format becomes
            // "img/a_360x640.jpeg".
            uri = Uri.parse(String.format(Locale.getDefault(), "%s_%dx%d.jpeg", uri.toString(), format.width, format.height));
            // The same size is used as the decode size.
            setResizeOptions(format.width, format.height);
        }

        mUri = uri;
        // netFormat is kept so getResizeOptions reapplies its size on every load. A null format
        // adds no suffix and leaves any earlier resize size in config as it was.
        netFormat = format;
        return this;
    }

    public PaintView setControllerListener(b controllerListener) {
        userListener = controllerListener;
        return this;
    }


    public PaintView setBoxBlur(int iterations, int blurRadius) {
        config.mBoxBlur = new Config.BoxBlur(iterations, blurRadius);
        return this;
    }

    /**
     * @param blurRadius (0 < blurRadius <= 25)
     */
    @Deprecated
    private PaintView setGaussianBlur(float scale, int blurRadius) {
        // Accepted radius range is 1 to 25.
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
        config.setResizeOptions(format);
        return this;
    }

    public PaintView setResizeDp(int wDp, int hDP) {
        // Uses the application context, not the view's own context, for the density.
        int width = DensityUtils.dipToPx(AppConfig.getInstance().getAppContext(), wDp);
        int height = DensityUtils.dipToPx(AppConfig.getInstance().getAppContext(), hDP);
        config.setResizeOptions(width, height);
        return this;
    }

    public PaintView setResizeDimen(@DimenRes int dW, @DimenRes int dH) {
        int width = AppConfig.getInstance().getAppContext().getResources().getDimensionPixelSize(dW);
        int height = AppConfig.getInstance().getAppContext().getResources().getDimensionPixelSize(dH);
        config.setResizeOptions(width, height);
        return this;
    }

    public PaintView applyScaleType(ScaleType type) {
        // Skipped when the type is unchanged. Otherwise the placeholder and error image are pushed
        // again with force.
        if (config.scaleType != type) {
            config.scaleType = type;

            wh().b(o.c(config.scaleType));

            applyPlaceHolder(config.placeHolder, true);//这里其实不需要检查
            applyErrorHolder(config.errorHolder, true);
        }
        return this;
    }

    public PaintView setPlaceHolderResId(int placeHolder) {
        return applyPlaceHolder(placeHolder, false);
    }

    public PaintView applyPlaceHolder(int placeHolder, boolean force) {
        // Ids of 0 or less are ignored, so this cannot clear a placeholder. The same id is only
        // pushed again when force is true.
        if (placeHolder > 0 && (config.placeHolder != placeHolder || force)) {
            config.placeHolder = placeHolder;

            wh().a(config.placeHolder, o.c(getScaleType()));
        }
        return this;
    }

    public PaintView setErrorResId(int errHolder) {
        return applyErrorHolder(errHolder, false);
    }

    public PaintView applyErrorHolder(int errHolder, boolean force) {
        if (errHolder > 0 && (config.errorHolder != errHolder || force)) {
            config.errorHolder = errHolder;

            wh().b(config.errorHolder, o.c(getScaleType()));
        }
        return this;
    }

    public PaintView noOp() {
        return this;
    }

    /**
     * 设置图片为圆形，只支持 BITMAP_ONLY
     */
    public PaintView setCircle() {
        // New rounding params are created only when none exist yet, and the placeholder and error
        // image are then pushed again with force. Any existing params are reused and only the
        // circle flag is set on them.
        RoundingParams roundingParams = wh().xv();
        if (roundingParams == null) {
            roundingParams = RoundingParams.xQ()
                    .a(RoundingParams.RoundingMethod.BITMAP_ONLY);
            wh().a(roundingParams);

            applyPlaceHolder(config.placeHolder, true);//这里其实不需要检查
            applyErrorHolder(config.errorHolder, true);//这里其实不需要检查
        }
        roundingParams.aS(true);
        return this;
    }

    /**
     * 设置左上角为圆角，只支持 BITMAP_ONLY
     */
    public PaintView setTopLeftRadius(float radius) {
        RoundingParams roundingParams = wh().xv();
        if (roundingParams == null) {
            roundingParams = RoundingParams.h(
                    0.f, 0.f, 0.f, 0.f).a(RoundingParams.RoundingMethod.BITMAP_ONLY);
            wh().a(roundingParams);

            applyPlaceHolder(config.placeHolder, true);//这里其实不需要检查
            applyErrorHolder(config.errorHolder, true);//这里其实不需要检查
        }
        // The corner setters pass false here, while setCircle passes true.
        roundingParams.aS(false);
        // Only the first argument position changes. The other three are passed through from the
        // current params, so corners set earlier keep their values.
        roundingParams.g(
                radius,
                roundingParams.xN()[2],
                roundingParams.xN()[4],
                roundingParams.xN()[6]
        );
        return this;
    }

    /**
     * 设置右上角为圆角，只支持 BITMAP_ONLY
     */
    public PaintView setTopRightRadius(float radius) {
        RoundingParams roundingParams = wh().xv();
        if (roundingParams == null) {
            roundingParams = RoundingParams.h(
                    0.f, 0.f, 0.f, 0.f).a(RoundingParams.RoundingMethod.BITMAP_ONLY);
            wh().a(roundingParams);

            applyPlaceHolder(config.placeHolder, true);//这里其实不需要检查
            applyErrorHolder(config.errorHolder, true);//这里其实不需要检查
        }
        roundingParams.aS(false);
        // Only the second argument position changes. The other three are passed through unchanged.
        roundingParams.g(
                roundingParams.xN()[0],
                radius,
                roundingParams.xN()[4],
                roundingParams.xN()[6]
        );
        return this;
    }

    /**
     * 设置左下角为圆角，只支持 BITMAP_ONLY
     */
    public PaintView setBottomLeftRadius(float radius) {
        RoundingParams roundingParams = wh().xv();
        if (roundingParams == null) {
            roundingParams = RoundingParams.h(
                    0.f, 0.f, 0.f, 0.f).a(RoundingParams.RoundingMethod.BITMAP_ONLY);
            wh().a(roundingParams);

            applyPlaceHolder(config.placeHolder, true);//这里其实不需要检查
            applyErrorHolder(config.errorHolder, true);//这里其实不需要检查
        }
        roundingParams.aS(false);
        // Only the fourth argument position changes. The other three are passed through unchanged.
        roundingParams.g(
                roundingParams.xN()[0],
                roundingParams.xN()[2],
                roundingParams.xN()[4],
                radius
        );
        return this;
    }

    /**
     * 设置右下角为圆角，只支持 BITMAP_ONLY
     */
    public PaintView setBottomRightRadius(float radius) {
        RoundingParams roundingParams = wh().xv();
        if (roundingParams == null) {
            roundingParams = RoundingParams.h(
                    0.f, 0.f, 0.f, 0.f).a(RoundingParams.RoundingMethod.BITMAP_ONLY);
            wh().a(roundingParams);

            applyPlaceHolder(config.placeHolder, true);//这里其实不需要检查
            applyErrorHolder(config.errorHolder, true);//这里其实不需要检查
        }
        roundingParams.aS(false);
        // Only the third argument position changes. The other three are passed through unchanged.
        roundingParams.g(
                roundingParams.xN()[0],
                roundingParams.xN()[2],
                radius,
                roundingParams.xN()[6]
        );
        return this;
    }
    /**
     * 设置四个角圆角，只支持 BITMAP_ONLY
     */
    public PaintView setRadius(float radius) {
        RoundingParams roundingParams = wh().xv();
        if (roundingParams == null) {
            roundingParams = RoundingParams.h(
                    0.f, 0.f, 0.f, 0.f).a(RoundingParams.RoundingMethod.BITMAP_ONLY);
            wh().a(roundingParams);

            applyPlaceHolder(config.placeHolder, true);//这里其实不需要检查
            applyErrorHolder(config.errorHolder, true);//这里其实不需要检查
        }
        roundingParams.aS(false);
        roundingParams.g(
                radius,
                radius,
                radius,
                radius
        );
        return this;
    }

    public PaintView setRadiusResId(@DimenRes int dimen) {
        float radius;
        // A missing dimension resource leaves the rounding as it was.
        try {
            radius = getResources().getDimension(dimen);
        } catch (Resources.NotFoundException e) {
            return this;
        }
        return setRadius(radius);
    }

    public PaintView setBorder(@ColorInt int color, float width) {
        RoundingParams roundingParams = wh().xv();
        if (roundingParams == null) {
            roundingParams = RoundingParams.h(0.f, 0.f, 0.f, 0.f).a(RoundingParams.RoundingMethod.BITMAP_ONLY);
            wh().a(roundingParams);

            applyPlaceHolder(config.placeHolder, true);//这里其实不需要检查
            applyErrorHolder(config.errorHolder, true);//这里其实不需要检查
        }
        // Only the border is set here, so a circle flag set earlier stays in place.
        roundingParams.c(color, width);
        return this;
    }

    public PaintView setFadeDuration(int fadeDuration) {
        // The duration is pushed to the hierarchy only when it changes.
        if (config.fadeDuration != fadeDuration) {
            config.fadeDuration = fadeDuration;
            wh().ja(fadeDuration);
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
        // Zero removes the filter instead of installing an identity matrix.
        if (brightness == 0) {
            wh().a((ColorFilter) null);
        } else {
            //ColorMatrix的前4个元素控制着RGBA中R的值，5-9控制的是G的值，10-14是控制B的值，15-19是控制A的值
            ColorMatrix cMatrix = new ColorMatrix();
            // The brightness is added to R, G and B and alpha is left alone, so 40 turns a channel
            // value of 200 into 240. Results are clamped to 0..255, and a negative value darkens.
            cMatrix.set(new float[] {
                    1, 0, 0, 0, brightness,
                    0, 1, 0, 0, brightness,
                    0, 0, 1, 0, brightness,
                    0, 0, 0, 1, 0
            });
            wh().a(new ColorMatrixColorFilter(cMatrix));
        }
        return this;
    }

    public PaintView enableAutoAnimated() {
        return setAutoAnimated(true);
    }

    public PaintView setAutoAnimated(boolean animated) {
        config.animatedConfig.autoAnimated = animated;

        return this;
    }

    public PaintView setHighQualityAnimated() {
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
        config.setDownsampleEnabled(enabled);

        return this;
    }


    public PaintView clearPrefetchListener() {
        return setPrefetchListener((ImageLoadListener) null);
    }

    public PaintView setPrefetchListener(ImageLoadListener prefetchListener) {
        // Prefetch stays on even when the listener is null, so clearPrefetchListener only drops
        // the callbacks.
        config.prefetch = true;
        config.prefetchListener = prefetchListener;
        return this;
    }

    /**
     * 设置旋转的options
     */
    public PaintView setRotateOptions(d option) {
        config.rotateOptions = option;
        return this;
    }

    public PaintView setThumbRotateOptions(d option) {
        config.thumbRotateOptions = option;
        return this;
    }

    /**
     * A uri whose text is empty counts as no low-res uri.
     */
    private boolean hasLowResUri() {
        return lowResUri != null && StringUtils.length(lowResUri.toString()) > 0;
    }

    public void loadImage() {
        // Without a uri the current controller is left untouched.
        if (mUri == null) {
            Logger.e(TAG, "not set uri");
            return;
        }

        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder
                .L(mUri)
                .c(config.rotateOptions);


        // Box blur wins when both blurs are set.
        if (config.mBoxBlur != null) {
            com.welvavan.image.pipeline.g.b boxBlurPostProcessor = new com.welvavan.image.pipeline.g.b(config.mBoxBlur.mIterations, config.mBoxBlur.mBlurRadius);
            imageRequestBuilder.a(boxBlurPostProcessor);
        } else if (config.mGaussianBlur != null) {
            com.welvavan.image.pipeline.g.a_2 gaussianBlurPostProcessor = new com.welvavan.image.pipeline.g.a_2(config.mGaussianBlur.mScale, config.mGaussianBlur.mBlurRadius);
            imageRequestBuilder.a(gaussianBlurPostProcessor);
        }
        imageRequestBuilder.bj(false);

        // This may write netFormat's size into config before reading it.
        imageRequestBuilder.c(getResizeOptions());
        // 解码规则
        com.welvavan.image.base.imagepipeline.common.a_2 decodeOptions = com.welvavan.image.base.imagepipeline.common.a_2.uE()
                .aD(config.animatedConfig.highQualityAnimated)
                .aE(config.animatedConfig.forceStatic)
                .aB(config.animatedConfig.decodePreview)

                .aF(config.isDownsampleEnabled())
                .uM();
        imageRequestBuilder.b(decodeOptions);

        AbstractDraweeControllerBuilder draweeControllerBuilder = (AbstractDraweeControllerBuilder) ye();

        final com.welvavan.image.pipeline.request.ImageRequest imageRequest = imageRequestBuilder.CD();

        // The prefetch request is the same request the view shows, including blur, resize and
        // decode options.
        if (config.prefetch) {
            com.welvavan.image.core.datasource.c<Void> prefetchDatasource = com.welvavan.image.a.c.ym()
                    .i(imageRequest, null);
            e<Void> dataSubscriber = new com.welvavan.image.core.datasource.b<Void>() {
                @Override
                public void a(com.welvavan.image.core.datasource.c<Void> dataSource) {
                    boolean isFinished = dataSource.isFinished();
                    // The listener is read when the callback runs, so clearing it after loadImage
                    // still suppresses callbacks.
                    if (config.prefetchListener != null && isFinished) {
                        Logger.d(TAG, "prefetch result recv");
                        config.prefetchListener.onSuccess();
                    }
                }

                @Override
                public void b(com.welvavan.image.core.datasource.c<Void> dataSource) {
                    boolean isFinished = dataSource.isFinished();
                    if (config.prefetchListener != null && isFinished) {
                        Logger.d(TAG, "prefetch failure recv");
                        config.prefetchListener.onFailure();
                    }
                }

                @Override
                public void c(com.welvavan.image.core.datasource.c<Void> dataSource) {
                    boolean isFinished = dataSource.isFinished();
                    float progress = dataSource.getProgress();
                    // Progress is forwarded only once the source is finished, so the listener sees
                    // at most the final value.
                    if (config.prefetchListener != null && isFinished) {
                        Logger.d(TAG, "prefetch preogress recv " + progress);
                        config.prefetchListener.onProgress(progress);
                    }
                }
            };
            prefetchDatasource.a(dataSubscriber, DataExecutors.uiThreadImmediateExecutor());
        }

        draweeControllerBuilder = draweeControllerBuilder
                .al(imageRequest)
                .aM(config.animatedConfig.autoAnimated)
                .ak(null)
                .c(internalListener)
                .a(xT());
        ImageRequest lowResRequest = null;
        if (hasLowResUri()) {
            // The scale type is switched before the low-res request is attached. This also changes
            // config.scaleType.
            if (config.lowResolutionScaleType != null && config.scaleType != config.lowResolutionScaleType) {
                applyScaleType(config.lowResolutionScaleType);
            }

            lowResRequest = ImageRequestBuilder
                    .L(lowResUri)
                    .c(config.thumbRotateOptions)
                    .c(config.getThumbResizeOptions())
                    .CD();

            draweeControllerBuilder.am(lowResRequest);
        }

        com.welvavan.image.drawee.c.a_2 controller = draweeControllerBuilder.wx();

        c(controller);
    }

    /**
     * 开始动画
     */
    public void startAnimation() {
        Animatable anim = xT().wl();
        // Does nothing when there is no animation or it is already running.
        if (anim != null && !anim.isRunning()) {
            anim.start();
        }
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        Animatable anim = xT().wl();
        // Does nothing when there is no animation or it is already stopped.
        if (anim != null && anim.isRunning()) {
            anim.stop();
        }
    }

    /**
     * 依次取配置的尺寸、控件的宽高、布局参数的宽高，宽高都须大于0，否则返回null
     */
    private com.welvavan.image.base.imagepipeline.common.c getResizeOptions() {
        if (netFormat != null) {
            setResizeOptions(netFormat.width, netFormat.height);
        }
        com.welvavan.image.base.imagepipeline.common.c options = config.getResizeOptions();
        if (options == null) {
            // The measured size is used only when both sides are positive. Before layout this
            // usually falls through to the layout params.
            if (getWidth() > 0 && getHeight() > 0) {
                options = new com.welvavan.image.base.imagepipeline.common.c(getWidth(), getHeight());
            } else if (getLayoutParams() != null && getLayoutParams().width > 0 && getLayoutParams().height > 0) {
                options = new com.welvavan.image.base.imagepipeline.common.c(getLayoutParams().width, getLayoutParams().height);
            }
        }
        return options;
    }

}
