// Stand-in for the app's embedded image library: builds an ImageRequest.
package com.welvavan.image.pipeline.request;

import android.net.Uri;

import com.welvavan.image.base.imagepipeline.common.ImageDecodeOptions;
import com.welvavan.image.base.imagepipeline.common.ResizeOptions;
import com.welvavan.image.base.imagepipeline.common.RotationOptions;

public class ImageRequestBuilder
{
	Uri uri;
	ResizeOptions resizeOptions;
	RotationOptions rotationOptions;
	ImageDecodeOptions decodeOptions;
	Postprocessor postprocessor;
	boolean progressive;

	private ImageRequestBuilder(Uri uri)
	{
		this.uri = uri;
	}

	public static ImageRequestBuilder newBuilderWithSource(Uri uri)
	{
		return new ImageRequestBuilder(uri);
	}

	/**
	 * A null size, or one with a side of 0 or less, decodes at the image's own size.
	 */
	public ImageRequestBuilder setResizeOptions(ResizeOptions options)
	{
		resizeOptions = options != null && options.width > 0 && options.height > 0 ? options : null;
		return this;
	}

	public ImageRequestBuilder setRotationOptions(RotationOptions options)
	{
		rotationOptions = options;
		return this;
	}

	public ImageRequestBuilder setImageDecodeOptions(ImageDecodeOptions options)
	{
		decodeOptions = options;
		return this;
	}

	public ImageRequestBuilder setPostprocessor(Postprocessor postprocessor)
	{
		this.postprocessor = postprocessor;
		return this;
	}

	public ImageRequestBuilder setProgressiveRenderingEnabled(boolean enabled)
	{
		progressive = enabled;
		return this;
	}

	public ImageRequest build()
	{
		if (uri == null) {
			throw new NullPointerException("Source must be set!");
		}
		return new ImageRequest(this);
	}
}
