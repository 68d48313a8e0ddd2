/*
 * Parses a Content-Range header value of the form "bytes start-end/total" into three longs through
 * the static parse method, the only way to get an instance since the constructor is private. Any
 * malformed or inconsistent value raises ParseContentRangeException, an IllegalArgumentException
 * whose message quotes the header, so callers receive either a fully checked range or nothing.
 */
package com.welvavan.framework.base.utils;

import android.support.annotation.NonNull;

/**
 * 解析Content-Range字段的定义
 */
public class ContentRange
{
	private final static String bytesUnitPrefix = "bytes ";
	private final static String unknownSizeMarker = "*";
	private String rangeUnit;
	private long rangeStart; // 范围起始
	private long rangeEnd; // 范围结束
	private long mTotal;

	public long getTotal()
	{
		return mTotal;
	}

	public long getStart()
	{
		return rangeStart;
	}

	public long getRangeEnd()
	{
		return  rangeEnd;
	}

	private ContentRange()
	{}

	public static class ParseContentRangeException extends IllegalArgumentException
	{
		public ParseContentRangeException(String msg)
		{
			super(msg);
		}
	}

	/**
	 * Checks run in order: unit prefix, slash split into range and total, total parsed, then dash
	 * split into start and end; every failure throws with the same message.
	 */
	public static ContentRange parse(@NonNull String headerValue)
	{
		Preconditions.checkNotNull(headerValue);

		final String formatException = "[" + headerValue + "] is invalid content-range";
		ContentRange range = new ContentRange();
		if (headerValue.startsWith(bytesUnitPrefix))
		{
			range.rangeUnit = bytesUnitPrefix;
		}
		else
		{
			throw new ParseContentRangeException(formatException);
		}
		// For "bytes 0-499/1000", content is "0-499/1000", valueArr is ["0-499","1000"] and
		// rangesArr later becomes ["0","499"].
		String content = headerValue.substring(bytesUnitPrefix.length());
		if (content.indexOf("/") < 0)
		{
			throw new ParseContentRangeException(formatException);
		}
		String[] valueArr = content.split("/");
		if (valueArr.length != 2)
		{
			throw new ParseContentRangeException(formatException);
		}
		String totalSize = valueArr[1];
		if (StringUtils.isEmpty(totalSize))
		{
			throw new ParseContentRangeException(formatException);
		}
		try{
			// A total of "*" fails parseLong, so a header with an unknown total is rejected.
			range.mTotal = Long.parseLong(totalSize);
		}
		catch (NumberFormatException e)
		{
			throw new ParseContentRangeException(formatException);
		}
		String byteRange = valueArr[0];
		if (StringUtils.isEmpty(byteRange))
		{
			throw new ParseContentRangeException(formatException);
		}
		if (byteRange.indexOf("-") < 0)
		{
			throw new ParseContentRangeException(formatException);
		}
		String[] rangesArr = byteRange.split("-");
		if (rangesArr.length != 2)
		{
			throw new ParseContentRangeException(formatException);
		}
		if (StringUtils.isEmpty(rangesArr[0]) || StringUtils.isEmpty(rangesArr[1]))
		{
			throw new ParseContentRangeException(formatException);
		}
		try
		{
			range.rangeStart = Long.parseLong(rangesArr[0]);
			range.rangeEnd = Long.parseLong(rangesArr[1]);
		}
		catch (NumberFormatException e)
		{
			throw new ParseContentRangeException(formatException);
		}
		// The end is inclusive and must lie below the total: "bytes 0-499/1000" passes, while
		// "bytes 0-1000/1000" or "bytes 5-4/10" throw.
		if (range.mTotal < 0 || range.rangeStart < 0 || range.rangeEnd < 0 ||
				range.mTotal <= range.rangeEnd || range.rangeEnd < range.rangeStart)
		{
			throw new ParseContentRangeException(formatException);
		}
		return range;
	}
}
