package com.welvavan.share.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.share.event.ShareEvent;
import com.welvavan.share.view.view.BaseFragment;
import com.shareapp.ishare.R;

import java.util.List;

/**
 * The file tab: holds one inner page at a time (the categories and volumes, a category's files or
 * a folder) and hands selection and visibility to it. Event 1024 goes back to the first page.
 */
public class FileShareFragment extends BaseFragment
{
	private final CallbackHandler backHandler = new CallbackHandler()
	{
		@EventNotifyCenter.MessageHandler(message = ShareEvent.FILE_PAGE_BACK)
		public void onBackToCategories()
		{
			if (isAdded())
			{
				showFirstPage();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EventNotifyCenter.add(ShareEvent.class, backHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		FrameLayout content = new FrameLayout(getActivity());
		content.setId(R.id.file_category_content);
		if (getInnerFragment() == null)
		{
			showFirstPage();
		}
		return content;
	}

	private void showFirstPage()
	{
		getChildFragmentManager().beginTransaction()
				.replace(R.id.file_category_content, new MemoryStorageFragment()).commitAllowingStateLoss();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventNotifyCenter.remove(backHandler);
	}

	/**
	 * The page shown now; null before the first one is added.
	 */
	public BaseFragment getInnerFragment()
	{
		Fragment inner = isAdded() ? getChildFragmentManager().findFragmentById(R.id.file_category_content) : null;
		return inner instanceof BaseFragment ? (BaseFragment) inner : null;
	}

	@Override
	public boolean isSelectMode()
	{
		BaseFragment inner = getInnerFragment();
		return inner != null && inner.isSelectMode();
	}

	@Override
	public void clearSelection()
	{
		BaseFragment inner = getInnerFragment();
		if (inner != null)
		{
			inner.clearSelection();
		}
	}

	@Override
	public void onTrimMemory(int level)
	{
		BaseFragment inner = getInnerFragment();
		if (inner != null)
		{
			inner.onTrimMemory(level);
		}
	}

	@Override
	public List<ImageView> getCheckedImages()
	{
		BaseFragment inner = getInnerFragment();
		return inner == null ? null : inner.getCheckedImages();
	}

	@Override
	public void setVisibleToUser(boolean isVisibleToUser)
	{
		visibleToUser = isVisibleToUser;
		BaseFragment inner = getInnerFragment();
		if (inner != null)
		{
			inner.setVisibleToUser(isVisibleToUser);
		}
	}
}
