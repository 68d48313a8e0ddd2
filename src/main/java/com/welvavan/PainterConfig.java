/*
 * Holds the settings Painter needs to build its image pipeline, fixed once built: a context that
 * must not be null, the disk cache folder relative to the app root, an optional video thumbnail
 * loader, a debug flag and a cache statistics tracker. Values are collected on the nested Builder,
 * obtained through builder(context), and copied into final fields by build.
 */
package com.welvavan;

import android.content.Context;

import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.statistics.ImageCacheStatsTracker;

public class PainterConfig {

    private final Context mContext;
    private final String diskCachePath;
    private final BitmapLoader videoThumbnailFetcher;
    private final boolean debuggable;
    private final ImageCacheStatsTracker imageCacheStatsTracker;

    private PainterConfig(PainterConfig.Builder builder) {
        // Checked again here, even though the Builder constructor already rejects a null context.
        this.mContext = Preconditions.checkNotNull(builder.mContext);
        // Not validated here. Painter joins it to the app root with new File(parent, child), which
        // throws NullPointerException on a null child, so callers must set it.
        this.diskCachePath = builder.diskCachePath;
        this.videoThumbnailFetcher = builder.videoThumbnailFetcher;
        this.debuggable = builder.debuggable;
        this.imageCacheStatsTracker = builder.imageCacheStatsTracker;
    }

    public String getDiskCachePath() {
        return diskCachePath;
    }

    public Context getContext() {
        return mContext;
    }

    public BitmapLoader getVideoThumbnailFetcher() {return videoThumbnailFetcher;}

    public boolean isDebuggable() { return debuggable; }

    public ImageCacheStatsTracker getImageCacheStatsTracker() {
        return imageCacheStatsTracker;
    }

    public static PainterConfig.Builder builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context mContext;
        private String diskCachePath;
        private BitmapLoader videoThumbnailFetcher;
        /**
         * The flag defaults to false, and the other fields default to null, when their setters are
         * not called.
         */
        private boolean debuggable;
        private ImageCacheStatsTracker imageCacheStatsTracker;

        private Builder(Context context) {
            this.mContext = Preconditions.checkNotNull(context);
        }

        public Builder setDiskCachePath(String diskCachePath) {
            this.diskCachePath = diskCachePath;
            return this;
        }

        public Builder setVideoThumbnailFetcher(BitmapLoader videoThumnailFetcher) {
            this.videoThumbnailFetcher = videoThumnailFetcher;
            return this;
        }

        /*config for painter*/
        public Builder setDebuggable(boolean isDebuggable) {
            this.debuggable = isDebuggable;
            return this;
        }

        public Builder setImageCacheStatsTracker(ImageCacheStatsTracker imageCacheStatsTracker) {
            this.imageCacheStatsTracker = imageCacheStatsTracker;
            return this;
        }

        public PainterConfig build() {
            return new PainterConfig(this);
        }
    }
}
