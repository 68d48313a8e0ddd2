package com.welvavan.framework.base.exception;

import java.io.IOException;

/**
 * 连接服务器失败, cause 是连接时的 IOException, 消息是地址.
 */
public class ConnectFailureException extends NetworkException {
	public ConnectFailureException(String url, IOException cause) {
		super(url, cause);
	}
}
