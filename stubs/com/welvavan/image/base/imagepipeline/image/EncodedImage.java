// Stand-in for the app's embedded image library: the still-encoded bytes of an image, as fetched.
package com.welvavan.image.base.imagepipeline.image;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class EncodedImage
{
	private final byte[] bytes;

	public EncodedImage(byte[] bytes)
	{
		this.bytes = bytes;
	}

	public InputStream getInputStream()
	{
		return new ByteArrayInputStream(bytes);
	}

	@Override
	public String toString()
	{
		return "EncodedImage{" + bytes.length + " bytes}";
	}
}
