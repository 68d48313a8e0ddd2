// Stand-in for AndroidVideoCache's CacheListener: the stand-in server caches nothing, so it never
// calls this.
package com.danikula.videocache;

import java.io.File;

public interface CacheListener
{
	void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
