package com.welvavan.framework.base.exception;

/**
 * 服务器返回了不能处理的 http 状态码.
 */
public class UnExpectedResponseCodeException extends NetworkException {
	private final int responseCode;

	public UnExpectedResponseCodeException(int responseCode) {
		super("unexpected response code " + responseCode);
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
