/*
 * Shows a list of apps, each built from a ShortDescribe entry and its appInfo. Each row has an
 * icon, a badge when the tags contain a fixed marker, a title, short text, a colored category
 * chip, the size in MB, and a divider under every row but the last. Rows are inflated once and
 * reuse a DynamicViewHolder kept in the view tag, and getView hands each one to bindView.
 * updateData is the only way data enters, and tapping a row opens the game detail screen for its
 * appid.
 */
package com.welvavan.ui.itemadapter.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.game.ShortDescribe;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.widget.HtImageView;
import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over ShortDescribe entries. Its applySkin pairs view ids with theme attributes.
 */
public class ResourceNewToolDynamicAdapter extends BaseAdapter implements GameItemListener {

    private Context mContext;
    /**
     * Owned by the adapter and never replaced; updateData copies the caller's elements in, so
     * later changes to the caller's list do not reach it.
     */
    private List<ShortDescribe> shortDescribes = new ArrayList<>();

    public ResourceNewToolDynamicAdapter(Context context) {
        AppMethodBeat.i(32489);
        mContext = context;
        AppMethodBeat.o(32489);
    }

    public void updateData(List<ShortDescribe> data, boolean clearOld) {
        AppMethodBeat.i(32490);
        // A null list is ignored and leaves the current rows untouched; this early return needs
        // its own trace exit call to keep the entry and exit pair balanced.
        if (data == null) {
            AppMethodBeat.o(32490);
            return;
        }

        // When clearOld is true the new data replaces the rows; when false it is appended after
        // the existing ones.
        if (clearOld) {
            shortDescribes.clear();
        }
        shortDescribes.addAll(data);
        // Makes the list view ask for counts and rows again so the new data appears.
        notifyDataSetChanged();
        AppMethodBeat.o(32490);
    }

    @Override
    public int getCount() {
        AppMethodBeat.i(32491);
        int count = StringUtils.size(shortDescribes);
        AppMethodBeat.o(32491);
        return count;
    }

    @Override
    public Object getItem(int i) {
        AppMethodBeat.i(32492);
        Object item = shortDescribes.get(i);
        AppMethodBeat.o(32492);
        return item;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AppMethodBeat.i(32493);
        final ShortDescribe info = (ShortDescribe) getItem(i);

        View convertView = view;
        DynamicViewHolder holder;
        // Views are looked up once when a row is inflated and kept in the holder. A recycled view
        // must carry a DynamicViewHolder tag, which holds as long as all rows come from this
        // method.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_resource_new_tool_dynamic, null);
            holder = new DynamicViewHolder();
            holder.image = (PaintView) convertView.findViewById(R.id.item_new_tool_dynamic_header_image);
            holder.crackBadge = (HtImageView) convertView.findViewById(R.id.item_new_tool_dynamic_crack_badge);
            holder.name = (TextView) convertView.findViewById(R.id.item_new_tool_dynamic_name);
            holder.detail = (TextView) convertView.findViewById(R.id.item_new_tool_dynamic_detail);
            holder.category = (TextView) convertView.findViewById(R.id.item_new_tool_dynamic_category);
            holder.size = (TextView) convertView.findViewById(R.id.item_new_tool_dynamic_size);
            holder.divider = convertView.findViewById(R.id.item_new_tool_dynamic_divider);
            convertView.setTag(holder);
        } else {
            holder = (DynamicViewHolder) convertView.getTag();
        }

        bindView(holder, info, i);

        // Set on each bind so a recycled row opens the app it currently shows; appid comes from
        // the entry's appInfo and the remaining arguments are fixed values.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMethodBeat.i(32488);
                ActivityLauncher.openGameDetail(mContext, info.appInfo.appid, "tool_0_recommend", "resource",
                        "应用集", "", "", "");
                AppMethodBeat.o(32488);
            }
        });

        AppMethodBeat.o(32493);
        return convertView;
    }

    private void bindView(DynamicViewHolder holder, ShortDescribe shortDescribe, int i) {
        AppMethodBeat.i(32494);

        // set header image
        holder.image
            .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
            .applyScaleType(ImageView.ScaleType.CENTER_CROP)
            .setUriWithFormat(UriUtils.parse(shortDescribe.appInfo.applogo), Config.NetFormat.FORMAT_160)
            .loadImage();

        // is crack app or not
        if (shortDescribe.appInfo.apptags != null && shortDescribe.appInfo.apptags.contains("畅玩")) {
            holder.crackBadge.setVisibility(View.VISIBLE);
        } else {
            holder.crackBadge.setVisibility(View.GONE);
        }

        holder.name.setText(shortDescribe.appInfo.getAppTitle());
        holder.detail.setText(shortDescribe.shortDescribe);

        // An empty or missing category hides the chip; otherwise both the text color and the
        // background come from DrawableUtils for that category name.
        if (StringUtils.isNotEmpty(shortDescribe.appInfo.categoryname)) {
            holder.category.setVisibility(View.VISIBLE);
            holder.category.setTextColor(DrawableUtils.getTextColor(shortDescribe.appInfo.categoryname, mContext));
            holder.category.setBackgroundDrawable(DrawableUtils.getBackground(shortDescribe.appInfo.categoryname,
                    mContext, 1, 4f));
            holder.category.setText(shortDescribe.appInfo.categoryname);
        } else {
            holder.category.setVisibility(View.GONE);
        }

        // The size is shown as given with MB appended, so an appsize of 12.5 gives 12.5MB.
        holder.size.setText(String.format("%sMB", shortDescribe.appInfo.appsize));

        // Only the last row hides its divider: with 5 rows, i = 4 gives 4 + 1 == 5 and the divider
        // is gone. Every other index shows it again.
        if (getCount() == i + 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        AppMethodBeat.o(32494);
    }

    @Override
    public void applySkin(ListViewSkinSetter skin) {
        // Registers which theme attribute colors each view id so the skin setter can recolor rows;
        // the image, badge and category are not listed.
        AppMethodBeat.i(32495);
        skin.backgroundColor(R.id.item_new_tool_dynamic_divider, R.attr.splitColorDimNew)
            .textColor(R.id.item_new_tool_dynamic_name, R.attr.resourceNewToolDynamicTextTitle)
            .textColor(R.id.item_new_tool_dynamic_detail, R.attr.textColorTertiaryNew)
            .textColor(R.id.item_new_tool_dynamic_size, R.attr.textColorSecondaryNew);
        AppMethodBeat.o(32495);
    }

    private static class DynamicViewHolder {
        PaintView image;
        HtImageView crackBadge;
        TextView name;
        TextView detail;
        TextView category;
        TextView size;
        View divider;
    }
}
