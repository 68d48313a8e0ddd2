// Stand-in for the app's embedded image library: the limits of a memory cache, in bytes and entries.
package com.welvavan.image.base.imagepipeline.cache;

public class MemoryCacheParams
{
	public final int maxCacheSize;
	public final int maxCacheEntries;
	public final int maxEvictionQueueSize;
	public final int maxEvictionQueueEntries;
	public final int maxCacheEntrySize;

	public MemoryCacheParams(int maxCacheSize, int maxCacheEntries, int maxEvictionQueueSize,
			int maxEvictionQueueEntries, int maxCacheEntrySize)
	{
		this.maxCacheSize = maxCacheSize;
		this.maxCacheEntries = maxCacheEntries;
		this.maxEvictionQueueSize = maxEvictionQueueSize;
		this.maxEvictionQueueEntries = maxEvictionQueueEntries;
		this.maxCacheEntrySize = maxCacheEntrySize;
	}
}
