package com.welvavan.framework.base.exception;

/**
 * 创建下载文件失败.
 */
public class CreateNewFileException extends LocalFileException {
	public CreateNewFileException() {
	}

	public CreateNewFileException(Throwable cause) {
		super(cause);
	}
}
