package com.welvavan.framework.base.exception;

import java.io.FileNotFoundException;

/**
 * 要写入的文件不存在.
 */
public class FileMissingException extends LocalFileException {
	public FileMissingException(FileNotFoundException cause) {
		super(cause);
	}
}
