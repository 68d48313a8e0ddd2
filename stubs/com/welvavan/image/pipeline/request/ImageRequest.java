// Stand-in for the app's embedded image library: what to fetch (an http(s), file, content, asset,
// res or data uri) and how to decode it.
package com.welvavan.image.pipeline.request;

import android.net.Uri;

import com.welvavan.image.base.imagepipeline.common.ImageDecodeOptions;
import com.welvavan.image.base.imagepipeline.common.ResizeOptions;
import com.welvavan.image.base.imagepipeline.common.RotationOptions;

public class ImageRequest
{
	/**
	 * The lowest level a request may be served from: FULL_FETCH goes to the network or file,
	 * DISK_CACHE stops at the disk cache, BITMAP_MEMORY_CACHE at the memory cache.
	 */
	public enum RequestLevel
	{
		FULL_FETCH, DISK_CACHE, BITMAP_MEMORY_CACHE
	}

	private final Uri sourceUri;
	private final ResizeOptions resizeOptions;
	private final RotationOptions rotationOptions;
	private final ImageDecodeOptions decodeOptions;
	private final Postprocessor postprocessor;
	private final boolean progressiveRenderingEnabled;

	ImageRequest(ImageRequestBuilder b)
	{
		sourceUri = b.uri;
		resizeOptions = b.resizeOptions;
		rotationOptions = b.rotationOptions;
		decodeOptions = b.decodeOptions != null ? b.decodeOptions : ImageDecodeOptions.newBuilder().build();
		postprocessor = b.postprocessor;
		progressiveRenderingEnabled = b.progressive;
	}

	/**
	 * Null for a null or empty uri.
	 */
	public static ImageRequest fromUri(String uri)
	{
		return uri == null || uri.length() == 0 ? null : fromUri(Uri.parse(uri));
	}

	public static ImageRequest fromUri(Uri uri)
	{
		return uri == null ? null : ImageRequestBuilder.newBuilderWithSource(uri).build();
	}

	public Uri getSourceUri()
	{
		return sourceUri;
	}

	public ResizeOptions getResizeOptions()
	{
		return resizeOptions;
	}

	/**
	 * The forced rotation, or -1 to follow the image's own orientation.
	 */
	public int getRotationAngle()
	{
		return rotationOptions == null ? -1 : rotationOptions.angle;
	}

	public ImageDecodeOptions getImageDecodeOptions()
	{
		return decodeOptions;
	}

	public Postprocessor getPostprocessor()
	{
		return postprocessor;
	}

	public boolean getProgressiveRenderingEnabled()
	{
		return progressiveRenderingEnabled;
	}

	@Override
	public String toString()
	{
		return "ImageRequest{uri=" + sourceUri + ", resize=" + resizeOptions + ", postprocessor="
				+ (postprocessor == null ? null : postprocessor.getName()) + "}";
	}
}
