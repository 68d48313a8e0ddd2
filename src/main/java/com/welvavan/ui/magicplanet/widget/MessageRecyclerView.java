/*
 * A vertical RecyclerView that pads its top and bottom by twice 16 dp, lets items scroll under
 * that padding, and draws a 16 dp fade at both edges. A touch listener hides the soft keyboard
 * when a tap lands outside every item. scrollToPosition offers a slower smooth scroll with a
 * chosen snap side and an extra pixel shift at the end.
 */
package com.welvavan.ui.magicplanet.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.welvavan.ActivityLauncher;
import com.welvavan.framework.base.utils.DensityUtils;

/**
 * 支持上下边缘衍射效果
 */
public class MessageRecyclerView extends RecyclerView {

    public MessageRecyclerView(@NonNull Context context) {
        this(context,null);
    }

    public MessageRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MessageRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Together with the two offset overrides below, this moves the fade region out of the padded
     * inset to the view's outer top and bottom edges. Since clipToPadding is off, content is
     * visible there, so the fade lies over it.
     */
    @Override
    protected boolean isPaddingOffsetRequired() {
        return true;
    }

    @Override
    protected int getBottomPaddingOffset() {
        return getPaddingBottom();
    }

    @Override
    protected int getTopPaddingOffset() {
        // A negative top offset cancels paddingTop when the view places the top fade, so the fade
        // starts at y 0 and not below the padding.
        return -getPaddingTop();
    }

    private void init(Context context) {
        int padding = ActivityLauncher.dipToPx(context, 16);
        setPadding(0, 2 * padding, 0, 2 * padding);
        setClipToPadding(false);
        setVerticalFadingEdgeEnabled(true);
        setFadingEdgeLength(padding);

        // tapping empty space hides the soft keyboard
        setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    View childView = findChildViewUnder(x, y);
                    if (childView == null) {
                        // Assumes the view's context is an Activity, as the cast needs.
                        DensityUtils.hideSoftInput((Activity) context);
                    }
                }
                // Returning false lets the RecyclerView go on handling the event, so scrolling and
                // item clicks still work.
                return false;
            }
        });
    }

    /**
     * Does nothing when there is no layout manager. Dividing the time per pixel by 0.5 doubles it,
     * so the scroll runs at half the default speed. addDy is added to the final distance: with
     * snap-to-start and addDy 20, the target stops 20 px past the start edge.
     */
    public void scrollToPosition(int position, int snapPreference, int addDy) {
        Context context = getContext();
        LayoutManager layoutManager = getLayoutManager();
        if (context != null && layoutManager != null) {
            SmoothScroller scroller = new LinearSmoothScroller(getContext()) {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    return super.calculateSpeedPerPixel(displayMetrics) / 0.5F;
                }

                @Override
                protected int getVerticalSnapPreference() {
                    return snapPreference;
                }

                @Override
                protected int getHorizontalSnapPreference() {
                    return snapPreference;
                }

                @Override
                public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                    return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference) + addDy;
                }
            };
            scroller.setTargetPosition(position);
            layoutManager.startSmoothScroll(scroller);
        }
    }
}
