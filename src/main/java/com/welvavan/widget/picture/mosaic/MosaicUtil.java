package com.welvavan.widget.picture.mosaic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Mosaic helpers of the picture editor.
 */
public class MosaicUtil {
	/**
	 * What a brush stroke does: paint the mosaic, or erase it back to the picture.
	 */
	public enum MosaicType {
		MOSAIC, ERASER
	}

	/**
	 * The picture cut into square cells of cellSize pixels (at least 1), each filled with the colour
	 * at its centre.
	 */
	public static Bitmap createMosaicBitmap(Bitmap source, int cellSize) {
		int cell = Math.max(1, cellSize);
		int width = source.getWidth();
		int height = source.getHeight();
		Bitmap mosaic = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mosaic);
		Paint paint = new Paint();
		for (int y = 0; y < height; y += cell) {
			for (int x = 0; x < width; x += cell) {
				paint.setColor(source.getPixel(Math.min(x + cell / 2, width - 1), Math.min(y + cell / 2, height - 1)));
				canvas.drawRect(x, y, x + cell, y + cell, paint);
			}
		}
		return mosaic;
	}
}
