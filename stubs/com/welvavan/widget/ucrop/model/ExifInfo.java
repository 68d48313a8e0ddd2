// Stand-in for the renamed copy of an image cropping library: a picture's EXIF orientation, with
// the rotation in degrees and the mirroring (-1 mirrored, 1 not) it stands for.
package com.welvavan.widget.ucrop.model;

public class ExifInfo
{
	private final int exifOrientation;
	private final int exifDegrees;
	private final int exifTranslation;

	public ExifInfo(int exifOrientation, int exifDegrees, int exifTranslation)
	{
		this.exifOrientation = exifOrientation;
		this.exifDegrees = exifDegrees;
		this.exifTranslation = exifTranslation;
	}

	public int getExifOrientation()
	{
		return exifOrientation;
	}

	public int getExifDegrees()
	{
		return exifDegrees;
	}

	public int getExifTranslation()
	{
		return exifTranslation;
	}
}
