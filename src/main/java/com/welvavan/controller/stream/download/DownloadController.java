/*
 * Contract for a downloader typed by its own state and result classes. createState builds a state
 * from a channel context and record, start or startWithCallback runs it, and stop ends it. release
 * defaults to stop.
 */
package com.welvavan.controller.stream.download;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.stream.channel.OrderChannelContext;

public interface DownloadController<STATE extends DownloadState, RESULT extends DownloadResult> {
	public interface DownloadCallback<T> {
		void onComplete();

		void onResult(T result);
	}

	public DownloadState createState(OrderChannelContext ctx, DownloadRecord record);

	/**
	 * 开始下载, 不设置回调
	 */
	public void start(STATE state);

	/**
	 * 开始下载, 设置回调
	 */
	public void startWithCallback(STATE state, DownloadCallback<RESULT> callback);

	/**
	 * 停止一个下载任务
	 */
	public void stop(STATE state);

	/**
	 * 下载结束后释放任务, 与 stop 相同
	 */
	public default void release(STATE state) {
		stop(state);
	}
}
