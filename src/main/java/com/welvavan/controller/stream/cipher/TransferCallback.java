/*
 * Receives each chunk's byte count from a transfer, then one end call once the input is exhausted.
 */
package com.welvavan.controller.stream.cipher;

public interface TransferCallback {

	/**
	 * 当已经成功进行了内容的传输, 并获取到了当前传输大小后的回调
	 */
	void onProgress(int size);

	/**
	 * 当传输结束的时候的回调.
	 */
	void end();
}
