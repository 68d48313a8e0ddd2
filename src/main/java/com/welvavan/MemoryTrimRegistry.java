package com.welvavan;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Caches register a trim action here; onLowMemory runs them all when memory runs low.
 */
public class MemoryTrimRegistry
{
	private static final MemoryTrimRegistry instance = new MemoryTrimRegistry();

	private final List<Runnable> trimmables = new CopyOnWriteArrayList<>();

	public static MemoryTrimRegistry getInstance()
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

	public void onLowMemory()
	{
		for (Runnable trimmable : trimmables) {
			trimmable.run();
		}
	}
}
