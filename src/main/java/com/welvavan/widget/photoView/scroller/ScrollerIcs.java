/*
 * Scroller for API 14 and up that reuses BaseScroller but advances the animation by calling
 * computeScrollOffset on the inherited mScroller.
 */
package com.welvavan.widget.photoView.scroller;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ScrollerIcs extends BaseScroller {

	public ScrollerIcs(Context context) {
		super(context);
	}

	@Override
	public boolean computeScrollOffset() {
		return mScroller.computeScrollOffset();
	}
}
