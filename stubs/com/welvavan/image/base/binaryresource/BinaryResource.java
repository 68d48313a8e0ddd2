// Stand-in for the app's embedded image library: the bytes of one disk cache entry.
package com.welvavan.image.base.binaryresource;

import java.io.IOException;
import java.io.InputStream;

public interface BinaryResource
{
	InputStream openStream() throws IOException;

	long size();
}
