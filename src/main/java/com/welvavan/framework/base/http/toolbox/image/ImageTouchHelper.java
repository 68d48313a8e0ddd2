package com.welvavan.framework.base.http.toolbox.image;

/**
 * Decides whether a network image view swallows a press.
 */
public class ImageTouchHelper
{
	/**
	 * A disabled image swallows the press, so neither the caller's touch listener nor the views
	 * behind it react.
	 */
	public static boolean shouldConsume(NetworkImageView view)
	{
		return !view.isEnabled();
	}
}
