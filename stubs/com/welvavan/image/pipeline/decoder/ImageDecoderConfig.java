// Stand-in for the app's embedded image library: the custom formats the pipeline decodes before
// trying the platform decoder, each with the checker that recognises it.
package com.welvavan.image.pipeline.decoder;

import com.welvavan.image.base.format.ImageFormat;

import java.util.ArrayList;
import java.util.List;

public class ImageDecoderConfig
{
	final List<ImageFormat.FormatChecker> checkers;
	final List<ImageDecoder> decoders;

	private ImageDecoderConfig(Builder builder)
	{
		checkers = builder.checkers;
		decoders = builder.decoders;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	/**
	 * The decoder of the first custom format the header matches, or null.
	 */
	public ImageDecoder findDecoder(byte[] bytes)
	{
		for (int i = 0; i < checkers.size(); i++) {
			ImageFormat.FormatChecker checker = checkers.get(i);
			int size = Math.min(bytes.length, checker.getHeaderSize());
			byte[] header = new byte[size];
			System.arraycopy(bytes, 0, header, 0, size);
			if (checker.determineFormat(header, size) != null) {
				return decoders.get(i);
			}
		}
		return null;
	}

	public static class Builder
	{
		private final List<ImageFormat.FormatChecker> checkers = new ArrayList<>();
		private final List<ImageDecoder> decoders = new ArrayList<>();

		public Builder addDecodingCapability(ImageFormat format, ImageFormat.FormatChecker checker, ImageDecoder decoder)
		{
			checkers.add(checker);
			decoders.add(decoder);
			return this;
		}

		public ImageDecoderConfig build()
		{
			return new ImageDecoderConfig(this);
		}
	}
}
