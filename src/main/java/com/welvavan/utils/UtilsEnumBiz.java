package com.welvavan.utils;

/**
 * Business types of a resource (GameInfo.businessType). The emulator types share their numbers
 * with the download file types (8 GBA ... 18 arcade); online games and browser downloads have no
 * file of their own.
 */
public enum UtilsEnumBiz
{
	GAMEAPK(0), MOVIE(1), TOOL(2), ONLINE(3), BROWSER(4), GAMEHPK(5), ISO(6), GBA(8), GBC(9), NDS(10), NES(11),
	SFC(12), SMD(13), N64(14), NGP(15), MAME(16), MAME4DROID(17), ARCADE(18);

	private final int index;

	UtilsEnumBiz(int index)
	{
		this.index = index;
	}

	public int getIndex()
	{
		return index;
	}

	public static boolean isGameApk(int businessType)
	{
		return businessType == GAMEAPK.index;
	}

	public static boolean isMovie(int businessType)
	{
		return businessType == MOVIE.index;
	}

	public static boolean isBrowser(int businessType)
	{
		return businessType == BROWSER.index;
	}

	public static boolean isTool(UtilsEnumBiz biz)
	{
		return biz == TOOL;
	}
}
