// Stand-in for the app's embedded image library: fixed quality values.
package com.welvavan.image.base.imagepipeline.image;

public class ImmutableQualityInfo implements QualityInfo
{
	public static final QualityInfo FULL_QUALITY = new ImmutableQualityInfo(true);

	private final boolean full;

	private ImmutableQualityInfo(boolean full)
	{
		this.full = full;
	}

	@Override
	public boolean isOfFullQuality()
	{
		return full;
	}
}
