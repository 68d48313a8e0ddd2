/*
 * Plays view animations: playFlyAnimation sends each source ImageView toward a point above a
 * destination view while it spins and shrinks, showing it as the flight starts and setting it GONE
 * when it ends. fadeIn and fadeOut share one delayed alpha helper, and animate gives an
 * ExpandableListView a staggered fade-and-slide layout animation. getInstance lazily creates a
 * shared instance, though the public constructor also allows others.
 */
package com.welvavan.share.util;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.welvavan.logger.Logger;

import java.util.ArrayList;

/**
 * 飞行动画效果处理类
 */
public final class AnimationHelper {
	
	private static AnimationHelper instance;
	private static final String TAG = AnimationHelper.class.getSimpleName();
	
	/**
	 * Length in ms of each part of the fly animation.
	 */
	private int duration = 1000;
	private float fromDegrees = 0f;
	private float toDegrees = 720f;
	
	public AnimationHelper() {};
	
	public static AnimationHelper getInstance() {
		if (instance == null) {
			instance = new AnimationHelper();
		}
		return instance;
	}
	
	public void playFlyAnimation(ArrayList<ImageView> srcViews, View dstView, final Rect viewPort) {
		if (srcViews == null || dstView == null || srcViews.isEmpty()) {
			Logger.d(TAG, "invalid parameter while invoking doAnimation");
			return;
		}
		
		int[] srcLocation = new int[2];
		int[] dstLocation = new int[2];
		// Reused for every source view; set() refills it on each pass because intersect() below
		// overwrites it with the overlap.
		final Rect testRect = new Rect();
		
		dstView.getLocationOnScreen(dstLocation);
		// getLocationOnScreen gives the top-left corner, so this aims above the destination's top,
		// e.g. top 800 and height 100 give 750.
		dstLocation[1] -= Math.abs(dstView.getHeight() / 2);
		
		for (final View v : srcViews) {
			v.getLocationOnScreen(srcLocation);
			// With no viewPort every source view flies; otherwise views whose on-screen bounds do
			// not overlap it are skipped.
			if (viewPort != null) {
				testRect.set(srcLocation[0], srcLocation[1], srcLocation[0] + v.getWidth(),
						srcLocation[1] + v.getHeight());
				if (!testRect.intersect(viewPort)) {
					continue;
				}
			}
			
			// false lets each child keep its own interpolator, so only the translation accelerates
			// and decelerates.
			AnimationSet s = new AnimationSet(false);
			
			Animation tran = new TranslateAnimation(srcLocation[0], dstLocation[0], 
					srcLocation[1], dstLocation[1]);
			tran.setDuration(duration);
			tran.setFillAfter(true);
			tran.setInterpolator(new AccelerateDecelerateInterpolator());
			
			Animation rot = new RotateAnimation(fromDegrees, toDegrees, 
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rot.setDuration(duration);
			rot.setFillAfter(true);
			
			Animation sca = new ScaleAnimation(1, 0.9f, 1, 0.9f, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			sca.setDuration(duration);
			sca.setFillAfter(true);
			
			s.addAnimation(sca);
			s.addAnimation(rot);			
			s.addAnimation(tran);
			
			// Each listener captures its own loop view, so a flight shows and hides only that
			// view.
			s.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					v.post(new Runnable() {
						@Override
						public void run() {
							v.setVisibility(View.VISIBLE);
						}
					});
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					v.post(new Runnable() {
						@Override
						public void run() {
							v.setVisibility(View.GONE);
						}
					});
				}
			});
			
			v.startAnimation(s);
		}
		
	}

	/**
	 * Fades the view in over duration ms, starting after delay ms.
	 */
	public void fadeIn(View view, int duration, int delay) {
		fade(view, 0f, 1f, duration, delay);
	}

	/**
	 * Fades the view out over duration ms, starting after delay ms; hiding it is the caller's.
	 */
	public void fadeOut(View view, int duration, int delay) {
		fade(view, 1f, 0f, duration, delay);
	}

	/**
	 * Without fill-after, the view returns to its own alpha once the fade ends.
	 */
	private void fade(View view, float from, float to, int duration, int delay) {
		AlphaAnimation alpha = new AlphaAnimation(from, to);
		alpha.setDuration(duration);
		alpha.setStartOffset(delay);
		view.startAnimation(alpha);
	}

	/**
	 * Lets the list's rows fade and slide in one after another, each over duration ms, the first
	 * after delay ms.
	 */
	public void animate(ExpandableListView list, long duration, long delay) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new AlphaAnimation(0f, 1f));
		// Each row slides up from half its own height below its place while it fades in.
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f));
		set.setDuration(duration);
		set.setStartOffset(delay);
		// A delay of 0.2 starts each row 0.2 of the animation's duration after the previous one,
		// e.g. 100 ms apart for a 500 ms duration.
		list.setLayoutAnimation(new LayoutAnimationController(set, 0.2f));
		list.startLayoutAnimation();
	}
}
