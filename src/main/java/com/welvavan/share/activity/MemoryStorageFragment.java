package com.welvavan.share.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvavan.framework.AppContext;
import com.welvavan.framework.base.utils.StorageUtils;
import com.welvavan.media.scanner.FileItem;
import com.welvavan.media.scanner.VideoLoader;
import com.welvavan.share.view.view.BaseFragment;
import com.shareapp.ishare.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The file tab's first page: the file categories (install packages, archives, music, documents,
 * e-books) and the storage volumes. A category opens its files, a volume the folder browser.
 */
public class MemoryStorageFragment extends BaseFragment
{
	private static final String[] CATEGORIES = {"安装包", "压缩包", "音乐", "文档", "电子书"};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final List<StorageUtils.StorageInfo> storages = AppContext.getInstance().getStorageList();
		List<String> rows = new ArrayList<String>();
		for (String category : CATEGORIES)
		{
			rows.add(category);
		}
		for (int i = 0; i < storages.size(); i++)
		{
			rows.add(storages.get(i).isBuiltIn ? "手机存储" : "SD卡" + (i > 1 ? " " + i : ""));
		}
		ListView list = new ListView(getActivity());
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				BaseFragment page;
				if (position < CATEGORIES.length)
				{
					page = FileCategoryFragment.newInstance(new ArrayList<FileItem>(filesOf(position)),
							CATEGORIES[position]);
				}
				else
				{
					page = FileManagerFragment.newInstance(storages.get(position - CATEGORIES.length).path);
				}
				getFragmentManager().beginTransaction().replace(R.id.file_category_content, page)
						.commitAllowingStateLoss();
			}
		});
		return list;
	}

	private static List<FileItem> filesOf(int category)
	{
		VideoLoader loader = VideoLoader.getInstance();
		List<FileItem> files = category == 0 ? loader.getApks() : category == 1 ? loader.getZips()
				: category == 2 ? loader.getMusicFiles() : category == 3 ? loader.getDocs() : loader.getEbooks();
		return files == null ? new ArrayList<FileItem>() : files;
	}

	@Override
	public boolean isSelectMode()
	{
		return false;
	}

	@Override
	public void clearSelection()
	{
	}

	@Override
	public void onTrimMemory(int level)
	{
	}

	@Override
	public List<ImageView> getCheckedImages()
	{
		return null;
	}

	@Override
	public void setVisibleToUser(boolean isVisibleToUser)
	{
		visibleToUser = isVisibleToUser;
	}
}
