package com.welvavan.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.UriUtils;

/**
 * An image view that loads a picture from its URL through the app's image loader, showing the
 * default image until it arrives (or if it fails).
 */
public class NetImageView extends PaintView
{
	public NetImageView(Context context)
	{
		super(context);
	}

	public NetImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setDefaultImage(int resId)
	{
		setPlaceHolderResId(resId);
		setErrorResId(resId);
	}

	public void loadImage(String url)
	{
		loadImage(url, null);
	}

	/** The picture in its 160 x 160 size. */
	public void load160X160Image(String url)
	{
		loadImage(url, Config.NetFormat.FORMAT_160);
	}

	/** The picture in its 80 x 80 size. */
	public void load80X80Image(String url)
	{
		loadImage(url, Config.NetFormat.FORMAT_80);
	}

	private void loadImage(String url, Config.NetFormat format)
	{
		setUriWithFormat(UriUtils.parseUrl(url), format);
		loadImage();
	}
}
