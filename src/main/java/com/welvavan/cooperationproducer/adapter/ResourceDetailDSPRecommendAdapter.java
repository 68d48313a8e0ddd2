package com.welvavan.cooperationproducer.adapter;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.cooperationproducer.DSPGameDetailActivity;
import com.welvavan.cooperationproducer.data.DSPGameListInfo;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.skin.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The partner (DSP) games recommended on a DSP game's detail page, as grid cells: icon and name.
 * A tap opens that game's DSP detail page.
 */
public class ResourceDetailDSPRecommendAdapter extends BaseAdapter {
    private final FragmentActivity activity;
    private final List<DSPGameListInfo.DSPGameInfo> games = new ArrayList<>();

    public ResourceDetailDSPRecommendAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setData(List<DSPGameListInfo.DSPGameInfo> games) {
        this.games.clear();
        if (games != null) {
            this.games.addAll(games);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public DSPGameListInfo.DSPGameInfo getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            int padding = DensityUtils.dipToPx(activity, 6);
            LinearLayout cell = new LinearLayout(activity);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(padding, padding, padding, padding);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new Holder();
            holder.icon = new PaintView(activity);
            int size = DensityUtils.dipToPx(activity, 56);
            cell.addView(holder.icon, new LinearLayout.LayoutParams(size, size));
            holder.name = new TextView(activity);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.name.setSingleLine(true);
            holder.name.setEllipsize(TextUtils.TruncateAt.END);
            holder.name.setGravity(Gravity.CENTER);
            holder.name.setPadding(0, padding, 0, 0);
            cell.addView(holder.name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (Holder) convertView.getTag();
        }
        final DSPGameListInfo.DSPGameInfo game = getItem(position);
        String icon = game.icon;
        String name = null;
        if (game.app_info != null) {
            name = game.app_info.name;
        }
        holder.icon.setUri(UriUtils.getUri(icon)).setRadius(DensityUtils.dipToPx(activity, 12)).loadImage();
        holder.name.setText(name);
        holder.name.setTextColor(ThemeUtils.isDayMode() ? 0xFF333333 : 0xFF969696);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DSPGameDetailActivity.launch(activity, game);
            }
        });
        return convertView;
    }

    private static class Holder {
        PaintView icon;
        TextView name;
    }
}
