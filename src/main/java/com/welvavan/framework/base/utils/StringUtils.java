package com.welvavan.framework.base.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Null-safe checks and small conversions for strings, collections, maps and arrays.
 * A null value counts as empty and as size 0 everywhere.
 */
public class StringUtils
{
	private static final String ELLIPSIS = "...";
	/** Length a nickname is cut to when the caller gives none. */
	private static final int NICK_LIMIT = 8;
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	private StringUtils()
	{
	}

	// ---- text ----

	public static boolean isEmpty(CharSequence s)
	{
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence s)
	{
		return !isEmpty(s);
	}

	public static boolean isEmptyText(CharSequence s)
	{
		return isEmpty(s);
	}

	public static boolean isNotEmptyText(CharSequence s)
	{
		return !isEmpty(s);
	}

	public static boolean isTextEmpty(CharSequence s)
	{
		return isEmpty(s);
	}

	public static boolean isEmptyString(CharSequence s)
	{
		return isEmpty(s);
	}

	public static boolean isNotEmptyString(CharSequence s)
	{
		return !isEmpty(s);
	}

	public static boolean hasText(CharSequence s)
	{
		return !isEmpty(s);
	}

	public static boolean notEmpty(CharSequence s)
	{
		return !isEmpty(s);
	}

	/** True when s is null or holds only whitespace. */
	public static boolean isBlank(CharSequence s)
	{
		if (s == null)
		{
			return true;
		}
		for (int i = 0; i < s.length(); i++)
		{
			if (!Character.isWhitespace(s.charAt(i)))
			{
				return false;
			}
		}
		return true;
	}

	public static boolean isNotBlank(CharSequence s)
	{
		return !isBlank(s);
	}

	public static int length(CharSequence s)
	{
		return s == null ? 0 : s.length();
	}

	public static int length(int[] a)
	{
		return a == null ? 0 : a.length;
	}

	public static int getLength(CharSequence s)
	{
		return length(s);
	}

	public static int textLength(CharSequence s)
	{
		return length(s);
	}

	public static String nullToEmpty(String s)
	{
		return s == null ? "" : s;
	}

	public static String emptyIfNull(String s)
	{
		return nullToEmpty(s);
	}

	public static String valueOf(Object o)
	{
		return o == null ? "" : String.valueOf(o);
	}

	/**
	 * URL-encodes a value (UTF-8) for a signed parameter map; null becomes "". The server checks
	 * the sign over the encoded values.
	 */
	public static String encode(String s)
	{
		if (s == null)
		{
			return "";
		}
		try
		{
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return s;
		}
	}

	/** Same as {@link #encode(String)}: the value as it goes into a signed map. */
	public static String safeString(String s)
	{
		return encode(s);
	}

	/** Same as {@link #encode(String)}: the value as it goes into a signed map. */
	public static String toParamValue(String s)
	{
		return encode(s);
	}

	/** The digits of a numeric id, normalised ("007" gives "7"); "0" when it is no number. */
	public static String parseNumber(String s)
	{
		if (s == null)
		{
			return "0";
		}
		try
		{
			return String.valueOf(Long.parseLong(s.trim()));
		}
		catch (NumberFormatException e)
		{
			return "0";
		}
	}

	/** A statistics page path, never null. */
	public static String formatPagePath(String path)
	{
		return nullToEmpty(path);
	}

	/** Cuts s to limit characters and appends "..." when it was longer; null gives "". */
	public static String getLimitString(String s, int limit)
	{
		if (s == null)
		{
			return "";
		}
		if (limit >= 0 && s.length() > limit)
		{
			return s.substring(0, limit) + ELLIPSIS;
		}
		return s;
	}

	public static String ellipsize(String s, int limit)
	{
		return getLimitString(s, limit);
	}

	public static String truncate(String s, int limit)
	{
		return getLimitString(s, limit);
	}

	public static String formatNick(String nick)
	{
		return getLimitString(nick, NICK_LIMIT);
	}

	public static boolean validEmail(String email)
	{
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean equal(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isEqual(Object a, Object b)
	{
		return equal(a, b);
	}

	public static boolean equals(Object a, Object b)
	{
		return equal(a, b);
	}

	public static boolean contains(String key, String[] values)
	{
		if (values == null)
		{
			return false;
		}
		for (String v : values)
		{
			if (equal(key, v))
			{
				return true;
			}
		}
		return false;
	}

	/** The items' toString values joined by ", ", in brackets; "[]" for null. */
	public static String listToString(List<?> list)
	{
		return list == null ? "[]" : list.toString();
	}

	// ---- collections ----

	public static boolean isEmpty(Collection<?> c)
	{
		return c == null || c.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> c)
	{
		return !isEmpty(c);
	}

	public static boolean isEmpty(Map<?, ?> m)
	{
		return m == null || m.isEmpty();
	}

	public static boolean isEmptyList(Collection<?> c)
	{
		return isEmpty(c);
	}

	public static boolean isListEmpty(Collection<?> c)
	{
		return isEmpty(c);
	}

	public static boolean isCollectionEmpty(Collection<?> c)
	{
		return isEmpty(c);
	}

	public static boolean isEmptyCollection(Collection<?> c)
	{
		return isEmpty(c);
	}

	public static boolean isNotEmptyList(Collection<?> c)
	{
		return !isEmpty(c);
	}

	public static boolean isListNotEmpty(Collection<?> c)
	{
		return !isEmpty(c);
	}

	public static boolean isNotEmptyCollection(Collection<?> c)
	{
		return !isEmpty(c);
	}

	public static boolean hasItems(Collection<?> c)
	{
		return !isEmpty(c);
	}

	public static boolean hasElements(Collection<?> c)
	{
		return !isEmpty(c);
	}

	public static boolean notEmpty(Collection<?> c)
	{
		return !isEmpty(c);
	}

	public static int size(Collection<?> c)
	{
		return c == null ? 0 : c.size();
	}

	public static int sizeOf(Collection<?> c)
	{
		return size(c);
	}

	public static int listSize(Collection<?> c)
	{
		return size(c);
	}

	public static int getSize(Collection<?> c)
	{
		return size(c);
	}

	public static int getListSize(Collection<?> c)
	{
		return size(c);
	}

	public static int collectionSize(Collection<?> c)
	{
		return size(c);
	}

	public static int count(Collection<?> c)
	{
		return size(c);
	}

	public static int mapSize(Map<?, ?> m)
	{
		return m == null ? 0 : m.size();
	}

	// ---- arrays ----

	public static boolean isEmpty(Object[] a)
	{
		return a == null || a.length == 0;
	}

	public static boolean isEmpty(int[] a)
	{
		return a == null || a.length == 0;
	}

	public static int size(Object[] a)
	{
		return a == null ? 0 : a.length;
	}

	public static boolean isArrayEmpty(Object[] a)
	{
		return a == null || a.length == 0;
	}

	public static boolean isEmptyArray(Object[] a)
	{
		return isArrayEmpty(a);
	}
}
