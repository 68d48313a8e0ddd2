package com.welvavan.controller.stream.channel.ex;

import com.welvavan.framework.base.exception.LocalFileException;

/**
 * 下载的文件 crc32 与期望值不同; ErrorCodes reports it as 64.
 */
public class Crc32ValidateFailedException extends LocalFileException {
	public final long mExpectedCrc32;

	public Crc32ValidateFailedException(long expectedCrc32) {
		super("crc32 not match, expected " + expectedCrc32);
		this.mExpectedCrc32 = expectedCrc32;
	}
}
