// Stand-in for the app's embedded image library: a decoded image. Closing it only marks it; the
// bitmap memory is left to the garbage collector, so a view still drawing it never sees it freed.
package com.welvavan.image.base.imagepipeline.image;

import java.io.Closeable;

public abstract class CloseableImage implements Closeable
{
	private boolean closed;

	public QualityInfo getQualityInfo()
	{
		return ImmutableQualityInfo.FULL_QUALITY;
	}

	public abstract int getSizeInBytes();

	public abstract int getWidth();

	public abstract int getHeight();

	public synchronized boolean isClosed()
	{
		return closed;
	}

	@Override
	public synchronized void close()
	{
		closed = true;
	}
}
