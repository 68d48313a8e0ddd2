// Stand-in for the app's embedded image library: an animated image (GIF) kept encoded; the animated
// drawable factory turns it into a drawable that plays it.
package com.welvavan.image.base.imagepipeline.image;

public class CloseableAnimatedImage extends CloseableImage
{
	private final byte[] data;
	private final int width;
	private final int height;

	public CloseableAnimatedImage(byte[] data, int width, int height)
	{
		this.data = data;
		this.width = width;
		this.height = height;
	}

	public byte[] getData()
	{
		return data;
	}

	@Override
	public int getSizeInBytes()
	{
		return data.length;
	}

	@Override
	public int getWidth()
	{
		return width;
	}

	@Override
	public int getHeight()
	{
		return height;
	}
}
