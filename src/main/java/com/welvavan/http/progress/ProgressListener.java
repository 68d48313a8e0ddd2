package com.welvavan.http.progress;

/**
 * Upload progress of a request body, called on the thread writing the body.
 */
public interface ProgressListener {

	void onStart(long totalBytes);

	/**
	 * percent is the written fraction, from 0 to 1; speed is in bytes per second.
	 */
	void onProgress(long numBytes, long totalBytes, float percent, float speed);

	void onFinish();
}
