package com.welvavan.framework.base.utils;

/**
 * Argument and state checks that throw at once when a caller breaks its contract.
 */
public final class Preconditions
{
	private Preconditions()
	{
	}

	public static <T> T checkNotNull(T reference)
	{
		if (reference == null)
		{
			throw new NullPointerException();
		}
		return reference;
	}

	public static <T> T checkNotNull(T reference, Object errorMessage)
	{
		if (reference == null)
		{
			throw new NullPointerException(String.valueOf(errorMessage));
		}
		return reference;
	}

	public static void checkArgument(boolean expression)
	{
		if (!expression)
		{
			throw new IllegalArgumentException();
		}
	}

	public static void checkState(boolean expression)
	{
		if (!expression)
		{
			throw new IllegalStateException();
		}
	}
}
