/*
 * Supplies the pages of a full-screen image preview pager, one page per pair of image and
 * thumbnail address. Each page is a PageHolder that inflates its layout and registers with the
 * PreviewController for the open and close animations. A holder keeps a zoomable photo view, a
 * subsampling view for very tall images and a progress spinner. instantiateItem builds the holder
 * and starts loading: a tall image whose full file is cached goes to the subsampling view,
 * anything else goes through the thumbnail pipeline into the photo view. destroyItem unregisters
 * the holder and drops its per-position state.
 */
package com.welvavan.widget.photoView.preview;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.data.topic.ImageInfo;
import com.welvavan.module.picture.PictureLoader;
import com.welvavan.res.R;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.widget.photoView.PhotoAttacher;
import com.welvavan.widget.subscaleview.ImageSource;
import com.welvavan.widget.subscaleview.SubsamplingScaleImageViewDragClose;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePagerAdapter extends PagerAdapter{

    /**
     * One pager page. The adapter returns it from instantiateItem as the page key, and the item
     * view also carries it under the view_holder tag.
     */
    public static class PageHolder {

        View itemView;
        private final PhotoViewTransition photoView;
        private final ProgressBar progressBar;
        private final SubsamplingScaleImageViewDragClose subsamplingView;
        private final PreviewController helper;
        private final PreviewState shareData;
        /**
         * Width and height of the displayed image rect, captured in adjustScale at scale 1.
         */
        private final float[] imageSize = new float[2];

        private PreviewController.OpenAnimListener transitionListener;
        private PreviewController.CloseAnimListener exitListener;

        /**
         * Chooses which view the open animation reveals at its end; showLargerImage sets it and
         * loadThumbnail clears it.
         */
        private boolean largeImage = false;

        /**
         * The holder adds its own view to the pager container, so the caller must not add it
         * again. The position tag lets the page be found by index.
         */
        public PageHolder(PreviewController helper, PreviewState shareData, ViewGroup parent, int position) {
            this.helper = helper;
            this.shareData = shareData;
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_preview, parent, false);
            parent.addView(itemView);
            itemView.setTag(position);
            itemView.setTag(R.id.view_holder, this);
            photoView = (PhotoViewTransition) itemView.findViewById(R.id.photoView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.loading);
            subsamplingView = (SubsamplingScaleImageViewDragClose) itemView
                    .findViewById(R.id.subsampling_image_view);

            initListeners();

            photoView.setPreviewController(helper);
            photoView.setFirstPage(position == 0);
            List urls = shareData.config.urlList;
            // The last page is position size minus one: with 5 URLs that is 4. With no URL list
            // the target is -1, so no page counts as last. The count comes from config.urlList,
            // not from the adapter data.
            photoView.setLastPage(position == (urls == null ? 0 : urls.size()) - 1);

            setupClickListeners();
            setupPhotoView();
        }

        private void initListeners() {
            // largeImage is still false at this point, so once the open transition has finished
            // the photo view is shown straight away.
            if (helper.isTransitionFinished() && !largeImage) {
                photoView.setVisibility(View.VISIBLE);
            }
            transitionListener = new PreviewController.OpenAnimListener() {
                @Override
                public void onPrepare() {
                }

                @Override
                public void onStart() {
                    subsamplingView.setVisibility(View.INVISIBLE);
                    photoView.setVisibility(View.INVISIBLE);
                }

                // At the end of opening, only the view that matches largeImage stays visible. The
                // subsampling path also hides the spinner.
                @Override
                public void onEnd() {
                    if (!largeImage) {
                        photoView.setVisibility(View.VISIBLE);
                        subsamplingView.setVisibility(View.GONE);
                    } else {
                        photoView.setVisibility(View.GONE);
                        subsamplingView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            };
            helper.addOpenAnimListener(transitionListener);

            exitListener = new PreviewController.CloseAnimListener() {
                @Override
                public void onPrepare() {
                }

                @Override
                public void onStart() {
                    subsamplingView.setVisibility(View.INVISIBLE);
                    photoView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onExit() {
                }
            };
            helper.addCloseAnimListener(exitListener);
        }

        /**
         * Unregisters both animation listeners so the controller stops calling into a removed
         * page, and clears the position tag; the view_holder tag stays set.
         */
        private void destroy() {
            itemView.setTag(null);
            helper.removeOpenAnimListener(transitionListener);
            helper.removeCloseAnimListener(exitListener);
        }

        private void setupClickListeners() {
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long click is forwarded with the whole page view. True is returned even
                    // when no listener is set, so no click follows.
                    if (shareData != null) {
                        View.OnLongClickListener longClickListener = shareData.onLongClickListener;
                        if (longClickListener != null) {
                            longClickListener.onLongClick(itemView);
                        }
                    }
                    return true;
                }
            });

            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper.exit();
                }
            });
        }

        private void setupPhotoView() {
            photoView.setOnMatrixChangeListener(new PhotoAttacher.OnMatrixChangedListener() {
                @Override
                public void onMatrixChanged(RectF rect) {
                    adjustScale(rect);
                }
            });


            photoView.setOnDrawableChangedListener(new PhotoViewTransition.OnDrawableChangedListener() {
                @Override
                public void onDrawableChanged(Drawable drawable) {
                    if (drawable != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });

            // Spinner rule by delayShowProgressTime: below 0 it is never shown, and at 0 it is
            // shown at once. Above 0, e.g. 500, it starts hidden and appears after 500 ms only if
            // the photo view still has no drawable. A non-null drawable hides it whenever one
            // arrives.
            if (shareData.config.delayShowProgressTime < 0) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (shareData.config.progressDrawable != null) {
                    progressBar.setIndeterminateDrawable(shareData.config.progressDrawable);
                }

                // setIndeterminateTintList exists only from API 21, so older systems skip the
                // tint.
                if (Build.VERSION.SDK_INT >= 21 && shareData.config.progressColor != null) {
                    progressBar.setIndeterminateTintList(ColorStateList.valueOf(shareData.config.progressColor));
                }

                progressBar.setVisibility(shareData.config.delayShowProgressTime == 0 ? View.VISIBLE : View.GONE);
                if (shareData.config.delayShowProgressTime > 0) {
                    photoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (photoView.getDrawable() == null) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    }, shareData.config.delayShowProgressTime);
                }
            }
        }

        // 调整缩放
        private void adjustScale(RectF rectF) {
            // Runs only at scale 1, where the rect is the fitted image. The top zoom becomes three
            // times the rounded-up ratio of view width to image width: view 1080 and image 300
            // give ceil(3.6) = 4, so 12. If that is below the current maximum, the levels stay.
            // Otherwise they become minimum, midpoint and 12, so a minimum of 1 gives a middle of
            // 6.5. A width of zero or less skips it.
            if (photoView.getScale() == 1f) {
                imageSize[0] = rectF.width();
                imageSize[1] = rectF.height();
                final int viewWidth = itemView.getWidth();

                // 重置best scale
                float scaleWidth = imageSize[0];
                if (scaleWidth > 0) {
                    // viewWidth is an int but scaleWidth is a float, so the division happens in
                    // floating point before ceil.
                    double adjustScale = Math.ceil(viewWidth / scaleWidth);
                    float newBestScale = (float) (adjustScale * 3);
                    if (newBestScale < photoView.getMaximumScale()) {
                        return; // 小于当前最大缩放时保持原设置
                    }
                    float middleScale = (photoView.getMinimumScale() + newBestScale) / 2;
                    photoView.setScaleLevels(photoView.getMinimumScale(), middleScale, newBestScale);
                }
            }
        }

        public PhotoViewTransition getPhotoView() {
            return photoView;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        /**
         * Returns the live array, so callers see later updates, and their writes land in the
         * holder.
         */
        public float[] getImageSize() {
            return imageSize;
        }
    }

    private final PreviewController helper;
    private final PreviewState shareData;
    /**
     * Per-position marker. loadThumbnail stores the value 1, isLargeImageShown reads it, and
     * destroyItem removes the entry.
     */
    private final Map<Integer, Integer> imageTypes = new HashMap<>();
    private final List<Pair<String, String>> datas = new ArrayList<>();

    public ImagePagerAdapter(PreviewController helper, PreviewState shareData) {
        this.shareData = shareData;
        this.helper = helper;
        imageTypes.clear();
    }

    /**
     * A list that StringUtils.isEmpty reports as empty is ignored and the current pages stay;
     * otherwise the data is replaced and the pager notified.
     */
    public void setData(List<Pair<String, String>> list) {
        if (!StringUtils.isEmpty(list)) {
            datas.clear();
            datas.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    /**
     * Pages are keyed by their PageHolder, so a view belongs to an object only when it is that
     * holder's item view.
     */
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return o instanceof PageHolder && view == ((PageHolder) o).itemView;
    }

    /**
     * Creating the holder also adds the page view to the container. The pair's first value is the
     * full image, the second the thumbnail.
     */
    @Override
    public @NonNull Object instantiateItem(@NonNull ViewGroup container, int position) {
        PageHolder holder = new PageHolder(helper, shareData, container, position);
        Pair<String, String> urls = datas.get(position);
        loadImage(holder, urls.first, urls.second, position);
        return holder;
    }

    /**
     * Unregisters the page from the controller, removes its view and forgets its imageTypes
     * marker.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        PageHolder holder = (PageHolder) object;
        holder.destroy();
        container.removeView(holder.itemView);
        imageTypes.remove(position);
    }

    /**
     * POSITION_UNCHANGED keeps existing pages as they are after notifyDataSetChanged.
     * POSITION_NONE, returned only with no data, makes the pager remove them.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return getCount() == 0 ? POSITION_NONE : POSITION_UNCHANGED;
    }

    /**
     * True only for a position whose marker is 1; a position never marked, or already destroyed,
     * gives false.
     */
    public boolean isLargeImageShown(int position) {
        Integer imageStype = imageTypes.get(position);
        return imageStype != null && 1 == imageStype.intValue();
    }


    private void loadImage(final PageHolder holder, final String imageUrl, final String thumbUrl, final int position) {
        // An empty address shows the error placeholder and loads nothing.
        if (StringUtils.isEmpty(imageUrl)) {
            Drawable drawable = holder.itemView.getResources().getDrawable(R.drawable.err_holder_normal);
            holder.photoView.setImageDrawable(drawable);
        } else {
            Uri tpUri;
            // An http or https address is used as it is; anything else is taken as a local file
            // path.
            if (UriUtils.isHttpOrHttps(UriUtils.parseUri(imageUrl))) {
                tpUri = UriUtils.parseUri(imageUrl);
            } else {
                tpUri = UriUtils.fileUri(new File(imageUrl));
            }
            // 大图缓存已经存在，则尝试直接显示大图
            final Uri uri = tpUri;
            PictureLoader.getInstance().load(uri, new PictureLoader.PictureLoadListener() {
                @Override
                public void onSuccess(ImageInfo image) {
                    // 大尺寸图片已缓存，直接显示
                    File largerImageCacheFile = DrawableUtils.getCachedImageFile(uri);
                    // The subsampling view is used only when all three hold: API 14 or newer, a
                    // height above 7 * 1024 = 7168 pixels (e.g. 8000), and the full file already
                    // cached. Otherwise the photo view path loads the image.
                    if (AndroidVersion.isAtLeastApi14() && image.getHeight() > 7 * 1024
                            && FileUtils.exists(largerImageCacheFile)) {
                        showLargerImage(holder, largerImageCacheFile.getAbsolutePath());
                    } else {
                        loadThumbnail(holder, thumbUrl, uri, position);
                    }
                }

                @Override
                public void onProgress(float progress) {
                    // do nothing
                }

                @Override
                public void onFailure() {
                    // 先显示缩略图，然后异步尝试加载大图
                    loadThumbnail(holder, thumbUrl, uri, position);
                }
            });
        }
    }

    /**
     * Setting largeImage first makes a later end of the open animation reveal the subsampling view
     * instead of the photo view. Zoom is held between 1x and 3x, and a tap closes the preview just
     * as on the photo view.
     */
    private void showLargerImage(final PageHolder holder, String largerImageFilePath) {
        holder.largeImage = true;
        // Pages shown after the open animation has ended get no onEnd, so reveal it here.
        if (helper.isTransitionFinished()) {
            holder.photoView.setVisibility(View.GONE);
            holder.subsamplingView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }
        holder.subsamplingView.setMinimumScaleType(4);
        holder.subsamplingView.setMinScale(1.f);
        holder.subsamplingView.setMaxScale(3.f);
        holder.subsamplingView.setImage(ImageSource.uri(Uri.fromFile(new File(largerImageFilePath))));
        holder.subsamplingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.exit();
            }
        });
    }

    /**
     * Clearing largeImage makes the end of the open animation reveal the photo view. Each resize
     * option applies only when both its width and height are positive; otherwise that stage keeps
     * the default config.
     */
    private void loadThumbnail(final PageHolder holder, final String thumbUrl, final Uri uri, final int position) {
        holder.largeImage = false;
        Config config = Config.defaultConfig();
        if (shareData.config.mTargetWidth > 0 && shareData.config.mTargetHeight > 0) {
            config.setResizeOptions(shareData.config.mTargetWidth, shareData.config.mTargetHeight);
        }
        if (shareData.config.mThumbWidth > 0 && shareData.config.mThumbHeight > 0) {
            config.setThumbResizeOptions(shareData.config.mThumbWidth, shareData.config.mThumbHeight);
        }
        holder.photoView.setSource(uri, UriUtils.parseUri(thumbUrl), null, null, config, new PipelineView.ViewCallback() {
            @Override
            public void onSuccess(Drawable drawable) {
                if (drawable instanceof BitmapDrawable) {
                    final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    // The bitmap's proportions are applied on the next layout pass, when the photo
                    // view has a width. The listener removes itself, so it runs once.
                    holder.photoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int bw = bitmap.getWidth();
                            int bh = bitmap.getHeight();

                            // Integer division: 300 x 900 gives 3 and crops, while 300 x 899 gives
                            // 2 and fits. A zero width skips the ratio and fits. Cropping also
                            // needs mAdjustPictureSize.
                            if (bw != 0 && bh / bw >= 3 && shareData.config.mAdjustPictureSize) {
                                holder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                // The shown height: for 300x900, the view width times 3.
                                float offset = holder.photoView.getWidth() * (float) bh / bw;
                                holder.photoView.setImageOffset(offset);
                            }
                            else {
                                holder.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }

                            holder.photoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });
                }
                // The animation is started, and the position marked 1 for isLargeImageShown, only
                // when the photo view is mid-animation.
                if (holder.photoView.isAnimating()) {
                    holder.photoView.startAnimation();
                    imageTypes.put(position, 1);
                }
            }

            @Override
            public void onFailure() {
                // do nothing
            }

            @Override
            public void onProgress(float progress) {
                // do nothing
            }
        });
    }

}
