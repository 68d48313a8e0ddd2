package com.welvavan;

/**
 * Memory budget of the image caches: a quarter of the heap the process may use, at most 64 MiB.
 */
public class CacheSizes
{
	public static final int MEMORY_CACHE_SIZE =
			(int) Math.min(Runtime.getRuntime().maxMemory() / 4, 64L * 1024 * 1024);
}
