package com.welvavan.ui.itemadapter.theme;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.data.theme.ThemeStyle;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Themes three to a row: the first preview picture, the title and the state (in use, owned, free
 * or the price in credits). A theme opens its detail page.
 */
public class ThemeAdapter extends BaseAdapter implements GameItemListener {
    private static final int COLUMNS = 3;
    private static final int[] CELLS = {R.id.theme_cell0, R.id.theme_cell1, R.id.theme_cell2};

    private final Context context;
    private final List<ThemeStyle> themes = new ArrayList<>();
    private final List<Integer> obtainedIds = new ArrayList<>();
    private int selectId;
    private int imageHeight;

    public ThemeAdapter(Context context) {
        this.context = context;
    }

    /** clear: the page replaces the list; otherwise it is appended. */
    public void setData(List<ThemeStyle> data, boolean clear, List<Integer> obtained) {
        if (clear) {
            themes.clear();
        }
        if (data != null) {
            themes.addAll(data);
        }
        obtainedIds.clear();
        if (obtained != null) {
            obtainedIds.addAll(obtained);
        }
        notifyDataSetChanged();
    }

    public void setSelectId(int themeId) {
        selectId = themeId;
        notifyDataSetChanged();
    }

    public void setImageHeight(int height) {
        imageHeight = height;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (themes.size() + COLUMNS - 1) / COLUMNS;
    }

    @Override
    public Object getItem(int position) {
        return themes.get(position * COLUMNS);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_theme_row, parent, false);
        for (int i = 0; i < COLUMNS; i++) {
            View cell = row.findViewById(CELLS[i]);
            int index = position * COLUMNS + i;
            if (index >= themes.size()) {
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            cell.setVisibility(View.VISIBLE);
            bindCell(cell, themes.get(index));
        }
        return row;
    }

    private void bindCell(View cell, final ThemeStyle theme) {
        PaintView image = (PaintView) cell.findViewById(R.id.iv_theme_image);
        if (imageHeight > 0) {
            image.getLayoutParams().height = imageHeight;
        }
        if (!StringUtils.isEmptyList(theme.imgList)) {
            image.setVisibility(View.VISIBLE);
            image.setUri(Uri.parse(theme.imgList.get(0))).loadImage();
        } else {
            image.setVisibility(View.INVISIBLE);
        }
        ((TextView) cell.findViewById(R.id.tv_theme_title)).setText(theme.title);
        String state;
        if (theme.id == selectId) {
            state = "使用中";
        } else if (obtainedIds.contains(theme.id)) {
            state = "已拥有";
        } else if (theme.model == 0) {
            state = "免费";
        } else {
            state = theme.price + "积分";
        }
        ((TextView) cell.findViewById(R.id.tv_theme_state)).setText(state);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openThemeDetail(context, theme, theme.id == selectId);
            }
        });
    }

    @Override
    public void applySkin(ListViewSkinSetter setter) {
        setter.textColor(R.id.tv_theme_title, R.attr.textColorPrimaryNew)
                .textColor(R.id.tv_theme_state, R.attr.textColorGreen);
    }
}
