package com.welvavan.ui.itemadapter.profile;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvavan.framework.base.image.PaintView;

import java.util.ArrayList;

/**
 * One page of the profile photo wall (PhotoWallGridView): the PAGE_SIZE photos of page pageIndex
 * out of the user's whole list, as square cells four to a row. setAlpha dims the photos.
 */
public class SpaceImageAdapter extends BaseAdapter
{
	public static final int PAGE_SIZE = 8;
	private static final int COLUMNS = 4;

	private final Context context;
	private final int pageIndex;
	private final ArrayList<String> urls = new ArrayList<>();
	private int alpha = 255;

	public SpaceImageAdapter(Context context, int pageIndex)
	{
		this.context = context;
		this.pageIndex = pageIndex;
	}

	/** The whole list of photo urls; this page shows its own slice of it. */
	public void setImageUrls(ArrayList<String> all)
	{
		urls.clear();
		if (all != null)
		{
			int from = Math.min(pageIndex * PAGE_SIZE, all.size());
			urls.addAll(all.subList(from, Math.min(from + PAGE_SIZE, all.size())));
		}
		notifyDataSetChanged();
	}

	/** 0 (transparent) to 255 (opaque). */
	public void setAlpha(int alpha)
	{
		this.alpha = alpha;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return urls.size();
	}

	@Override
	public Object getItem(int position)
	{
		return urls.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return pageIndex * PAGE_SIZE + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PaintView image = (PaintView) convertView;
		if (image == null)
		{
			int width = parent.getWidth() > 0 ? parent.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
			image = new PaintView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, width / COLUMNS));
		}
		image.setImageAlpha(alpha);
		String url = urls.get(position);
		if (url != null)
		{
			image.setUri(Uri.parse(url)).loadImage();
		}
		return image;
	}
}
