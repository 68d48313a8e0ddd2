/*
 * Feeds the ranking list. Each row from the rank layout shows the base adapter's game fields plus
 * a rank badge chosen by position, and non-BT SDK games get their own category line. The base
 * class's item and download hooks are forwarded to an OnRankItemListener as onGameClick and
 * onGameLongClick. getView binds the base fields first, then the rank badge, and tags each row for
 * exposure statistics.
 */
package com.welvavan.btpage.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.statistics.gameexposure.ExposureInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜游戏列表适配器
 */
public class RankGameAdapter extends BTBaseGameAdapter {

    /**
     * Receives both row actions; either call is dropped while no listener is set.
     */
    public interface OnRankItemListener {
        void onGameClick(GameInfo info);

        void onGameLongClick(GameInfo info);

    }

    /**
     * Adds the rank number view, looked up once on inflation.
     */
    private static class RankViewHolder extends ViewHolder {
        public TextView rankNumView;
    }

    private final ArrayList<GameInfo> gameList = new ArrayList<>();
    private final boolean exposureEnabled = true;
    /**
     * Side of the square top-three badges, 18dp in pixels.
     */
    private final int rankBadgeSize;
    private OnRankItemListener listener;
    /**
     * Screen width minus 212dp, e.g. 1080 - 636 = 444px on a 1080px screen at density 3.
     */
    private final int itemWidth;

    public RankGameAdapter(Activity activity) {
        super(activity);

        rankBadgeSize = com.welvavan.framework.base.utils.DensityUtils.dipToPx(activity, 18);
        itemWidth = DensityUtils.getScreenWidth(activity) - com.welvavan.framework.base.utils.DensityUtils.dipToPx(activity, 212);
    }

    /**
     * Positions are 0-based, so positions 0 to 2 get image badges for ranks 1 to 3 and every later
     * position gets text. Each branch sets size, background and text, so a recycled row that
     * showed a medal loses it.
     */
    private void bindRankBadge(RankViewHolder holder, GameInfo info, int position) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.rankNumView.getLayoutParams();
        switch (position) {
            case 0:
                params.height = params.width = rankBadgeSize;
                holder.rankNumView.setBackgroundResource(R.drawable.ic_bt_rank_1);
                holder.rankNumView.setText("");
                break;

            case 1:
                params.height = params.width = rankBadgeSize;
                holder.rankNumView.setBackgroundResource(R.drawable.ic_bt_rank_2);
                holder.rankNumView.setText("");
                break;

            case 2:
                params.height = params.width = rankBadgeSize;
                holder.rankNumView.setBackgroundResource(R.drawable.ic_bt_rank_3);
                holder.rankNumView.setText("");
                break;

            default:
                // Wraps the text and clears any badge image.
                params.width = params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                holder.rankNumView.setBackgroundResource(0);
                // Shows position + 1, e.g. position 9 shows 10 and position 998 shows 999; from
                // position 999 on, the text is "...".
                holder.rankNumView.setText(position >= 999 ? "..." : String.valueOf(position + 1));
                break;
        }

        // Set back so the changed width and height take effect.
        holder.rankNumView.setLayoutParams(params);
    }

    @Override
    protected void bindCategory(ViewHolder holder, GameInfo info, int position) {
        holder.categoryView.setText(info.getCategoryname());
        // BT SDK games use the base class's category binding. Other games show the appEname field
        // after "原名：", or hide that line and its background when the field is empty.
        if (info.appIsBtSdkGame()) {
            super.bindCategory(holder, info, position);
        } else {
            if (StringUtils.isNotEmpty(info.appEname)) {
                holder.shortDescBackground.setVisibility(View.VISIBLE);
                holder.shortDescView.setVisibility(View.VISIBLE);
                holder.shortDescView.setText("原名：" + info.appEname);
            } else {
                holder.shortDescBackground.setVisibility(View.GONE);
                holder.shortDescView.setVisibility(View.GONE);
            }
        }
    }

    public void appendGames(@NonNull List<GameInfo> gameList) {
        this.gameList.addAll(gameList);
        notifyDataSetChanged();
    }

    public void replaceGames(@NonNull List<GameInfo> gameList) {
        this.gameList.clear();
        this.gameList.addAll(gameList);
        notifyDataSetChanged();
    }

    public void setOnRankItemListener(OnRankItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return gameList.size();
    }

    @Override
    public Object getItem(int position) {
        return gameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankViewHolder holder;
        if (convertView == null) {
            holder = new RankViewHolder();
            convertView = inflater.inflate(R.layout.item_bt_rank_game, parent, false);
            initViewHolder(holder, convertView);
            holder.rankNumView = (TextView) convertView.findViewById(R.id.tv_rank_num);
            convertView.setTag(holder);
        } else {
            holder = (RankViewHolder) convertView.getTag();
        }
        GameInfo info = (GameInfo) getItem(position);
        bindItem(holder, info, position);
        // Runs after bindItem and sets only the rank view, which only this holder has.
        bindRankBadge(holder, info, position);

        ExposureInfo exposureInfo = new ExposureInfo(info.appid, info.getAppTitle());
        convertView.setTag(R.id.game_exposure_save_data, exposureInfo);

        return convertView;
    }

    @Override
    int getTitleMaxWidth() {
        return itemWidth;
    }

    @Override
    protected void onItemClicked(GameInfo info) {
        if (listener != null) {
            listener.onGameClick(info);
        }
    }

    @Override
    protected void onDownloadClicked(GameInfo info) {
        if (listener != null) {
            listener.onGameLongClick(info);
        }
    }

}
