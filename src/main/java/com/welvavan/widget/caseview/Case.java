/*
 * One step of a guided tour: which target to highlight, the shape of the cut-out and the guide
 * image to show beside it. The nested Builder collects the settings and build() turns them into a
 * ViewTarget or RectTarget plus one Shape, returning null when the step would be incomplete.
 * Setting a view clears any rectangle and the reverse, so a built Case holds exactly one kind of
 * target. CaseView later reads the target, shape and image back through the getters while it steps
 * through its cases.
 */
package com.welvavan.widget.caseview;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;

import com.welvavan.widget.caseview.shape.CircleShape;
import com.welvavan.widget.caseview.shape.CornerRectShape;
import com.welvavan.widget.caseview.shape.RoundRectShape;
import com.welvavan.widget.caseview.shape.Shape;
import com.welvavan.widget.caseview.target.RectTarget;
import com.welvavan.widget.caseview.target.Target2;
import com.welvavan.widget.caseview.target.ViewTarget;

/**
 * 代表一个提示页
 */
public class Case
{

    /**
     * Collects the settings for one Case; every setter returns this so calls can be chained before
     * build().
     */
    public static class Builder
    {

        /**
         * Only one of targetRect and targetView is non-null after either setter; build() prefers
         * the view if both are somehow set.
         */
        private RectF targetRect;
        private View targetView;
        private Mode mode;
        private int radiusX;
        private int radiusY;
        private int imageResId;
        private boolean alignVertical;
        private int gravity;
        private int marginLeft, marginRight, marginTop, marginBottom;

        /**
         * Defaults give a rounded rectangle with zero radii (square corners), centred gravity,
         * horizontal alignment and no margins; imageResId 0 means build() returns null until an
         * image is set.
         */
        public Builder()
        {
            this.targetView = null;
            this.targetRect = null;
            this.mode = Mode.ROUND_RECT;
            this.radiusX = 0;
            this.radiusY = 0;
            this.imageResId = 0;
            this.alignVertical = false;
            this.gravity = Gravity.CENTER;
            marginLeft = 0;
            marginRight = 0;
            marginTop = 0;
            marginBottom = 0;
        }

        /**
         * 设置高亮的目标View
         * 
         * @param targetView
         */
        public Builder setTargetView(View targetView)
        {
            // Clearing the rectangle keeps the last setter call as the only target.
            this.targetView = targetView;
            this.targetRect = null;
            return this;
        }

        /**
         * 设置高亮的目标区域
         * 
         * @param targetRect
         */
        public Builder setTargetRect(RectF targetRect)
        {
            // Clearing the view keeps the last setter call as the only target.
            this.targetRect = targetRect;
            this.targetView = null;
            return this;
        }

        /**
         * 设置提示图片资源ID 为0时 {@link #build()} 返回null
         * 
         * @param imageRes
         */
        public Builder setImageRes(int imageRes)
        {
            this.imageResId = imageRes;
            return this;
        }

        /**
         * 设置高亮的形状模式 默认为圆角矩形
         * 
         * @param mode
         */
        public Builder setMode(Mode mode)
        {
            this.mode = mode;
            return this;
        }

        /**
         * 设置圆角矩形高亮时圆角半径的X分量
         * 
         * @param radiusX
         */
        public Builder setRadiusX(int radiusX)
        {
            this.radiusX = radiusX;
            return this;
        }

        /**
         * 设置圆角矩形高亮时圆角半径的Y分量
         * 
         * @param radiusY
         */
        public Builder setRadiusY(int radiusY)
        {
            this.radiusY = radiusY;
            return this;
        }

        /**
         * 高亮对象与提示图片是否垂直对齐 默认为水平对齐
         * 
         * @param alignHighLightVertical
         */
        public Builder setAlignVertical(boolean alignHighLightVertical)
        {
            this.alignVertical = alignHighLightVertical;
            return this;
        }

        /**
         * 设置图片是如何对齐高亮对象的 与 {@link #setAlignVertical(boolean)} 配合使用
         * 
         * @param alignment
         */
        public Builder setGravity(int alignment)
        {
            this.gravity = alignment;
            return this;
        }

        /**
         * 设置图片文字与高亮对象左侧边缘的距离
         * 
         * @param left
         */
        public Builder setMarginLeft(int left)
        {
            this.marginLeft = left;
            return this;
        }

        /**
         * 设置图片文字与高亮对象右侧边缘的距离
         * 
         * @param right
         */
        public Builder setMarginRight(int right)
        {
            this.marginRight = right;
            return this;
        }

        /**
         * 设置图片文字与高亮对象顶部边缘的距离
         * 
         * @param top
         */
        public Builder setMarginTop(int top)
        {
            this.marginTop = top;
            return this;
        }

        /**
         * 设置图片文字与高亮对象底部边缘的距离
         * 
         * @param bottom
         */
        public Builder setMarginBottom(int bottom)
        {
            this.marginBottom = bottom;
            return this;
        }

        /**
         * 创建一个 {@link Case} 对象 未设置目标或图片时返回null
         */
        public Case build()
        {
            // Validates, then wraps the target and margins in a Target2 and maps the mode to a
            // Shape.
            Case case_n = null;

            // Both a target and a non-zero image are required, so callers must handle a null
            // result.
            if ((targetView == null && targetRect == null) || imageResId == 0)
            {
                return case_n;
            }

            case_n = new Case();
            if (targetView != null)
            {
                case_n.setTarget(new ViewTarget(targetView, alignVertical, gravity,
                        marginLeft,
                        marginTop,
                        marginRight,
                        marginBottom));
            }
            else if (targetRect != null)
            {
                case_n.setTarget(new RectTarget(targetRect, alignVertical, gravity,
                        marginLeft,
                        marginTop,
                        marginRight,
                        marginBottom));
            }
            // The image ID is only stored here; CaseView loads it into its ImageView when the case
            // is shown.
            case_n.setImageRes(imageResId);

            // ROUND_RECT uses the builder's radii, CIRCLE a circle; anything else, including
            // CORNER_RECT or a null mode, gets a CornerRectShape.
            if (mode == Mode.ROUND_RECT)
            {
                case_n.setHighLight(new RoundRectShape(radiusX, radiusY));
            }
            else if (mode == Mode.CIRCLE)
            {
                case_n.setHighLight(new CircleShape());
            }
            else
            {
                case_n.setHighLight(new CornerRectShape());
            }

            return case_n;
        }
    }

    /**
     * Selects which Shape build() creates; each constant also carries a fixed number (1 to 3)
     * readable through Value().
     */
    public enum Mode {
        CIRCLE(1),
        ROUND_RECT(2),
        CORNER_RECT(3);

        private int mValue;

        Mode(int value)
        {
            mValue = value;
        }

        public int Value()
        {
            return mValue;
        }
    }

    /**
     * Filled by the Builder through the public setters below, which also allow changing a case
     * after it is built.
     */
    private Shape highLight;
    private Target2 target;
    private int imageResId;

    /**
     * Private so that the no-argument form is reached only through Builder.build().
     */
    private Case()
    {
    }

    public void setHighLight(Shape highLight)
    {
        this.highLight = highLight;
    }

    public void setImageRes(int imageRes)
    {
        this.imageResId = imageRes;
    }

    public void setTarget(Target2 target)
    {
        this.target = target;
    }

    /**
     * 功能描述：构造方法 参数均未使用
     */
    public Case(final RectF targetView, final int imageRes, boolean isCircle)
    {
    }

    /**
     * 功能描述：获取高亮目标
     * 
     * @return 返回高亮目标
     */
    public Target2 getTarget()
    {
        return this.target;
    }

    /**
     * 功能描述：获取提示图片资源的ID
     * 
     * @return 返回提示图片资源ID
     */
    public int getImageRes()
    {
        return this.imageResId;
    }

    public Shape getHighLight()
    {
        return highLight;
    }
}
