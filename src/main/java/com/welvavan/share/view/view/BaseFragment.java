package com.welvavan.share.view.view;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.welvavan.logger.Logger;

import java.util.List;

/**
 * Logs each lifecycle callback, then defers to Fragment. Subclasses supply the selection, memory
 * and visibility handling.
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Not set in this class. ImageCameraFragment.getCheckedImages returns null unless this is
	 * true.
	 */
	public boolean visibleToUser = false;
	
	@Override
	public void onDestroy() {
		Logger.debug(this, "onDestroy");
		super.onDestroy();
	}
	
	
	@Override
	public void onPause() {
		Logger.debug(this, "onPause");
		super.onPause();
	}
	
	@Override
	public void onResume() {
		Logger.debug(this, "onResume");
		super.onResume();
	}
	
	@Override
	public void onStart() {
		Logger.debug(this, "onStart");
		super.onStart();
	}
	
	@Override
	public void onStop() {
		Logger.debug(this, "onStop");
		super.onStop();
	}

	/**
	 * @return true if select at least one image or folder;
	 */
	public abstract boolean isSelectMode();

	/**
	 * 清除选择
	 */
	public abstract void clearSelection();

	/**
	 * 优先释放内存
	 */
	public abstract void onTrimMemory(int level);

	/**
	 * get selected data
	 */
	public abstract List<ImageView> getCheckedImages();
	
	/**
	 * to let fragment know if it's
	 * visible
	 * @param isVisibleToUser
	 */
	public abstract void setVisibleToUser(boolean isVisibleToUser);

}
