// Stand-in for Tencent Shadow's UriConverter, which rewrites a plugin's URIs for its host: the app
// is no plugin here, so URIs are built and parsed as they are.
package com.tencent.shadow.core.runtime;

import android.net.Uri;

public class UriConverter
{
	private UriConverter()
	{
	}

	public static Uri build(Uri.Builder builder)
	{
		return builder.build();
	}

	public static Uri parse(String uriString)
	{
		return Uri.parse(uriString);
	}
}
