package com.welvavan.utils.tag;

/** How many interest tags the user has selected on the tag screen. */
public class TagCountHelper
{
	private static int sTagCount;

	private TagCountHelper()
	{
	}

	public static synchronized int getTagCount()
	{
		return sTagCount;
	}

	public static synchronized void setTagCount(int count)
	{
		sTagCount = Math.max(count, 0);
	}
}
