package com.welvavan.controller.stream.channel.ex;

import com.welvavan.framework.base.exception.LocalFileException;

import java.io.IOException;

/**
 * 写下载文件失败; ErrorCodes reports it as 40.
 */
public class WriteLocalFileException extends LocalFileException {
	public WriteLocalFileException(IOException cause) {
		super(cause);
	}
}
