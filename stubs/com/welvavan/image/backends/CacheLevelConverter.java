// Stand-in for the app's embedded image library: maps a controller cache level to the lowest level
// a request may be served from.
package com.welvavan.image.backends;

import com.welvavan.image.drawee.controller.AbstractDraweeControllerBuilder.CacheLevel;
import com.welvavan.image.pipeline.request.ImageRequest.RequestLevel;

public class CacheLevelConverter
{
	public static RequestLevel toRequestLevel(CacheLevel level)
	{
		if (level == CacheLevel.DISK_CACHE) {
			return RequestLevel.DISK_CACHE;
		}
		return level == CacheLevel.BITMAP_MEMORY_CACHE ? RequestLevel.BITMAP_MEMORY_CACHE : RequestLevel.FULL_FETCH;
	}
}
