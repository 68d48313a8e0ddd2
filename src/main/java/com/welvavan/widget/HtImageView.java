package com.welvavan.widget;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welvavan.bbs.R;

/**
 * An ImageView dimmed by the theme's brightness offset (valBrightness: 0 by day, darker at night).
 */
public class HtImageView extends ImageView
{
	public HtImageView(Context context)
	{
		this(context, null);
	}

	public HtImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		int brightness = com.skin.theme.ThemeUtils.getAttrInt(context, R.attr.valBrightness);
		ColorMatrix matrix = new ColorMatrix(new float[] {
				1, 0, 0, 0, brightness,
				0, 1, 0, 0, brightness,
				0, 0, 1, 0, brightness,
				0, 0, 0, 1, 0});
		setColorFilter(new ColorMatrixColorFilter(matrix));
	}
}
