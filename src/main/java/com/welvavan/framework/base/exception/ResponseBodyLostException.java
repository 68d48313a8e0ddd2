package com.welvavan.framework.base.exception;

/**
 * 服务器的回应没有内容.
 */
public class ResponseBodyLostException extends NetworkException {
	public ResponseBodyLostException(String message) {
		super(message);
	}
}
