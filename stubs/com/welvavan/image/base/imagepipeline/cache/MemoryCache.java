// Stand-in for the app's embedded image library: a memory cache of decoded images.
package com.welvavan.image.base.imagepipeline.cache;

import com.welvavan.image.core.common.references.CloseableReference;

public interface MemoryCache<K, V>
{
	/**
	 * A new reference to the cached value, or null on a miss.
	 */
	CloseableReference<V> get(K key);

	void cache(K key, V value);

	void clear();
}
