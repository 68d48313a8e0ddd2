package com.welvavan.utils;

import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.UriUtils;

/** Loads a network image into a PaintView with rounded corners and place/error images. */
public class ImageLoadUtils
{
	private ImageLoadUtils()
	{
	}

	/** radiusPx rounds the corners; the image is requested in the given size format. */
	public static void loadImage(PaintView view, String url, Config.NetFormat format, float radiusPx, int placeHolder,
			int errorHolder)
	{
		view.setUriWithFormat(UriUtils.parse(url), format)
				.setRadius(radiusPx)
				.setPlaceHolderResId(placeHolder)
				.setErrorResId(errorHolder)
				.loadImage();
	}

	public static void loadRoundImage(PaintView view, String url, Config.NetFormat format, float radiusPx,
			int placeHolder, int errorHolder)
	{
		loadImage(view, url, format, radiusPx, placeHolder, errorHolder);
	}
}
