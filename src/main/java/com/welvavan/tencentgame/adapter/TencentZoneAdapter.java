package com.welvavan.tencentgame.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.http.toolbox.image.NetworkImageView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.http.HttpConfig;
import com.welvavan.res.R;
import com.welvavan.statistics.gameexposure.ExposureInfo;
import com.welvavan.tencentgame.data.HomeTenCentItem.App;
import com.welvavan.tencentgame.statistics.TencentZoneStatisticsInfo;
import com.welvavan.tencentgame.statistics.ZoneStatisticsReporter;
import com.skin.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Tencent zone's games on the home list, side by side: logo and name. Each item view carries
 * its exposure records (zone and game) in its tags; a tap opens the game's detail page and reports
 * the click to the zone statistics.
 */
public class TencentZoneAdapter extends RecyclerView.Adapter<TencentZoneAdapter.AppHolder> {
    private static final String PAGE_PATH = "首页-腾讯专区";

    private final Activity activity;
    private final List<App> apps = new ArrayList<>();

    public TencentZoneAdapter(Activity activity) {
        this.activity = activity;
    }

    /** Replaces the games (clear) or adds them after the current ones. */
    public void updateApps(List<App> apps, boolean clear) {
        if (clear) {
            this.apps.clear();
        }
        if (apps != null) {
            this.apps.addAll(apps);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        }
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int padding = DensityUtils.dipToPx(activity, 8);
        LinearLayout item = new LinearLayout(activity);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(padding, padding, padding, padding);
        item.setLayoutParams(new RecyclerView.LayoutParams(DensityUtils.dipToPx(activity, 76),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        NetworkImageView logo = new NetworkImageView(activity);
        logo.setCornerRadius(DensityUtils.dipToPx(activity, 12));
        int size = DensityUtils.dipToPx(activity, 56);
        item.addView(logo, new LinearLayout.LayoutParams(size, size));
        TextView title = new TextView(activity);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, padding / 2, 0, 0);
        item.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new AppHolder(item, logo, title);
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        final App app = apps.get(position);
        holder.title.setText(app.appTitle);
        holder.title.setTextColor(ThemeUtils.isDayMode() ? 0xFF333333 : 0xFF969696);
        holder.logo.loadUriWithFormat(UriUtils.parseUrl(app.appLogo), Config.NetFormat.FORMAT_160)
                .setImageLoader(HttpConfig.getInstance().getImageLoader());
        // Rewritten on every bind, so a recycled view reports its current game.
        holder.itemView.setTag(R.id.zone_exposure_save, statisticsInfo(app, 1));
        holder.itemView.setTag(R.id.game_exposure_save_data, new ExposureInfo(app.appId, PAGE_PATH));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourceActivityParameter.ResourceActivityParameterBuilder builder =
                        ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                                .setGameId(app.appId)
                                .setAstrictTeenagers(app.isTeenagers)
                                .setDownloadStatisticPage("page_tencent_zone")
                                .setDownloadStatisticPagepath(PAGE_PATH)
                                .setZoneStatisticsInfo(statisticsInfo(app, 1));
                ActivityLauncher.openResourceDetail(v.getContext(), builder.build());
                ZoneStatisticsReporter.getInstance().reportInfo(statisticsInfo(app, 2));
            }
        });
    }

    /** A record of a game of the home's zone row: event 1 exposure, 2 click. */
    private static TencentZoneStatisticsInfo statisticsInfo(App app, int event) {
        return new TencentZoneStatisticsInfo(2, 303, 0, event, app.tencentId, System.currentTimeMillis(), 0, 0);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        final NetworkImageView logo;
        final TextView title;

        AppHolder(View itemView, NetworkImageView logo, TextView title) {
            super(itemView);
            this.logo = logo;
            this.title = title;
        }
    }
}
