package com.welvavan.ui.itemadapter.category;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.data.category.CategoryForum;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.res.R;

import java.util.ArrayList;

/**
 * Rows of the forum list (CategoryForumListActivity): a forum's icon and title. The list is the
 * activity's table list, filled by its request.
 */
public class CategoryForumItemAdapter extends BaseAdapter implements GameItemListener {

    private final Activity activity;
    private final ArrayList<Object> items;

    public CategoryForumItemAdapter(Activity activity, ArrayList<Object> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_category_forum_row, parent, false);
        }
        CategoryForum forum = (CategoryForum) items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_forum_title)).setText(forum.title);
        ActivityLauncher.loadImageRounded((PaintView) convertView.findViewById(R.id.iv_forum_icon), forum.icon,
                ActivityLauncher.dipToPx(activity, 6));
        return convertView;
    }

    @Override
    public void applySkin(ListViewSkinSetter setter) {
        setter.background(R.id.tv_forum_title, R.attr.listSelector)
                .textColor(R.id.tv_forum_title, R.attr.textColorPrimaryNew);
    }
}
