package com.welvavan.widget.banner;

/**
 * An item a {@link BannerGallery} can show: subclasses give the URL of its picture.
 */
public class BannerItem
{
	/** The picture's URL; none by default. */
	public String getImageUrl()
	{
		return null;
	}
}
