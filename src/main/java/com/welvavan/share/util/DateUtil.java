/*
 * Formats dates and groups a date into a relative-age label. The label is found by counting whole
 * days between the date and a cached today value. The label text comes from string resources
 * reached through the application context.
 */
package com.welvavan.share.util;

import com.welvavan.share.RapidShareApplication;
import com.share.res.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

	public static String formatDate(Date d) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Fixing GMT makes the formatted day and year the same on every device time zone.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String dateNowStr = sdf.format(d);
		return dateNowStr;
	}

	public static int getYear(Date d) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String year = sdf.format(d);
		int yearNumber = Integer.valueOf(year);
		return yearNumber;
	}

	public static String formatDateTime(Date d) {

		// No time zone is set, so this uses the device's default zone, unlike formatDate and
		// getYear.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateNowStr = sdf.format(d);
		return dateNowStr;
	}

	private static long toDayNumber(Date d) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long days = 0;
		try {
			String day = sdf.format(d);
			Date date = sdf.parse(day);
			// Formatting and then parsing back drops the time of day. Dividing by milliseconds per
			// day gives a day count whose differences are whole days. A parse failure leaves 0.
			days = date.getTime() / 86400000L;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return days;
	}

	public static long todayDayNumber = 0;

	public static String getDateSortLabel(Date d) {
		// Today's day number is computed once per process and not refreshed afterwards.
		if (todayDayNumber == 0) {
			todayDayNumber = toDayNumber(new java.util.Date());
		}

		long day = toDayNumber(d);

		return getSortLabel(todayDayNumber - day);
	}

	private static String getSortLabel(long span) {
		String str = RapidShareApplication.getInstance().getContext().getString(R.string.sort_more_than_six_mouths);
		// Span is today minus the given day. Zero or negative (today or later) gives today. For
		// example, 10 days gives sort_one_month, and more than 180 keeps the default label.
		if (span <= 0) {
			str = RapidShareApplication.getInstance().getContext().getString(R.string.sort_today);
		} else if (span <= 7) {
			str = RapidShareApplication.getInstance().getContext().getString(R.string.sort_one_week);
		} else if (span <= 30) {
			str = RapidShareApplication.getInstance().getContext().getString(R.string.sort_one_month);
		} else if (span <= 90) {
			str = RapidShareApplication.getInstance().getContext().getString(R.string.sort_three_mouths);
		} else if (span <= 180) {
			str = RapidShareApplication.getInstance().getContext().getString(R.string.sort_six_mouths);
		}
		return str;
	}
}
