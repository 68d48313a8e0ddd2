// Stand-in for the renamed copy of an image cropping library's overlay: dims everything outside the
// crop rectangle (centred in the padded area, of the picture's aspect ratio) and draws its frame
// and thirds grid. With free-style crop its corners can be dragged.
package com.welvavan.widget.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class OverlayView extends View
{
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dimPaint = new Paint();
	private final RectF cropRect = new RectF();
	private final float touchArea;
	private float aspectRatio;
	private boolean freestyle;
	private boolean showFrame = true;
	private int draggedCorner = -1;
	private Runnable onCropRectChanged;

	public OverlayView(Context context)
	{
		super(context);
		float density = getResources().getDisplayMetrics().density;
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(0xFFFFFFFF);
		framePaint.setStrokeWidth(density);
		touchArea = 24 * density;
		dimPaint.setColor(0x8C000000);
	}

	public void setFreestyleCropEnabled(boolean enabled)
	{
		freestyle = enabled;
	}

	public void setShowCropFrame(boolean show)
	{
		showFrame = show;
		invalidate();
	}

	RectF getCropRect()
	{
		return cropRect;
	}

	void setOnCropRectChanged(Runnable listener)
	{
		onCropRectChanged = listener;
	}

	/** Width / height of the crop rectangle. */
	void setTargetAspectRatio(float ratio)
	{
		aspectRatio = ratio;
		layoutCropRect();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		layoutCropRect();
	}

	private void layoutCropRect()
	{
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float width = getWidth() - getPaddingRight() - left;
		float height = getHeight() - getPaddingBottom() - top;
		if (width <= 0 || height <= 0 || aspectRatio <= 0) {
			return;
		}
		float w = width;
		float h = w / aspectRatio;
		if (h > height) {
			h = height;
			w = h * aspectRatio;
		}
		cropRect.set(left + (width - w) / 2, top + (height - h) / 2, left + (width + w) / 2, top + (height + h) / 2);
		invalidate();
		if (onCropRectChanged != null) {
			onCropRectChanged.run();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (cropRect.isEmpty()) {
			return;
		}
		canvas.drawRect(0, 0, getWidth(), cropRect.top, dimPaint);
		canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), dimPaint);
		canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
		canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, dimPaint);
		if (showFrame) {
			canvas.drawRect(cropRect, framePaint);
			for (int i = 1; i < 3; i++) {
				float x = cropRect.left + cropRect.width() * i / 3;
				float y = cropRect.top + cropRect.height() * i / 3;
				canvas.drawLine(x, cropRect.top, x, cropRect.bottom, framePaint);
				canvas.drawLine(cropRect.left, y, cropRect.right, y, framePaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!freestyle || cropRect.isEmpty()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				draggedCorner = -1;
				float[][] corners = {{cropRect.left, cropRect.top}, {cropRect.right, cropRect.top},
						{cropRect.right, cropRect.bottom}, {cropRect.left, cropRect.bottom}};
				for (int i = 0; i < 4; i++) {
					if (Math.hypot(x - corners[i][0], y - corners[i][1]) < touchArea) {
						draggedCorner = i;
					}
				}
				return draggedCorner >= 0;
			case MotionEvent.ACTION_MOVE:
				float min = touchArea * 2;
				x = Math.max(getPaddingLeft(), Math.min(x, getWidth() - getPaddingRight()));
				y = Math.max(getPaddingTop(), Math.min(y, getHeight() - getPaddingBottom()));
				if (draggedCorner == 0 || draggedCorner == 3) {
					cropRect.left = Math.min(x, cropRect.right - min);
				} else {
					cropRect.right = Math.max(x, cropRect.left + min);
				}
				if (draggedCorner == 0 || draggedCorner == 1) {
					cropRect.top = Math.min(y, cropRect.bottom - min);
				} else {
					cropRect.bottom = Math.max(y, cropRect.top + min);
				}
				invalidate();
				return true;
			default:
				draggedCorner = -1;
				return true;
		}
	}
}
