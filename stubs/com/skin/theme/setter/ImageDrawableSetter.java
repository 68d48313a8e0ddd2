// Stand-in for the app's day/night theme library: sets an image view's drawable from a theme attribute.
package com.skin.theme.setter;

import android.content.res.Resources;
import android.widget.ImageView;

import com.skin.theme.ThemeUtils;

public class ImageDrawableSetter extends ViewSetter
{
	private final ImageView view;
	private final int attr;

	public ImageDrawableSetter(ImageView view, int attr)
	{
		this.view = view;
		this.attr = attr;
	}

	@Override
	public void apply(Resources.Theme theme)
	{
		ThemeUtils.apply(view, theme, ThemeUtils.IMAGE, attr, 0);
	}
}
