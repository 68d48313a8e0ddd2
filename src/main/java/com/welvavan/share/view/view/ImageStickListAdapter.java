package com.welvavan.share.view.view;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.framework.base.image.PaintView;
import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.dao.SelectRecode;
import com.welvavan.share.util.DensityUtils;
import com.welvavan.share.util.FileUtils;
import com.welvavan.share.util.ThrottleUtil;
import com.welvavan.share.view.identity.ShareState;
import com.welvavan.share.view.model.ImageEntry;
import com.welvavan.share.view.service.DcimLoader.ImageRow;
import com.welvavan.share.view.service.ThumbnailLoader;
import com.shareapp.ishare.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The gallery tab's list: rows of up to three images under a sticky header per folder (its name
 * and image count). Tapping an image picks it for sending or drops it.
 */
public class ImageStickListAdapter extends BaseAdapter implements StickyListHeadersAdapter
{
	private final Context context;
	private final List<ImageRow> rows = new ArrayList<ImageRow>();
	private final List<Integer> sectionOf = new ArrayList<Integer>();
	private final List<String> folders = new ArrayList<String>();
	private final List<Integer> counts = new ArrayList<Integer>();
	private boolean expanded;

	public ImageStickListAdapter(Context context)
	{
		this.context = context;
	}

	public void setData(Map<String, List<ImageRow>> data)
	{
		rows.clear();
		sectionOf.clear();
		folders.clear();
		counts.clear();
		for (Map.Entry<String, List<ImageRow>> entry : data.entrySet())
		{
			int count = 0;
			for (ImageRow row : entry.getValue())
			{
				rows.add(row);
				sectionOf.add(folders.size());
				count += (row.first != null ? 1 : 0) + (row.second != null ? 1 : 0) + (row.third != null ? 1 : 0);
			}
			folders.add(entry.getKey());
			counts.add(count);
		}
	}

	public List<ImageRow> getImageLines()
	{
		return rows;
	}

	/** Whether the folders are shown open (else only their headers). */
	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}

	/** The first row of the folder of that row, to show after opening the folders. */
	public int getExpandedPosition(int position)
	{
		return getSectionPosition(position);
	}

	/** The first row of the folder of that row. */
	public int getSectionPosition(int position)
	{
		if (position < 0 || position >= rows.size())
		{
			return 0;
		}
		return sectionOf.indexOf(sectionOf.get(position));
	}

	@Override
	public int getCount()
	{
		return rows.size();
	}

	@Override
	public Object getItem(int position)
	{
		return rows.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public long getHeaderId(int position)
	{
		return sectionOf.get(position);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.image_folder_unselect, parent, false);
		}
		int section = sectionOf.get(position);
		((TextView) convertView.findViewById(R.id.folder_name)).setText(folders.get(section));
		((TextView) convertView.findViewById(R.id.folder_size)).setText("( " + counts.get(section) + " )");
		PaintView cover = (PaintView) convertView.findViewById(R.id.image_folder);
		if (cover != null)
		{
			cover.setVisibility(expanded ? View.GONE : View.VISIBLE);
			if (!expanded)
			{
				loadImage(cover, rows.get(getSectionPosition(position)).first);
			}
		}
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ItemHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_image_expandlist, parent, false);
			holder = new ItemHolder();
			holder.firstView = (LinearLayout) convertView.findViewById(R.id.layout_1);
			holder.secondView = (LinearLayout) convertView.findViewById(R.id.layout_2);
			holder.thirdView = (LinearLayout) convertView.findViewById(R.id.layout_3);
			holder.firstItem = new ImageItem(holder.firstView);
			holder.secondItem = new ImageItem(holder.secondView);
			holder.thirdItem = new ImageItem(holder.thirdView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ItemHolder) convertView.getTag();
		}
		ImageRow row = rows.get(position);
		bind(holder.firstView, holder.firstItem, row.first);
		bind(holder.secondView, holder.secondItem, row.second);
		bind(holder.thirdView, holder.thirdItem, row.third);
		return convertView;
	}

	private void bind(LinearLayout cell, final ImageItem item, final ImageEntry image)
	{
		if (image == null)
		{
			cell.setVisibility(View.INVISIBLE);
			cell.setOnClickListener(null);
			return;
		}
		cell.setVisibility(View.VISIBLE);
		item.checkBox.setChecked(image.isSelect());
		loadImage(item.imageView, image);
		cell.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!ThrottleUtil.tryAcquireDownload())
				{
					return;
				}
				image.setSelect(!image.isSelect());
				item.checkBox.setChecked(image.isSelect());
				if (image.isSelect())
				{
					SelectRecode recode = new SelectRecode();
					recode.setFileType(2);
					recode.setStoragePath(image.getPath());
					recode.setFileName(image.getName());
					recode.setFileSize(image.getSize());
					recode.setFromFilePosition(2);
					ShareState.getInstance().getSelectRecodes().put(recode.getStoragePath(), recode);
				}
				else
				{
					ShareState.getInstance().getSelectRecodes().remove(image.getPath());
				}
				RapidShareApplication.getInstance().notifySelectChanged();
			}
		});
	}

	private void loadImage(PaintView view, ImageEntry image)
	{
		String uri = image.getThumbnailId() > 0 ? ThumbnailLoader.buildUri("" + image.getThumbnailId(), 2)
				: ThumbnailLoader.buildUri("" + image.getId(), 1);
		int size = (int) DensityUtils.dipToPixel(context.getResources(), 120);
		view.setUri(Uri.parse(uri)).applyScaleType(ImageView.ScaleType.CENTER_CROP).setResizeOptions(size, size)
				.setPlaceHolderResId(FileUtils.getLoadingIconRes(2)).setErrorResId(FileUtils.getLoadingIconRes(2))
				.tagIgnored(context).loadImage();
	}

	public class ItemHolder
	{
		public LinearLayout firstView;
		public LinearLayout secondView;
		public LinearLayout thirdView;
		public ImageItem firstItem;
		public ImageItem secondItem;
		public ImageItem thirdItem;
	}

	public class ImageItem
	{
		public PaintView imageView;
		public CheckBox checkBox;

		ImageItem(View cell)
		{
			imageView = (PaintView) cell.findViewById(R.id.image);
			checkBox = (CheckBox) cell.findViewById(R.id.select_chechbox);
		}
	}
}
