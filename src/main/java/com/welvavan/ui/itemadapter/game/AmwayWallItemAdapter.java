/*
 * Displays a replaced-as-a-whole list of recommended entries, one row each, with a cover image,
 * logo, title, short description and size. setWallData copies the entries into the adapter's own
 * list and asks the list view to redraw. getView reuses rows through a holder stored in the view
 * tag, and bindView fills that holder for the current position. Tapping a row opens the resource
 * detail screen for that entry's app_id.
 */
package com.welvavan.ui.itemadapter.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.data.game.ResourceToolRecommend;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.resources.R;
import com.skin.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class AmwayWallItemAdapter extends BaseAdapter {

    /**
     * The adapter's own list: setWallData copies entries in, so adding to or removing from the
     * caller's list later does not change what is shown.
     */
    private final List<ResourceToolRecommend> wallItems = new ArrayList<>();
    private final Context mContext;

    @Override
    public Object getItem(int position) {
        return getWallItem(position);
    }

    public AmwayWallItemAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces rather than appends: the old entries are cleared first, so an empty list empties
     * the adapter. wallData must be non-null, because addAll throws on null.
     */
    public void setWallData(List<ResourceToolRecommend> wallData) {
        this.wallItems.clear();
        this.wallItems.addAll(wallData);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return wallItems.size();
    }

    /**
     * position must be in 0..getCount()-1; List.get throws otherwise.
     */
    public ResourceToolRecommend getWallItem(int position) {
        return wallItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an entry after setWallData reorders or
        // replaces the data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WallItemHolder holder;
        // A row is inflated and its child views looked up only once; recycled rows get their
        // holder back from the tag.
        if (convertView == null) {
            holder = new WallItemHolder();
            convertView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_amway_wall_layout, null);
            holder.coverView = (PaintView) convertView.findViewById(R.id.pv_cover);
            holder.freshCoverView = (PaintView) convertView.findViewById(R.id.pv_fresh_cover);
            holder.freshNameText = (TextView) convertView.findViewById(R.id.tv_fresh_name);
            holder.freshOrderText = (TextView) convertView.findViewById(R.id.tv_fresh_order);
            holder.splitView = convertView.findViewById(R.id.v_split);
            holder.sizeText = (TextView) convertView.findViewById(R.id.tv_apply_size);
            holder.clickContainer = convertView.findViewById(R.id.cl_container_layout);
            convertView.setTag(holder);
        } else {
            holder = (WallItemHolder) convertView.getTag();
        }
        bindView(holder, getWallItem(position));
        return convertView;
    }

    private void bindView(WallItemHolder holder, final ResourceToolRecommend itemData) {
        // The split colour is set on every bind, so a recycled row always matches the current day
        // or night mode.
        if (ThemeUtils.isDayMode()) {
            holder.splitView.setBackgroundColor(mContext.getResources().getColor(R.color.topic_filter_shadow_color));
        } else {
            holder.splitView.setBackgroundColor(mContext.getResources().getColor(R.color.color_split_dim_tertiary_night));
        }
        // Adds a megabyte suffix to the size, for example an appSize of 35 becomes "35 M".
        holder.sizeText.setText(String.format("%s M", itemData.appSize));
        holder.freshNameText.setText(itemData.app_title);
        holder.freshOrderText.setText(itemData.short_desc);
        // Both images use an 8dp corner radius converted to pixels for the device. Only the cover
        // sets an error image, and it is the same as its placeholder.
        holder.coverView.setUri(UriUtils.parseUrl(itemData.cover_image))
                .setPlaceHolderResId(R.drawable.bg_def_tencent_fresh_game_page)
                .setErrorResId(R.drawable.bg_def_tencent_fresh_game_page)
                .setRadius(DensityUtils.dipToPx(mContext, 8))
                .loadImage();
        holder.freshCoverView.setUri(UriUtils.parseUrl(itemData.app_logo))
                .setPlaceHolderResId(ThemeUtils.isDayMode() ?
                        R.drawable.place_holder_normal :
                        R.drawable.place_holder_night_normal)
                .setRadius(DensityUtils.dipToPx(mContext, 8))
                .loadImage();
        // The listener is replaced on every bind, so a recycled row opens the entry it currently
        // shows and not the entry it showed before.
        holder.clickContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourceActivityParameter.ResourceActivityParameterBuilder builder = ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                        .setGameId(itemData.app_id);
                ActivityLauncher.openResourceDetail(mContext, builder.build());

            }
        });

    }

    /**
     * Caches the child views of one row so getView does not repeat findViewById on each bind.
     */
    private static class WallItemHolder {
        PaintView coverView;
        PaintView freshCoverView;
        TextView freshNameText;
        TextView freshOrderText;
        View splitView;
        TextView sizeText;
        View clickContainer;
    }
}
