/*
 * Lets the user browse readable subfolders, starting from a path passed in the launching intent,
 * and returns the chosen folder as the activity result. currentPath is the shared state. The
 * header row, list taps and back presses all change it, then call updateTitle and
 * notifyDataSetChanged so the label, storageInfo and the adapter's listing follow it. updateTitle
 * must run before any upward move, because it sets storageInfo, the root where climbing stops. The
 * save button returns currentPath in the "path" extra and finishes.
 */
package com.welvavan.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.resources.R;
import com.welvavan.framework.AppConfig;
import com.welvavan.utils.DateUtils;
import com.welvavan.framework.base.utils.PathUtil;
import com.welvavan.framework.base.utils.StorageUtils.StorageInfo;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.ui.base.HTBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FolderSelectActivity extends HTBaseActivity
{

	/**
	 * Intent extra key for the starting path, and also the bundle key that restores it after
	 * recreation.
	 */
	public static final String CURRENT_PATH = "current_path";

	private ListView listView;

	private FolderSelectActivity.FolderListAdapter folderAdapter;

	/**
	 * Absolute path of the folder being shown; the adapter lists its children and the save button
	 * returns it.
	 */
	private String currentPath;

	private TextView currentFolderText;

	/**
	 * Storage root holding currentPath, set by updateTitle; upward navigation stops once
	 * currentPath equals this root.
	 */
	private StorageInfo storageInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folder_select);
		downloadLayout.setVisibility(View.GONE);
		bodyView.setVisibility(View.GONE);

		setTitleText("路径选择");

		listView = (ListView) findViewById(R.id.listview);
		currentFolderText = (TextView) findViewById(R.id.current_folder);
		// A restored bundle wins over the intent, so recreation keeps the folder the user had
		// navigated to.
		if (savedInstanceState == null)
		{
			currentPath = getIntent().getStringExtra(CURRENT_PATH);
		}
		else
		{
			currentPath = savedInstanceState.getString(CURRENT_PATH);
		}
		// Runs before any listener can fire, so storageInfo is already set when the header or back
		// press compares against it.
		updateTitle();

		View headerView = LayoutInflater.from(this).inflate(R.layout.item_folder_select_header, null, false);
		headerView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				File current = new File(currentPath);
				// At the storage root the click does nothing, so the user cannot climb above it.
				if (!current.equals(new File(storageInfo.path)))
				{
					File parent = current.getParentFile();
					if (parent != null)
					{
						currentPath = parent.getAbsolutePath();
						updateTitle();
						folderAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		// The header shifts every list position by one; it is added before setAdapter, which older
		// ListView versions require.
		listView.addHeaderView(headerView);

		folderAdapter = new FolderSelectActivity.FolderListAdapter();
		listView.setAdapter(folderAdapter);
		// The constructor leaves the list empty; this call fills it from currentPath.
		folderAdapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// the header view occupies position 0
				String folder = folderAdapter.getFolderPath(position - 1);
				// Tapping a row descends into that folder rather than choosing it; only the save
				// button returns a result.
				currentPath = folder;
				updateTitle();
				folderAdapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.save_container).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("path", currentPath);
				// The result code is the fixed value 0x201 rather than RESULT_OK, and the folder
				// travels in the "path" extra.
				setResult(0x201 , intent);
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back first climbs one level; the activity closes only at the storage root or when there
		// is no parent.
		if (!goUpDirectory()) {
			finish();
		}
	}

	/**
	 * Returns true after moving currentPath to its parent and refreshing; false means nothing
	 * changed. Mirrors the header click.
	 */
	private boolean goUpDirectory() {
		boolean hasUp = false;
		File current = new File(currentPath);
		if (!current.equals(new File(storageInfo.path))) {
			File parent = current.getParentFile();
			if (parent != null) {
				currentPath = parent.getAbsolutePath();
				updateTitle();
				folderAdapter.notifyDataSetChanged();
				hasUp = true;
			}
		}

		return hasUp;
	}

	/**
	 * Finds which storage holds currentPath and builds the label by replacing that root with a
	 * fixed name. Internal storage is checked first, then the first storage entry whose path
	 * occurs in the current path. Example: with internal root /storage/emulated/0 and current
	 * /storage/emulated/0/Download, the label is the internal name followed by /Download. If
	 * nothing matches, the label is null and storageInfo keeps its old value.
	 */
	private void updateTitle()
	{
		List<StorageInfo> sdcards = AppConfig.getInstance().getAllStorageList();
		File currentFile = new File(currentPath);
		File internalExternal = new File(PathUtil.getInternalStoragePath(this));
		String folderText = null;
		// indexOf tests for the root anywhere in the string, not only as a prefix.
		if (currentFile.getAbsolutePath().indexOf(internalExternal.getAbsolutePath()) < 0)
		{
			for (StorageInfo sdcard: sdcards) {
			 	if (currentFile.getAbsolutePath().indexOf(sdcard.path) >= 0) {
					folderText = currentFile.getAbsolutePath().replace(sdcard.path, "/外部存储卡");
					storageInfo = sdcard;
			 		break;
			 	}
			}
		}
		else
		{
			folderText = currentFile.getAbsolutePath().replace(internalExternal.getAbsolutePath(), "/内置存储卡");
			storageInfo = new StorageInfo(internalExternal.getAbsolutePath(), true, true);
		}

        currentFolderText.setText(folderText);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(CURRENT_PATH , currentPath);
	}

	/**
	 * Holds the sorted absolute paths of currentPath's readable direct subfolders. The list is
	 * rebuilt inside notifyDataSetChanged, so callers refresh by calling only that.
	 */
	private class FolderListAdapter extends BaseAdapter
	{
		private List<String> folderPaths;

		public FolderListAdapter()
		{
			folderPaths = new ArrayList<String>();
		}

		@Override
		public void notifyDataSetChanged()
		{
			folderPaths.clear();

			File currentFolder = new File(currentPath);

			// listFiles returns null when the path is not a listable folder, so the loop must be
			// guarded.
			if (!StringUtils.isEmpty(currentFolder.listFiles()))
			{
				for (File file : currentFolder.listFiles())
				{
					if (file.isDirectory() && file.canRead())
					{
						folderPaths.add(file.getAbsolutePath());
					}
				}
			}
			// Plain string sort; the paths share a parent prefix, so this orders them by folder
			// name, case-sensitively.
			Collections.sort(folderPaths);

			super.notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return folderPaths.size();
		}

		@Override
		public Object getItem(int i)
		{
			return getFolderPath(i);
		}

		public String getFolderPath(int position)
		{
			// Takes positions without the header, which is why the item click listener subtracts
			// one first.
			return folderPaths.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position , View convertView , ViewGroup parent)
		{
			FolderSelectActivity.FolderListAdapter.ViewHolder holder;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(FolderSelectActivity.this).inflate(R.layout.item_folder_select, null);
				holder = new ViewHolder();

				holder.folderNameView = (TextView) convertView.findViewById(R.id.folder_name);
				holder.lastModifiedView = (TextView) convertView.findViewById(R.id.folder_last_modified);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			File file = new File(getFolderPath(position));
			holder.folderNameView.setText(file.getName());
			holder.lastModifiedView.setText(DateUtils.formatTime(file.lastModified(), "year-mon-day hour:min:sec"));

			return convertView;
		}

		private class ViewHolder
		{
			TextView folderNameView;
			TextView lastModifiedView;
		}
	}
}
