/*
 * Bundles the arguments for opening a news detail view: a required news id plus optional cover,
 * animation, height and statistics settings. Callers build it with Builder.create(), chained
 * setters and build(), which passes every Builder field to the private constructor. The only other
 * way in is the Parcel constructor used by CREATOR. The class exposes getters but no setters.
 * writeToParcel and the Parcel constructor must list the eight fields in the same order.
 */
package com.welvavan.data.news;

import android.os.Parcel;
import android.os.Parcelable;

public class NewsDetailParameter implements Parcelable{
    private long newsId; // 必须参数 用于全局唯一标识资讯参数
    private boolean preLoadActionNewsCoverFinished; // 可选参数，判断封面是否已经加载了
    private String actionNewsCoverUrl; // 可选参数，封面的Url
    private boolean isOpenActionNewsAnimation; // 可选参数，是否开启Action 动画拉伸
    private int coverFirstHeight; // 可选参数，进入详情页封面初始的高度
    private String downloadStatisticPage; // 可选，下载统计页面从Post切换过来需要写 post
    private String downloadStatisticPagepath; // 当isStatisticEnterPage 是false时需要传页面路径
    private boolean isStatisticEnterPage; // 可选，true 由当前页面统计进入游戏详情页面的相关信息 false 不统计

    /**
     * Private so that callers go through Builder, which supplies the defaults. The argument order
     * here must match the call in build().
     */
    private NewsDetailParameter(long newsId, boolean preLoadActionNewsCoverFinished, String actionNewsCoverUrl, boolean isOpenActionNewsAnimation, int coverFirstHeight, String downloadStatisticPage, String downloadStatisticPagepath, boolean isStatisticEnterPage) {
        this.newsId = newsId;
        this.preLoadActionNewsCoverFinished = preLoadActionNewsCoverFinished;
        this.actionNewsCoverUrl = actionNewsCoverUrl;
        this.isOpenActionNewsAnimation = isOpenActionNewsAnimation;
        this.coverFirstHeight = coverFirstHeight;
        this.downloadStatisticPage = downloadStatisticPage;
        this.downloadStatisticPagepath = downloadStatisticPagepath;
        this.isStatisticEnterPage = isStatisticEnterPage;
    }

    public long getNewsId() {
        return newsId;
    }

    public boolean isPreLoadActionNewsCoverFinished() {
        return preLoadActionNewsCoverFinished;
    }

    public String getActionNewsCoverUrl() {
        return actionNewsCoverUrl;
    }

    public boolean isOpenActionNewsAnimation() {
        return isOpenActionNewsAnimation;
    }

    public int getCoverFirstHeight() {
        return coverFirstHeight;
    }

    public String getDownloadStatisticPage() {
        return downloadStatisticPage;
    }

    public String getDownloadStatisticPagepath() {
        return downloadStatisticPagepath;
    }

    public boolean isStatisticEnterPage() {
        return isStatisticEnterPage;
    }

    /**
     * Each setter returns this so calls can be chained. A field that is never set keeps the
     * default shown on its declaration.
     */
    public static class Builder {
        public static Builder create() {
            return new Builder();
        }
        /**
         * No default is assigned, so if setNewsId is never called, build() passes 0 even though
         * the id is marked required.
         */
        private long newsId; // 必须参数 用于全局唯一标识资讯参数
        private boolean preLoadActionNewsCoverFinished = false; // 可选参数，判断封面是否已经加载了
        private String actionNewsCoverUrl; // 可选参数，封面的Url
        private boolean isOpenActionNewsAnimation = false; // 可选参数，是否开启Action 动画拉伸
        /**
         * Defaults to -1, so a parameter built without setCoverFirstHeight carries -1, not 0.
         */
        private int coverFirstHeight = -1; // 可选参数，进入详情页封面初始的高度
        private String downloadStatisticPage; // 可选，下载统计页面从Post切换过来需要写 post
        private String downloadStatisticPagepath; // 当isStatisticEnterPage 是false时需要传页面路径
        /**
         * Defaults to true, so statistics stay on unless setStatisticEnterPage(false) is called.
         */
        private boolean isStatisticEnterPage = true; // 可选，true 由当前页面统计进入游戏详情页面的相关信息 false 不统计

        public Builder setNewsId(long newsId) {
            this.newsId = newsId;
            return this;
        }

        public Builder setPreLoadActionNewsCoverFinished(boolean preLoadActionNewsCoverFinished) {
            this.preLoadActionNewsCoverFinished = preLoadActionNewsCoverFinished;
            return this;
        }

        public Builder setActionNewsCoverUrl(String actionNewsCoverUrl) {
            this.actionNewsCoverUrl = actionNewsCoverUrl;
            return this;
        }

        public Builder setOpenActionNewsAnimation(boolean openActionNewsAnimation) {
            isOpenActionNewsAnimation = openActionNewsAnimation;
            return this;
        }

        public Builder setCoverFirstHeight(int coverFirstHeight) {
            this.coverFirstHeight = coverFirstHeight;
            return this;
        }

        public Builder setDownloadStatisticPage(String downloadStatisticPage) {
            this.downloadStatisticPage = downloadStatisticPage;
            return this;
        }

        public Builder setDownloadStatisticPagepath(String downloadStatisticPagepath) {
            this.downloadStatisticPagepath = downloadStatisticPagepath;
            return this;
        }

        public Builder setStatisticEnterPage(boolean statisticEnterPage) {
            isStatisticEnterPage = statisticEnterPage;
            return this;
        }

        /**
         * Creates a new NewsDetailParameter from the current Builder values. The Builder can be
         * reused, and a later build() reflects any setters called in between. For example,
         * create().setNewsId(7).build() yields newsId 7, coverFirstHeight -1, isStatisticEnterPage
         * true and both other booleans false.
         */
        public NewsDetailParameter build() {
            return new NewsDetailParameter(newsId, preLoadActionNewsCoverFinished,
                    actionNewsCoverUrl, isOpenActionNewsAnimation, coverFirstHeight, downloadStatisticPage, downloadStatisticPagepath
                    , isStatisticEnterPage);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.newsId);
        // Booleans are stored as one byte each, 1 for true and 0 for false. The reader treats any
        // non-zero byte as true.
        dest.writeByte(this.preLoadActionNewsCoverFinished ? (byte) 1 : (byte) 0);
        dest.writeString(this.actionNewsCoverUrl);
        dest.writeByte(this.isOpenActionNewsAnimation ? (byte) 1 : (byte) 0);
        dest.writeInt(this.coverFirstHeight);
        dest.writeString(this.downloadStatisticPage);
        dest.writeString(this.downloadStatisticPagepath);
        dest.writeByte(this.isStatisticEnterPage ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The strings may come back
     * null if they were never set in the Builder.
     */
    protected NewsDetailParameter(Parcel in) {
        this.newsId = in.readLong();
        this.preLoadActionNewsCoverFinished = in.readByte() != 0;
        this.actionNewsCoverUrl = in.readString();
        this.isOpenActionNewsAnimation = in.readByte() != 0;
        this.coverFirstHeight = in.readInt();
        this.downloadStatisticPage = in.readString();
        this.downloadStatisticPagepath = in.readString();
        this.isStatisticEnterPage = in.readByte() != 0;
    }

    public static final Parcelable.Creator<NewsDetailParameter> CREATOR = new Parcelable.Creator<NewsDetailParameter>() {
        @Override
        public NewsDetailParameter createFromParcel(Parcel source) {
            return new NewsDetailParameter(source);
        }

        @Override
        public NewsDetailParameter[] newArray(int size) {
            return new NewsDetailParameter[size];
        }
    };

    /**
     * Returns the same shared CREATOR instance as the static field.
     */
    public static Parcelable.Creator<NewsDetailParameter> getCREATOR() {
        return CREATOR;
    }
}
