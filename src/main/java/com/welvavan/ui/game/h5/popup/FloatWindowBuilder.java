package com.welvavan.ui.game.h5.popup;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.support.annotation.FloatRange;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.framework.base.utils.DensityUtils;

/**
 * Build a float window
 *
 */
public class FloatWindowBuilder {

    /**
     * Not instantiable; newBuilder is the only entry point.
     */
    private FloatWindowBuilder() {
    }

    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    /**
     * Fields are package-private so that FloatWindow reads them directly. FloatWindow also writes
     * windowX and windowY back when it moves the window.
     */
    public static class Builder {

        Context mContext;
        int slideLeftMargin;
        int slideRightMargin;
        View mView;
        int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * With START|TOP, windowX and windowY are pixel offsets from the top-left corner.
         */
        int gravity = Gravity.START | Gravity.TOP;

        @MoveType.MoveTypeDef
        int moveType = MoveType.MOVE_SLIDE;
        /**
         * Duration in milliseconds of the slide and return animations.
         */
        long mDuration = 300;
        int windowX;
        int windowY;
        TimeInterpolator interpolator;

        Float dimAmount = 0.0f;
        boolean showOnActivities = true;

        /**
         * Null means the window may show on every activity, whatever showOnActivities says.
         */
        Class[] showActivities;

        /**
         * 0 means no layout id was given.
         */
        private int layoutId;

        private Builder() {
        }

        /**
         * @param context Application context
         */
        Builder(Context context) {
            mContext = context;
        }

        /**
         * 指定一个自定义的View (建议采用用户自定义的方式来加载布局)
         *
         * @param view 要加载的View
         * @return Builder
         */
        public Builder setView(@NonNull View view) {
            mView = view;
            return this;
        }

        /**
         * 通过一个布局文件的Id来指定加载内容（可直接指定布局，不用自定义布局加载）
         *
         * @param layoutId Layout id
         * @return Builder
         */
        public Builder setLayoutId(@LayoutRes int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        /**
         * 设置宽度(可直接指定宽和高来确定弹框大小）
         */
        public Builder setWidth(int width) {
            mWidth = width;
            return this;
        }

        /**
         * 设置高度（可直接指定宽和高来确定弹框大小）
         */
        public Builder setHeight(int height) {
            mHeight = height;
            return this;
        }

        /**
         * Set the width as a percentage of the screen.
         *
         * @param screenType 0:width, 1:height
         * @param ratio      ratio
         * @return Builder
         */
        public Builder setWidthRatio(@ScreenType.ScreenTypeDef int screenType, float ratio) {
            // Any screenType other than 0 uses the screen height. Example: width 1080 and ratio
            // 0.5 give 540. The cast truncates, so 0.333 gives 359, not 359.64.
            mWidth = (int) ((screenType == 0 ? DensityUtils.getScreenWidth(mContext) : DensityUtils
                    .getScreenHeight(mContext)) * ratio);
            return this;
        }

        /**
         * Set the height as a percentage of the screen.
         *
         * @param screenType 0:width, 1:height
         * @param ratio      ratio
         * @return Builder
         */
        public Builder setHeightRatio(@ScreenType.ScreenTypeDef int screenType, float ratio) {
            mHeight = (int) ((screenType == 0 ? DensityUtils.getScreenWidth(mContext) : DensityUtils
                    .getScreenHeight(mContext)) * ratio);
            return this;
        }

        /**
         * Set the x coordinate
         *
         * @param x Pixel(px)
         * @return Builder
         */
        public Builder setWindowX(int x) {
            this.windowX = x;
            return this;
        }

        /**
         * Set the y coordinate
         *
         * @param y Pixel(px)
         * @return Builder
         */
        public Builder setWindowY(int y) {
            this.windowY = y;
            return this;
        }

        /**
         * Set the x coordinate as a percentage of the screen
         *
         * @param screenType 0:width, 1:height
         * @param ratio      ratio
         * @return Builder
         */
        public Builder setWindowXRatio(@ScreenType.ScreenTypeDef int screenType, float ratio) {
            // Example: screenType 1, height 1920 and ratio 0.25 give x = 480.
            this.windowX = (int) ((screenType == 0 ? DensityUtils.getScreenWidth(mContext) : DensityUtils
                    .getScreenHeight(mContext)) * ratio);
            return this;
        }

        /**
         * Set the y coordinate as a percentage of the screen
         *
         * @param screenType 0:width, 1:height
         * @param ratio      ratio
         * @return Builder
         */
        public Builder setWindowYRatio(@ScreenType.ScreenTypeDef int screenType, float ratio) {
            this.windowY = (int) ((screenType == 0 ? DensityUtils.getScreenWidth(mContext) : DensityUtils
                    .getScreenHeight(mContext)) * ratio);
            return this;
        }

        /**
         * Set the background dim amount between 0.0 and 1.0
         *
         * @param amount value between 0.0 and 1.0, 0.0 dims nothing and 1.0 dims everything
         * @return Builder
         */
        public Builder setDimAmount(@FloatRange(from = 0.0, to = 1.0) Float amount) {
            dimAmount = amount;
            return this;
        }

        /**
         * set specific an Activity or the rule that whether to show on some Activities.
         *
         * @param show       true if you want to show on those given activities, or you don't want to show on them
         * @param activities A list of Activities（指定哪些Activity进行显示，或者指定哪些Activity不显示）
         * @return Builder
         */
        public Builder setShowOnActivities(boolean show,
                                           @NonNull Class... activities) {
            showOnActivities = show;
            showActivities = activities;
            return this;
        }

        /**
         * 设置移动类型，具体参照 {@link MoveType}
         *
         * @param moveType The number decides whether the float window can be moved and how it be moved.
         * @return Builder
         */
        public Builder setMoveType(@MoveType.MoveTypeDef int moveType) {
            // Resets both slide margins to 0.
            return setSlideMoveType(moveType, 0, 0);
        }

        /**
         * 设置移动类型
         *
         * @param moveType          The number decides whether the float window can be moved and how it be moved.
         * @param slideLeftMargin   the left margin that the float window to slide
         * @param slideRightMargin  the right margin that the float window to slide
         */
        public Builder setSlideMoveType(@MoveType.MoveTypeDef int moveType, int slideLeftMargin, int slideRightMargin) {
            this.moveType = moveType;
            this.slideLeftMargin = slideLeftMargin;
            this.slideRightMargin = slideRightMargin;
            return this;
        }

        /**
         * Set the animation
         *
         * @param duration Duration
         * @param interpolator Interpolator
         * @return Builder
         */
        public Builder setAnimation(long duration, @Nullable TimeInterpolator interpolator) {
            mDuration = duration;
            this.interpolator = interpolator;
            return this;
        }


        /**
         * @return FloatWindow
         */
        public FloatWindow build() {
            // At least one of view or layout id is required. A view given directly wins over
            // layoutId.
            if (mView == null && layoutId == 0) {
                throw new IllegalArgumentException("View has not been set!");
            }

            if (mView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so the root's own layout params are dropped; the size
                // comes from mWidth and mHeight.
                mView = inflater.inflate(layoutId, null);
            }

            // create returns the existing instance if there is one, so only the first builder ever
            // takes effect.
            return FloatWindow.create(this);
        }
    }
}
