package com.welvavan.controller.stream.channel.ex;

/**
 * 下载记录写入数据库失败; ErrorCodes reports it as 61.
 */
public class DbUpdateException extends Exception {
	public DbUpdateException(Throwable cause) {
		super(cause);
	}
}
