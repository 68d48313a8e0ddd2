// Stand-in for the app's embedded image library: the key of a cache entry, compared by its text.
package com.welvavan.image.base.cache.common;

public class CacheKey
{
	private final String key;

	public CacheKey(String key)
	{
		this.key = key;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof CacheKey && key.equals(((CacheKey) o).key);
	}

	@Override
	public int hashCode()
	{
		return key.hashCode();
	}

	@Override
	public String toString()
	{
		return key;
	}
}
