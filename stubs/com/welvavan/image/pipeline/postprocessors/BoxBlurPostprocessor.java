// Stand-in for the app's embedded image library: blurs a bitmap with a box blur run a number of
// times (three runs come close to a gaussian blur).
package com.welvavan.image.pipeline.postprocessors;

import android.graphics.Bitmap;

import com.welvavan.image.pipeline.request.Postprocessor;

public class BoxBlurPostprocessor implements Postprocessor
{
	private final int iterations;
	private final int radius;

	public BoxBlurPostprocessor(int iterations, int radius)
	{
		this.iterations = Math.max(1, iterations);
		this.radius = Math.max(1, radius);
	}

	@Override
	public Bitmap process(Bitmap source)
	{
		return blur(source, iterations, radius);
	}

	@Override
	public String getName()
	{
		return "BoxBlur" + iterations + "x" + radius;
	}

	static Bitmap blur(Bitmap source, int iterations, int radius)
	{
		int w = source.getWidth();
		int h = source.getHeight();
		int[] pixels = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] tmp = new int[pixels.length];
		for (int i = 0; i < iterations; i++) {
			pass(pixels, tmp, w, h, radius, 1, w);
			pass(tmp, pixels, h, w, radius, w, 1);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}

	/**
	 * One running-sum box pass along lines of length len (step between pixels), lines lineStep
	 * apart.
	 */
	private static void pass(int[] in, int[] out, int len, int lines, int r, int step, int lineStep)
	{
		int div = 2 * r + 1;
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			long a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int p = in[base + Math.min(len - 1, Math.max(0, i)) * step];
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[base + i * step] = (int) (a / div) << 24 | (int) (red / div) << 16 | (int) (g / div) << 8 | (int) (b / div);
				int pOut = in[base + Math.max(0, i - r) * step];
				int pIn = in[base + Math.min(len - 1, i + r + 1) * step];
				a += (pIn >>> 24) - (pOut >>> 24);
				red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				b += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}
}
