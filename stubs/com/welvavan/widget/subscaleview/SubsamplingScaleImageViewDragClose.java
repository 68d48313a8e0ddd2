// Stand-in for the subsampling scale image view library, for very large (tall) images: decodes the
// image at the largest size that can still be drawn, shows it at the minimum scale type (4: fit
// the width, from the top; 2: crop; otherwise inside the view) and lets the user pan, pinch between
// the minimum and maximum scale (multiples of that fit) and double tap to zoom. A single tap clicks.
package com.welvavan.widget.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.InputStream;

public class SubsamplingScaleImageViewDragClose extends ImageView
{
	public static final int SCALE_TYPE_CENTER_INSIDE = 1;
	public static final int SCALE_TYPE_CENTER_CROP = 2;
	public static final int SCALE_TYPE_START = 4;
	private static final int MAX_SIDE = 8192;
	private static final long MAX_BYTES = 50L * 1024 * 1024;

	private final Matrix matrix = new Matrix();
	private int minimumScaleType = SCALE_TYPE_CENTER_INSIDE;
	private float minScale = 1f;
	private float maxScale = 2f;
	private float fit = 1f;
	private float zoom = 1f;
	private Bitmap bitmap;
	private final GestureDetector gestures;
	private final ScaleGestureDetector scaleGestures;

	public SubsamplingScaleImageViewDragClose(Context context)
	{
		this(context, null);
	}

	public SubsamplingScaleImageViewDragClose(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		super.setScaleType(ScaleType.MATRIX);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy)
			{
				matrix.postTranslate(-dx, -dy);
				apply();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				zoomBy((zoom < maxScale ? Math.min(maxScale, zoom * 2) : minScale) / zoom, e.getX(), e.getY());
				return true;
			}
		});
		scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector d)
			{
				zoomBy(Math.max(minScale, Math.min(maxScale, zoom * d.getScaleFactor())) / zoom, d.getFocusX(), d.getFocusY());
				return true;
			}
		});
	}

	public void setMinimumScaleType(int type)
	{
		minimumScaleType = type;
		reset();
	}

	public void setMinScale(float scale)
	{
		minScale = scale;
		reset();
	}

	public void setMaxScale(float scale)
	{
		maxScale = scale;
	}

	/**
	 * Decodes off the main thread; the image shows once decoded.
	 */
	public void setImage(final ImageSource source)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final Bitmap decoded = decode(source);
				post(new Runnable()
				{
					@Override
					public void run()
					{
						bitmap = decoded;
						setImageBitmap(decoded);
						reset();
					}
				});
			}
		}, "subsampling-decode").start();
	}

	private Bitmap decode(ImageSource source)
	{
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContext().getContentResolver().openInputStream(source.uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE
					|| (long) (options.outWidth / sample) * (options.outHeight / sample) * 4 > MAX_BYTES) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContext().getContentResolver().openInputStream(source.uri);
			Bitmap result = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	private void reset()
	{
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float sx = getWidth() / (float) bitmap.getWidth();
		float sy = getHeight() / (float) bitmap.getHeight();
		fit = minimumScaleType == SCALE_TYPE_START ? sx : minimumScaleType == SCALE_TYPE_CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
		zoom = minScale;
		matrix.setScale(fit * zoom, fit * zoom);
		if (minimumScaleType != SCALE_TYPE_START) {
			matrix.postTranslate((getWidth() - bitmap.getWidth() * fit * zoom) / 2, (getHeight() - bitmap.getHeight() * fit * zoom) / 2);
		}
		apply();
	}

	private void zoomBy(float factor, float x, float y)
	{
		zoom *= factor;
		matrix.postScale(factor, factor, x, y);
		apply();
	}

	/**
	 * Keeps the image over the view: centred along a side where it is smaller than the view.
	 */
	private void apply()
	{
		if (bitmap == null) {
			return;
		}
		RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(r);
		float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
				: r.left > 0 ? -r.left : r.right < getWidth() ? getWidth() - r.right : 0;
		float dy = r.height() <= getHeight() ? (minimumScaleType == SCALE_TYPE_START ? -r.top : (getHeight() - r.height()) / 2 - r.top)
				: r.top > 0 ? -r.top : r.bottom < getHeight() ? getHeight() - r.bottom : 0;
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		scaleGestures.onTouchEvent(event);
		if (!scaleGestures.isInProgress()) {
			gestures.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(zoom > minScale || (bitmap != null && bitmap.getHeight() * fit > getHeight()));
		}
		return true;
	}
}
