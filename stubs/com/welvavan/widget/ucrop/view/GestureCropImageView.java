// Stand-in for the renamed copy of an image cropping library's gesture image view: the picture
// (loaded through the app's PipelineView) can be moved, pinched and turned under the crop frame and
// always covers it; getCroppedBitmap() gives what lies inside the frame.
package com.welvavan.widget.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.widget.ucrop.model.ExifInfo;

public class GestureCropImageView extends PipelineView
{
	private static final int MAX_OUTPUT_SIZE = 2048;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private OverlayView overlay;
	private ExifInfo exifInfo;
	private float targetAspectRatio;
	private boolean gestureEnabled = true;
	private boolean rotateEnabled = true;
	private boolean scaleEnabled = true;
	private float lastX;
	private float lastY;
	private float lastAngle = Float.NaN;

	public GestureCropImageView(Context context)
	{
		this(context, null);
	}

	public GestureCropImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				if (scaleEnabled) {
					matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
							detector.getFocusY());
					setImageMatrix(matrix);
				}
				return true;
			}
		});
	}

	void setOverlay(OverlayView overlay)
	{
		this.overlay = overlay;
		overlay.setOnCropRectChanged(new Runnable()
		{
			@Override
			public void run()
			{
				fitToCropRect();
			}
		});
	}

	public void setGestureEnabled(boolean enabled)
	{
		gestureEnabled = enabled;
	}

	public void setRotateEnabled(boolean enabled)
	{
		rotateEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled)
	{
		scaleEnabled = enabled;
	}

	/** Width / height of the crop frame; 0 takes the picture's own. */
	public void setTargetAspectRatio(float ratio)
	{
		targetAspectRatio = ratio;
		updateAspectRatio();
	}

	/** The picture's EXIF orientation: it is shown turned upright. */
	public void setImageInfo(ExifInfo info, String inputPath, String outputPath)
	{
		exifInfo = info;
		fitToCropRect();
	}

	@Override
	public void setScaleType(ScaleType scaleType)
	{
		super.setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		updateAspectRatio();
	}

	private float degrees()
	{
		return exifInfo == null ? 0 : exifInfo.getExifDegrees();
	}

	private void updateAspectRatio()
	{
		Drawable d = getDrawable();
		if (overlay == null) {
			return;
		}
		float ratio = targetAspectRatio;
		if (ratio <= 0 && d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			boolean turned = degrees() % 180 != 0;
			ratio = turned ? d.getIntrinsicHeight() / (float) d.getIntrinsicWidth()
					: d.getIntrinsicWidth() / (float) d.getIntrinsicHeight();
		}
		if (ratio > 0) {
			overlay.setTargetAspectRatio(ratio);
		}
	}

	/** The crop frame where the image matrix draws: an ImageView draws it inside its padding. */
	private RectF cropRect()
	{
		if (overlay == null) {
			return null;
		}
		RectF crop = new RectF(overlay.getCropRect());
		crop.offset(-getPaddingLeft(), -getPaddingTop());
		return crop;
	}

	/** Upright picture, just covering the crop frame, centred on it. */
	private void fitToCropRect()
	{
		Drawable d = getDrawable();
		RectF crop = cropRect();
		if (d == null || crop == null || crop.isEmpty() || d.getIntrinsicWidth() <= 0) {
			return;
		}
		matrix.reset();
		matrix.postTranslate(-d.getIntrinsicWidth() / 2f, -d.getIntrinsicHeight() / 2f);
		matrix.postRotate(degrees());
		if (exifInfo != null && exifInfo.getExifTranslation() < 0) {
			matrix.postScale(-1, 1);
		}
		RectF bounds = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(bounds, new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
		float scale = Math.max(crop.width() / bounds.width(), crop.height() / bounds.height());
		matrix.postScale(scale, scale);
		matrix.postTranslate(crop.centerX(), crop.centerY());
		setImageMatrix(matrix);
	}

	/** Moves and enlarges the picture back over the frame if a gesture left a gap. */
	private void coverCropRect()
	{
		Drawable d = getDrawable();
		RectF crop = cropRect();
		if (d == null || crop == null || crop.isEmpty()) {
			return;
		}
		RectF shown = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(shown);
		float scale = Math.max(1f, Math.max(crop.width() / shown.width(), crop.height() / shown.height()));
		if (scale > 1f) {
			matrix.postScale(scale, scale, shown.centerX(), shown.centerY());
			shown.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(shown);
		}
		float dx = shown.left > crop.left ? crop.left - shown.left : shown.right < crop.right ? crop.right - shown.right : 0;
		float dy = shown.top > crop.top ? crop.top - shown.top : shown.bottom < crop.bottom ? crop.bottom - shown.bottom : 0;
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!gestureEnabled) {
			return false;
		}
		scaleDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		float x = 0;
		float y = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			x += event.getX(i) / event.getPointerCount();
			y += event.getY(i) / event.getPointerCount();
		}
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
				|| action == MotionEvent.ACTION_POINTER_UP) {
			lastX = x;
			lastY = y;
			lastAngle = Float.NaN;
		} else if (action == MotionEvent.ACTION_MOVE) {
			matrix.postTranslate(x - lastX, y - lastY);
			lastX = x;
			lastY = y;
			if (rotateEnabled && event.getPointerCount() == 2) {
				float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
				if (!Float.isNaN(lastAngle)) {
					matrix.postRotate(angle - lastAngle, x, y);
				}
				lastAngle = angle;
			}
			setImageMatrix(matrix);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			coverCropRect();
		}
		return true;
	}

	/** What lies inside the crop frame, at the picture's resolution (at most 2048 px a side). */
	public Bitmap getCroppedBitmap()
	{
		Drawable d = getDrawable();
		RectF crop = cropRect();
		if (d == null || crop == null || crop.isEmpty()) {
			return null;
		}
		float[] values = new float[9];
		matrix.getValues(values);
		float shownScale = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
		float outScale = Math.min(1f / shownScale, MAX_OUTPUT_SIZE / Math.max(crop.width(), crop.height()));
		Bitmap out = Bitmap.createBitmap(Math.max(1, Math.round(crop.width() * outScale)),
				Math.max(1, Math.round(crop.height() * outScale)), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.scale(outScale, outScale);
		canvas.translate(-crop.left, -crop.top);
		canvas.concat(matrix);
		d.draw(canvas);
		return out;
	}
}
