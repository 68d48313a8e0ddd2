/*
 * Prepares paints and a shader matrix for drawing a bitmap inside a circle with a white border
 * ring. setup must run before draw, since it sets circleRadius and the border paint's style, color
 * and width. The matrix scales the bitmap shader to fill the square inside the border, based on
 * the w and h passed in.
 */
package com.welvavan.share.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class CircleBitmapHelper {
	int borderColor = Color.WHITE;

	int borderWidth = 5;

	Paint bitmapPaint = new Paint();

	Paint borderPaint = new Paint();

	BitmapShader mBitmapShader = null;

	float drawableRadius = 0.f;

	float circleRadius = 0.f;

	boolean isInit = false;

	Matrix mShaderMatrix;
	
	public void setup(Bitmap mBitmap, int w, int h) {

		this.isInit = true;

		mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);

		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setShader(mBitmapShader);

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);

		// w goes into mBitmapHeight and h into mBitmapWidth. The later steps use these variables
		// as they are named.
		int mBitmapHeight = w;
		int mBitmapWidth = h;

		// Uses integer division before widening to float. For w = h = 100 with a border of 5, each
		// side gives 95 / 2 = 47, so circleRadius is 47.0.
		circleRadius = Math.min((mBitmapHeight - borderWidth) / 2,
				(mBitmapWidth - borderWidth) / 2);

		RectF mDrawableRect = new RectF();
		mDrawableRect.set(borderWidth, borderWidth, mBitmapWidth - borderWidth,
				mBitmapHeight - borderWidth);

		drawableRadius = Math.min(mDrawableRect.height() / 2.0f,
				mDrawableRect.width() / 2.0f);

		mShaderMatrix = new Matrix();
		mShaderMatrix.set(null);

		float scale;
		float dx = 0;
		float dy = 0;

		// Scales by whichever side fills the inner rect and centres the other side. For 100 by
		// 100, the rect is 90 by 90, the products are equal, and the else branch gives scale 0.9
		// with dy 0.
		if (mBitmapWidth * mDrawableRect.height() > mDrawableRect.width()
				* mBitmapHeight) {
			scale = mDrawableRect.height() / (float) mBitmapHeight;
			dx = (mDrawableRect.width() - mBitmapWidth * scale) * 0.5f;
		} else {
			scale = mDrawableRect.width() / (float) mBitmapWidth;
			dy = (mDrawableRect.height() - mBitmapHeight * scale) * 0.5f;
		}

		mShaderMatrix.setScale(scale, scale);
		// Rounds the centring offset to whole pixels and shifts by borderWidth so the image starts
		// inside the ring.
		mShaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth,
				(int) (dy + 0.5f) + borderWidth);

		mBitmapShader.setLocalMatrix(mShaderMatrix);
	}

	public void draw(Canvas canvas, RectF rect) {

		// Only the border ring is painted here, centred on rect, with radius circleRadius. A zero
		// border width skips it.
		if (borderWidth != 0) {
			canvas.drawCircle(rect.left + rect.width() / 2, rect.top
					+ rect.height() / 2, circleRadius, borderPaint);
		}
	}
}
