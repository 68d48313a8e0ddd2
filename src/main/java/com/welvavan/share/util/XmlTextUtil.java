/*
 * Checks for and removes characters that fall outside the ranges allowed in XML 1.0 text, one
 * UTF-16 char at a time. The result is always trimmed.
 */
package com.welvavan.share.util;

public class XmlTextUtil {
	public static boolean containsValidXmlChar(String s) {
		boolean result = false;

		// Null or whitespace-only input returns false without scanning.
		if (s == null || s.trim().length() <= 0) {
			return result;
		}

		int len = s.length();

		for (int i = 0; i < len; i++) {
			char codePoint = s.charAt(i);
			if (isValidXmlChar(codePoint)) {
				return true;
			}
		}

		return result;
	}

	private static boolean isValidXmlChar(char codePoint) {
		// Tab, line feed, carriage return and the listed ranges pass. Surrogate halves from 0xD800
		// to 0xDFFF fall outside every range, so such chars are treated as invalid.
		return (codePoint == 0x9 || codePoint == 0xA || codePoint == 0xD)
				|| ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}

	public static String filterInvalidXmlChars(String s) {

		// The appended space is a valid character. It is trimmed away on every return path.
		s += " ";
		String outputS = s;
		if (containsValidXmlChar(s) == false) {
			outputS = outputS.trim();
			return outputS;
		}

		StringBuilder buf = null;

		int len = s.length();

		for (int i = 0; i < len; i++) {
			char codePoint = s.charAt(i);
			if (isValidXmlChar(codePoint)) {
				if (buf == null) {
					buf = new StringBuilder(s.length());
				}
				buf.append(codePoint);
			}
		}

		if (buf == null) {
			outputS = s.trim();
		} else {

			// If every char passed, the input is returned trimmed. Otherwise only the valid chars
			// are kept. For example, "a", U+0001, "b" becomes "ab " and then "ab".
			if (buf.length() == len) {
				outputS = s.trim();
			} else {
				outputS = buf.toString().trim();
			}
		}

		return outputS;
	}
}
