/*
 * Shows DSP games in the label-game row layout, with the exposure tag turned off and a detail
 * screen opened on tap. setGamesWithDetails hands the game list to the parent and keeps its own
 * copy of the appid-to-detail map, and each tap looks the tapped game up in that map.
 */
package com.welvavan.btpage.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.welvavan.cooperationproducer.DSPGameDetailActivity;
import com.welvavan.cooperationproducer.data.DSPGameListInfo;
import com.welvavan.module.GameInfo;
import com.welvavan.utils.ViewClickUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DSP 游戏列表适配器，点击条目打开对应的详情页
 */
public class DSPGameAdapter extends LabelGameAdapter {

    /**
     * Keyed by appid; filled only by setGamesWithDetails and read on each tap.
     */
    private Map<Long, DSPGameListInfo.DSPGameInfo> gameDetails = new HashMap<>();

    public DSPGameAdapter(Activity activity) {
        super(activity);
        // The parent reads this flag on every getView call, so clearing it after super() still
        // stops each row from getting an exposure tag.
        exposureEnabled = false;
    }

    @Override
    protected void bindItem(final ViewHolder holder, final GameInfo info, final int position) {
        super.bindItem(holder, info, position);
        // Set on every bind, so a recycled row opens the game it shows now, not the game it first
        // held.
        ViewClickUtils.setOnClickListener(holder.itemView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(info);
            }
        });
    }

    public void setGamesWithDetails(@NonNull List<GameInfo> gameList, @NonNull Map<Long, DSPGameListInfo.DSPGameInfo> details) {
        super.replaceGames(gameList);
        // Cleared first so details of games from the previous list do not stay behind.
        gameDetails.clear();
        gameDetails.putAll(details);
    }

    @Override
    protected void onItemClicked(GameInfo info) {
        DSPGameListInfo.DSPGameInfo details = gameDetails.get(info.appid);
        // A game with no entry in the map does nothing when tapped.
        if (details != null) {
            DSPGameDetailActivity.launch(activity, details);
        }
    }

}
