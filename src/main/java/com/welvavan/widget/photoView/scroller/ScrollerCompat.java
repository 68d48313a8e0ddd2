/*
 * Abstract fling scroller chosen by platform level: create returns LegacyScroller below API 9,
 * BaseScroller for 9 to 13, and ScrollerIcs from 14 on. Its operations start a bounded fling with
 * overscroll, stop it, and poll its position.
 */
package com.welvavan.widget.photoView.scroller;

import android.content.Context;
import android.os.Build;

public abstract class ScrollerCompat {

	public static ScrollerCompat create(Context context) {
		final ScrollerCompat scroller;
		if (Build.VERSION.SDK_INT < 9) {
			scroller = new LegacyScroller(context);
		} else if (Build.VERSION.SDK_INT < 14) {
			scroller = new BaseScroller(context);
		} else {
			scroller = new ScrollerIcs(context);
		}
		return scroller;
	}

	public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY,
			int maxY, int overX, int overY);

	public abstract void forceFinished(boolean finished);

	public abstract int getCurrY();

	public abstract int getCurrX();

	public abstract boolean isFinished();

	public abstract boolean computeScrollOffset();
}
