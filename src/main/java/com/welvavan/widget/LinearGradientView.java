/*
 * Draws a vertical two-colour gradient clipped to a rounded-corner outline, with separate radii
 * for each corner read from the RoundCornerImageView attributes. setGradientColors stores the two
 * colours. Up to API 22 it also installs a GradientDrawable background with a single corner
 * radius; from API 22 onDraw paints the gradient itself with a shadow layer. onSizeChanged caches
 * the size, and both clipCanvas and onDraw rely on it, so nothing is clipped or sized correctly
 * before the first layout.
 */
package com.welvavan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.welvavan.res.R;

/**
 * 用于模拟java的LinearGradient 以兼容低版本的渐变
 */

public class LinearGradientView extends View {

	/**
	 * Full view rectangle, set in onSizeChanged; its bottom is the end y of the gradient and the
	 * whole rect is what onDraw fills.
	 */
	private RectF bounds = new RectF();

	private int gradientStartColor;
	private int gradientEndColor;

	/**
	 * Sentinel for an unset corner: any corner whose attribute equals it inherits radius, so an
	 * explicit 0 also inherits (radius=8, left_top_radius=0 gives a left-top radius of 8).
	 */
	private int defaultRadius = 0;

	private int radius;
	private int leftTopRadius;
	private int rightTopRadius;
	private int rightBottomRadius;
	private int leftBottomRadius;
	/**
	 * Cached by onSizeChanged and zero until then; with zero size clipCanvas skips clipping
	 * because 0 > minHeight is false.
	 */
	private float width;
	private float height;

	private Paint mPaint;

	public LinearGradientView(Context context) {
		this(context, null);
	}

	public LinearGradientView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LinearGradientView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
		// Below API 18 hardware-accelerated canvases do not support clipPath, which clipCanvas
		// needs.
		if (Build.VERSION.SDK_INT < 18) {
			// 避免硬件加速
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// getDimensionPixelOffset truncates each dimension to whole pixels.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
		radius = typedArray.getDimensionPixelOffset(R.styleable.RoundCornerImageView_radius, defaultRadius);
		leftTopRadius = typedArray.getDimensionPixelOffset(R.styleable.RoundCornerImageView_left_top_radius,
				defaultRadius);
		rightTopRadius = typedArray.getDimensionPixelOffset(R.styleable.RoundCornerImageView_right_top_radius,
				defaultRadius);
		rightBottomRadius = typedArray.getDimensionPixelOffset(R.styleable.RoundCornerImageView_right_bottom_radius,
				defaultRadius);
		leftBottomRadius = typedArray.getDimensionPixelOffset(R.styleable.RoundCornerImageView_left_bottom_radius,
				defaultRadius);
		if (defaultRadius == leftTopRadius) {
			leftTopRadius = radius;
		}
		if (defaultRadius == rightTopRadius) {
			rightTopRadius = radius;
		}
		if (defaultRadius == rightBottomRadius) {
			rightBottomRadius = radius;
		}
		if (defaultRadius == leftBottomRadius) {
			leftBottomRadius = radius;
		}
		// Recycled only after every attribute has been read; the array must not be touched
		// afterwards.
		typedArray.recycle();
		// Gives the layout editor preview something visible, since colours are otherwise only set
		// from code.
		if (isInEditMode()) {
			setGradientColors(Color.parseColor("#00000000"), Color.parseColor("#FF0000"));
		}
	}

	/**
	 * Adds padding to the size super measured, then lets the spec constrain it: measured 100 with
	 * 10+10 padding wants 120, which EXACTLY 100 forces back to 100 and AT_MOST 200 keeps as 120.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int w = getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
		final int h = getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
		final int widthSize = resolveSizeAndState(w, widthMeasureSpec, 0);
		final int heightSize = resolveSizeAndState(h, heightMeasureSpec, 0);
		setMeasuredDimension(widthSize, heightSize);
	}

	private void initPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}

	/**
	 * BOTTOM_TOP with {end, start} puts the start colour at the top, matching onDraw's
	 * top-to-bottom order; this path uses only the shared radius, not per-corner ones, and below
	 * API 16 the drawable is never applied.
	 */
	@SuppressLint("WrongConstant")
	public void setGradientColors(@NonNull int startColor, @NonNull int endColor) {
		this.gradientStartColor = startColor;
		this.gradientEndColor = endColor;

		if (Build.VERSION.SDK_INT <= 22) {
			GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
					gradientEndColor, gradientStartColor });
			drawable.mutate();
			drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			drawable.setCornerRadius(radius);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				setBackground(drawable);
			}
		} else {
			invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = getWidth();
		height = getHeight();
		bounds.set(0, 0, w, h);
	}

	/**
	 * Clips before super and the gradient so both respect the corners; stops at 0.1 and 0.9 mean a
	 * 200px view is solid start colour to y=20 and solid end colour from y=180, blurred upward by
	 * a 15px end-coloured shadow.
	 */
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		clipCanvas(canvas);
		super.onDraw(canvas);

		if (Build.VERSION.SDK_INT >= 22) {
			Shader shader = new LinearGradient(0, 0, 0, bounds.bottom, new int[] { gradientStartColor,
					gradientEndColor }, new float[] { 0.1F, 0.9F }, Shader.TileMode.MIRROR);
			mPaint.setShader(shader);
			mPaint.setShadowLayer(15.0f, 0, -1, gradientEndColor);
			canvas.drawRect(bounds, mPaint);
		}
	}

	/**
	 * Clips only when the larger left and right radii fit the width and the larger top and bottom
	 * radii fit the height (strictly), so corner curves cannot overlap. Each corner is a quadratic
	 * curve with its control point at the true corner.
	 */
	private void clipCanvas(Canvas canvas) {
		int leftMaxRadius = Math.max(leftTopRadius, leftBottomRadius);
		int rightMaxRadius = Math.max(rightTopRadius, rightBottomRadius);
		int minWidth = leftMaxRadius + rightMaxRadius;
		int topMaxRadius = Math.max(leftTopRadius, rightTopRadius);
		int bottomMaxRadius = Math.max(leftBottomRadius, rightBottomRadius);
		int minHeight = topMaxRadius + bottomMaxRadius;
		if (width >= minWidth && height > minHeight) {

			Path path = new Path();
			path.moveTo(leftTopRadius, 0);
			path.lineTo(width - rightTopRadius, 0);
			path.quadTo(width, 0, width, rightTopRadius);
			path.lineTo(width, height - rightBottomRadius);
			path.quadTo(width, height, width - rightBottomRadius, height);
			path.lineTo(leftBottomRadius, height);
			path.quadTo(0, height, 0, height - leftBottomRadius);
			path.lineTo(0, leftTopRadius);
			path.quadTo(0, 0, leftTopRadius, 0);
			canvas.clipPath(path);
		}
	}

}
