package com.welvavan.framework.base.exception;

/**
 * 下载或解压时的本地文件异常; ErrorCodes 按子类给出错误码.
 */
public class LocalFileException extends Exception {
	public LocalFileException() {
	}

	public LocalFileException(String message) {
		super(message);
	}

	public LocalFileException(Throwable cause) {
		super(cause);
	}
}
