/*
 * Shows games as a single-select row of logos sized for five columns and marks the selected one
 * with a triangle. selectedPosition starts at 0; a tap stores the tapped position, reports a click
 * record and rebinds every row through notifyDataSetChanged. Binding the selected row is what
 * calls the ZoneSelectListener, so the listener hears of a selection on every bind of that row,
 * including the first bind and any rebinds from scrolling or refreshes. Each bind also stores zone
 * and game exposure records on the item view.
 */
package com.welvavan.tencentgame.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.resource.GameResourceUtils;
import com.welvavan.resources.R;
import com.welvavan.statistics.gameexposure.ExposureInfo;
import com.welvavan.tencentgame.data.ZoneChosenListItem;
import com.welvavan.tencentgame.statistics.TencentZoneStatisticsInfo;
import com.welvavan.tencentgame.statistics.ZoneStatisticsReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * 腾讯游戏专区首页游戏名字列表适配器
 */
public class ZoneChosenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ZoneChosenListItem> zoneList = new ArrayList<>();
    /**
     * Index of the selected row; updateZones does not reset it.
     */
    private int selectedPosition = 0;

    private Context mContext;

    /**
     * Must be set before the first bind, because binding the selected row calls it without a null
     * check.
     */
    public ZoneSelectListener selectListener;

    public ZoneChosenAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_zone_label_item, null);
        return new ZoneViewHolder(itemView);
    }

    /**
     * With refresh true the list is replaced, otherwise the zones are appended.
     * notifyDataSetChanged runs even when nothing is added, so a refresh with a list that fails
     * the isNotEmpty check empties the adapter.
     */
    public void updateZones(List<ZoneChosenListItem> zones, boolean refresh) {
        if (refresh) {
            this.zoneList.clear();
        }
        if (StringUtils.isNotEmpty(zones)) {
            this.zoneList.addAll(zones);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ZoneViewHolder) {
            // The logo size is applied before the data on every bind, since it depends only on the
            // screen width.
            adjustLogoSize((ZoneViewHolder) holder);
            bindZoneItem((ZoneViewHolder) holder, position);
        }
    }

    private void bindZoneItem(ZoneViewHolder holder, final int position) {
        final ZoneChosenListItem item = zoneList.get(position);

        // The triangle is hidden first so a recycled row that was selected before loses it; only
        // the row at selectedPosition shows it again.
        holder.triangleView.setVisibility(View.GONE);
        if (position == selectedPosition) {
            holder.triangleView.setVisibility(View.VISIBLE);
            // This fires on each bind of the selected row, not only after taps.
            selectListener.onZoneSelected(item);
        }

        Integer iconTag = GameResourceUtils.getTagIcon(item.tencentTag); //存在标签就显示，不存在则不显示
        if (iconTag != null) {
            holder.gameTagView.setVisibility(View.VISIBLE);
            holder.gameTagView.setBackgroundResource(iconTag);
        } else {
            holder.gameTagView.setVisibility(View.GONE);
        }

        //保存专区曝光统计信息
        TencentZoneStatisticsInfo zoneExposureInfo = new TencentZoneStatisticsInfo(2,
                201
                , 303
                , 11
                , item.tencentId, System.currentTimeMillis(), 0, 0);
        holder.itemView.setTag(R.id.zone_exposure_save, zoneExposureInfo);

        //保存游戏曝光信息
        ExposureInfo exposureInfo = new ExposureInfo(item.gameInfo.appid, item.gameInfo.getAppTitle());
        holder.itemView.setTag(R.id.game_exposure_save_data, exposureInfo);

        holder.titleView.setText(item.gameInfo.getAppTitle());
        if (ThemeUtils.isDayMode()) {
            holder.titleView.setTextColor(mContext.getResources().getColor(R.color.home_game_label_title));
        } else {
            holder.titleView.setTextColor(mContext.getResources().getColor(R.color.home_game_label_title_night));
        }

        holder.logoView
                .setUri(UriUtils.parseUrl(item.gameInfo.applogo))
                .setRadius(DensityUtils.dipToPx(mContext, 8))
                .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .loadImage();

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // position is the value captured at bind time; the full rebind below then shows
                // the triangle on this row and calls the listener with its item.
                selectedPosition = position;

                //腾讯专区游戏分类相关游戏点击
                TencentZoneStatisticsInfo giftStatisticsInfo = new TencentZoneStatisticsInfo(2,
                        201
                        , 303, 12
                        , item.tencentId, System.currentTimeMillis(), 0, 0);
                ZoneStatisticsReporter.getInstance().reportInfo(giftStatisticsInfo);


                //刷新选中状态
                notifyDataSetChanged();
            }
        });
    }

    //按五列动态计算LOGO大小
    private void adjustLogoSize(ZoneViewHolder holder) {
        Context context = holder.itemView.getContext();
        // Five logos and four 7dp gaps share the width left after 32dp. For a 1080px screen at
        // density 3, the used width is 96 + 4 × 21 = 180px, so each logo is (1080 - 180) / 5 =
        // 180px square; integer division drops any remainder.
        int windowScreenWidth = DensityUtils.getScreenWidth(context);
        int usedWidth = DensityUtils.dipToPx(context, 32) + DensityUtils.dipToPx(context, 7) * 4;
        int itemWidth = (windowScreenWidth - usedWidth) / 5;
        ViewGroup.LayoutParams lp = holder.logoView.getLayoutParams();
        lp.width = lp.height = itemWidth;
        holder.logoView.setLayoutParams(lp);
    }


    @Override
    public int getItemCount() {
        return zoneList.size();
    }

    private static class ZoneViewHolder extends RecyclerView.ViewHolder {

        private final PaintView logoView;
        private final TextView titleView;
        private final ImageView triangleView;
        private final View gameTagView;

        public ZoneViewHolder(View view) {
            super(view);
            logoView = (PaintView) view.findViewById(R.id.pv_zone_logo);
            titleView = (TextView) view.findViewById(R.id.tv_zone_title);
            triangleView = (ImageView) view.findViewById(R.id.img_triangle_tag);
            gameTagView = view.findViewById(R.id.img_zone_game_tag); //游戏的标签id
        }
    }

    //游戏选中更新监听器
    public void setSelectListener(ZoneSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    //游戏选中回调监听器
    public interface ZoneSelectListener {
        void onZoneSelected(ZoneChosenListItem item);
    }
}
