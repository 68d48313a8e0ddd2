// Stand-in for the app's embedded image library: its entry point, which builds the pipeline from the
// app's config once at start-up.
package com.welvavan.image.init;

import android.content.Context;

import com.welvavan.image.pipeline.core.ImagePipeline;
import com.welvavan.image.pipeline.core.ImagePipelineConfig;
import com.welvavan.image.pipeline.core.ImagePipelineFactory;

public class ImageInitializer
{
	public static void initialize(Context context, ImagePipelineConfig config)
	{
		ImagePipelineFactory.initialize(config != null ? config : ImagePipelineConfig.newBuilder(context).build());
	}

	public static ImagePipeline getImagePipeline()
	{
		return ImagePipelineFactory.getInstance().getImagePipeline();
	}
}
