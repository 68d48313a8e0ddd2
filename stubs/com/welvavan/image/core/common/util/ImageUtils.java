// Stand-in for the app's embedded image library: turns a path or url into the uri the pipeline
// loads.
package com.welvavan.image.core.common.util;

import android.net.Uri;

import java.io.File;

public class ImageUtils
{
	/**
	 * A text with a scheme (http:, file:, content:, res: ...) is parsed as it is, any other text is
	 * taken as a file path. Null for null or empty.
	 */
	public static Uri toUri(String pathOrUrl)
	{
		if (pathOrUrl == null || pathOrUrl.length() == 0) {
			return null;
		}
		Uri uri = Uri.parse(pathOrUrl);
		return uri.getScheme() == null ? Uri.fromFile(new File(pathOrUrl)) : uri;
	}

	public static Uri toUri(File file)
	{
		return file == null ? null : Uri.fromFile(file);
	}
}
