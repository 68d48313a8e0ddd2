/*
 * Draws a blurred, filled rounded rectangle as a drop-shadow shape. The colour, corner radius,
 * blur radius and blur style come from ShadowView attributes. The BlurMaskFilter is built once in
 * the constructor and applied on each draw. Only the colour can change later.
 */
package com.welvavan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.res.R;

public class ShadowView extends View {

	/**
	 * Integer values of the shadow_blur_type attribute; the constructor maps each to a
	 * BlurMaskFilter.Blur, and any other value falls back to NORMAL.
	 */
	private static final int NORMAL = 0;
	private static final int SOLID = 1;
	private static final int OUTER = 2;
	private static final int INNER = 3;

	/**
	 * Used directly as pixels when the attribute is absent, since getDimension returns the
	 * fallback unconverted.
	 */
	private static final float DEFAULT_BLUR_RADIUS = 4.0f;

	@ColorInt
	private int shadowColor;
	private float rectRadius;
	private float blurRadius;
	private BlurMaskFilter.Blur blurType;
	private Paint mPaint;
	private BlurMaskFilter blurMaskFilter;

	public ShadowView(Context context) {
		this(context, null);
	}

	public ShadowView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShadowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShadowView);
		shadowColor = typedArray.getColor(R.styleable.ShadowView_shadow_color, getContext().getResources().getColor(
				R.color.background_shadow));
		rectRadius = typedArray.getDimension(R.styleable.ShadowView_shadow_rect_radius, 0);
		blurRadius = typedArray.getDimension(R.styleable.ShadowView_shadow_blur_radius, DEFAULT_BLUR_RADIUS);
		// NORMAL is the default, so an absent attribute gives a normal blur.
		final int blueType = typedArray.getInt(R.styleable.ShadowView_shadow_blur_type, NORMAL);
		typedArray.recycle();
		switch (blueType) {
		case SOLID:
			blurType = BlurMaskFilter.Blur.SOLID;
			break;
		case OUTER:
			blurType = BlurMaskFilter.Blur.OUTER;
			break;
		case INNER:
			blurType = BlurMaskFilter.Blur.INNER;
			break;
		case NORMAL:
		default:
			blurType = BlurMaskFilter.Blur.NORMAL;
		}

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Fixed for the view's lifetime, so blur radius and style cannot change after
		// construction.
		blurMaskFilter = new BlurMaskFilter(blurRadius, blurType);
		// BlurMaskFilter is ignored on hardware-accelerated canvases, so the view renders in
		// software.
		setLayerType(LAYER_TYPE_SOFTWARE, mPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setColor(shadowColor);
		mPaint.setMaskFilter(blurMaskFilter);
		// Each edge is inset by padding plus blurRadius so the blur halo stays inside the view: a
		// 100px-wide view with no padding and radius 4 draws from x=4 to x=96.
		final float left = getPaddingLeft() + blurRadius;
		final float top = getPaddingTop() + blurRadius;
		final float right = getWidth() - getPaddingRight() - blurRadius;
		final float bottom = getHeight() - getPaddingBottom() - blurRadius;
		// The float overload exists only from API 21; older versions allocate a RectF on each
		// draw.
		if (AndroidVersion.isAtLeastApi21()) {
			canvas.drawRoundRect(left, top, right, bottom, rectRadius, rectRadius, mPaint);
		} else {
			canvas.drawRoundRect(new RectF(left, top, right, bottom), rectRadius, rectRadius, mPaint);
		}
	}

	/**
	 * Only the colour is updated; the mask filter keeps its original radius and type.
	 */
	public void setShadowColor(@ColorInt int shadowColor) {
		this.shadowColor = shadowColor;
		invalidate();
	}

}
