package com.welvavan.framework.http;

import com.welvavan.ImageLoader;

/**
 * Holds the process-wide loader of network images that image views request through.
 */
public class HttpConfig {

	private static final HttpConfig INSTANCE = new HttpConfig();

	private ImageLoader imageLoader;

	public static HttpConfig getInstance() {
		return INSTANCE;
	}

	public synchronized ImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageLoader();
		}
		return imageLoader;
	}
}
