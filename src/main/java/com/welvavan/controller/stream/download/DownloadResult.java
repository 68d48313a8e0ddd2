/*
 * Carries one download response: status code, body stream, headers, an optional failure, bytes
 * downloaded so far, total length and a preparation state. Code, stream, headers and total are
 * fixed at construction. The failure, progress and preparation state can be updated as the
 * download goes on. copy, which clone also returns, builds a new object sharing the same stream
 * and headers map.
 */
package com.welvavan.controller.stream.download;

import android.support.annotation.Nullable;

import com.welvavan.controller.stream.channel.PrepareState;
import com.welvavan.framework.base.utils.StringUtils;

import java.io.InputStream;
import java.util.Map;

/**
 * 下载器响应对象
 */
public class DownloadResult implements Cloneable {
	private final int mStatusCode;
	private final InputStream mInputStream;
	private final Map<String, String> mResponseHeaders;
	private Throwable mThrowable;
	/**
	 * 该响应的下载进度
	 */
	private long mProgress;
	private final long mTotal;
	private PrepareState mPrepareState;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}

	public DownloadResult(int statusCode, InputStream inputStream, Map<String, String> responseHeaders, Throwable throwable,
					long progress, long total) {
		this(statusCode, inputStream, responseHeaders, throwable, progress, total, null);
	}

	public DownloadResult(int statusCode, InputStream inputStream, Map<String, String> responseHeaders, Throwable throwable,
					long progress, long total, PrepareState prepareState) {
		mStatusCode = statusCode;
		mInputStream = inputStream;
		mResponseHeaders = responseHeaders;
		mThrowable = throwable;
		mProgress = progress;
		mTotal = total;
		mPrepareState = prepareState;
	}

	/**
	 * 设置下载状态
	 */
	public void setPrepareState(PrepareState prepareState) {
		mPrepareState = prepareState;
	}

	public PrepareState getPrepareState() {
		return mPrepareState;
	}

	/**
	 * A resumed download must answer 206 (Partial Content) and a fresh one 200, and any recorded
	 * throwable fails it; so a resume that receives 200 is unsuccessful.
	 */
	public boolean isSuccessful(boolean resuming) {
		return (resuming ? mStatusCode == 206 : mStatusCode == 200)
						&& mThrowable == null;
	}

	@Nullable
	public InputStream getInputStream() {
		return mInputStream;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	@Nullable
	public Throwable getThrowable() {
		return mThrowable;
	}

	public void setThrowable(Throwable throwable) {
		this.mThrowable = throwable;
	}

	public String getHeader(String key) {
		return mResponseHeaders.get(key);
	}

	public boolean containsHeader(String key) {
		// A header counts as present only when StringUtils.isEmpty is false for its value.
		return !StringUtils.isEmpty(getHeader(key));
	}

	/**
	 * 该响应的下载进度
	 */
	public long getProgress() {
		return mProgress;
	}

	/**
	 * 单独设置进度, 可以方便外部进行增补
	 */
	public void addProgress(long progressSize) {
		this.mProgress += progressSize;
	}

	/**
	 * 文件总长度
	 */
	public long getTotal() {
		return mTotal;
	}

	public boolean isPrepared() {
		// Without a preparation state the result counts as not prepared.
		return mPrepareState != null ? mPrepareState.isCompleted() : false;
	}

	@Override
	public String toString() {
		// The preparation state is left out of this text.
		return "DownloadResult{" +
						"code=" + mStatusCode +
						", inputStream=" + mInputStream +
						", throwable=" + mThrowable +
						", progress=" + mProgress +
						", total=" + mTotal +
						", headers=" + mResponseHeaders +
						'}';
	}

	public DownloadResult copy() {
		return new DownloadResult(mStatusCode, mInputStream, mResponseHeaders,
						mThrowable, mProgress, mTotal, mPrepareState);
	}

}
