/*
 * Shows a flat list of videos three to a row: each list row is a three-column GridViewNotScroll
 * built in code and given a VideoItemAdapter over that row's slice. The row count is the item
 * count divided by three, rounded up. Every item must be a VideoBrief.
 */
package com.briveno.ui.itemadapter.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.briveno.R;
import com.briveno.api.data.video.VideoBrief;
import com.briveno.utils.UIHelper;
import com.welvavan.widget.listview.GridViewNotScroll;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {
	private List<Object> objs;
	private LayoutInflater mInflater = null;
	private Context context;
	
	public VideoListAdapter(Context context,
                            List<Object> objects) {
		objs = objects;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is assumed to be a grid made here; only on the first bind is one created
		// and styled with 5 dp padding and spacing.
		GridViewNotScroll grid = (GridViewNotScroll) convertView;
		
		if(grid == null) {
			grid = new GridViewNotScroll(context);
			grid.setBackgroundResource(R.color.white);
			grid.setNumColumns(3);
			int dp_5 = UIHelper.dipToPx(context, 5);
			grid.setPadding(dp_5, dp_5, dp_5, dp_5);
			grid.setHorizontalSpacing(dp_5);
			grid.setVerticalSpacing(dp_5);
		    Drawable sel = context.getResources().getDrawable(R.drawable.bglistitem_selector_topic);
		    grid.setSelector(sel);
		}
		
		// each row shows up to three videos
		List<VideoBrief> videos = new ArrayList<VideoBrief>();
		for(int i = 0;  i < 3; ++i) {
			// Row position maps to indices position*3 to position*3+2; e.g. with 7 videos, row 2
			// asks for 6, 7 and 8, and the size check keeps only 6.
			int pos = position * 3 + i;
			if(pos < objs.size()) {
				videos.add((VideoBrief) objs.get(pos));
			}
		}
		VideoItemAdapter gridAdapter = new VideoItemAdapter(context, videos);
    	grid.setAdapter(gridAdapter);
    	grid.setOnItemClickListener(gridAdapter);
    	
		return grid;
	}

	@Override
	public int getCount() {
		// This is ceiling division: 7 items give 2 plus 1 for the remainder, so 3 rows; 6 give 2;
		// 0 give 0.
		int icount = objs.size() / 3;
		if(objs.size() % 3 > 0) {
			++icount;
		}
		return icount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the first video of the row, not the whole slice.
		return objs.get(position*3);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports ID 0.
		return 0l;
	}
	
}
