package com.welvavan.module.home;

import com.welvavan.http.OkHttpManager;
import com.welvavan.logger.Logger;

import java.io.IOException;

import okhttp3.Cache;

/**
 * 首页数据的缓存：清除时丢弃网络层缓存的响应，下次请求重新从服务器取
 */
public class HomeCacheManager
{
	private static final HomeCacheManager INSTANCE = new HomeCacheManager();

	public static HomeCacheManager getInstance()
	{
		return INSTANCE;
	}

	public void clearCache()
	{
		Cache cache = OkHttpManager.getClient().cache();
		if (cache != null)
		{
			try
			{
				cache.evictAll();
			}
			catch (IOException e)
			{
				Logger.e("HomeCacheManager", "clear cache failed " + e);
			}
		}
	}
}
