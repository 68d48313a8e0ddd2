package com.welvavan.video.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Cut range picker of the video editor: a row of frame thumbnails (one per square slot) under two
 * handles at 0 to 1 fractions of the video. Once the view has its size it asks for frames through
 * onParseRequested. Dragging a handle reports onStartDragging/onEndDragging as it moves, and
 * onStartChanged/onEndChanged when it is let go.
 */
public class VideoTimelineView extends View {
    private final List<Bitmap> frames = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final float density;
    private TimelineListener listener;
    private long duration;
    private float leftProgress = 0f;
    private float rightProgress = 1f;
    private int dragging; // 0 none, 1 left, 2 right
    private boolean parseRequested;

    public VideoTimelineView(Context context) {
        this(context, null);
    }

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        handlePaint.setColor(0xFFFFFFFF);
        shadePaint.setColor(0x99000000);
    }

    public void setTimelineListener(TimelineListener listener) {
        this.listener = listener;
    }

    /** Duration of the video in microseconds. */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (56 * density), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!parseRequested && w > 0 && h > 0) {
            parseRequested = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onParseRequested();
                    }
                }
            });
        }
    }

    private float handleWidth() {
        return 12 * density;
    }

    private float trackWidth() {
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * handleWidth());
    }

    private float trackLeft() {
        return getPaddingLeft() + handleWidth();
    }

    public int getFrameHeight() {
        return Math.max(1, getHeight() - getPaddingTop() - getPaddingBottom());
    }

    public int getFrameWidth() {
        return getFrameHeight();
    }

    /** How many slots the row has. */
    public int getFrameCount() {
        return (int) Math.ceil(trackWidth() / getFrameWidth());
    }

    /** Main thread only. */
    public void addFrame(Bitmap bitmap) {
        frames.add(bitmap);
        invalidate();
    }

    /** Drops and frees the frames shown. */
    public void destroy() {
        final List<Bitmap> old = new ArrayList<>(frames);
        post(new Runnable() {
            @Override
            public void run() {
                frames.removeAll(old);
                for (Bitmap bitmap : old) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                invalidate();
            }
        });
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    public void setLeftProgress(float progress) {
        leftProgress = Math.max(0f, Math.min(progress, rightProgress));
        invalidate();
    }

    public void setRightProgress(float progress) {
        rightProgress = Math.min(1f, Math.max(progress, leftProgress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = trackLeft();
        float width = trackWidth();
        int top = getPaddingTop();
        int size = getFrameWidth();
        for (int i = 0; i < frames.size(); i++) {
            Bitmap bitmap = frames.get(i);
            if (!bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, left + i * size, top, framePaint);
            }
        }
        float bottom = top + getFrameHeight();
        float l = left + width * leftProgress;
        float r = left + width * rightProgress;
        canvas.drawRect(left, top, l, bottom, shadePaint);
        canvas.drawRect(r, top, left + width, bottom, shadePaint);
        canvas.drawRect(l - handleWidth(), top, l, bottom, handlePaint);
        canvas.drawRect(r, top, r + handleWidth(), bottom, handlePaint);
        canvas.drawRect(l, top, r, top + 2 * density, handlePaint);
        canvas.drawRect(l, bottom - 2 * density, r, bottom, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float left = trackLeft();
        float width = trackWidth();
        float progress = Math.max(0f, Math.min(1f, (event.getX() - left) / width));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float l = left + width * leftProgress;
                float r = left + width * rightProgress;
                float slop = 2 * handleWidth();
                if (Math.abs(event.getX() - (l - handleWidth() / 2)) <= slop
                        && Math.abs(event.getX() - l) <= Math.abs(event.getX() - r)) {
                    dragging = 1;
                } else if (Math.abs(event.getX() - (r + handleWidth() / 2)) <= slop) {
                    dragging = 2;
                } else {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 1) {
                    setLeftProgress(progress);
                    if (listener != null) {
                        listener.onStartDragging(leftProgress);
                    }
                } else if (dragging == 2) {
                    setRightProgress(progress);
                    if (listener != null) {
                        listener.onEndDragging(rightProgress);
                    }
                }
                return dragging != 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    if (dragging == 1) {
                        listener.onStartChanged(leftProgress);
                    } else if (dragging == 2) {
                        listener.onEndChanged(rightProgress);
                    }
                }
                dragging = 0;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface TimelineListener {
        void onStartChanged(float progress);

        void onEndChanged(float progress);

        void onStartDragging(float progress);

        void onEndDragging(float progress);

        void onParseRequested();
    }
}
