// Stand-in for the app's embedded image library: a decoded still image with the rotation it is to
// be shown at.
package com.welvavan.image.base.imagepipeline.image;

import android.graphics.Bitmap;

import com.welvavan.image.base.imagepipeline.bitmaps.SimpleBitmapReleaser;

public class CloseableStaticBitmap extends CloseableImage
{
	private final Bitmap bitmap;
	private final SimpleBitmapReleaser releaser;
	private final QualityInfo qualityInfo;
	private final int rotationAngle;

	public CloseableStaticBitmap(Bitmap bitmap, SimpleBitmapReleaser releaser, QualityInfo qualityInfo, int rotationAngle)
	{
		this.bitmap = bitmap;
		this.releaser = releaser;
		this.qualityInfo = qualityInfo;
		this.rotationAngle = rotationAngle;
	}

	public Bitmap getUnderlyingBitmap()
	{
		return bitmap;
	}

	public int getRotationAngle()
	{
		return rotationAngle;
	}

	@Override
	public QualityInfo getQualityInfo()
	{
		return qualityInfo;
	}

	@Override
	public int getSizeInBytes()
	{
		return bitmap.getByteCount();
	}

	@Override
	public int getWidth()
	{
		return bitmap.getWidth();
	}

	@Override
	public int getHeight()
	{
		return bitmap.getHeight();
	}

	/**
	 * Hands the bitmap to its releaser, if it was given one.
	 */
	@Override
	public synchronized void close()
	{
		if (!isClosed() && releaser != null) {
			releaser.release(bitmap);
		}
		super.close();
	}
}
