// Stand-in for the app's embedded image library: how complete a decoded image is.
package com.welvavan.image.base.imagepipeline.image;

public interface QualityInfo
{
	boolean isOfFullQuality();
}
