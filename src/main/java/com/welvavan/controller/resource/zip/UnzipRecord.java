package com.welvavan.controller.resource.zip;

/**
 * How far the unpacking of one download got: progress of length bytes.
 */
public class UnzipRecord {
	public String url;
	public long progress;
	public long length;

	public UnzipRecord() {
	}

	public UnzipRecord(String url, long progress, long length) {
		this.url = url;
		this.progress = progress;
		this.length = length;
	}
}
