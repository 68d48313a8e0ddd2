package com.welvavan.framework.base.exception;

/**
 * 服务器返回的内容不能解析为 json.
 */
public class ParseJsonException extends Exception {
	public ParseJsonException(Exception cause) {
		super(cause);
	}
}
