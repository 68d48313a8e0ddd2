package com.welvavan.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briveno.R;
import com.skin.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of choices under an optional title; a tapped entry goes to the listener, which closes the
 * dialog when it is done.
 */
public class MenuDialog extends Dialog
{
	private final List<MenuItem2> items = new ArrayList<>();
	private final MenuItemArrayAdapter adapter;
	private MenuItemClickListener listener;

	public MenuDialog(Context context, String title)
	{
		super(context, ThemeUtils.getDialogTheme());
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(ThemeUtils.getColor(context, R.attr.normalBackgroundSecondary));
		if (!TextUtils.isEmpty(title)) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setGravity(Gravity.CENTER_VERTICAL);
			titleView.setPadding(pad, pad, pad, pad);
			titleView.setTextColor(ThemeUtils.getColor(context, R.attr.textColorPrimaryNew));
			root.addView(titleView);
		}
		ListView list = new ListView(context);
		adapter = new MenuItemArrayAdapter(context, 0, items);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (listener != null) {
					listener.onMenuItemClick(items.get(position));
				}
			}
		});
		root.addView(list);
		setContentView(root);
		setCanceledOnTouchOutside(true);
	}

	public void setMenuItems(List<MenuItem2> menuItems)
	{
		items.clear();
		if (menuItems != null) {
			items.addAll(menuItems);
		}
		adapter.notifyDataSetChanged();
	}

	public void setMenuItemClickListener(MenuItemClickListener listener)
	{
		this.listener = listener;
	}

	public interface MenuItemClickListener
	{
		void onMenuItemClick(MenuItem2 item);
	}
}
