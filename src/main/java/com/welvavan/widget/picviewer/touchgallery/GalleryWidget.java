package com.welvavan.widget.picviewer.touchgallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.welvavan.widget.photoView.PhotoView;

/**
 * Widgets of the picture viewer.
 */
public class GalleryWidget {

	/**
	 * The viewer's pager. currentPhotoView is the zoomable picture of the shown page, kept by the
	 * adapter; currentView is the shown page itself, kept by the pager.
	 */
	public static class PreviewViewPager extends ViewPager {
		public PhotoView currentPhotoView;
		public View currentView;

		public PreviewViewPager(Context context) {
			super(context);
		}

		public PreviewViewPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onPageScrolled(int position, float offset, int offsetPixels) {
			super.onPageScrolled(position, offset, offsetPixels);
			if (offset == 0) {
				updateCurrentView();
			}
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			updateCurrentView();
		}

		/**
		 * The page whose left edge is where the pager is scrolled to.
		 */
		private void updateCurrentView() {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child.getLeft() == getScrollX() + getPaddingLeft()) {
					currentView = child;
					return;
				}
			}
		}
	}
}
