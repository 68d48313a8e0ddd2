package com.welvavan.widget.richtext;

import android.content.Context;
import android.util.AttributeSet;

import com.welvavan.framework.base.image.PaintView;
import com.welvavan.module.picture.PictureUnit;

/**
 * A picture block of the rich text editor and viewer: the image view that remembers which picture
 * it shows.
 */
public class RichImageView extends PaintView
{
	private PictureUnit pictureUnit;

	public RichImageView(Context context)
	{
		super(context);
	}

	public RichImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setPictureUnit(PictureUnit unit)
	{
		pictureUnit = unit;
	}

	public PictureUnit getPictureUnit()
	{
		return pictureUnit;
	}
}
