// Stand-in for the app's embedded image library: the starting hierarchy settings of a drawee view
// made from a layout; the app's layouts set none of their own, so these are the defaults.
package com.welvavan.image.drawee.generic;

import android.content.Context;
import android.util.AttributeSet;

public class GenericDraweeHierarchyInflater
{
	public static GenericDraweeHierarchyBuilder inflateBuilder(Context context, AttributeSet attrs)
	{
		return new GenericDraweeHierarchyBuilder(context.getResources());
	}
}
