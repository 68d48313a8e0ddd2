/*
 * Shows a list of apps, each as a rounded logo, a title colored for the day or night theme and an
 * optional badge chosen from the app's tags. updateApps fills the backing list, and each bind both
 * draws the row and attaches exposure records to the item view as tags. Tapping a row opens the
 * resource detail screen with a statistics record attached, then reports a separate click record
 * through the shared ZoneStatisticsReporter.
 */
package com.welvavan.tencentgame.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.resource.GameResourceUtils;
import com.welvavan.resources.R;
import com.welvavan.statistics.gameexposure.ExposureInfo;
import com.welvavan.tencentgame.data.HomeTenCentItem;
import com.welvavan.tencentgame.statistics.TencentZoneStatisticsInfo;
import com.welvavan.tencentgame.statistics.ZoneStatisticsReporter;
import com.welvavan.widget.HtImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页腾讯游戏专区标签列表适配器
 */
public class HomeLabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Backing list for the rows; it only changes through updateApps, which notifies the adapter
     * after each change.
     */
    private List<HomeTenCentItem.App> appList = new ArrayList<>();

    public HomeLabelAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * With refresh true the list is replaced, otherwise the items are appended. When the
     * isNotEmpty check fails nothing is added, yet notifyDataSetChanged still runs, so a refresh
     * with such a list leaves the adapter empty.
     */
    public void updateApps(List<HomeTenCentItem.App> list, boolean refresh) {
        if (refresh) {
            appList.clear();
        }
        if (StringUtils.isNotEmpty(list)) {
            appList.addAll(list);
        }
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_home_label_item, null);
        return new HomeLabelViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HomeLabelViewHolder) {
            bindAppItem((HomeLabelViewHolder) holder, position);
        }
    }

    private void bindAppItem(HomeLabelViewHolder holder, final int position) {
        // The app is held as final so the click listener created below refers to the app of this
        // bind, not to whatever the recycled holder shows later.
        final HomeTenCentItem.App app = appList.get(position);

        holder.titleView.setText(app.appTitle);
        // The color is set on every bind because a recycled holder keeps the color from its
        // previous row, and the theme may have changed since then.
        if (ThemeUtils.isDayMode()) {
            holder.titleView.setTextColor(mContext.getResources().getColor(R.color.home_game_label_title));
        } else {
            holder.titleView.setTextColor(mContext.getResources().getColor(R.color.home_game_label_title_night));
        }

        //加载游戏LOGO
        holder.logoView
                .setUriWithFormat(UriUtils.parseUrl(app.appLogo), Config.NetFormat.FORMAT_80)
                .setRadius(DensityUtils.dipToPx(mContext, 8))
                .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .loadImage();

        // A null result means the tags map to no badge; otherwise the value is a drawable resource
        // id.
        Integer iconTag = GameResourceUtils.getTagIcon(app.appTags); //存在标签就显示，不存在则不显示
        if (iconTag != null) {
            ViewGroup.LayoutParams lp = holder.badgeView.getLayoutParams();
            // The larger crack badge is drawn as a 33dp square and every other badge as a 28dp by
            // 15dp strip; the size is set on each bind because holders are reused.
            if (iconTag == R.drawable.idc_crack_badge_larger) {
                lp.width = lp.height = DensityUtils.dipToPx(mContext, 33);
            } else {
                lp.width = DensityUtils.dipToPx(mContext, 28);
                lp.height = DensityUtils.dipToPx(mContext, 15);
            }
            holder.badgeView.setLayoutParams(lp);
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.badgeView.setBackgroundResource(iconTag);
        } else {
            // Hiding is needed so a recycled row does not keep the badge of the app it showed
            // before.
            holder.badgeView.setVisibility(View.GONE);
        }

        // A new listener is set on each bind, replacing the one from the holder's previous row.
        holder.labelContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入详情时携带的统计信息
                TencentZoneStatisticsInfo zoneExposureInfo = new TencentZoneStatisticsInfo(3,
                        201,
                        0,
                        1,
                        app.tencentId, System.currentTimeMillis(), 0, 0);
                //打开应用详情页面
                ResourceActivityParameter.ResourceActivityParameterBuilder builder =
                        ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                                .setGameId(app.appId)
                                .setAstrictTeenagers(app.isTeenagers)
                                .setDownloadStatisticPage("page_tencent_zone")
                                .setDownloadStatisticPagepath("首页-腾讯专区")
                                .setZoneStatisticsInfo(zoneExposureInfo);
                // The detail screen opens before the click record is sent; its record differs from
                // the click report in the first argument (3 against 1) and the fourth (1 against
                // 2).
                ActivityLauncher.openResourceDetail(mContext, builder.build(), false);

                //上报点击标签的统计信息
                TencentZoneStatisticsInfo info = new TencentZoneStatisticsInfo(1
                        , 201
                        , 0
                        , 2
                        , app.tencentId, System.currentTimeMillis()
                        , 0, 0);
                ZoneStatisticsReporter.getInstance().reportInfo(info);
            }
        });

        //保存专区曝光统计信息
        TencentZoneStatisticsInfo zoneExposureInfo = new TencentZoneStatisticsInfo(1,
                201
                , 0
                , 1
                , app.tencentId, System.currentTimeMillis(), 0, 0);
        // The timestamp is taken at bind time, so it marks when the row was bound, not when it
        // became visible. Both records are stored under resource-id keys, so any code holding the
        // item view can read them back.
        holder.itemView.setTag(R.id.zone_exposure_save, zoneExposureInfo);

        //保存本次曝光信息
        ExposureInfo exposureInfo = new ExposureInfo(app.appId, app.appTitle);
        holder.itemView.setTag(R.id.game_exposure_save_data, exposureInfo);
    }


    @Override
    public int getItemCount() {
        return appList.size();
    }

    /**
     * Holds the four child views, looked up once per inflated row, so binding does not search the
     * view tree again.
     */
    private static class HomeLabelViewHolder extends RecyclerView.ViewHolder {

        View labelContainer;
        PaintView logoView;
        TextView titleView;
        HtImageView badgeView;

        public HomeLabelViewHolder(View itemView) {
            super(itemView);
            labelContainer = itemView.findViewById(R.id.cl_label_container);
            logoView = (PaintView) itemView.findViewById(R.id.pv_app_logo);
            titleView = (TextView) itemView.findViewById(R.id.tv_app_title);
            badgeView = (HtImageView) itemView.findViewById(R.id.iv_crack_badge);
        }
    }

}
