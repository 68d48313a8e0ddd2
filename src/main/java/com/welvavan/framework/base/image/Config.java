package com.welvavan.framework.base.image;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.welvavan.image.base.imagepipeline.common.ResizeOptions;
import com.welvavan.image.base.imagepipeline.common.RotationOptions;
import com.welvavan.image.drawee.generic.RoundingParams;

/**
 * How an image view loads and shows its image: placeholder and error images, scale types, decode
 * sizes (of the image and of its low-resolution thumbnail), fade, rounding, brightness, blur,
 * animation and prefetch. Sizes of 0 or less mean "the image's own size". The listener, rounding
 * and rotation are not kept across a parcel.
 */
public class Config implements Parcelable
{
	/**
	 * Sizes of the server's scaled image variants ("_WxH.jpeg").
	 */
	public enum NetFormat
	{
		FORMAT_80(80, 80), FORMAT_160(160, 160), FORMAT_240(240, 240), FORMAT_640_360(640, 360);

		public final int width;
		public final int height;

		NetFormat(int width, int height)
		{
			this.width = width;
			this.height = height;
		}
	}

	public static class AnimatedConfig
	{
		public boolean autoAnimated;
		public boolean highQualityAnimated;
		public boolean forceStatic;
		public boolean decodePreview;
	}

	public static class BoxBlur
	{
		public final int mIterations;
		public final int mBlurRadius;

		public BoxBlur(int iterations, int blurRadius)
		{
			mIterations = iterations;
			mBlurRadius = blurRadius;
		}
	}

	public static class GaussianBlur
	{
		public final float mScale;
		public final int mBlurRadius;

		public GaussianBlur(float scale, int blurRadius)
		{
			mScale = scale;
			mBlurRadius = blurRadius;
		}
	}

	public int placeHolder;
	public int errorHolder;
	public int fadeDuration = 300;
	public int brightness;
	public ImageView.ScaleType scaleType;
	public ImageView.ScaleType lowResolutionScaleType;
	/** Decode size; also the target size of NetworkImageView. */
	public int width;
	public int height;
	private int thumbWidth;
	private int thumbHeight;
	private boolean downsampleEnabled = true;
	public RoundingParams roundingParams;
	public AnimatedConfig animatedConfig = new AnimatedConfig();
	public BoxBlur mBoxBlur;
	public GaussianBlur mGaussianBlur;
	public RotationOptions rotateOptions;
	public RotationOptions thumbRotateOptions;
	public boolean prefetch;
	public ImageLoadListener prefetchListener;

	public Config()
	{
	}

	public static Config defaultConfig()
	{
		return new Config();
	}

	public void setResizeOptions(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public void setResizeOptions(NetFormat format)
	{
		setResizeOptions(format.width, format.height);
	}

	/**
	 * Null unless both sides are positive.
	 */
	public ResizeOptions getResizeOptions()
	{
		return width > 0 && height > 0 ? new ResizeOptions(width, height) : null;
	}

	public void setThumbResizeOptions(int width, int height)
	{
		thumbWidth = width;
		thumbHeight = height;
	}

	public ResizeOptions getThumbResizeOptions()
	{
		return thumbWidth > 0 && thumbHeight > 0 ? new ResizeOptions(thumbWidth, thumbHeight) : null;
	}

	public boolean isDownsampleEnabled()
	{
		return downsampleEnabled;
	}

	public void setDownsampleEnabled(boolean enabled)
	{
		downsampleEnabled = enabled;
	}

	protected Config(Parcel in)
	{
		placeHolder = in.readInt();
		errorHolder = in.readInt();
		fadeDuration = in.readInt();
		brightness = in.readInt();
		scaleType = scaleTypeOf(in.readString());
		lowResolutionScaleType = scaleTypeOf(in.readString());
		width = in.readInt();
		height = in.readInt();
		thumbWidth = in.readInt();
		thumbHeight = in.readInt();
		downsampleEnabled = in.readInt() != 0;
		animatedConfig.autoAnimated = in.readInt() != 0;
		animatedConfig.highQualityAnimated = in.readInt() != 0;
		animatedConfig.forceStatic = in.readInt() != 0;
		animatedConfig.decodePreview = in.readInt() != 0;
		if (in.readInt() != 0) {
			mBoxBlur = new BoxBlur(in.readInt(), in.readInt());
		}
		if (in.readInt() != 0) {
			mGaussianBlur = new GaussianBlur(in.readFloat(), in.readInt());
		}
		prefetch = in.readInt() != 0;
	}

	private static ImageView.ScaleType scaleTypeOf(String name)
	{
		return name == null ? null : ImageView.ScaleType.valueOf(name);
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(placeHolder);
		out.writeInt(errorHolder);
		out.writeInt(fadeDuration);
		out.writeInt(brightness);
		out.writeString(scaleType == null ? null : scaleType.name());
		out.writeString(lowResolutionScaleType == null ? null : lowResolutionScaleType.name());
		out.writeInt(width);
		out.writeInt(height);
		out.writeInt(thumbWidth);
		out.writeInt(thumbHeight);
		out.writeInt(downsampleEnabled ? 1 : 0);
		out.writeInt(animatedConfig.autoAnimated ? 1 : 0);
		out.writeInt(animatedConfig.highQualityAnimated ? 1 : 0);
		out.writeInt(animatedConfig.forceStatic ? 1 : 0);
		out.writeInt(animatedConfig.decodePreview ? 1 : 0);
		out.writeInt(mBoxBlur != null ? 1 : 0);
		if (mBoxBlur != null) {
			out.writeInt(mBoxBlur.mIterations);
			out.writeInt(mBoxBlur.mBlurRadius);
		}
		out.writeInt(mGaussianBlur != null ? 1 : 0);
		if (mGaussianBlur != null) {
			out.writeFloat(mGaussianBlur.mScale);
			out.writeInt(mGaussianBlur.mBlurRadius);
		}
		out.writeInt(prefetch ? 1 : 0);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Creator<Config> CREATOR = new Creator<Config>()
	{
		@Override
		public Config createFromParcel(Parcel in)
		{
			return new Config(in);
		}

		@Override
		public Config[] newArray(int size)
		{
			return new Config[size];
		}
	};
}
