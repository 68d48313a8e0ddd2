// Stand-in for the app's embedded image library: the cache keys of a request. The encoded (disk)
// key is the source uri; a decoded bitmap's key adds the decode size, rotation and static flag, and
// the postprocessor's name when there is one.
package com.welvavan.image.pipeline.cache;

import com.welvavan.image.base.cache.common.CacheKey;
import com.welvavan.image.pipeline.request.ImageRequest;

public class CacheKeyFactory
{
	public CacheKey getEncodedCacheKey(ImageRequest request, Object callerContext)
	{
		return new CacheKey(request.getSourceUri().toString());
	}

	public CacheKey getBitmapCacheKey(ImageRequest request, Object callerContext)
	{
		return new CacheKey(request.getSourceUri() + "|" + request.getResizeOptions() + "|"
				+ request.getRotationAngle() + "|" + request.getImageDecodeOptions().forceStaticImage);
	}

	public CacheKey getPostprocessedBitmapCacheKey(ImageRequest request, Object callerContext)
	{
		CacheKey key = getBitmapCacheKey(request, callerContext);
		return request.getPostprocessor() == null ? key
				: new CacheKey(key + "|" + request.getPostprocessor().getName());
	}
}
