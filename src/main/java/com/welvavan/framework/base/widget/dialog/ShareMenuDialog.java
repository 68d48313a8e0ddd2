/*
 * Shows a grid of share targets in a custom-view dialog with a cancel button, coloured for day or
 * night mode. The constructor hands a copy of the items to an adapter. show inflates the layout,
 * sets the column count and colours, and passes the view to DialogHelper.showCustomView, keeping
 * the returned dialog in a field. Both the cancel button and each item icon dismiss that stored
 * dialog; an icon click first reports the item's index to the listener.
 */
package com.welvavan.framework.base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.framework.AppConfig;
import com.welvavan.ui.component.R;

import java.util.ArrayList;
import java.util.List;

public class ShareMenuDialog
{
	private boolean nightMode;
	/**
	 * Null until show runs; each call to show replaces it with the newly shown dialog.
	 */
	private Dialog dialog;
	private MenuAdapter adapter;
	private int columnCount;

	public ShareMenuDialog(ArrayList<MenuItem2> menuItemList, OnMenuItemClickListener listener, boolean nightMode, int column)
    {
		columnCount = column;
		this.nightMode = nightMode;
		adapter = new MenuAdapter(listener, this.nightMode);
        // The list is copied, so later changes to the caller's list do not alter the grid.
        adapter.setItems(new ArrayList<MenuItem2>(menuItemList));
    }

	public void show(Context context)
	{
		View merge = View.inflate(context, R.layout.layout_common_share_dialog, null);
		GridView shareGirdView = (GridView) merge.findViewById(R.id.lvSharePopDlgItemList);
		shareGirdView.setNumColumns(columnCount);
		shareGirdView.setAdapter(adapter);
		
		TextView btnCancel = (TextView) merge.findViewById(R.id.tvSharePopDlgBtnCancel);
		//colors of night mode
		if (this.nightMode)
		{
			// Colours are resolved through the application context from AppConfig, not through the
			// context passed to show.
			shareGirdView.setBackgroundColor(AppConfig.getInstance().getAppContext().getResources()
					.getColor(R.color.textcolor_common_menu_dialog_btn_night));
			btnCancel.setBackgroundResource(R.drawable.bg_btn_common_menu_night);
			btnCancel.setTextColor(AppConfig
					.getInstance().getAppContext().getResources()
					.getColor(R.color.common_menu_dialog_unfocus_text_color_night));
			
			merge.findViewById(R.id.tvSharePopDlgBtnCancelLine)
				 .setBackgroundResource(R.color.common_menu_dialog_divide_line_color_night);
		}
		else
		{
			shareGirdView.setBackgroundColor(AppConfig.getInstance().getAppContext().getResources()
					.getColor(R.color.textcolor_common_menu_dialog_btn_day));
			
			btnCancel.setBackgroundResource(R.drawable.bg_btn_common_menu_day);
			btnCancel.setTextColor(AppConfig
					.getInstance().getAppContext().getResources()
					.getColor(R.color.common_menu_dialog_unfocus_text_color_day));
			
			merge.findViewById(R.id.tvSharePopDlgBtnCancelLine)
					.setBackgroundResource(R.color.common_menu_dialog_divide_line_color);
		}
		
		
		// The dialog field is read at click time; it is assigned at the end of this method, before
		// the user can click.
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog = DialogHelper.showCustomView(merge);
	}
	
	public interface OnMenuItemClickListener
	{
		void onItemClick(int index);
	}

	/**
	 * An inner class rather than a static one, so item clicks can reach and dismiss the outer
	 * dialog.
	 */
	private class MenuAdapter extends BaseAdapter
	{
		private List<MenuItem2> items;
		private OnMenuItemClickListener listener;
		private boolean nightMode;

		public MenuAdapter(OnMenuItemClickListener listener, boolean canNightMode)
		{
			nightMode = canNightMode;
			this.listener = listener;
		}

		public void setItems(List<MenuItem2> objects)
		{
			this.items = objects;
		}
		
		@Override
		public Object getItem(int position)
		{
			return getItemAt(position);
		}
		
		@Override
		public int getCount()
		{
			// Reports 0 items until setItems has been called.
			return items == null ? 0 : items.size();
		}

		public MenuItem2 getItemAt(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view;
			MenuViewHolder holder;
			// A new row is inflated and given its backgrounds once, and its holder is stored as
			// the view's tag; a recycled row takes its holder back from the tag. The backgrounds
			// depend only on nightMode, so they stay correct when the row is reused.
			if (convertView == null)
			{
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				view = inflater.inflate(R.layout.layout_common_share_dialog_item, parent, false);

				holder = new MenuViewHolder();
				holder.container = (LinearLayout) view.findViewById(R.id.rlySharePopDlgItem);
				holder.thumbnail = (ImageView) view.findViewById(R.id.ivSharePopDlgItemImage);
				holder.title = (TextView) view.findViewById(R.id.tvSharePopDlgItemName);
				
				holder.container.setBackgroundResource( nightMode ? 
						R.drawable.bg_btn_common_menu_night : R.drawable.bg_btn_common_menu_day);
				holder.title.setBackgroundResource( nightMode ? 
						R.drawable.bg_btn_common_menu_night : R.drawable.bg_btn_common_menu_day);
				view.setTag(holder);
			}
			else
			{
				view = convertView;
				holder = (MenuViewHolder) view.getTag();
			}

			bindView(view, holder, getItemAt(position));
			return view;
		}

		public void bindView(View view, MenuViewHolder holder, MenuItem2 item)
		{
			holder.title.setText(item.name);
			// The click handler reads the item back from this tag at click time.
			holder.thumbnail.setTag(item);
			// The default colour is set first, so a recycled row does not keep a previous item's
			// colour override.
			if (nightMode)
			{
				holder.title.setTextColor(view.getResources().getColor(R.color.common_menu_dialog_unfocus_text_color_night));
			}
			else
			{
				holder.title.setTextColor(view.getResources().getColor(R.color.common_menu_dialog_unfocus_text_color_day));
			}
			
			// textColor is a colour resource id resolved with getColor; 0 keeps the day or night
			// default.
			if ( item.textColor != 0 )
				holder.title.setTextColor(view.getResources().getColor(item.textColor));
			
			holder.thumbnail.setImageDrawable(item.icon);
			// Only the icon is clickable, not the title or the container.
			holder.thumbnail.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					MenuItem2 item = (MenuItem2) v.getTag();

					if (listener != null)
						listener.onItemClick(item.index);

					dialog.dismiss();
				}
			});
		}

		class MenuViewHolder
		{
			LinearLayout container;
			ImageView thumbnail;
			TextView title;
		}
	}
	
	//name-string   index-id    textcolor-id        icon-drawable
	public static class MenuItem2
	{
	    public String name;
	    public int index;
	    public int textColor;
	    public Drawable icon;
	    
	    /**
	     * inBackground is stored as the icon drawable; inTextColor is a colour resource id, or 0
	     * for the default colour.
	     */
	    public MenuItem2(String inName, int inIndex, Drawable inBackground, int inTextColor)
	    {
	        name = inName;
	        index = inIndex;
	        textColor = inTextColor;
	        icon = inBackground;
	    }
	}
}
