package com.welvavan.framework.base.utils;

public class NativeLibUtils
{
	private NativeLibUtils()
	{
	}

	/** Loads the app's native libraries by their short name ("ijkffmpeg" for libijkffmpeg.so). */
	public static class NativeLibLoader
	{
		private NativeLibLoader()
		{
		}

		public static void loadLibrary(String libName)
		{
			System.loadLibrary(libName);
		}
	}
}
