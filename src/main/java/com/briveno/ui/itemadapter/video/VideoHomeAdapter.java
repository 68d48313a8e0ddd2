/*
 * Lists video categories, one row per category, each showing the category name, a "more" link and
 * a non-scrolling grid of that category's videos. getView reuses include_video_home_item rows and
 * tags the "more" link with its category, so the single shared JumpMoreOnClick can tell which
 * category was tapped. Every bind builds a fresh VideoItemAdapter that acts as both the grid's
 * adapter and its item click listener.
 */
package com.briveno.ui.itemadapter.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briveno.R;
import com.briveno.api.data.video.VideoCategory;
import com.briveno.utils.UIHelper;
import com.welvavan.widget.listview.GridViewNotScroll;

import java.util.List;

/**
 * 视频分类列表适配器
 * 
 */
public class VideoHomeAdapter extends BaseAdapter {
	private List<Object> objs;
	private LayoutInflater mInflater = null;
	
	private JumpMoreOnClick jumpMoreOnClick = new JumpMoreOnClick();
	private Context context;
	
	public VideoHomeAdapter(Context context,
                            List<Object> objects) {
		objs = objects;
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}


    @Override
    public int getCount() {
        return objs.size();
    }

    @Override
    public Object getItem(int position) {
        return objs.get(position);
    }

    @Override
    public long getItemId(int position) {
    	// The row ID is the category ID, so every item must be a VideoCategory or this cast
    	// throws.
    	VideoCategory category = (VideoCategory) getItem(position);
        return (category.getCateID());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if(convertView == null) {
    		convertView = mInflater.inflate(R.layout.include_video_home_item, null);
    	}
    	VideoCategory category = (VideoCategory) getItem(position);
    	
    	TextView jumpVideo = (TextView) convertView.findViewById(R.id.jumpVideo);
    	// The tag is reset on every bind so a recycled row's link opens the category it now shows.
    	jumpVideo.setTag(category);
    	jumpVideo.setOnClickListener(jumpMoreOnClick);
    	TextView videoCate = (TextView) convertView.findViewById(R.id.videoCate);
    	videoCate.setText(category.getName());
    	
    	GridViewNotScroll video = (GridViewNotScroll) convertView.findViewById(R.id.video);
    	// A new grid adapter is made per bind because each category carries its own video list.
    	VideoItemAdapter gridAdapter = new VideoItemAdapter(context, category.getVideos());
    	video.setAdapter(gridAdapter);
    	// The same adapter handles taps, so the position it receives indexes this category's
    	// videos.
    	video.setOnItemClickListener(gridAdapter);
    	
		return convertView;
    }

    /**
     * 更多按钮
     *
     */
	private class JumpMoreOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			VideoCategory category = (VideoCategory) v.getTag();
			// The null check skips views that were never tagged with a category.
			if(category != null) {
				UIHelper.startVideoList(context, category);
			}
		}
		
	}
}
