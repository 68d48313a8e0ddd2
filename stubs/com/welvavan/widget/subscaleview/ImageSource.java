// Stand-in for the subsampling scale image view library: where its image comes from.
package com.welvavan.widget.subscaleview;

import android.net.Uri;

public class ImageSource
{
	final Uri uri;

	private ImageSource(Uri uri)
	{
		this.uri = uri;
	}

	public static ImageSource uri(Uri uri)
	{
		return new ImageSource(uri);
	}
}
