package com.welvavan.utils;

import android.text.Html;
import android.util.Pair;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text for display: byte sizes, download progress, percentages, counts, cut-down names and
 * titles.
 */
public class FormatUtils
{
	private static final String ELLIPSIS = "...";
	/** Length a nickname is cut to. */
	private static final int NICK_LIMIT = 8;
	/** "提取码" (extraction code of a cloud-disk link) with its value, in a crack description. */
	private static final Pattern EXTRACT_CODE = Pattern.compile("提取码\\s*[:：]?\\s*([A-Za-z0-9]+)");
	private static final Pattern BAD_FILE_CHARS = Pattern.compile("[\\\\/:*?\"<>|\\p{Cntrl}]");

	private FormatUtils()
	{
	}

	// ---- sizes ----

	/** Bytes in B, K, M or G: 512 gives "512B", 1536 "1.50K", 1572864 "1.50M". */
	public static String formatSize(long bytes)
	{
		if (bytes < 1024)
		{
			return Math.max(bytes, 0) + "B";
		}
		if (bytes < 1024L * 1024)
		{
			return String.format(Locale.US, "%.2fK", bytes / 1024f);
		}
		if (bytes < 1024L * 1024 * 1024)
		{
			return String.format(Locale.US, "%.2fM", bytes / 1024f / 1024f);
		}
		return String.format(Locale.US, "%.2fG", bytes / 1024f / 1024f / 1024f);
	}

	public static String formatFileSize(long bytes)
	{
		return formatSize(bytes);
	}

	public static String toReadableSize(long bytes)
	{
		return formatSize(bytes);
	}

	/** A speed in bytes per second, without the "/s". */
	public static String formatSpeed(long bytesPerSecond)
	{
		return formatSize(bytesPerSecond);
	}

	/** Downloaded of total bytes: "1.50M/30.00M". */
	public static String formatProgressSize(long progress, long total)
	{
		return formatSize(progress) + "/" + formatSize(total);
	}

	public static String formatProgress(long progress, long total)
	{
		return formatProgressSize(progress, total);
	}

	public static String formatSize(int progress, int total)
	{
		return formatProgressSize(progress, total);
	}

	public static String formatProgressText(long progress, long total)
	{
		return formatProgressSize(progress, total);
	}

	// ---- progress ----

	/** progress of total in percent with the given decimals: (1, 3, 2) gives "33.33%". */
	public static String formatPercent(long progress, long total, int decimals)
	{
		double percent = total <= 0 ? 0 : Math.min(progress * 100.0 / total, 100.0);
		return String.format(Locale.US, "%." + Math.max(decimals, 0) + "f%%", percent);
	}

	public static String formatPercent(long progress, long total)
	{
		return formatPercent(progress, total, 0);
	}

	/**
	 * progress and total as ints a ProgressBar takes: (progress, max). Totals beyond the int range
	 * are scaled down together.
	 */
	public static Pair<Integer, Integer> getProgressPair(long progress, long total)
	{
		long scale = total / Integer.MAX_VALUE + 1;
		long p = Math.max(0, Math.min(progress, total));
		return new Pair<>((int) (p / scale), (int) (Math.max(total, 0) / scale));
	}

	public static Pair<Integer, Integer> toProgressPair(long progress, long total)
	{
		return getProgressPair(progress, total);
	}

	public static Pair<Integer, Integer> scaleProgress(long progress, long total)
	{
		return getProgressPair(progress, total);
	}

	public static Pair<Integer, Integer> getProgressRange(long progress, long total)
	{
		return getProgressPair(progress, total);
	}

	// ---- counts and durations ----

	/** A count, in 万 from ten thousand on: 12345 gives "1.2万". */
	public static String formatCount(long count)
	{
		if (count < 10000)
		{
			return String.valueOf(count);
		}
		return String.format(Locale.US, "%.1f万", count / 10000f);
	}

	/** Seconds as "mm:ss", or "h:mm:ss" from an hour on. */
	public static String formatDuration(long seconds)
	{
		return DateUtils.formatDuration((int) seconds);
	}

	// ---- text ----

	/** Cuts s to limit characters and appends "..." when it was longer; null gives "". */
	public static String truncate(String s, int limit)
	{
		if (s == null)
		{
			return "";
		}
		return limit >= 0 && s.length() > limit ? s.substring(0, limit) + ELLIPSIS : s;
	}

	public static String ellipsize(String s, int limit)
	{
		return truncate(s, limit);
	}

	public static String limitLength(String s, int limit)
	{
		return truncate(s, limit);
	}

	public static String truncateText(String s, int limit)
	{
		return truncate(s, limit);
	}

	public static String formatNickname(String nick)
	{
		return truncate(nick, NICK_LIMIT);
	}

	public static String formatNick(String nick)
	{
		return truncate(nick, NICK_LIMIT);
	}

	public static String truncateNick(String nick)
	{
		return truncate(nick, NICK_LIMIT);
	}

	public static String ellipsizeNick(String nick)
	{
		return truncate(nick, NICK_LIMIT);
	}

	public static String trim(String s)
	{
		return s == null ? "" : s.trim();
	}

	/**
	 * A game title split into name and label, the label being a trailing bracketed part:
	 * "三国（BT版）" gives ("三国", "BT版"); a title without one gives (title, "").
	 */
	public static Pair<String, String> splitTitle(String title)
	{
		if (title == null)
		{
			return new Pair<>("", "");
		}
		String t = title.trim();
		if (t.endsWith(")") || t.endsWith("）"))
		{
			int open = Math.max(t.lastIndexOf('('), t.lastIndexOf('（'));
			if (open > 0)
			{
				return new Pair<>(t.substring(0, open).trim(), t.substring(open + 1, t.length() - 1).trim());
			}
		}
		return new Pair<>(t, "");
	}

	public static Pair<String, String> splitTitleAndLabel(String title)
	{
		return splitTitle(title);
	}

	/** Text with HTML character entities ("&amp;") turned into characters. */
	public static String decodeString(String s)
	{
		return s == null || s.indexOf('&') < 0 ? s : Html.fromHtml(s).toString();
	}

	public static boolean isHttpUrl(String url)
	{
		if (url == null)
		{
			return false;
		}
		String u = url.trim().toLowerCase(Locale.US);
		return u.startsWith("http://") || u.startsWith("https://");
	}

	/** A name safe as a file name: characters a file system refuses are dropped, ends trimmed. */
	public static String normalizeFileName(String name)
	{
		return name == null ? null : BAD_FILE_CHARS.matcher(name).replaceAll("").trim();
	}

	/** The extraction code ("提取码: abcd") in a crack description, null when it has none. */
	public static String parseExtract360(String desc)
	{
		if (desc == null)
		{
			return null;
		}
		Matcher m = EXTRACT_CODE.matcher(Html.fromHtml(desc).toString());
		return m.find() ? m.group(1) : null;
	}

	public static String extractExtract360(String desc)
	{
		return parseExtract360(desc);
	}

	public static String extract360(String desc)
	{
		return parseExtract360(desc);
	}
}
