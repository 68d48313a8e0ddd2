/*
 * Unchecked exception; the two-string constructor prefixes the method name, so ("load", "gone")
 * gives the message "[ load ] gone".
 */
package com.welvavan.controller.stream.channel.ex;

/**
 * 本地记录文件丢失
 */
public class MissingRecordException extends IllegalArgumentException {
	public MissingRecordException(Throwable cause) {
		super(cause);
	}

	public MissingRecordException(String methodName, String message) {
		this("[ " + methodName + " ] " + message);
	}

	public MissingRecordException(String message) {
		super(message);
	}

}
