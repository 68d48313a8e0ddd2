/*
 * Shows GameInfo entries as small cards, each with an icon, a title, and a badge when the tags
 * contain a fixed marker. Tapping the icon area opens the game's detail screen. Data enters only
 * through updateData, which appends or replaces. getView reuses a LatestViewHolder from the view
 * tag, rebinds every field, and gives only the last card's content block a 15 dp right margin.
 */
package com.welvavan.ui.itemadapter.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.widget.HtImageView;
import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over GameInfo cards. Its applySkin pairs view ids with theme attributes.
 */
public class ResourceNewToolLatestAdapter extends BaseAdapter implements GameItemListener {

    private Context mContext;
    /**
     * Owned by the adapter; updateData copies elements in and never swaps the list itself.
     */
    private List<GameInfo> games = new ArrayList<>();

    public ResourceNewToolLatestAdapter(Context context) {
        AppMethodBeat.i(32497);
        mContext = context;
        AppMethodBeat.o(32497);
    }

    public void updateData(List<GameInfo> data, boolean clearOld) {
        AppMethodBeat.i(32498);
        // Null data is a no-op, and the early return closes its own trace pair.
        if (data == null) {
            AppMethodBeat.o(32498);
            return;
        }

        // When clearOld is true the new data replaces the cards; when false it is appended after
        // the existing ones. Either way the view is told to redraw.
        if (clearOld) {
            games.clear();
        }
        games.addAll(data);
        notifyDataSetChanged();
        AppMethodBeat.o(32498);
    }

    @Override
    public int getCount() {
        AppMethodBeat.i(32499);
        int count = StringUtils.size(games);
        AppMethodBeat.o(32499);
        return count;
    }

    @Override
    public Object getItem(int i) {
        AppMethodBeat.i(32500);
        Object item = games.get(i);
        AppMethodBeat.o(32500);
        return item;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AppMethodBeat.i(32501);
        final GameInfo info = (GameInfo) getItem(i);
        View convertView = view;
        LatestViewHolder holder;
        // Views are found once at inflation and cached in the holder tag; recycled views are
        // assumed to carry a LatestViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_resource_new_tool_latest, null);
            holder = new LatestViewHolder();
            holder.imageContent = (FrameLayout) convertView.findViewById(R.id.item_new_tool_latest_image_content);
            holder.image = (PaintView) convertView.findViewById(R.id.item_new_tool_latest_image);
            holder.crackBadge = (HtImageView) convertView.findViewById(R.id.item_new_tool_latest_crack_badge);
            holder.title = (TextView) convertView.findViewById(R.id.item_new_tool_latest_title);
            holder.content = (LinearLayout) convertView.findViewById(R.id.item_new_tool_latest_content);
            convertView.setTag(holder);
        } else {
            holder = (LatestViewHolder) convertView.getTag();
        }

        // set header image
        holder.image
            .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
            .applyScaleType(ImageView.ScaleType.CENTER_CROP)
            .setUriWithFormat(UriUtils.parse(info.applogo), Config.NetFormat.FORMAT_160)
            .loadImage();

        // is crack app or not
        if (info.apptags != null && info.apptags.contains("畅玩")) {
            holder.crackBadge.setVisibility(View.VISIBLE);
        } else {
            holder.crackBadge.setVisibility(View.GONE);
        }

        holder.title.setText(info.getAppTitle());

        // Only the image area is clickable, not the whole card; the listener is replaced on each
        // bind so it captures the current info.
        holder.imageContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMethodBeat.i(32496);
                ActivityLauncher.openGameDetail(mContext, info.appid, "tool_0_newest", "resource",
                        "新鲜出炉", "", "", "");
                AppMethodBeat.o(32496);
            }
        });

        // The cast needs the parent to give margin-capable layout params. The margin is recomputed
        // on every bind because cards are recycled: with 4 cards, i = 3 gets 15 dp on the right
        // and every other card is reset to 0.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.content.getLayoutParams();
        if (getCount() == i + 1) {
            params.rightMargin = DensityUtils.dipToPx(mContext, 15);
        } else {
            params.rightMargin = 0;
        }
        // Reassigning the params makes the view lay itself out again with the new margin.
        holder.content.setLayoutParams(params);

        AppMethodBeat.o(32501);
        return convertView;
    }

    @Override
    public void applySkin(ListViewSkinSetter skin) {
        AppMethodBeat.i(32502);
        // Only the content background and the title color follow the theme; the badge and image
        // are not registered.
        skin.background(R.id.item_new_tool_latest_content, R.attr.listSelector)
            .textColor(R.id.item_new_tool_latest_title, R.attr.textColorPrimaryNew);
        AppMethodBeat.o(32502);
    }

    private static class LatestViewHolder {
        PaintView image;
        HtImageView crackBadge;
        TextView title;
        FrameLayout imageContent;
        LinearLayout content;
    }
}
