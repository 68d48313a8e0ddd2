// Stand-in for the app's embedded image library: how an image is decoded. forceStaticImage and
// decodePreviewFrame show an animated image's first frame only; downsampling decodes large images
// at the requested size.
package com.welvavan.image.base.imagepipeline.common;

public class ImageDecodeOptions
{
	public final boolean highQualityAnimated;
	public final boolean forceStaticImage;
	public final boolean decodePreviewFrame;
	public final boolean downsampleEnabled;

	private ImageDecodeOptions(Builder b)
	{
		highQualityAnimated = b.highQualityAnimated;
		forceStaticImage = b.forceStaticImage;
		decodePreviewFrame = b.decodePreviewFrame;
		downsampleEnabled = b.downsampleEnabled;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static class Builder
	{
		private boolean highQualityAnimated;
		private boolean forceStaticImage;
		private boolean decodePreviewFrame;
		private boolean downsampleEnabled = true;

		public Builder setHighQualityAnimated(boolean value)
		{
			highQualityAnimated = value;
			return this;
		}

		public Builder setForceStaticImage(boolean value)
		{
			forceStaticImage = value;
			return this;
		}

		public Builder setDecodePreviewFrame(boolean value)
		{
			decodePreviewFrame = value;
			return this;
		}

		public Builder setDownsampleEnabled(boolean value)
		{
			downsampleEnabled = value;
			return this;
		}

		public ImageDecodeOptions build()
		{
			return new ImageDecodeOptions(this);
		}
	}
}
