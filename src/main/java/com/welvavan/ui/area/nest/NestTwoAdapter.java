/*
 * Binds a list of nest articles to rows showing image, author, title, date and a play marker.
 * updateData replaces or extends the backing list and triggers a redraw. getView reuses rows
 * through a ViewHolder stored as the row tag. Each row's container carries its article as a tag,
 * and one shared click listener reads it to open either the browser or another nest, depending on
 * the article's style. Titles of articles recorded in ReadArtCache are drawn in the read colour.
 */
package com.welvavan.ui.area.nest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.http.toolbox.image.NetworkImageView;
import com.welvavan.framework.http.HttpConfig;
import com.welvavan.module.area.nest.NestData.NestArticle;
import com.welvavan.ui.home.ReadArtCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NestTwoAdapter extends BaseAdapter {

	/**
	 * The adapter's own list; addAll copies the caller's elements in, so later changes to the
	 * caller's list are not seen until updateData runs again.
	 */
	private List<NestArticle> articles = new ArrayList<NestArticle>();
	private Context context;
	
	public NestTwoAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * With clear true the list is replaced, otherwise the data is appended; notifyDataSetChanged
	 * makes the ListView query getCount and getView again.
	 */
	public void updateData(List<NestArticle> data, boolean clear) {
		if (clear) {
			articles.clear();
		}
		articles.addAll(data);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Object getItem(int position) {
		return getInfo(position);
	}
	
	public NestArticle getInfo(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its holder as its tag, so the findViewById lookups run
		// only when a row is first inflated.
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_game_recommend, parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.imageView = (NetworkImageView) convertView.findViewById(R.id.image);
			holder.containerView = convertView.findViewById(R.id.container);
			holder.playView = convertView.findViewById(R.id.play);
			convertView.setTag(holder);
		}
		NestArticle info = getInfo(position);
		holder.imageView.setImageUrl(info.logo, HttpConfig.getInstance().getImageLoader());
		holder.nameView.setText(context.getResources().getString(R.string.author) + info.author);
		holder.titleView.setText(info.title);
		// Opened articles are drawn in the read colour; the click listener records them and
		// redraws, so the colour changes right after a tap.
		if (ReadArtCache.getInstance().isRecorded(info.articleUrl)) {
			holder.titleView.setTextColor(context.getResources().getColor(R.color.art_readed_title));
		} else {
			holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
		}
		// createTime is turned into text and parsed back as milliseconds since the epoch; for
		// example, 86400000 formats as 1970-01-02 in UTC.
		holder.timeView.setText(formatDate(String.valueOf(info.createTime)));
		// The article is stored on the container's tag so the one shared listener can serve every
		// row.
		holder.containerView.setTag(info);
		holder.containerView.setOnClickListener(itemClickListener);
		// The play marker shows for any non-zero isVideo.
		holder.playView.setVisibility(info.isVideo == 0 ? View.GONE : View.VISIBLE);
		return convertView;
	}
	
	/**
	 * Returns an empty string when the text is not a number; the date is formatted in the device's
	 * default time zone.
	 */
	private String formatDate(String createTime) {
		String s = "";
		try {
			long time = Long.parseLong(createTime);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date dt = new Date(time);
			s = sdf.format(dt);
		} catch (NumberFormatException e) {}
		return s;
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NestArticle info = (NestArticle) v.getTag();
			if (info != null) {
				// Styles 0 and 5 mark the url as read, save the cache and redraw before opening
				// the browser. Styles 8 and 9 open a nest with the article's id, title, desc,
				// style and url. Any other style does nothing.
				switch (info.style) {
				case 0:
				case 5:
					ReadArtCache.getInstance().recordUrl(info.articleUrl);
					ReadArtCache.getInstance().saveCodes();
					notifyDataSetChanged();
					ActivityLauncher.openBrowser(v.getContext(), info.articleUrl, info.title);
					break;
				case 8:
					ActivityLauncher.openNest(v.getContext(), info.id, info.title, info.desc, info.style, info.articleUrl);
					break;
				case 9:
					ActivityLauncher.openNest(v.getContext(), info.id, info.title, info.desc, info.style, info.articleUrl);
					break;
				}
			}
		}
	};
	
	/**
	 * Keeps a row's views found once, so getView skips the lookups on recycled rows.
	 */
	private static class ViewHolder {
		private TextView nameView;
		private TextView titleView;
		private TextView timeView;
		private NetworkImageView imageView;
		private View containerView;
		private View playView;
	}
}
