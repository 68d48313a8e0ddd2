// Stand-in for the app's day/night theme library: sets a text view's text colour (or its hint colour,
// for android.R.attr.textColorHint) from a theme attribute.
package com.skin.theme.setter;

import android.content.res.Resources;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;

public class TextViewAttrSetter extends ViewSetter
{
	private final TextView view;
	private final int attr;

	public TextViewAttrSetter(TextView view, int attr)
	{
		this.view = view;
		this.attr = attr;
	}

	@Override
	public void apply(Resources.Theme theme)
	{
		int kind = attr == android.R.attr.textColorHint ? ThemeUtils.HINT_COLOR : ThemeUtils.TEXT_COLOR;
		ThemeUtils.apply(view, theme, kind, attr, 0);
	}
}
