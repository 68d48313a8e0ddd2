package com.welvavan.framework.base.exception;

/**
 * 下载时的网络异常; ErrorCodes 按子类和 cause 给出错误码.
 */
public class NetworkException extends Exception {
	public NetworkException(String message) {
		super(message);
	}

	public NetworkException(String message, Throwable cause) {
		super(message, cause);
	}

	public NetworkException(Throwable cause) {
		super(cause);
	}
}
