package com.welvavan.share.util.compressor.zip;

public class ZipDecompressorFactory
{
	public static ZipFileDecompressor newZipDecompressor()
	{
		return new ZipFileDecompressor();
	}
}
