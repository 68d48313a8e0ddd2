package com.welvavan;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Disk caches register a trim action here; onLowDiskSpace runs them all when storage runs low.
 */
public class DiskTrimRegistry
{
	private static final DiskTrimRegistry instance = new DiskTrimRegistry();

	private final List<Runnable> trimmables = new CopyOnWriteArrayList<>();

	public static DiskTrimRegistry getInstance()
	{
		return instance;
	}

	public void register(Runnable trimmable)
	{
		if (trimmable != null && !trimmables.contains(trimmable)) {
			trimmables.add(trimmable);
		}
	}

	public void unregister(Runnable trimmable)
	{
		trimmables.remove(trimmable);
	}

	public void onLowDiskSpace()
	{
		for (Runnable trimmable : trimmables) {
			trimmable.run();
		}
	}
}
