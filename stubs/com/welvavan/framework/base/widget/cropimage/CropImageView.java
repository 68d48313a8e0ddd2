// Stand-in for the renamed copy of an image cropping library's view: the picture fitted in the
// view under a crop window the user moves (drag inside) or resizes (drag a corner), optionally at
// a fixed aspect ratio and never narrower than the minimum crop width (view pixels).
// getCroppedImage cuts the window's part out of the full-size bitmap.
package com.welvavan.framework.base.widget.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    private static final int MAX_DECODE_SIZE = 2048;

    private Bitmap bitmap;
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shadePath = new Path();
    private final float density;
    private int aspectX = 1;
    private int aspectY = 1;
    private boolean fixedAspectRatio;
    private int minCropWidth;
    private boolean resetPending;
    // 0 none, 1 move, 2..5 corners: left-top, right-top, right-bottom, left-bottom
    private int dragMode;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        shadePaint.setColor(0xAA000000);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        if (aspectX > 0 && aspectY > 0) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            if (fixedAspectRatio) {
                resetCrop();
            }
        }
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        if (fixed) {
            resetCrop();
        }
    }

    public void setMinCropWidth(int minCropWidth) {
        this.minCropWidth = minCropWidth;
    }

    /**
     * Shows the bitmap turned by the exif orientation (may be null); resetCrop puts the crop window
     * back to the whole picture, otherwise the window keeps its place.
     */
    public void setBitmap(Bitmap bitmap, ExifInterface exif, boolean resetCrop) {
        if (bitmap == null) {
            return;
        }
        int rotation = 0;
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            rotation = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        }
        if (rotation != 0) {
            Matrix m = new Matrix();
            m.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        boolean sameSize = this.bitmap != null && this.bitmap.getWidth() == bitmap.getWidth()
                && this.bitmap.getHeight() == bitmap.getHeight();
        this.bitmap = bitmap;
        resetPending = resetCrop || !sameSize || cropRect.isEmpty();
        requestLayout();
        layoutImage();
    }

    /** Decodes the file (scaled down to at most 2048 px a side) and shows it as setBitmap does. */
    public void setImagePath(String path, boolean resetCrop) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_DECODE_SIZE || options.outHeight / sample > MAX_DECODE_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (Exception e) {
            // no orientation to apply
        }
        setBitmap(decoded, exif, resetCrop);
    }

    /** True when the window no longer covers the whole picture. */
    public boolean isCropped() {
        if (bitmap == null || imageRect.isEmpty()) {
            return false;
        }
        float tolerance = density;
        return Math.abs(cropRect.left - imageRect.left) > tolerance || Math.abs(cropRect.top - imageRect.top) > tolerance
                || Math.abs(cropRect.right - imageRect.right) > tolerance
                || Math.abs(cropRect.bottom - imageRect.bottom) > tolerance;
    }

    /** The part of the picture under the crop window, at the picture's own resolution. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || imageRect.isEmpty()) {
            return null;
        }
        float scale = bitmap.getWidth() / imageRect.width();
        int x = Math.max(0, Math.round((cropRect.left - imageRect.left) * scale));
        int y = Math.max(0, Math.round((cropRect.top - imageRect.top) * scale));
        int w = Math.min(bitmap.getWidth() - x, Math.round(cropRect.width() * scale));
        int h = Math.min(bitmap.getHeight() - y, Math.round(cropRect.height() * scale));
        if (w <= 0 || h <= 0) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    /** Unless its height is given, the view is as high as the picture fitted to its width, within the room offered. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        if (bitmap != null && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int inner = width - getPaddingLeft() - getPaddingRight();
            height = resolveSize(inner * bitmap.getHeight() / bitmap.getWidth() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    private void layoutImage() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || width <= 0 || height <= 0) {
            invalidate();
            return;
        }
        RectF old = new RectF(imageRect);
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (width - w) / 2;
        float top = getPaddingTop() + (height - h) / 2;
        imageRect.set(left, top, left + w, top + h);
        if (resetPending || old.isEmpty()) {
            resetPending = false;
            resetCrop();
        } else {
            // Keeps the window on the same part of the picture.
            float k = imageRect.width() / old.width();
            cropRect.set(imageRect.left + (cropRect.left - old.left) * k, imageRect.top + (cropRect.top - old.top) * k,
                    imageRect.left + (cropRect.right - old.left) * k, imageRect.top + (cropRect.bottom - old.top) * k);
            invalidate();
        }
    }

    private void resetCrop() {
        if (imageRect.isEmpty()) {
            return;
        }
        cropRect.set(imageRect);
        if (fixedAspectRatio) {
            float ratio = aspectX / (float) aspectY;
            float w = imageRect.width();
            float h = w / ratio;
            if (h > imageRect.height()) {
                h = imageRect.height();
                w = h * ratio;
            }
            float cx = imageRect.centerX();
            float cy = imageRect.centerY();
            cropRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        shadePath.reset();
        shadePath.setFillType(Path.FillType.EVEN_ODD);
        shadePath.addRect(imageRect, Path.Direction.CW);
        shadePath.addRect(cropRect, Path.Direction.CW);
        canvas.drawPath(shadePath, shadePaint);
        canvas.drawRect(cropRect, borderPaint);
        float c = 12 * density;
        borderPaint.setStrokeWidth(4 * density);
        float[][] corners = {{cropRect.left, cropRect.top, 1, 1}, {cropRect.right, cropRect.top, -1, 1},
                {cropRect.right, cropRect.bottom, -1, -1}, {cropRect.left, cropRect.bottom, 1, -1}};
        for (float[] p : corners) {
            canvas.drawLine(p[0], p[1], p[0] + c * p[2], p[1], borderPaint);
            canvas.drawLine(p[0], p[1], p[0], p[1] + c * p[3], borderPaint);
        }
        borderPaint.setStrokeWidth(2 * density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || imageRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = hitTest(x, y);
                lastX = x;
                lastY = y;
                if (dragMode != 0) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragMode != 0;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 1) {
                    move(x - lastX, y - lastY);
                } else if (dragMode > 1) {
                    resize(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }

    private int hitTest(float x, float y) {
        float r = 24 * density;
        if (near(x, y, cropRect.left, cropRect.top, r)) {
            return 2;
        } else if (near(x, y, cropRect.right, cropRect.top, r)) {
            return 3;
        } else if (near(x, y, cropRect.right, cropRect.bottom, r)) {
            return 4;
        } else if (near(x, y, cropRect.left, cropRect.bottom, r)) {
            return 5;
        }
        return cropRect.contains(x, y) ? 1 : 0;
    }

    private static boolean near(float x, float y, float px, float py, float r) {
        return Math.abs(x - px) <= r && Math.abs(y - py) <= r;
    }

    private void move(float dx, float dy) {
        dx = Math.max(imageRect.left - cropRect.left, Math.min(dx, imageRect.right - cropRect.right));
        dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
        cropRect.offset(dx, dy);
    }

    private void resize(float x, float y) {
        float minW = Math.min(Math.max(minCropWidth, 32 * density), imageRect.width());
        float minH = fixedAspectRatio ? minW * aspectY / aspectX : Math.min(32 * density, imageRect.height());
        // The corner opposite the dragged one stays put.
        boolean left = dragMode == 2 || dragMode == 5;
        boolean top = dragMode == 2 || dragMode == 3;
        float ax = left ? cropRect.right : cropRect.left;
        float ay = top ? cropRect.bottom : cropRect.top;
        float w = Math.abs(x - ax);
        float h = Math.abs(y - ay);
        float maxW = left ? ax - imageRect.left : imageRect.right - ax;
        float maxH = top ? ay - imageRect.top : imageRect.bottom - ay;
        w = Math.max(minW, Math.min(w, maxW));
        h = Math.max(minH, Math.min(h, maxH));
        if (fixedAspectRatio) {
            float ratio = aspectX / (float) aspectY;
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        cropRect.set(left ? ax - w : ax, top ? ay - h : ay, left ? ax : ax + w, top ? ay : ay + h);
    }
}
