package com.welvavan.framework.base.exception;

/**
 * 解压所需的空间不够, size 是还缺少的字节数.
 */
public class NoAvailableDiskSpaceException extends LocalFileException {
	private final long size;

	public NoAvailableDiskSpaceException(long size) {
		super("need " + size + " more bytes");
		this.size = size;
	}

	public long getSize() {
		return size;
	}
}
