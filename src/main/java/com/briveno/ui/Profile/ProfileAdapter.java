/*
 * Supplies a fixed eight-row menu for the profile page, each row an icon and a title, with no
 * backing data. isOther switches the labels of rows 1 to 4 to the other-user strings and hides the
 * message row and the logout row. Row 6 stays an invisible spacer.
 */
package com.briveno.ui.Profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveno.R;

public class ProfileAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private boolean isOther = false;
	private int redColor;
	private int textColor;

	public ProfileAdapter(Context context, boolean isOther) {
		this.isOther = isOther;
		mInflater = LayoutInflater.from(context);
		redColor = context.getResources().getColor(R.color.red_text_color);
		textColor = context.getResources().getColor(R.color.text_color);
	}

	@Override
	public int getCount() {
		// Eight rows, indexed 0 to 7 in getView; the click positions in ProfileActivity run one
		// higher.
		return 8;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_space_row, null);
		}

		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

		TextView title = (TextView) convertView.findViewById(R.id.title);
		// The row layout is shared with the download row, whose labels these rows hide.
		convertView.findViewById(R.id.down).setVisibility(View.GONE);
		convertView.findViewById(R.id.fin).setVisibility(View.GONE);
		// Visibility, like the icon and text color below, is reset on every call because a
		// recycled row may come from the spacer, a hidden row, or the red logout row.
		convertView.setVisibility(View.VISIBLE);
		icon.setVisibility(View.VISIBLE);

		switch (position) {
		case 0:
			icon.setImageResource(R.drawable.my_message_icon);
			title.setText("我的消息");
			title.setTextColor(textColor);
			if (isOther) convertView.setVisibility(View.GONE);
			break;
		case 1:
			icon.setImageResource(R.drawable.my_publish_icon);
			title.setText(R.string.my_topics);
			title.setTextColor(textColor);
			if (isOther) title.setText(R.string.his_topics);
			break;
		case 2:
			icon.setImageResource(R.drawable.my_comment_icon);
			title.setText(R.string.my_comments);
			title.setTextColor(textColor);
			if (isOther) title.setText(R.string.his_comments);
			break;
		case 3:
			icon.setImageResource(R.drawable.my_favorite);
			title.setText(R.string.my_favorite);
			title.setTextColor(textColor);
			if (isOther) title.setText(R.string.his_favorite);
			break;
		case 4:
			icon.setImageResource(R.drawable.my_favorite);
			title.setText(R.string.my_favorite_article);
			title.setTextColor(textColor);
			if (isOther) title.setText(R.string.his_favorite_article);
			break;
		case 5:
			icon.setImageResource(R.drawable.my_gift_icon);
			title.setText(R.string.exchange_center);
			title.setTextColor(textColor);
			break;
		case 6:
			// INVISIBLE keeps the row's height as a gap, unlike the GONE used for hidden rows.
			convertView.setVisibility(View.INVISIBLE);
			break;
		case 7:
			// The logout row shows text only, in red.
			icon.setVisibility(View.GONE);
			title.setText("退出帐号");
			title.setTextColor(redColor);
			if (isOther) convertView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		return convertView;
	}

}
