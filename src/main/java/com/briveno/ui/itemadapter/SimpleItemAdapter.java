package com.briveno.ui.itemadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briveno.R;
import com.welvavan.widget.NetImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the old version's lists: a title, an icon (none when it has no url) and a line of text.
 */
public abstract class SimpleItemAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<Object> list = new ArrayList<Object>();

	public SimpleItemAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	protected abstract String getTitle(Object item);

	protected abstract String getIcon(Object item);

	protected abstract CharSequence getText(Object item);

	public void setList(List<Object> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_class, parent, false);
		}
		Object item = getItem(position);
		((TextView) convertView.findViewById(R.id.title)).setText(getTitle(item));
		((TextView) convertView.findViewById(R.id.msg)).setText(getText(item));
		NetImageView logo = (NetImageView) convertView.findViewById(R.id.logo);
		String icon = getIcon(item);
		logo.setVisibility(icon == null || icon.length() == 0 ? View.GONE : View.VISIBLE);
		if (logo.getVisibility() == View.VISIBLE) {
			logo.loadImage(icon);
		}
		return convertView;
	}
}
