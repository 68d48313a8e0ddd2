// Stand-in for the app's embedded image library: decodes one custom image format.
package com.welvavan.image.pipeline.decoder;

import com.welvavan.image.base.imagepipeline.common.ImageDecodeOptions;
import com.welvavan.image.base.imagepipeline.image.CloseableImage;
import com.welvavan.image.base.imagepipeline.image.EncodedImage;
import com.welvavan.image.base.imagepipeline.image.QualityInfo;

public interface ImageDecoder
{
	/**
	 * Null when the bytes cannot be decoded.
	 */
	CloseableImage decode(EncodedImage encodedImage, int length, QualityInfo qualityInfo, ImageDecodeOptions options);
}
