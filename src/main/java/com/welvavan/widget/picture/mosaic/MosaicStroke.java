/*
 * Holds one recorded stroke: its path in image coordinates and its width.
 */
package com.welvavan.widget.picture.mosaic;

import android.graphics.Path;

/**
 * 一笔画痕迹
 */
public class MosaicStroke {
	public Path path;
	public int strokeWidth; // 画笔宽度，橡皮宽度
}
