package com.welvavan.framework.base.exception;

import com.welvavan.framework.base.utils.ContentRange;

/**
 * 无法得到下载文件的长度.
 */
public class InvalidContentLengthException extends NetworkException {
	public InvalidContentLengthException(String message) {
		super(message);
	}

	public InvalidContentLengthException(ContentRange.ParseContentRangeException cause) {
		super(cause);
	}
}
