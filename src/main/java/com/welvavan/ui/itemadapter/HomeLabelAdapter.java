/*
 * Feeds a RecyclerView with the apps of one home label. Each row shows the app title, a rounded
 * logo and an optional tag badge, and tapping it opens the app's resource detail page. updateApps
 * can replace or append apps and records the label title, which is later sent with each tap's
 * download statistics. onCreateViewHolder and onBindViewHolder delegate to the public
 * createItemHolder and bindItem. Colors and placeholders follow the day or night mode read from
 * ThemeUtils at bind time.
 */
package com.welvavan.ui.itemadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.game.HomeLabelItem;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.res.R;
import com.welvavan.resource.GameResourceUtils;
import com.welvavan.statistics.gameexposure.ExposureInfo;
import com.welvavan.widget.HtImageView;
import com.skin.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页标签应用列表适配器
 */
public class HomeLabelAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<HomeLabelItem.App> appList;
    private String labelTitle;

    public HomeLabelAdapter(Context context) {
        mContext = context;
        appList = new ArrayList<>();
    }

    /**
     * With isClear false the apps are appended to the current rows. The title is replaced in
     * either case, so earlier rows also report the new title on their next tap.
     */
    public void updateApps(List<HomeLabelItem.App> apps, String title, boolean isClear) {
        if (isClear) {
            appList.clear();
        }
        // Apps are added only when StringUtils reports the given list as not empty.
        if (StringUtils.isNotEmpty(apps)) {
            appList.addAll(apps);
        }
        labelTitle = title;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((LabelViewHolder) holder, position);
    }

    public LabelViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout params from the item root's XML are not applied here.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_label_item, null);
        return new LabelViewHolder(view);
    }

    public void bindItem(LabelViewHolder holder, int position) {
        // Final so the click listener below keeps this row's app.
        final HomeLabelItem.App app = appList.get(position);
        holder.labelTitleView.setText(app.appTitle);
        // The text color is set on every bind, so a recycled row picks up a mode change when it is
        // rebound.
        if (ThemeUtils.isDayMode()) {
            holder.labelTitleView.setTextColor(mContext.getResources().getColor(R.color.home_game_label_title));
        } else {
            holder.labelTitleView.setTextColor(mContext.getResources().getColor(R.color.home_game_label_title_night));
        }
        // Logo corners are rounded by 8 dp, converted to pixels for the current screen density,
        // and the placeholder matches the current mode.
        holder.logoView.setUri(UriUtils.parseUrl(app.appLogo)).setRadius(DensityUtils.dipToPx(mContext, 8))
                .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal
                        : R.drawable.place_holder_night_normal)
                .loadImage();

        // A null icon means the app's tags map to no badge, so the badge view is hidden.
        Integer icon = GameResourceUtils.getTagIcon(app.appTags);
        if (icon != null) {
            ViewGroup.LayoutParams params = holder.badgeView.getLayoutParams();
            // The large crack badge is a 33 dp square; every other badge is 28 dp wide and 15 dp
            // high.
            if (icon == R.drawable.idc_crack_badge_larger) {
                params.width = params.height = DensityUtils.dipToPx(mContext, 33);
            } else {
                params.width = DensityUtils.dipToPx(mContext, 28);
                params.height = DensityUtils.dipToPx(mContext, 15);
            }
            // The params are set back on the view so the new size takes effect on a recycled view.
            holder.badgeView.setLayoutParams(params);
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.badgeView.setBackgroundResource(icon);
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }
        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds detail-page parameters from the app id and teenager flag, plus fixed
                // statistics page names and the label title current at tap time.
                ResourceActivityParameter.ResourceActivityParameterBuilder builder = ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                        .setGameId(app.appId).setAstrictTeenagers(app.isTeenagers).setTongjiPage("gdetail_label")
                        .setDownloadStatisticPage("page_label").setDownloadStatisticTag(labelTitle)
                        .setDownloadStatisticPagepath("首页");
                ActivityLauncher.openResourceDetail(mContext, builder.build());
            }
        });
        // Attaches exposure data holding the app id and title to the row view under
        // game_exposure_save_data, for code that reads exposure from visible rows.
        ExposureInfo exposureInfo = new ExposureInfo(app.appId, app.appTitle);
        holder.itemView.setTag(R.id.game_exposure_save_data, exposureInfo);
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    /**
     * Looks up its four child views once per created row, so binding only sets values.
     */
    public static class LabelViewHolder extends RecyclerView.ViewHolder {
        View containerView;
        PaintView logoView;
        TextView labelTitleView;
        HtImageView badgeView;

        public LabelViewHolder(View itemView) {
            super(itemView);
            containerView = itemView.findViewById(R.id.cl_label_container);
            logoView = (PaintView) itemView.findViewById(R.id.pv_app_logo);
            labelTitleView = (TextView) itemView.findViewById(R.id.tv_app_title);
            badgeView = (HtImageView) itemView.findViewById(R.id.iv_crack_badge);
        }
    }
}
