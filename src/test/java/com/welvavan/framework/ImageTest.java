package com.welvavan.framework;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Looper;

import com.briveno.R;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.image.drawee.controller.BaseControllerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The image views every list and detail screen shows pictures with. */
@RunWith(RobolectricTestRunner.class)
public class ImageTest
{
	final List<String> got = new CopyOnWriteArrayList<>();

	static void waitFor(BooleanSupplier done) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static Uri png(String name, int width, int height) throws Exception
	{
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	PipelineView.OnLoadListener listener()
	{
		return new PipelineView.OnLoadListener()
		{
			@Override
			public void onLoadSuccess(Drawable drawable)
			{
				got.add("success " + ((BitmapDrawable) drawable).getBitmap().getWidth());
			}

			@Override
			public void onProgress(float percent)
			{
			}

			@Override
			public void onLoadFailed()
			{
				got.add("failed");
			}
		};
	}

	@Test
	public void fileImageIsShownAndReported() throws Exception
	{
		PipelineView view = new PipelineView(RuntimeEnvironment.getApplication());
		view.loadImage(png("a.png", 40, 30), Config.defaultConfig(), listener());
		waitFor(() -> !got.isEmpty());

		assertEquals(List.of("success 40"), got);
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(30, shown.getHeight());
		assertEquals(Color.RED, shown.getPixel(5, 5));
	}

	@Test
	public void failedLoadShowsTheErrorImage() throws Exception
	{
		PipelineView view = new PipelineView(RuntimeEnvironment.getApplication());
		Config config = Config.defaultConfig();
		config.errorHolder = R.drawable.err_holder_normal;
		view.loadImage(Uri.fromFile(new File("/nonexistent/b.png")), config, listener());
		waitFor(() -> !got.isEmpty());

		assertEquals(List.of("failed"), got);
		assertEquals(R.drawable.err_holder_normal, shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void paintViewInAWindowLoadsItsUriAndTellsTheListener() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PaintView view = new PaintView(activity);
		activity.setContentView(view);
		view.setUri(png("c.png", 20, 10)).setControllerListener(new BaseControllerListener()
		{
			@Override
			public void onFinalImageSet(String id, Object imageInfo, Animatable anim)
			{
				got.add("final");
			}

			@Override
			public void onFailure(String id, Throwable throwable)
			{
				got.add("failure " + throwable);
			}
		}).loadImage();
		waitFor(() -> !got.isEmpty());

		assertEquals(List.of("final"), got);
	}

	/** A low-res first image shows in its own scale type; the full image then shows in the view's. */
	@Test
	public void paintViewShowsItsScaleTypeAgainAfterTheLowResImage() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PaintView view = new PaintView(activity);
		activity.setContentView(view);
		view.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
		view.setUri(png("e.png", 40, 30)).setLowResUri(png("e-low.png", 4, 3)).setLowResScaleType(android.widget.ImageView.ScaleType.CENTER_CROP)
			.setControllerListener(new BaseControllerListener()
			{
				@Override
				public void onFinalImageSet(String id, Object imageInfo, Animatable anim)
				{
					got.add("final");
				}
			}).loadImage();
		waitFor(() -> got.contains("final"));

		com.welvavan.image.drawee.drawable.FadeDrawable layers = (com.welvavan.image.drawee.drawable.FadeDrawable)
			((com.welvavan.image.drawee.drawable.RootDrawable) view.getHierarchy().getTopLevelDrawable()).getCurrent();
		assertEquals(com.welvavan.image.drawee.drawable.ScalingUtils.ScaleType.FIT_XY,
			((com.welvavan.image.drawee.drawable.ScaleTypeDrawable) layers.getDrawable(1)).getScaleType());
	}

	/** A new display scale type keeps the image the view shows. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void networkImageViewKeepsItsImageWhenTheScaleTypeChanges()
	{
		com.welvavan.framework.base.http.toolbox.image.NetworkImageView view =
			new com.welvavan.framework.base.http.toolbox.image.NetworkImageView(RuntimeEnvironment.getApplication());
		Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		view.setImageBitmap(red);
		view.setDisplayScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
		view.measure(android.view.View.MeasureSpec.makeMeasureSpec(40, android.view.View.MeasureSpec.EXACTLY),
			android.view.View.MeasureSpec.makeMeasureSpec(40, android.view.View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 40, 40);
		Bitmap shown = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(shown));

		assertEquals(Color.RED, shown.getPixel(20, 20));
	}

	/** Rounding one top corner rounds that corner, not the other one. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void networkImageViewRoundsTheTopCornerAskedFor()
	{
		com.welvavan.framework.base.http.toolbox.image.NetworkImageView view =
			new com.welvavan.framework.base.http.toolbox.image.NetworkImageView(RuntimeEnvironment.getApplication());
		view.setTopLeftRadius(20);
		Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		view.setImageBitmap(red);
		view.measure(android.view.View.MeasureSpec.makeMeasureSpec(40, android.view.View.MeasureSpec.EXACTLY),
			android.view.View.MeasureSpec.makeMeasureSpec(40, android.view.View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 40, 40);
		Bitmap shown = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(shown));

		assertEquals("top left is cut round", 0, Color.alpha(shown.getPixel(0, 0)));
		assertEquals("top right stays square", Color.RED, shown.getPixel(39, 0));
	}
}
