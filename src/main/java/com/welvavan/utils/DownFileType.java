package com.welvavan.utils;

/**
 * Download file types (GameInfo.downFileType): 0 apk, 1 rmvb and 2 mp4 movie.
 */
public class DownFileType
{
	private DownFileType()
	{
	}

	public static boolean isApk(int downFileType)
	{
		return downFileType == 0;
	}

	public static boolean isMovie(int downFileType)
	{
		return downFileType == 1 || downFileType == 2;
	}
}
