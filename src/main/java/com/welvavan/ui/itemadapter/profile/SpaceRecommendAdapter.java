package com.welvavan.ui.itemadapter.profile;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.profile.ProfileSpaceStyle;
import com.welvavan.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile space backgrounds three to a row: picture, description and state (in use, owned, free,
 * or the price). In the store the owned ones are marked. A background opens the detail pager at
 * its place.
 */
public class SpaceRecommendAdapter extends BaseAdapter implements GameItemListener {
    private static final int COLUMNS = 3;
    private static final int[] CELLS = {R.id.theme_cell0, R.id.theme_cell1, R.id.theme_cell2};

    private final Context context;
    private final ArrayList<ProfileSpaceStyle> spaces = new ArrayList<>();
    private final List<Integer> obtainedIds = new ArrayList<>();
    private int selectedSpaceId;
    private int imageHeight;
    private boolean showObtainedMark;
    private boolean storeMode;

    public SpaceRecommendAdapter(Context context) {
        this.context = context;
    }

    public void setSpaceList(List<ProfileSpaceStyle> list) {
        spaces.clear();
        if (list != null) {
            spaces.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setSpaceListAndObtainedIds(List<ProfileSpaceStyle> list, List<Integer> obtained) {
        obtainedIds.clear();
        if (obtained != null) {
            obtainedIds.addAll(obtained);
        }
        setSpaceList(list);
    }

    public void setSelectedSpaceId(int spaceId) {
        selectedSpaceId = spaceId;
        notifyDataSetChanged();
    }

    public void setImageHeight(int height) {
        imageHeight = height;
        notifyDataSetChanged();
    }

    public void setShowObtainedMark(boolean show) {
        showObtainedMark = show;
    }

    /** In the store the detail pages return to the theme center. */
    public void setStoreMode(boolean storeMode) {
        this.storeMode = storeMode;
    }

    @Override
    public int getCount() {
        return (spaces.size() + COLUMNS - 1) / COLUMNS;
    }

    @Override
    public Object getItem(int position) {
        return spaces.get(position * COLUMNS);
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
            final int index = position * COLUMNS + i;
            if (index >= spaces.size()) {
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            cell.setVisibility(View.VISIBLE);
            ProfileSpaceStyle space = spaces.get(index);
            PaintView image = (PaintView) cell.findViewById(R.id.iv_theme_image);
            if (imageHeight > 0) {
                image.getLayoutParams().height = imageHeight;
            }
            if (StringUtils.isNotEmpty(space.imgurl)) {
                image.setUri(Uri.parse(space.imgurl)).loadImage();
            } else {
                image.setUri(Uri.EMPTY).loadImage();
            }
            ((TextView) cell.findViewById(R.id.tv_theme_title)).setText(space.desc);
            String state;
            if (space.id == selectedSpaceId) {
                state = "使用中";
            } else if (showObtainedMark && obtainedIds.contains(space.id)) {
                state = "已拥有";
            } else if (space.model == 0) {
                state = "免费";
            } else if (space.model == 1) {
                state = space.price + (space.integralNick == null ? "积分" : space.integralNick);
            } else {
                state = "兑换码";
            }
            ((TextView) cell.findViewById(R.id.tv_theme_state)).setText(state);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.openSpaceStyleDetailFull(context, selectedSpaceId, index, spaces, storeMode);
                }
            });
        }
        return row;
    }

    @Override
    public void applySkin(ListViewSkinSetter setter) {
        setter.textColor(R.id.tv_theme_title, R.attr.textColorPrimaryNew)
                .textColor(R.id.tv_theme_state, R.attr.textColorGreen);
    }
}
