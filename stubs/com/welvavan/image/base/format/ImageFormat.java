// Stand-in for the app's embedded image library: an encoded image format, and the checker that
// recognises it from the first bytes of a file.
package com.welvavan.image.base.format;

public class ImageFormat
{
	public interface FormatChecker
	{
		int getHeaderSize();

		/**
		 * Null when the header is not of this checker's format.
		 */
		ImageFormat determineFormat(byte[] headerBytes, int headerSize);
	}

	private final String name;
	private final String fileExtension;

	public ImageFormat(String name, String fileExtension)
	{
		this.name = name;
		this.fileExtension = fileExtension;
	}

	@Override
	public String toString()
	{
		return name + " (." + fileExtension + ")";
	}
}
