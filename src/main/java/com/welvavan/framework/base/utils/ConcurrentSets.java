package com.welvavan.framework.base.utils;

import java.util.concurrent.CopyOnWriteArraySet;

public class ConcurrentSets
{
	private ConcurrentSets()
	{
	}

	public static <E> CopyOnWriteArraySet<E> newCopyOnWriteArraySet()
	{
		return new CopyOnWriteArraySet<>();
	}
}
