package com.welvavan.ui.itemadapter.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.HTApplication;
import com.welvavan.bbs.R;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.service.DownloadService;
import com.welvavan.widget.NetImageView;

import java.util.List;

/**
 * Renders a flat list where each TopicCategory's type picks the row style: header, spacer,
 * placeholder, or a clickable category with an unread badge.
 */
public class ClassItemAdapter extends ArrayAdapter<TopicCategory>
{

	Context ctx = null;
	public static final int TYPE_HEADER = 1;
	public static final int TYPE_CATEGORY = 2;
	public static final int TYPE_SPACER = -2;
	public static final int TYPE_PLACEHOLDER = -3;


	public ClassItemAdapter(Context context, List<TopicCategory> objects) {
		// ArrayAdapter inflates item_class and writes each item's toString() into the title view.
		// Category rows overwrite that text below.
		super(context, R.layout.item_class, R.id.title, objects);
		ctx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{


		final View view = super.getView(position, convertView, parent);

		final TopicCategory category = getItem(position);

		FrameLayout logoframLayout = (FrameLayout)view.findViewById(R.id.fl_logo);
		final NetImageView logo = (NetImageView)view.findViewById(R.id.logo);
		TextView title = (TextView)view.findViewById(R.id.title);
		TextView msg = (TextView) view.findViewById(R.id.msg);
		TextView typeName = (TextView)view.findViewById(R.id.typeName);
		View split = view.findViewById(R.id.split);
		
		// The badge starts hidden on every bind, so a recycled row shows it only when the count
		// below is above zero.
		msg.setVisibility(View.GONE);	
		
		// header
		if(category.getType() == TYPE_HEADER)
		{
			split.setVisibility(View.GONE);
			typeName.setVisibility(View.VISIBLE);
			typeName.setText(category.getTitle());
			logoframLayout.setVisibility(View.GONE);
			logo.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			
			view.findViewById(R.id.rl_cate).setClickable(false);
			view.findViewById(R.id.rl_cate).setBackgroundResource(R.color.background_tag);
		}
		// spacer
		else if(category.getType() == TYPE_SPACER)
		{
			split.setVisibility(View.GONE);
			typeName.setVisibility(View.INVISIBLE);
			logoframLayout.setVisibility(View.GONE);
			logo.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			
			view.findViewById(R.id.rl_cate).setClickable(false);
			view.findViewById(R.id.rl_cate).setBackgroundResource(R.color.background_tag);
		}
		// placeholder
		else if(category.getType() == TYPE_PLACEHOLDER)
		{
			split.setVisibility(View.INVISIBLE);
			typeName.setVisibility(View.INVISIBLE);
			logoframLayout.setVisibility(View.INVISIBLE);
			logo.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			
			view.findViewById(R.id.rl_cate).setClickable(false);
			view.findViewById(R.id.rl_cate).setBackgroundResource(R.color.background_normal);
		}
		// normal item
		else
		{
			// The split line shows on even positions only.
			if(position % 2 ==0)
				split.setVisibility(View.VISIBLE);
			else
				split.setVisibility(View.INVISIBLE);

			typeName.setVisibility(View.GONE);

			logo.setDefaultImage(R.drawable.discover_pic);
			logo.loadImage(category.getIcon());
			title.setText(category.getTitle());
			// Counts above 99 are capped in the badge: 150 shows "99+" and 42 shows "42". A count
			// of 0 leaves the badge hidden.
			if(category.getTipMsg() > 99)
				msg.setText("99+");
			else
				msg.setText(String.valueOf(category.getTipMsg()));
			if(category.getTipMsg() > 0)
				msg.setVisibility(View.VISIBLE);
			view.findViewById(R.id.rl_cate).setBackgroundResource(R.drawable.bglistitem_selector_topic);


			view.findViewById(R.id.rl_cate).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The counter is cleared on the item and app-wide before the category opens,
					// so the badge is gone when the user comes back.
					category.setTipMsg(0L);
					view.findViewById(R.id.msg).setVisibility(View.GONE);
					DownloadService.notifyTipCleared();
					HTApplication.setClassMsgCount(0L);
					ActivityLauncher.openTopicListDrawer(ctx, category.getCategoryID());
				}
			});
		
		}

		return view;
	}
}
