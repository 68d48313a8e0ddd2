package com.welvavan.share.util;

import android.app.Activity;

/**
 * The share screen's display sizes: measured by init when the screen opens. The hotspot popup puts
 * the radar, the circle with its progress ring and the avatars by these.
 */
public class UtilHelper extends ScreenMetrics
{
	public void init(Activity activity)
	{
		super.init(activity);
	}

	public int getScreenWidth()
	{
		return getWidth();
	}

	public int getScreenHeight()
	{
		return getHeight();
	}

	/** Radius of the avatar in the middle. */
	public int getIconRadius()
	{
		return getInnerRadius();
	}

	/** Radius of the ring round the middle avatar. */
	public int getCircleRadius()
	{
		return getFirstRingRadius();
	}

	/** Radius of the radar sweep. */
	public int getRadarRadius()
	{
		return getRadius();
	}
}
