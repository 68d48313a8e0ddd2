package com.welvavan.framework.base.exception;

import java.io.IOException;

/**
 * 读取网络数据时出错, cause 是读取时的 IOException.
 */
public class SocketReadException extends NetworkException {
	public SocketReadException(IOException cause) {
		super(cause);
	}
}
