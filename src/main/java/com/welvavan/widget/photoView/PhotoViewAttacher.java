package com.welvavan.widget.photoView;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.welvavan.widget.photoView.gesture.DetectorListener;
import com.welvavan.widget.photoView.gesture.GestureDetectorFactory;
import com.welvavan.widget.photoView.gesture.TouchDetector;
import com.welvavan.widget.photoView.scroller.ScrollerCompat;

/**
 * Makes an ImageView zoomable: drag to pan, pinch or double tap to zoom between the minimum and
 * maximum scales (multiples of the fitted picture), fling to scroll. The picture never leaves the
 * view; at its left or right edge the drag is handed to the parent (a pager). Taps and long presses
 * go to the listeners given here, since the attacher takes the view's touches.
 */
public class PhotoViewAttacher implements PhotoAttacher, View.OnTouchListener, DetectorListener {

    public interface OnViewTapListener {
        /**
         * x and y are view coordinates of the tap.
         */
        void onViewTap(View view, float x, float y);
    }

    /**
     * Asked before a drag at an edge goes to the parent; dx is the drag's horizontal move.
     */
    public interface ParentInterceptPolicy {
        boolean allowParentIntercept(float dx);
    }

    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;
    private static final int ZOOM_DURATION = 200;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    private final TouchDetector touchDetector;
    private final GestureDetector gestureDetector;

    private float minScale = 1f;
    private float midScale = 1.75f;
    private float maxScale = 3f;
    private float offsetY;
    private boolean zoomable = true;
    private int edge = EDGE_BOTH;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private OnMatrixChangedListener matrixChangeListener;
    private OnViewTapListener viewTapListener;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private ParentInterceptPolicy interceptPolicy;
    private Runnable flingRunnable;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        touchDetector = GestureDetectorFactory.create(imageView.getContext(), this);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                }
                if (clickListener != null) {
                    clickListener.onClick(PhotoViewAttacher.this.imageView);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float target = scale < midScale ? midScale : scale < maxScale ? maxScale : minScale;
                zoomTo(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                }
            }
        });
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        update();
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType != null && scaleType != ImageView.ScaleType.MATRIX && scaleType != this.scaleType) {
            this.scaleType = scaleType;
            update();
        }
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * Moves the fitted picture down by offset (up when negative), within its bounds; kept until the
     * picture changes.
     */
    public void setImageOffset(float offset) {
        offsetY = offset;
        resetMatrix();
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixChangeListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    public void setParentInterceptPolicy(ParentInterceptPolicy policy) {
        interceptPolicy = policy;
    }

    @Override
    public float getScale() {
        suppMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    @Override
    public float getMinimumScale() {
        return minScale;
    }

    @Override
    public float getMaximumScale() {
        return maxScale;
    }

    /**
     * The three levels must rise; others are ignored.
     */
    @Override
    public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
        if (minimumScale < mediumScale && mediumScale < maximumScale) {
            minScale = minimumScale;
            midScale = mediumScale;
            maxScale = maximumScale;
        }
    }

    /**
     * Keeps the medium level between the minimum and the new maximum.
     */
    public void setMaximumScale(float maximumScale) {
        if (maximumScale > minScale) {
            maxScale = maximumScale;
            midScale = Math.min(midScale, (minScale + maxScale) / 2);
        }
    }

    @Override
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /**
     * Fits the current picture again (the view stays in MATRIX mode, the scale type is applied
     * here) and drops the zoom; call after the picture or the size changes.
     */
    public void update() {
        Drawable d = imageView.getDrawable();
        float vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            float s;
            switch (scaleType) {
                case CENTER:
                    baseMatrix.postTranslate((vw - dw) / 2, (vh - dh) / 2);
                    break;
                case CENTER_CROP:
                    s = Math.max(vw / dw, vh / dh);
                    baseMatrix.postScale(s, s);
                    baseMatrix.postTranslate((vw - dw * s) / 2, (vh - dh * s) / 2);
                    break;
                case CENTER_INSIDE:
                    s = Math.min(1f, Math.min(vw / dw, vh / dh));
                    baseMatrix.postScale(s, s);
                    baseMatrix.postTranslate((vw - dw * s) / 2, (vh - dh * s) / 2);
                    break;
                default:
                    Matrix.ScaleToFit fit = scaleType == ImageView.ScaleType.FIT_START ? Matrix.ScaleToFit.START
                            : scaleType == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END
                            : scaleType == ImageView.ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER;
                    baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), fit);
                    break;
            }
        }
        resetMatrix();
    }

    /**
     * Back to the fitted picture.
     */
    public void resetMatrix() {
        suppMatrix.reset();
        suppMatrix.postTranslate(0, offsetY);
        checkAndDisplay();
    }

    private void checkAndDisplay() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            float vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            float dy = rect.height() <= vh ? (vh - rect.height()) / 2 - rect.top
                    + Math.max(-(vh - rect.height()) / 2, Math.min((vh - rect.height()) / 2, offsetY))
                    : rect.top > 0 ? -rect.top : rect.bottom < vh ? vh - rect.bottom : 0;
            float dx;
            if (rect.width() <= vw) {
                dx = (vw - rect.width()) / 2 - rect.left;
                edge = EDGE_BOTH;
            } else if (rect.left >= 0) {
                dx = -rect.left;
                edge = EDGE_LEFT;
            } else if (rect.right <= vw) {
                dx = vw - rect.right;
                edge = EDGE_RIGHT;
            } else {
                dx = 0;
                edge = EDGE_NONE;
            }
            suppMatrix.postTranslate(dx, dy);
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
        if (matrixChangeListener != null && rect != null) {
            matrixChangeListener.onMatrixChanged(getDisplayRect());
        }
    }

    private void zoomTo(final float target, final float focusX, final float focusY) {
        final float start = getScale();
        final long startTime = System.currentTimeMillis();
        imageView.post(new Runnable() {
            @Override
            public void run() {
                float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
                float scale = start + (target - start) * t;
                float factor = scale / getScale();
                suppMatrix.postScale(factor, factor, focusX, focusY);
                checkAndDisplay();
                if (t < 1f) {
                    imageView.postOnAnimation(this);
                }
            }
        });
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (touchDetector.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        checkAndDisplay();
        ViewParent parent = imageView.getParent();
        boolean atEdge = edge == EDGE_BOTH || (edge == EDGE_LEFT && dx >= 1f) || (edge == EDGE_RIGHT && dx <= -1f);
        if (parent != null && atEdge && (interceptPolicy == null || interceptPolicy.allowParentIntercept(dx))) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        if ((scale < maxScale || scaleFactor < 1f) && (scale > minScale || scaleFactor > 1f)) {
            float target = Math.max(minScale, Math.min(maxScale, scale * scaleFactor));
            float factor = target / scale;
            suppMatrix.postScale(factor, factor, focusX, focusY);
            checkAndDisplay();
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        final RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        final ScrollerCompat scroller = ScrollerCompat.create(imageView.getContext());
        int x = Math.round(-rect.left);
        int y = Math.round(-rect.top);
        int maxX = Math.max(0, Math.round(rect.width() - vw));
        int maxY = Math.max(0, Math.round(rect.height() - vh));
        if (maxX == 0 && maxY == 0) {
            return;
        }
        scroller.fling(x, y, Math.round(-velocityX), Math.round(-velocityY), 0, maxX, 0, maxY, 0, 0);
        flingRunnable = new Runnable() {
            private int lastX = Math.round(-rect.left);
            private int lastY = Math.round(-rect.top);

            @Override
            public void run() {
                if (flingRunnable != this || !scroller.computeScrollOffset()) {
                    return;
                }
                suppMatrix.postTranslate(lastX - scroller.getCurrX(), lastY - scroller.getCurrY());
                lastX = scroller.getCurrX();
                lastY = scroller.getCurrY();
                checkAndDisplay();
                imageView.postOnAnimation(this);
            }
        };
        imageView.postOnAnimation(flingRunnable);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (!zoomable || imageView.getDrawable() == null) {
            gestureDetector.onTouchEvent(ev);
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            flingRunnable = null;
            if (v.getParent() != null) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        touchDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        return true;
    }
}
