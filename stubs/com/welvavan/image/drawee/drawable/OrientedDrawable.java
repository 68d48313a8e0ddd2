// Stand-in for the app's embedded image library: shows its child turned by a multiple of 90 degrees
// (an image's EXIF orientation).
package com.welvavan.image.drawee.drawable;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class OrientedDrawable extends ForwardingDrawable
{
	private final int rotation;

	public OrientedDrawable(Drawable drawable, int rotationAngle)
	{
		super(drawable);
		rotation = ((rotationAngle % 360) + 360) % 360;
		onChildChanged();
	}

	private boolean sideways()
	{
		return rotation == 90 || rotation == 270;
	}

	@Override
	protected void onChildChanged()
	{
		Drawable child = getCurrent();
		if (child == null) {
			return;
		}
		Rect b = getBounds();
		if (sideways()) {
			int cx = b.centerX();
			int cy = b.centerY();
			child.setBounds(cx - b.height() / 2, cy - b.width() / 2, cx + b.height() / 2, cy + b.width() / 2);
		} else {
			child.setBounds(b);
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		if (rotation == 0) {
			super.draw(canvas);
			return;
		}
		int save = canvas.save();
		canvas.rotate(rotation, getBounds().exactCenterX(), getBounds().exactCenterY());
		super.draw(canvas);
		canvas.restoreToCount(save);
	}

	@Override
	public int getIntrinsicWidth()
	{
		return sideways() ? super.getIntrinsicHeight() : super.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight()
	{
		return sideways() ? super.getIntrinsicWidth() : super.getIntrinsicHeight();
	}
}
