package com.welvavan.framework.base.exception;

import java.io.IOException;

/**
 * 续传时定位文件写入位置失败.
 */
public class SeekFileException extends LocalFileException {
	public SeekFileException(IOException cause) {
		super(cause);
	}
}
