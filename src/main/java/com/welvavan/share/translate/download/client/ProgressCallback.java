/*
 * Throttles download progress: each onProgress call from the downloader reaches the subclass's
 * onThrottledProgress only when enough bytes and enough time have passed since the last forwarded
 * report. The byte step comes from a ProgressUnit amount, or is 1% of total when no unit is given.
 * The time step comes from a TimeUnit amount, or is zero when no time unit is given.
 */
package com.welvavan.share.translate.download.client;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public abstract class ProgressCallback implements FileDownloader.DownloadCallback
{
	public ProgressCallback(long progress, ProgressUnit unit, long interval, TimeUnit timeUnit)
	{
		this.minProgress = progress;
		this.progressUnit = unit;
		this.intervalTime = interval;
		this.timeUnit = timeUnit;
	}

	public ProgressCallback(long progress, ProgressUnit unit)
	{
		this(progress, unit, 0, null);
	}

	public ProgressCallback(long interval, TimeUnit timeUnit)
	{
		this(0, null, interval, timeUnit);
	}

	@Override
	public void onProgress(long current, long total)
	{
		updateProgress(current, total);
	}

	/**
	 * While lastProgress or lastTime is 0, every call is forwarded and recorded. After that, both
	 * deltas must strictly exceed their steps. For example, with no unit and a total of 50,000,000
	 * the step is 500,000, so a 500,000-byte jump is held back and a 500,001-byte jump passes.
	 */
	private void updateProgress(long current, long total)
	{

		if (lastProgress != 0 && lastTime != 0)
		{
			long interval = (timeUnit == null) ? 0 : timeUnit.toMillis(intervalTime);
			long minByte = (progressUnit == null) ? total / 100 : progressUnit.toByte(minProgress);
			long deltaProgress = current - lastProgress;
			long now = SystemClock.elapsedRealtime();

			long deltaTime = now - lastTime;

			if (deltaProgress > minByte && deltaTime > interval)
			{
				lastProgress = current;
				lastTime = now;
				onThrottledProgress(lastProgress, total);
			}
		}
		else
		{
			lastProgress = current;
			lastTime = SystemClock.elapsedRealtime();
			onThrottledProgress(current, total);
		}
	}

	abstract void onThrottledProgress(long current, long total);

	private final long minProgress;

	private final ProgressUnit progressUnit;

	private final long intervalTime;

	private final TimeUnit timeUnit;

	private long lastProgress = 0;

	private long lastTime;

	enum ProgressUnit
	{
		BYTE
				{
					@Override
					public long toByte(long d)
					{
						return d;
					}
				},

		KB
				{
					@Override
					public long toByte(long d)
					{
						return d * 1024;
					}
				},

		MB
				{
					@Override
					public long toByte(long d)
					{
						return d * 1024 * 1024;
					}
				},

		GB
				{
					@Override
					public long toByte(long d)
					{
						return d * 1024 * 1024 * 1024;
					}
				};

		public abstract long toByte(long d);
	}
}
