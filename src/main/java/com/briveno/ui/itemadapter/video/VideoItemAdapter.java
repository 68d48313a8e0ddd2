/*
 * Fills include_video_item cells with a video's cover, release text and name, and opens the
 * video's detail screen on tap; the class is both the grid's adapter and its item click listener.
 * Cover size is computed once from the screen width when the adapter is built.
 */
package com.briveno.ui.itemadapter.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.briveno.R;
import com.briveno.api.data.video.VideoBrief;
import com.welvavan.framework.base.utils.StringUtils;
import com.briveno.utils.UIHelper;
import com.welvavan.widget.NetImageView;

import java.util.List;

public class VideoItemAdapter extends ArrayAdapter<VideoBrief> implements AdapterView.OnItemClickListener{
	private int imgWidth, imgHeight;
	
	public VideoItemAdapter(Context context, List<VideoBrief> objects) {
		super(context, R.layout.include_video_item, R.id.title, objects);
		// Each cover is a third of the screen width and 1.3 times as tall, e.g. 1080 px gives 360
		// × 468 (the cast truncates the height).
		imgWidth = UIHelper.getScreenPixWidth(context) / 3;
		imgHeight = (int) (imgWidth * 1.3);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		VideoBrief data = getItem(position);
		
		NetImageView imgVideo = (NetImageView) v.findViewById(R.id.imgVideo);
		// The size is applied on every bind, so recycled cells also get these dimensions.
		imgVideo.getLayoutParams().width = imgWidth;
		imgVideo.getLayoutParams().height = imgHeight;
		
		imgVideo.loadImage(data.getUrl());
		TextView pubRelease = (TextView) v.findViewById(R.id.pubRelease);
		// The release text is passed through getLimitString with a limit of 10.
		pubRelease.setText(StringUtils.getLimitString(data.getPubRelease(), 10));
		
		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText(data.getName());
		
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes this adapter's own list, which is why the grid must use this same
		// adapter as its click listener.
		VideoBrief data = getItem(position);
		UIHelper.startVideoDetail(this.getContext(), data);
	}
	
}
