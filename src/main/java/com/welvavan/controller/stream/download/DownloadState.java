/*
 * Pairs a download's channel context with its optional record. Equality and hash code depend only
 * on the context. Two states built from the same context with different records are therefore
 * equal and collide in hash-based collections.
 */
package com.welvavan.controller.stream.download;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.stream.channel.OrderChannelContext;
import com.welvavan.framework.base.utils.Preconditions;

/**
 * 下载的状态集合, 包含上下文和数据模型
 */
public class DownloadState {
	private final OrderChannelContext mContext;

	/**
	 * 使用时, 需要校验可空性
	 */
	@Nullable
	private final DownloadRecord mRecord;

	public DownloadState(@NonNull OrderChannelContext context, @Nullable DownloadRecord record) {
		Preconditions.checkNotNull(context);
		mContext = context;
		mRecord = record;
	}

	public OrderChannelContext getContext() {
		return mContext;
	}

	@Nullable
	public DownloadRecord getRecord() {
		return mRecord;
	}

	/**
	 * Follows the context through its order to the link's URL.
	 */
	public String getUrl() {
		return mContext.getOrder().getLink().getUrl();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DownloadState that = (DownloadState) o;

		return mContext != null ? mContext.equals(that.mContext) : that.mContext == null;

	}

	@Override
	public int hashCode() {
		return mContext != null ? mContext.hashCode() : 0;
	}
}
