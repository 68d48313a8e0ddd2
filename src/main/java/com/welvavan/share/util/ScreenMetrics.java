/*
 * Works out screen size and circle radii in init; until it runs every getter returns 0. Height
 * leaves out the status bar, the outer radius is half the shorter side less
 * DensityUtils.dipToPixel(10), and the rings sit 2/9 and 5/9 of the way from the inner to the
 * outer radius.
 */
package com.welvavan.share.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.welvavan.share.RapidShareApplication;

/**
 * 获取手机屏幕宽和高
 */
public class ScreenMetrics {
	private int width;
	private int height;
	private int innerRadius = 0;
	private int radius = 0;
	
	public void init(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		width = metrics.widthPixels;
		height = metrics.heightPixels - RapidShareApplication.getInstance().getStatusBarHeight();
		
		if (width > height) {
			radius = height / 2;
		}
		else {
			radius = width / 2;
		}
		
		radius -= (int) DensityUtils.dipToPixel(context.getResources(), 10);
		innerRadius = (int) DensityUtils.dipToPixel(context.getResources(), 42);		
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public int getInnerRadius() {
		return innerRadius;
	}
	
	public int getFirstRingRadius() {
		// E.g. radius 510 and inner 126: 384 * 2 / 9 = 85 after integer division, so 211.
		return (radius - innerRadius) * 2 / 9 + innerRadius;
	}
	
	public int getSecondRingRadius() {
		return (radius - innerRadius) * 5 / 9 + innerRadius;
	}
	
	public int getRadius() {
		return radius;
	}
}
