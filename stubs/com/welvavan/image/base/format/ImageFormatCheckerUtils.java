// Stand-in for the app's embedded image library: byte helpers for format checkers.
package com.welvavan.image.base.format;

import java.nio.charset.StandardCharsets;

public class ImageFormatCheckerUtils
{
	public static byte[] asciiBytes(String value)
	{
		return value.getBytes(StandardCharsets.US_ASCII);
	}

	public static boolean startsWithPattern(byte[] bytes, byte[] pattern)
	{
		if (bytes == null || pattern == null || bytes.length < pattern.length) {
			return false;
		}
		for (int i = 0; i < pattern.length; i++) {
			if (bytes[i] != pattern[i]) {
				return false;
			}
		}
		return true;
	}
}
