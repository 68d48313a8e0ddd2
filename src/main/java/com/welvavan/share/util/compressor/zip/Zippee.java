package com.welvavan.share.util.compressor.zip;

/**
 * A file or folder (by path) to put into a share zip, with where it goes.
 */
public class Zippee
{
	public String file;
	public ZipMetadata metadata;
}
