// Stand-in for AndroidVideoCache's HttpProxyCacheServer (a local caching HTTP proxy): runs no proxy
// and serves the original URL, so players stream from the source and no cache event ever comes.
package com.danikula.videocache;

import android.content.Context;

import java.io.File;

public class HttpProxyCacheServer
{
	public static final class Builder
	{
		public Builder(Context context)
		{
		}

		public Builder cacheDirectory(File file)
		{
			return this;
		}

		public Builder maxCacheSize(long maxSize)
		{
			return this;
		}

		public HttpProxyCacheServer build()
		{
			return new HttpProxyCacheServer();
		}
	}

	private HttpProxyCacheServer()
	{
	}

	public String getProxyUrl(String url)
	{
		return url;
	}

	public void registerCacheListener(CacheListener listener, String url)
	{
	}

	public void unregisterCacheListener(CacheListener listener, String url)
	{
	}

	public void unregisterCacheListener(CacheListener listener)
	{
	}
}
