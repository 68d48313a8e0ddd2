// Stand-in for the app's embedded image library: a rotation forced on a request instead of the one
// the image's EXIF data gives.
package com.welvavan.image.base.imagepipeline.common;

public class RotationOptions
{
	public final int angle;

	private RotationOptions(int angle)
	{
		this.angle = angle;
	}

	public static RotationOptions forceRotation(int angle)
	{
		return new RotationOptions(angle);
	}
}
