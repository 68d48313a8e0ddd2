/*
 * Draws a horizontal ruler of short tick lines with a taller fixed line in the centre, and turns
 * horizontal drags into scroll callbacks. Touch moves add up into totalScrollDistance and trigger
 * a redraw. onDraw then shifts every tick by that distance modulo the tick pitch, so the ticks
 * seem to slide past the fixed centre line. The ticks fade in over the first quarter of the width
 * and fade out over the last quarter. Listener callbacks report the start of a gesture once, each
 * movement step, and the release.
 */
package com.welvavan.widget.ucrop.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welvavan.res.R;

/**
 * 水平滚动的Wheel视图，类似于滚动条
 */
public class HorizontalProgressWheelView extends View {
    /**
     * May be null, and every callback site checks for that before calling it.
     */
    private ScrollingListener scrollingListener;
    private float lastTouchX;
    /**
     * Running sum of negated finger movement with no bound; drawing uses only its remainder modulo
     * the tick pitch.
     */
    private float totalScrollDistance;
    /**
     * Makes sure onScrollStart fires once per gesture instead of on every move.
     */
    private boolean scrolling;
    private Paint paint;
    private int lineMargin;
    private int lineWidth;
    private int lineHeight;
    private int middleLineColor;

    /**
     * Reused by onDraw to receive the clip bounds, so no Rect is allocated per frame.
     */
    private final Rect canvasBounds = new Rect();

    public HorizontalProgressWheelView(Context context) {
        this(context, null);
    }

    public HorizontalProgressWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here or in the four-argument one, and both call init, so paint and
     * sizes are always set before the first draw.
     */
    public HorizontalProgressWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Only callable on API 21 and above, where View has the four-argument constructor.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HorizontalProgressWheelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * 设置滚动监听
     *
     * @param scrollingListener 滚动监听器
     */
    public void setScrollingListener(ScrollingListener scrollingListener) {
        this.scrollingListener = scrollingListener;
    }

    /**
     * 设置中线颜色
     *
     * @param middleLineColor 中线颜色
     */
    public void setMiddleLineColor(@ColorInt int middleLineColor) {
        this.middleLineColor = middleLineColor;
        invalidate();
    }

    /**
     * Returns true for every action so the view keeps receiving the rest of the gesture after
     * ACTION_DOWN; DOWN only records the anchor x.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                float distance = event.getX() - lastTouchX;
                // A move with no horizontal change is ignored, so a gesture that never moves
                // sideways never reports a scroll start.
                if (distance != 0) {
                    if (!scrolling) {
                        scrolling = true;
                        if (scrollingListener != null) {
                            scrollingListener.onScrollStart();
                        }
                    }
                    scrollBy(event, distance);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (scrollingListener != null) {
                    scrolling = false;
                    scrollingListener.onScrollEnd();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.getClipBounds(canvasBounds);

        // Number of ticks that fit: with width 300, lineWidth 2 and lineMargin 8 the pitch is 10,
        // giving 30 ticks.
        int linesCount = canvasBounds.width() / (lineWidth + lineMargin);
        // Sub-pitch offset; Java's remainder keeps the sign of the sum, so a total of 23 gives 3
        // (ticks shift left) and -23 gives -3 (ticks shift right).
        float deltaX = totalScrollDistance % (lineMargin + lineWidth);
        paint.setColor(getResources().getColor(R.color.ucrop_color_progress_wheel_line));
        for (int i = 0; i < linesCount; i++) {
            // With 30 ticks a quarter is 7, so tick 3 gets alpha 3/7*255 = 109; past index 22,
            // tick 26 gets (30-26)/7*255 = 145.
            if (i < (linesCount / 4)) {
                paint.setAlpha((int) (((float) i / (linesCount / 4)) * 255));
            } else if (i > (linesCount * 3 / 4)) {
                paint.setAlpha((int) (((float) (linesCount - i) / (linesCount / 4)) * 255));
            } else {
                paint.setAlpha(255);
            }
            // Each tick is only half of lineHeight tall, centred vertically, and shifted by the
            // scroll offset.
            canvas.drawLine(-deltaX + canvasBounds.left + (lineWidth + lineMargin) * i,
                    canvasBounds.centerY() - lineHeight / 4.0f, -deltaX + canvasBounds.left + (lineWidth + lineMargin) * i,
                    canvasBounds.centerY() + lineHeight / 4.0f, paint);
        }

        // Drawn last so it sits on top of the ticks; it never moves and is twice the tick height.
        paint.setColor(middleLineColor);
        canvas.drawLine(canvasBounds.centerX(), canvasBounds.centerY() - lineHeight / 2.0f, canvasBounds.centerX(),
                canvasBounds.centerY() + lineHeight / 2.0f, paint);
    }

    /**
     * Dragging right by 5 lowers the total by 5 and reports delta -5, so the listener sees the
     * inverse of finger direction.
     */
    private void scrollBy(MotionEvent event, float distance) {
        totalScrollDistance -= distance;
        postInvalidate();
        // Re-anchoring after each step makes the next MOVE distance incremental rather than
        // measured from the original touch.
        lastTouchX = event.getX();
        if (scrollingListener != null) {
            scrollingListener.onScroll(-distance, totalScrollDistance);
        }
    }

    /**
     * Reads the tick sizes once from resources; the stroke width equals lineWidth, so each drawn
     * line is exactly one tick wide.
     */
    private void init() {
        middleLineColor = ContextCompat.getColor(getContext(), R.color.ucrop_color_progress_wheel_line);
        lineWidth =
                getContext().getResources().getDimensionPixelSize(
                        R.dimen.ucrop_width_horizontal_wheel_progress_line);
        lineHeight =
                getContext().getResources().getDimensionPixelSize(
                        R.dimen.ucrop_height_horizontal_wheel_progress_line);
        lineMargin =
                getContext().getResources().getDimensionPixelSize(
                        R.dimen.ucrop_margin_horizontal_wheel_progress_line);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
    }

    /**
     * 滚动监听器
     */
    public interface ScrollingListener {

        /**
         * 滚动开始
         */
        void onScrollStart();

        /**
         * 滚动结束
         */
        void onScrollEnd();

        /**
         * 滚动时调用
         *
         * @param delta          本次滚动的距离
         * @param totalDistance  滚动的总距离
         */
        void onScroll(float delta, float totalDistance);
    }

}
