// Stand-in for the app's embedded image library: a handle on a decoded image that its holder closes
// when done with it. Closing drops the handle only; the image itself stays valid for other holders
// (the memory cache, other views) and is freed by the garbage collector.
package com.welvavan.image.core.common.references;

public class CloseableReference<T>
{
	private T value;

	private CloseableReference(T value)
	{
		this.value = value;
	}

	/**
	 * Null for a null value.
	 */
	public static <T> CloseableReference<T> of(T value)
	{
		return value == null ? null : new CloseableReference<T>(value);
	}

	/**
	 * Null once closed.
	 */
	public synchronized T get()
	{
		return value;
	}

	public synchronized boolean isValid()
	{
		return value != null;
	}

	public synchronized void close()
	{
		value = null;
	}

	public static void closeSafely(CloseableReference<?> ref)
	{
		if (ref != null) {
			ref.close();
		}
	}
}
