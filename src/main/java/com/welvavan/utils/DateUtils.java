package com.welvavan.utils;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times for display. Times are epoch milliseconds in the device's time zone; months
 * are 1 to 12.
 */
public class DateUtils
{
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	private static final String NONCE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	private DateUtils()
	{
	}

	private static Calendar calendar(long time)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c;
	}

	public static int getYear(long time)
	{
		return calendar(time).get(Calendar.YEAR);
	}

	public static int getMonth(long time)
	{
		return calendar(time).get(Calendar.MONTH) + 1;
	}

	public static int getDay(long time)
	{
		return calendar(time).get(Calendar.DAY_OF_MONTH);
	}

	/** Hour of the day now, 0 to 23. */
	public static int getCurrentHour()
	{
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	public static boolean isSameDay(long a, long b)
	{
		Calendar ca = calendar(a);
		Calendar cb = calendar(b);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}

	public static int getDaysInMonth(int year, int month)
	{
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static int getDaysOfMonth(int year, int month)
	{
		return getDaysInMonth(year, month);
	}

	/** Age in whole years today of someone born on the given date; never negative. */
	public static int calculateAge(int year, int month, int day)
	{
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - year;
		int m = now.get(Calendar.MONTH) + 1;
		if (m < month || (m == month && now.get(Calendar.DAY_OF_MONTH) < day))
		{
			age--;
		}
		return Math.max(age, 0);
	}

	/** Seconds since the epoch. */
	public static long currentTimestamp()
	{
		return System.currentTimeMillis() / 1000;
	}

	/** 16 random letters and digits for a request signature. */
	public static String generateNonceStr()
	{
		char[] c = new char[16];
		for (int i = 0; i < c.length; i++)
		{
			c[i] = NONCE_CHARS.charAt(RANDOM.nextInt(NONCE_CHARS.length()));
		}
		return new String(c);
	}

	// ---- formatting ----

	public static String format(String pattern, Date date)
	{
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	public static String formatDate(String pattern, Date date)
	{
		return format(pattern, date);
	}

	public static String formatDate(long time, String pattern)
	{
		return format(pattern, new Date(time));
	}

	/** "yyyy-MM-dd". */
	public static String formatDate(long time)
	{
		return formatDate(time, "yyyy-MM-dd");
	}

	public static Date parseDate(String pattern, String text) throws ParseException
	{
		return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
	}

	/**
	 * How long ago: "刚刚" under a minute, "N分钟前", "N小时前" within the day, "昨天 HH:mm", then
	 * "MM-dd" in this year and "yyyy-MM-dd" before.
	 */
	public static String formatTime(long time)
	{
		long now = System.currentTimeMillis();
		long diff = now - time;
		if (diff < MINUTE)
		{
			return "刚刚";
		}
		if (diff < HOUR)
		{
			return diff / MINUTE + "分钟前";
		}
		if (isSameDay(now, time))
		{
			return diff / HOUR + "小时前";
		}
		if (isSameDay(now - DAY, time))
		{
			return formatDate(time, "昨天 HH:mm");
		}
		return formatDate(time, getYear(now) == getYear(time) ? "MM-dd" : "yyyy-MM-dd");
	}

	public static String format(long time)
	{
		return formatTime(time);
	}

	/**
	 * Fills a pattern written with the words year, mon, day, hour, min and sec, e.g.
	 * "year-mon-day hour:min:sec" gives "2015-03-07 08:05:09".
	 */
	public static String formatTime(long time, String pattern)
	{
		Calendar c = calendar(time);
		return pattern.replace("year", String.valueOf(c.get(Calendar.YEAR)))
				.replace("mon", two(c.get(Calendar.MONTH) + 1))
				.replace("day", two(c.get(Calendar.DAY_OF_MONTH)))
				.replace("hour", two(c.get(Calendar.HOUR_OF_DAY)))
				.replace("min", two(c.get(Calendar.MINUTE)))
				.replace("sec", two(c.get(Calendar.SECOND)));
	}

	private static String two(int v)
	{
		return v < 10 ? "0" + v : String.valueOf(v);
	}

	/** A length given in seconds as "mm:ss", or "h:mm:ss" from an hour on. */
	public static String formatDuration(int seconds)
	{
		int s = Math.max(seconds, 0);
		int h = s / 3600;
		return h > 0 ? h + ":" + two(s / 60 % 60) + ":" + two(s % 60) : two(s / 60) + ":" + two(s % 60);
	}

	/** A length given in milliseconds, as {@link #formatDuration(int)}. */
	public static String formatDuration(long millis)
	{
		return formatDuration((int) (millis / 1000));
	}

	/** A play count, in 万 from ten thousand on: 12345 gives "1.2万". */
	public static String formatPlayCount(int count)
	{
		if (count < 10000)
		{
			return String.valueOf(count);
		}
		return String.format(Locale.US, "%.1f万", count / 10000f);
	}

	/** Time left until endTime: "N天", "N小时" or "N分钟" (at least 1 minute). */
	public static String getRemainingTimeText(long endTime)
	{
		long left = Math.max(endTime - System.currentTimeMillis(), 0);
		if (left >= DAY)
		{
			return left / DAY + "天";
		}
		if (left >= HOUR)
		{
			return left / HOUR + "小时";
		}
		return Math.max(left / MINUTE, 1) + "分钟";
	}
}
