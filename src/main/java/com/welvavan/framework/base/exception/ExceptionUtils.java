package com.welvavan.framework.base.exception;

import com.welvavan.controller.stream.channel.ex.ErrorCodes;

public class ExceptionUtils {

	/**
	 * The download error code of a throwable (ErrorCodes); 255 when it has none.
	 */
	public static int getErrorCode(Throwable throwable) {
		return throwable == null ? 0 : ErrorCodes.toErrorCode(throwable);
	}
}
