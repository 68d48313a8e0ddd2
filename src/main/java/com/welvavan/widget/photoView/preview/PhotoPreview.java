/*
 * Opens and closes an image preview dialog hosted either by a FragmentActivity or by a Fragment.
 * Callers fill a PhotoConfig through the builder or the host constructors, then call a show
 * method. doShow normalizes the config, finds or creates the dialog for that host, and shows it
 * either at once or after the host reaches ON_CREATE. A dialog is looked up first in the host's
 * fragment manager under a fixed tag, then in a static weak cache keyed by the host's toString
 * whose entries are dropped when the host is destroyed. A static loader serves as the fallback for
 * configs that have none of their own.
 */
package com.welvavan.widget.photoView.preview;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Pair;
import android.view.View;

import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.share.view.service.DcimLoader;
import com.welvavan.widget.photoView.ImageViewProvider;
import com.welvavan.widget.photoView.PhotoDismissListener;
import com.welvavan.widget.photoView.TextChangeListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoPreview {
    private final FragmentActivity activity;
    private final Fragment fragment;
    private final PhotoConfig config;

    /**
     * 全局图片加载
     */
    private static DcimLoader imageLoader = null;

    /**
     * Replaces the fallback loader for the whole process; prepareConfig copies it only into
     * configs whose own loader is null, so it affects only shows started afterwards.
     */
    public static void setImageLoader(DcimLoader imageLoader) {
        PhotoPreview.imageLoader = imageLoader;
    }

    private static final String TAG = "PhotoPreview";
    /**
     * Fixed tag under which both finder methods search the host's fragment manager.
     */
    private static final String FRAGMENT_TAG = TAG + ":59bd2d0f-8474-451d-9bee-3cca00182b31";

    /**
     * Holds dialogs that the fragment manager does not return under the tag, such as one just
     * created; weak references let an unused dialog be collected, and a cleared reference reads as
     * no dialog.
     */
    private static final Map<String, WeakReference<PreviewDialogFragment>> fragmentCache = new HashMap<>();

    /**
     * Returns the activity's dialog: first the one registered under FRAGMENT_TAG, then a live
     * cached one. Only when required is true does it create, cache and return a new instance;
     * otherwise the result may be null.
     */
    private static PreviewDialogFragment findActivityFragment(final FragmentActivity activity,
                                                              boolean required) {
        Fragment fragmentByTag = activity.getSupportFragmentManager()
                .findFragmentByTag(FRAGMENT_TAG);
        PreviewDialogFragment fragment;
        if (fragmentByTag instanceof PreviewDialogFragment) {
            fragment = (PreviewDialogFragment) fragmentByTag;
        } else {
            final String name = activity.toString();
            WeakReference<PreviewDialogFragment> weakReference = fragmentCache.get(name);
            fragment = weakReference == null ? null : weakReference.get();
            // Reached both when no entry exists and when the weak reference has been cleared.
            if (fragment == null) {
                if (required) {
                    fragment = PreviewDialogFragment.newInstance();
                    weakReference = new WeakReference<>(fragment);
                    fragmentCache.put(name, weakReference);
                    // Drops the cache entry once the activity is destroyed so the map does not
                    // keep keys for dead hosts; the observer also unregisters itself.
                    activity.getLifecycle().addObserver(new LifecycleObserver() {
                        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                        public void onDestroy() {
                            activity.getLifecycle().removeObserver(this);
                            fragmentCache.remove(name);
                        }
                    });
                } else {
                    // Removes a stale entry whose referent is gone, so later lookups miss cleanly.
                    fragmentCache.remove(name);
                }
            }
        }
        return fragment;
    }

    /**
     * Same lookup as findActivityFragment, but against the fragment's child manager and lifecycle;
     * both methods share one cache, so keys come from activities and fragments alike.
     */
    private static PreviewDialogFragment findParentFragment(final Fragment parentFragment,
                                                            boolean required) {
        Fragment fragmentByTag = parentFragment.getChildFragmentManager()
                .findFragmentByTag(FRAGMENT_TAG);
        PreviewDialogFragment fragment;
        if (fragmentByTag instanceof PreviewDialogFragment) {
            fragment = (PreviewDialogFragment) fragmentByTag;
        } else {
            final String name = parentFragment.toString();
            WeakReference<PreviewDialogFragment> weakReference = fragmentCache.get(name);
            fragment = weakReference == null ? null : weakReference.get();
            if (fragment == null) {
                if (required) {
                    fragment = PreviewDialogFragment.newInstance();
                    weakReference = new WeakReference<>(fragment);
                    fragmentCache.put(name, weakReference);
                    parentFragment.getLifecycle().addObserver(new LifecycleObserver() {
                        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                        public void onDestroy() {
                            parentFragment.getLifecycle().removeObserver(this);
                            fragmentCache.remove(name);
                        }
                    });
                } else {
                    fragmentCache.remove(name);
                }
            }
        }
        return fragment;
    }

    /**
     * Takes the builder's config object itself, so builder setters called after build still change
     * this preview's config.
     */
    public PhotoPreview(@NonNull PhotoPreview.PhotoPreviewBuilder builder) {
        Preconditions.checkNotNull(builder);

        activity = builder.activity;
        fragment = builder.fragment;
        config = builder.config;

        // When no URL pairs were set, the list is built from the actual and suffix URL lists
        // through getUrlWithThumbnail.
        if (StringUtils.isEmpty(config.urlList))
            config.urlList = builder.config.getUrlWithThumbnail(builder.config.mActualUrls, builder.config.mPhotoWithSuffixUrls);
    }

    public PhotoConfig getConfig() {
        return config;
    }

    /**
     * Binds the preview to an activity host with an empty config; host fields are final, so one
     * instance serves one host for life.
     */
    public PhotoPreview(@NonNull FragmentActivity activity) {
        Preconditions.checkNotNull(activity);
        this.activity = activity;
        this.fragment = null;
        this.config = new PhotoConfig();
    }

    public PhotoPreview(@NonNull Fragment fragment) {
        Preconditions.checkNotNull(fragment);
        this.activity = null;
        this.fragment = fragment;
        this.config = new PhotoConfig();
    }

    /**
     * 显示预览
     */
    public void show() {
        // Ends in doShow(null, null), which takes the provider branch with a null provider.
        showWithThumbnail((View) null);
    }

    /**
     * 显示预览
     *
     * @param thumbnailView 缩略图 View
     */
    public void showWithThumbnail(View thumbnailView) {
        doShow(thumbnailView, null);
    }

    /**
     * 显示预览
     *
     * @param findThumbnailView 缩略图 View 查询接口
     */
    public void showWithThumbnailFinder(ImageViewProvider findThumbnailView) {
        doShow(null, findThumbnailView);
    }

    /**
     * Exactly one of the two arguments is expected to be non-null; the view wins when both are
     * given.
     */
    private void doShow(final View thumbnailView, final ImageViewProvider findThumbnailView) {
        // Runs before any lookup, so a preview with no host throws before a dialog is created or
        // cached.
        prepareConfig();

        PreviewDialogFragment tempFragment;
        if (fragment == null) {
            // required is true, so a dialog always exists after this step and is reused on later
            // shows for the same host.
            tempFragment = findActivityFragment(activity, true);
        } else {
            tempFragment = findParentFragment(fragment, true);
        }
        // This local shadows the host field; below, this.fragment means the host and fragment
        // means the dialog.
        final PreviewDialogFragment fragment = tempFragment;

        final Lifecycle capturedLifecycle;
        if (this.fragment == null) {
            capturedLifecycle = activity.getLifecycle();
        } else {
            capturedLifecycle = this.fragment.getLifecycle();
        }
        // isAtLeast(CREATED) holds for CREATED, STARTED and RESUMED, so the dialog is shown
        // straight away in those states.
        if (capturedLifecycle.getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            final Context context;
            final FragmentManager fragmentManager;
            if (this.fragment == null) {
                context = activity;
            } else {
                // For a fragment host the context comes from getContext, read at show time.
                context = this.fragment.getContext();
            }
            if (this.fragment == null) {
                fragmentManager = activity.getSupportFragmentManager();
            } else {
                fragmentManager = this.fragment.getChildFragmentManager();
            }
            if (thumbnailView != null) {
                fragment.show(context, fragmentManager, config, thumbnailView);
            } else {
                fragment.show(context, fragmentManager, config, findThumbnailView);
            }
        } else if (capturedLifecycle.getCurrentState() != Lifecycle.State.DESTROYED) {
            // 尚未创建时，等待 ON_CREATE 后再显示
            capturedLifecycle.addObserver(new LifecycleObserver() {
                // Fires once: the observer unregisters itself before showing. If the host is
                // destroyed without reaching ON_CREATE, nothing is shown, and the DESTROYED state
                // above skips showing entirely.
                @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
                public void onCreate() {
                    capturedLifecycle
                            .removeObserver(this);

                    // Context and manager are resolved again when the event arrives rather than
                    // captured earlier.
                    final Context context;
                    final FragmentManager fragmentManager;
                    if (PhotoPreview.this.fragment == null) {
                        context = activity;
                    } else {
                        context = PhotoPreview.this.fragment.getContext();
                    }
                    if (PhotoPreview.this.fragment == null) {
                        fragmentManager = activity.getSupportFragmentManager();
                    } else {
                        fragmentManager = PhotoPreview.this.fragment.getChildFragmentManager();
                    }
                    if (thumbnailView != null) {
                        fragment.show(context, fragmentManager, config, thumbnailView);
                    } else {
                        fragment.show(context, fragmentManager, config, findThumbnailView);
                    }
                }
            });
        }
    }

    /**
     * Clamps the start position into the URL list. With 3 URLs, a position of 5 becomes 2 and -1
     * becomes 0; with no URLs it becomes 0.
     */
    private void prepareConfig() {
        int size = config.urlList == null ? 0 : config.urlList.size();

        if (size == 0) {
            config.defaultShowPosition = 0;
        } else if (config.defaultShowPosition >= size) {
            config.defaultShowPosition = size - 1;
        } else if (config.defaultShowPosition < 0) {
            config.defaultShowPosition = 0;
        }

        // A loader set on the builder takes priority over the global one.
        if (config.imageLoader == null) {
            config.imageLoader = PhotoPreview.imageLoader;
        }

        // Any shape value other than CIRCLE (0) or RECTANGLE (1), for example 7 passed through the
        // unannotated setter, is reset to null.
        if (config.shapeTransformType != null
                && config.shapeTransformType != ShapeType.CIRCLE
                && config.shapeTransformType != ShapeType.RECTANGLE) {
            config.shapeTransformType = null;
        }

        // Thrown after the config has already been adjusted, so a failed show still leaves the
        // clamped values in place.
        if (fragment == null && activity == null) {
            throw new NullPointerException("mFragment and mFragmentActivity not allow empty");
        }
    }

    /**
     * 关闭预览
     */
    public void dismiss() {
        // Closes the dialog with callBack set to true.
        dismissInternal(true);
    }

    /**
     * 关闭预览
     */
    public void dismissInternal(boolean callBack) {
        // Looks up with required set to false, so closing never creates or caches a dialog; when
        // none is found, nothing happens.
        PreviewDialogFragment fragment;
        if (this.fragment == null) {
            fragment = findActivityFragment(Preconditions.checkNotNull(activity), false);
        } else {
            fragment = findParentFragment(this.fragment, false);
        }
        if (fragment != null) {
            // callBack is passed straight to the dialog, which decides whether dismiss listeners
            // run.
            fragment.dismissPreview(callBack);
        }
    }

    /**
     * Starts a builder bound to the activity; its config begins empty.
     */
    public static PhotoPreviewBuilder from(@NonNull FragmentActivity activity) {
        Preconditions.checkNotNull(activity);
        return new PhotoPreviewBuilder(activity);
    }

    public static PhotoPreviewBuilder from(@NonNull Fragment fragment) {
        Preconditions.checkNotNull(fragment);
        return new PhotoPreviewBuilder(fragment);
    }

    /**
     * Each setter writes one field of the builder's PhotoConfig and returns the builder for
     * chaining; no values are checked here, and prepareConfig normalizes them at show time.
     */
    public static class PhotoPreviewBuilder {
        final FragmentActivity activity;
        final Fragment fragment;
        PhotoConfig config;

        private PhotoPreviewBuilder(FragmentActivity fragmentActivity) {
            this.activity = fragmentActivity;
            this.fragment = null;
            this.config = new PhotoConfig();
        }

        private PhotoPreviewBuilder(Fragment fragment) {
            this.fragment = fragment;
            this.activity = null;
            this.config = new PhotoConfig();
        }

        /**
         * Merges the given config into the builder's own config through PhotoConfig.apply instead
         * of replacing the reference.
         */
        public PhotoPreviewBuilder applyConfig(PhotoConfig photoConfig) {
            this.config.apply(photoConfig);
            return this;
        }

        public PhotoPreviewBuilder setIndicatorType(int indicatorType) {
            config.indicatorType = indicatorType;
            return this;
        }

        public PhotoPreviewBuilder setSelectIndicatorColor(@ColorInt int selectIndicatorColor) {
            config.selectIndicatorColor = selectIndicatorColor;
            return this;
        }

        public PhotoPreviewBuilder setNormalIndicatorColor(@ColorInt int normalIndicatorColor) {
            config.normalIndicatorColor = normalIndicatorColor;
            return this;
        }

        public PhotoPreviewBuilder setDelayShowProgressTime(long delayShowProgressTime) {
            config.delayShowProgressTime = delayShowProgressTime;
            return this;
        }

        public PhotoPreviewBuilder setOnDismissListener(PhotoDismissListener onDismissListener) {
            config.onDismissListener = onDismissListener;
            return this;
        }

        public PhotoPreviewBuilder setDefaultShowPosition(int defaultShowPosition) {
            config.defaultShowPosition = defaultShowPosition;
            return this;
        }

        /**
         * Takes a boxed Long, so null can be stored.
         */
        public PhotoPreviewBuilder setAnimDuration(Long animDuration) {
            config.animDuration = animDuration;
            return this;
        }

        /**
         * The ShapeType annotation lets lint restrict callers to CIRCLE or RECTANGLE.
         */
        public PhotoPreviewBuilder setShapeTransformType(@ShapeType int shapeTransformType) {
            this.config.shapeTransformType = shapeTransformType;
            return this;
        }

        public PhotoPreviewBuilder setShapeCornerRadius(int radius) {
            this.config.shapeCornerRadius = radius;
            return this;
        }

        public PhotoPreviewBuilder setShowThumbnailViewMask(boolean showThumbnailViewMask) {
            this.config.showThumbnailViewMask = showThumbnailViewMask;
            return this;
        }

        public PhotoPreviewBuilder setOpenAnimStartHideOrShowStatusBar(boolean openAnimStartHideOrShowStatusBar) {
            config.openAnimStartHideOrShowStatusBar = openAnimStartHideOrShowStatusBar;
            return this;
        }

        public PhotoPreviewBuilder setImageLoader(DcimLoader imageLoader) {
            this.config.imageLoader = imageLoader;
            return this;
        }

        public PhotoPreviewBuilder setOnLongClickListener(TextChangeListener onLongClickListener) {
            this.config.onLongClickListener = onLongClickListener;
            return this;
        }

        /**
         * Writes the same field as setIndicatorType; the last call wins.
         */
        public PhotoPreviewBuilder setIndicatorType2(int indicatorType) {
            this.config.indicatorType = indicatorType;
            return this;
        }

        public PhotoPreviewBuilder setProgressColor(@ColorInt int progressColor) {
            this.config.progressColor = progressColor;
            return this;
        }

        public PhotoPreviewBuilder setProgressDrawable(Drawable progressDrawable) {
            this.config.progressDrawable = progressDrawable;
            return this;
        }

        public PhotoPreviewBuilder setFullScreen(Boolean fullScreen) {
            this.config.fullScreen = fullScreen;
            return this;
        }

        /**
         * Writes the same field as setDefaultShowPosition.
         */
        public PhotoPreviewBuilder setDefaultShowPosition2(int defaultShowPosition) {
            this.config.defaultShowPosition = defaultShowPosition;
            return this;
        }

        public PhotoPreviewBuilder setAnimDuration2(Long animDuration) {
            this.config.animDuration = animDuration;
            return this;
        }

        /**
         * 设置最大显示点数
         */
        public PhotoPreviewBuilder setMaxIndicatorDot(int maxIndicatorDot) {
            this.config.maxIndicatorDot = maxIndicatorDot;
            return this;
        }

        /**
         * Lacks the ShapeType annotation, so lint does not check the value; prepareConfig nulls
         * any value that is out of range.
         */
        public PhotoPreviewBuilder setShapeTransformType2(int shapeTransformType) {
            this.config.shapeTransformType = shapeTransformType;
            return this;
        }


        public PhotoPreviewBuilder setShapeCornerRadius2(int shapeCornerRadius) {
            this.config.shapeCornerRadius = shapeCornerRadius;
            return this;
        }

        public PhotoPreviewBuilder setOpenAnimStartHideOrShowStatusBar2(boolean openAnimStartHideOrShowStatusBar) {
            this.config.openAnimStartHideOrShowStatusBar = openAnimStartHideOrShowStatusBar;
            return this;
        }

        /**
         * Stores the thumbnail width and height as given; 0 or negative values are not rejected.
         */
        public PhotoPreviewBuilder setThumbSize(int mThumbWidth, int mThumbHeight) {
            this.config.mThumbWidth = mThumbWidth;
            this.config.mThumbHeight = mThumbHeight;
            return this;
        }

        public PhotoPreviewBuilder setTargetSize(int mImageWidth, int mImageHeight) {
            this.config.mTargetWidth = mImageWidth;
            this.config.mTargetHeight = mImageHeight;
            return this;
        }

        /**
         * 调整图片大小
         */
        public PhotoPreviewBuilder setAdjustPictureSize(boolean mAdjustPictureSize) {
            this.config.mAdjustPictureSize = mAdjustPictureSize;
            return this;
        }

        /**
         * Appends to the existing pairs unless clear is true: with 2 pairs present, clear false,
         * and 3 added, the list holds 5. A non-empty list also keeps the constructor from
         * rebuilding URLs.
         */
        public PhotoPreviewBuilder setUrlList(List<Pair<String, String>> urlList, boolean clear) {
            if (clear)
                this.config.urlList.clear();
            this.config.urlList.addAll(urlList);
            return this;
        }

        /**
         * Always replaces the previous actual URLs; these are used only when the pair list is
         * empty at build time.
         */
        public PhotoPreviewBuilder setActualUrls(List<String> actualUrls) {
            this.config.mActualUrls.clear();
            this.config.mActualUrls.addAll(actualUrls);
            return this;
        }

        public PhotoPreviewBuilder setPhotoWithSuffixUrls(List<String> photoWithSuffixUrls) {
            this.config.mPhotoWithSuffixUrls.clear();
            this.config.mPhotoWithSuffixUrls.addAll(photoWithSuffixUrls);
            return this;
        }

        /**
         * 设置统计数据
         */
        public PhotoPreviewBuilder setStatisticsPage(String sca) {
            this.config.mStatisticsPage = sca;
            return this;
        }

        /**
         * Stores both values together; they have no defaults in this builder.
         */
        public PhotoPreviewBuilder setComplaint(long complaintId, long complaintType) {
            this.config.mComplaintId = complaintId;
            this.config.mComplaintType = complaintType;
            return this;
        }

        /**
         * Each call returns a new preview, but all of them share this builder's single config.
         */
        public PhotoPreview build() {
            return new PhotoPreview(this);
        }
    }
}
