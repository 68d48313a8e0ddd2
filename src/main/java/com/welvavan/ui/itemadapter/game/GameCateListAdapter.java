package com.welvavan.ui.itemadapter.game;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.game.GameCateType;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.res.R;

import java.util.ArrayList;

/**
 * The game category page (ResourceCateFragment): the items come in pairs, one list row each.
 * A pair whose first id is -1 is a section title (its name) with a -2 spacer; an id of -3 is an
 * empty cell that pads a section to an even count. Ring entries (id 0) open the ring center;
 * other cells open the category list, with the entry's cateType (1 category, 0 area) as board.
 */
public class GameCateListAdapter extends BaseAdapter
{
	private final Context context;
	private final ArrayList<Object> items;

	public GameCateListAdapter(Context context, ArrayList<Object> items)
	{
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount()
	{
		return (items.size() + 1) / 2;
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position * 2);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	private GameCateType cell(int index)
	{
		return index < items.size() && items.get(index) instanceof GameCateType ? (GameCateType) items.get(index) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_game_cate_pair_row, parent, false);
		}
		GameCateType left = cell(position * 2);
		boolean section = left != null && left.getCateID() == -1;
		TextView sectionView = (TextView) convertView.findViewById(R.id.tv_cate_section);
		sectionView.setVisibility(section ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.ll_cate_cells).setVisibility(section ? View.GONE : View.VISIBLE);
		if (section)
		{
			sectionView.setText(left.getCateName());
		}
		else
		{
			bindCell(convertView.findViewById(R.id.cate_cell_left), left);
			bindCell(convertView.findViewById(R.id.cate_cell_right), cell(position * 2 + 1));
		}
		return convertView;
	}

	private void bindCell(View cellView, final GameCateType item)
	{
		if (item == null || item.getCateID() < 0)
		{
			cellView.setVisibility(View.INVISIBLE);
			cellView.setOnClickListener(null);
			return;
		}
		cellView.setVisibility(View.VISIBLE);
		((TextView) cellView.findViewById(R.id.tv_cate_name)).setText(item.getCateName());
		PaintView icon = (PaintView) cellView.findViewById(R.id.iv_cate_icon);
		if (item.getImgUrl() != null)
		{
			icon.setUri(Uri.parse(item.getImgUrl())).loadImage();
		}
		cellView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (item.getCateID() == 0)
				{
					ActivityLauncher.openRingCenter(context);
				}
				else
				{
					ActivityLauncher.openCategoryList(context, item.getCateType(), item.getCateID(), item.getCateName());
				}
			}
		});
	}
}
