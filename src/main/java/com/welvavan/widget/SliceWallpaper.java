/*
 * Shows three image slots in a horizontal row and, when given four or more URLs, swaps one slot
 * every five seconds in round-robin order. setImages loads the first three URLs and optionally
 * starts rotation. The posted runnable then walks nextImageIndex and currentSlot through the list.
 * mRotating remembers whether rotation should resume after the view is reattached. Each slot's tag
 * holds the URL index that the click callback reports.
 */
package com.welvavan.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.skin.theme.ThemeUtils;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 三张图片轮播的壁纸控件
 */
public class SliceWallpaper extends LinearLayout {

	/**
	 * 自动切换间隔（毫秒）
	 */
	private static final int SWITCH_INTERVAL_MS = 5000;

	/**
	 * Bound to the constructing thread's looper, so the runnable and its state changes run on that
	 * thread.
	 */
	private Handler mHandler;

	/**
	 * Whether rotation was started and not stopped since.
	 */
	private boolean mRotating;

	public interface OnImageClickListener {
		/**
		 * 当点击某张图片
		 * @param position 点击的图片索引
		 * @param urls 所有图片的地址列表
		 */
		void onImageClick(int position, List<String> urls);
	}

	/**
	 * Index of the URL to load next, wrapping modulo the list size.
	 */
	private int nextImageIndex;
	/**
	 * Slot to overwrite next, cycling 0, 1, 2.
	 */
	private int currentSlot;
	private List<String> imageUrls;
	private List<PipelineView> imageViews;
	private OnImageClickListener onImageClickListener;


	/**
	 * With 5 URLs, successive runs load index 3 into slot 0, 4 into slot 1, then 0 into slot 2, 1
	 * into slot 0, and so on. The run reposts itself only when the guards pass, so the chain ends
	 * once the list has fewer than four entries.
	 */
	private Runnable rotateRunnable = new Runnable() {
		@Override
		public void run() {
			if (!StringUtils.isEmpty(imageUrls) && imageUrls.size() >= 4) {
				// 切换图片
				if (nextImageIndex < imageUrls.size()) {
					PipelineView iv = imageViews.get(currentSlot);
					String url = imageUrls.get(nextImageIndex);
					iv.setSource(UriUtils.parseUrl(url), Config.defaultConfig(), null);
					iv.setTag(nextImageIndex);
					currentSlot = (currentSlot + 1) % 3;
					nextImageIndex = (nextImageIndex + 1) % imageUrls.size();
					// 重新发起定时
					mHandler.postDelayed(this, SWITCH_INTERVAL_MS);
				}
			}
		}
	};

	public SliceWallpaper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SliceWallpaper(Context context) {
		this(context, null);
	}

	/**
	 * 初始化控件
	 */
	private void init(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		mHandler = new Handler();

		// Attached directly, so the three slots become children of this layout.
		LayoutInflater.from(context).inflate(R.layout.slice_wallpaper, this, true);

		imageViews = new ArrayList<>();
		imageViews.add((PipelineView) findViewById(R.id.iv_slice_1));
		imageViews.add((PipelineView) findViewById(R.id.iv_slice_2));
		imageViews.add((PipelineView) findViewById(R.id.iv_slice_3));

		if (imageViews != null) {
			for (View view : imageViews) {
				if (view != null) {
					view.setOnClickListener(clickListener);
				}
			}
		}
	}

	/**
	 * 设置壁纸
	 * @param urls 壁纸url列表
	 * @param startRotating 是否开始滚动
	 */
	public void setImages(List<String> urls, boolean startRotating) {
		// 先停止当前切换
		stopRotation();

		// Kept by reference; the runnable reads the same list, so changes the caller makes to it
		// show up in later swaps.
		this.imageUrls = urls;
		// 设置壁纸图片
		for (int i = 0; i < imageViews.size(); i++) {
			PipelineView iv = imageViews.get(i);
			// Slots beyond the list get a day or night placeholder and tag 0, so clicking a
			// placeholder reports position 0.
			if (!StringUtils.isEmpty(imageUrls) && i < imageUrls.size()) {
				iv.setTag(i);
				iv.setSource(UriUtils.parseUrl(imageUrls.get(i)), Config.defaultConfig(), null);
			} else {
				iv.setImageResource(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal);
				iv.setTag(0);
			}
		}

		if (startRotating) {
			startAnimation();
		}
	}

	/**
	 * 启动壁纸切换
	 */
	public void startAnimation() {
		// The first three URLs are already shown by setImages, so rotation starts at index 3 in
		// slot 0. Removing pending callbacks first keeps repeated calls from running two chains.
		// With fewer than four URLs the call does nothing and leaves mRotating unchanged.
		if (!StringUtils.isEmpty(imageUrls) && imageUrls.size() >= 4) {
			// 前三张已显示，从第四张开始切换
			currentSlot = 0;
			nextImageIndex = 3;
			mHandler.removeCallbacks(rotateRunnable);
			mHandler.postDelayed(rotateRunnable, SWITCH_INTERVAL_MS);
			mRotating = true;
		}
	}

	/**
	 * 停止图片切换
	 */
	public void stopRotation() {
		mHandler.removeCallbacks(rotateRunnable);
		mRotating = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes with a fresh full interval, keeping the slot and index reached before detaching.
		if (mRotating) {
			mHandler.removeCallbacks(rotateRunnable);
			mHandler.postDelayed(rotateRunnable, SWITCH_INTERVAL_MS);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// mRotating is left set so onAttachedToWindow can restart the cycle.
		mHandler.removeCallbacks(rotateRunnable);
		super.onDetachedFromWindow();
	}

	/**
	 * 设置图片点击事件
	 * @param listener 点击事件回调
	 */
	public void setOnImageClickListener(OnImageClickListener listener) {
		this.onImageClickListener = listener;
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onImageClickListener != null) {
				// The position is the URL index stored in the clicked slot's tag by setImages or
				// the runnable.
				onImageClickListener.onImageClick((Integer) v.getTag(), imageUrls);
			}
		}
	};
}
