// Stand-in for the app's embedded image library: counts the decoded bitmaps the memory cache holds,
// against the cache's limits, and tells its tracker of every change.
package com.welvavan.image.pipeline.memory;

public class BitmapCounter
{
	private final int maxCount;
	private final int maxSize;
	private final BitmapCounterTracker tracker;
	private int count;
	private long size;

	public BitmapCounter(int maxCount, int maxSize, BitmapCounterTracker tracker)
	{
		this.maxCount = maxCount;
		this.maxSize = maxSize;
		this.tracker = tracker;
	}

	public synchronized int getCount()
	{
		return count;
	}

	public synchronized long getSize()
	{
		return size;
	}

	public int getMaxCount()
	{
		return maxCount;
	}

	public int getMaxSize()
	{
		return maxSize;
	}

	public void increase(int bytes)
	{
		synchronized (this) {
			count++;
			size += bytes;
		}
		if (tracker != null) {
			tracker.onIncrease(this);
		}
	}

	public void decrease(int bytes)
	{
		synchronized (this) {
			count = Math.max(0, count - 1);
			size = Math.max(0, size - bytes);
		}
		if (tracker != null) {
			tracker.onDecrease(this);
		}
	}
}
