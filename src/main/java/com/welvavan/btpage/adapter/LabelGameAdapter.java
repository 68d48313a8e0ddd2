/*
 * Feeds a label game list from its own game list, with rows inflated from the label layout and
 * bound through the base adapter's bindItem. Unless exposureEnabled is cleared, each row is tagged
 * with the game's id and title for exposure statistics. appendGames and replaceGames edit the list
 * and redraw it, and getTitleMaxWidth gives the base adapter the title width limit.
 */
package com.welvavan.btpage.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.statistics.gameexposure.ExposureInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签游戏列表适配器
 */
public class LabelGameAdapter extends BTBaseGameAdapter {

    private final ArrayList<GameInfo> gameList = new ArrayList<>();
    /**
     * Protected and not final so a subclass can turn the exposure tag off, as DSPGameAdapter does
     * in its constructor.
     */
    protected boolean exposureEnabled = true;
    /**
     * Screen width minus 192dp, e.g. 1080 - 576 = 504px on a 1080px screen at density 3.
     */
    private final int itemWidth;

    public LabelGameAdapter(Activity activity) {
        super(activity);
        itemWidth = DensityUtils.getScreenWidth(activity) - com.welvavan.framework.base.utils.DensityUtils.dipToPx(activity, 192);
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
        // Ids are row positions, not game ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_bt_label_game, parent, false);
            initViewHolder(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GameInfo info = (GameInfo) getItem(position);
        bindItem(holder, info, position);
        // Checked for each row, so rows bound while it is false get no exposure tag.
        if (exposureEnabled) {
            ExposureInfo exposureInfo = new ExposureInfo(info.appid, info.getAppTitle());
            convertView.setTag(R.id.game_exposure_save_data, exposureInfo);
        }

        return convertView;
    }

    @Override
    int getTitleMaxWidth() {
        return itemWidth;
    }

}
