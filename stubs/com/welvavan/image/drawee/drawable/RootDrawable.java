// Stand-in for the app's embedded image library: the top drawable of a view; it has no size of its
// own, so the view gives it all of its bounds and the layers below do the scaling.
package com.welvavan.image.drawee.drawable;

import android.graphics.drawable.Drawable;

public class RootDrawable extends ForwardingDrawable
{
	public RootDrawable(Drawable drawable)
	{
		super(drawable);
	}

	@Override
	public int getIntrinsicWidth()
	{
		return -1;
	}

	@Override
	public int getIntrinsicHeight()
	{
		return -1;
	}
}
