/*
 * Lists FeedItem entries, each with a title, a tip and a check box, and keeps at most one item
 * chosen by its id in selectedId. Tapping a check box stores that item's id and redraws, so every
 * box is re-checked from selectedId instead of keeping its own toggle. setSelectId and getSelectId
 * let the caller set and read the choice.
 */
package com.welvavan.ui.itemadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvavan.data.FeedItem;
import com.welvavan.res.R;

import java.util.ArrayList;

/**
 * 反馈界面列表适配器
 */
public class FeedAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<FeedItem> feedItems = new ArrayList<>();
	/**
	 * Starts at -1, so no box is checked unless an item's id equals -1.
	 */
	private int selectedId = -1;

	public FeedAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return feedItems.size();
	}

	public FeedItem getFeedItem(int position) {
		return feedItems.get(position);
	}

    @Override
    public Object getItem(int i) {
        return getFeedItem(i);
    }

    @Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedViewHolder holder = null;
		// Final so the click listener created below captures this row's item.
		final FeedItem data = getFeedItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_feedback, parent, false);
			holder = new FeedViewHolder();
			holder.titleView = (TextView)convertView.findViewById(R.id.tv_title);
			holder.tipView = (TextView)convertView.findViewById(R.id.tv_tip);
			holder.mCheckBox = (CheckBox)convertView.findViewById(R.id.check_box);
			holder.dividerView = convertView.findViewById(R.id.divider);
			convertView.setTag(holder);
		}else {
			holder = (FeedViewHolder)convertView.getTag();
		}
		
		holder.titleView.setText(data.getTitle());
		holder.tipView.setText(data.getTip());
		// Set both ways so a recycled row drops the previous item's check.
		holder.mCheckBox.setChecked(selectedId == data.getId());
		// Hides the divider only below the last row: with three items, positions 0 and 1 show it
		// and position 2 hides it.
		holder.dividerView.setVisibility(position == feedItems.size() - 1 ? View.GONE : View.VISIBLE);
		
		// A new listener is attached on each bind, replacing the one left on a recycled check box.
		holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedId = data.getId();
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
	
	public void setSelectId(int selectId) {
		this.selectedId = selectId;
		notifyDataSetChanged();
	}
	
	/**
	 * Copies the given entries into the adapter's own list, so later changes to the caller's list
	 * are not shown.
	 */
	public void setFeedItems(ArrayList<FeedItem> data) {
		feedItems.clear();
		feedItems.addAll(data);
		notifyDataSetChanged();
	}
	
	public int getSelectId() {
		return selectedId;
	}

    public static class FeedViewHolder{
        TextView titleView;
        TextView tipView;
        CheckBox mCheckBox;
        View dividerView;
    }

}
