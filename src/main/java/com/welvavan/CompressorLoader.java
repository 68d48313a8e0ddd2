package com.welvavan;

import com.welvavan.logger.Logger;

/**
 * Loads the native compressor library (zip/hpk decompression, request signing) once per process.
 */
public class CompressorLoader
{
	private static boolean loaded = false;

	public static synchronized void loadCompressor()
	{
		if (loaded) {
			return;
		}
		try {
			System.loadLibrary("compressor");
			loaded = true;
		} catch (Throwable e) {
			Logger.e("CompressorLoader", "load compressor failed " + e);
		}
	}
}
