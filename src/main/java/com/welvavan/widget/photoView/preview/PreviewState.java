/*
 * Holds a dialog's working copy of PhotoConfig together with its thumbnail sources, listeners,
 * animation flags, delay and placeholder. release returns every field to its initial value so the
 * same object can serve a later preview.
 */
package com.welvavan.widget.photoView.preview;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.welvavan.widget.photoView.ImageViewProvider;

/**
 * 记录控件状态
 */

class PreviewState {

    /**
     * Created once in the constructor and only filled through applyConfig, never replaced.
     */
    @NonNull

    final PhotoConfig config;

    /**
     * 缩略图 View
     */
    @Nullable
    View thumbnailView;

    /**
     * 查找缩略图 View
     */
    @Nullable
    ImageViewProvider findThumbnailView;

    /**
     * 长点击监听
     */
    @Nullable
    View.OnLongClickListener onLongClickListener;
    @Nullable
    PreviewController.CloseAnimListener pageIndicator;
    @Nullable
    PreviewController.OpenAnimListener scaleListener;
    /**
     * Starts false.
     */
    boolean animating;
    /**
     * 是否启用动画
     */
    boolean enableAnimation = true;
    /**
     * 预览延时
     */
    long delay = 0;
    /**
     * 预加载图
     */
    Drawable placeholder;
    /**
     * 预加载图加载监听
     */
    PreloadImageView.DrawableLoadListener preloadImageBuilder;

    PreviewState() {
        config = new PhotoConfig();
    }

    void applyConfig(PhotoConfig photoConfig) {
        this.config.apply(photoConfig);
    }

    /**
     * Resets every field to its declared default, including enableAnimation back to true and delay
     * back to 0.
     */
    void release() {
        config.release();
        thumbnailView = null;
        findThumbnailView = null;
        onLongClickListener = null;
        pageIndicator = null;
        scaleListener = null;
        animating = false;
        enableAnimation = true;
        delay = 0;
        placeholder = null;
        preloadImageBuilder = null;
    }
}
