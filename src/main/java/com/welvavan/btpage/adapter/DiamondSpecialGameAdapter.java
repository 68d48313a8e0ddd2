/*
 * Feeds the special-recommendation list of the diamond section and lays out each row's title in
 * one of three ways. The bindTitle override loads the logo and then picks a path. A BT SDK game
 * created today gets a badge after its title. One whose title splits into a title and a label gets
 * a label chip, and every other game gets a plain full-width title. Backgrounds and the badge are
 * built once in the constructor from nightMode, and getView applies the backgrounds only when a
 * row is first inflated.
 */
package com.welvavan.btpage.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.Layout;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.utils.DateUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.statistics.gameexposure.ExposureInfo;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 钻石区的特别推荐游戏列表适配器
 */
public class DiamondSpecialGameAdapter extends BTBaseGameAdapter {

    /**
     * Adds the inner highlight view, looked up once when a row is inflated.
     */
    public static class DiamondSpecialViewHolder extends ViewHolder {
        View backgroundView;
    }

    private final ArrayList<GameInfo> gameList = new ArrayList<>();
    private final boolean exposureEnabled = true;
    private final Drawable mainBackground;
    private final Drawable highlightBackground;
    /**
     * Title width limit: screen width minus 220dp, e.g. 1080 - 660 = 420px on a 1080px screen at
     * density 3.
     */
    private final int itemWidth;
    /**
     * One drawable, set by loadTodayBadge, shared as the label background of every row that shows
     * today's badge.
     */
    private Drawable todayBadge;
    private int todayBadgeWidth;

    public DiamondSpecialGameAdapter(Activity activity) {
        super(activity);

        mainBackground = nightMode ? DrawableUtils.createRoundRectDrawable(activity, Color.parseColor("#F8F8F8"), 0) :
                DrawableUtils.createRoundRectDrawable(activity, Color.parseColor("#323232"), 0);

        highlightBackground = nightMode ? DrawableUtils.createRoundRectDrawable(activity, Color.WHITE, 14) :
                DrawableUtils.createRoundRectDrawable(activity, Color.parseColor("#3E3E3E"), 14);

        loadTodayBadge(activity);

        itemWidth = DensityUtils.getScreenWidth(activity) - com.welvavan.framework.base.utils.DensityUtils.dipToPx(activity, 220);
    }

    /**
     * Which of the two badge images is used depends on nightMode. Its bounds are set to its
     * intrinsic size, and that width is kept so bindTodayTitle can reserve room for the badge.
     */
    private void loadTodayBadge(Context context) {
        Drawable badge;
        if (nightMode) {
            badge = context.getDrawable(R.drawable.ic_today_first_publish);
        } else {
            badge = context.getDrawable(R.drawable.ic_today_first_publish_night);
        }
        int w = badge.getIntrinsicWidth();
        int h = badge.getIntrinsicHeight();
        badge.setBounds(0, 0, w, h);
        todayBadge = badge;
        todayBadgeWidth = w;
    }

    private void bindTodayTitle(ViewHolder holder, String title) {
        holder.titleView.setText(title);

        // 标题框宽度减去徽章宽度
        int maxWidth = getTitleMaxWidth() - todayBadgeWidth;
        int textWidth = (int) Layout.getDesiredWidth(title, 0, title.length(), holder.titleView.getPaint());

        // Example: a limit of 420 and a 60px badge leave 360, so a 300px title keeps 300 and a
        // 500px title is cut to 360.
        int requestWidth = Math.min(textWidth, maxWidth);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.titleView.getLayoutParams();
        params.width = requestWidth;
        holder.titleView.setLayoutParams(params);

        holder.labelView.setBackground(todayBadge);
        // Clears any label text a recycled row still holds, so only the badge shows.
        holder.labelView.setText("");
        holder.labelView.setVisibility(View.VISIBLE);
    }

    private void bindTitleWithLabel(ViewHolder holder, String title, String label) {
        holder.titleView.setText(title);

        // title 预计的宽度，最多标题框宽度的 2/3
        int expectedWidth = (int) (getTitleMaxWidth() * 2.f / 3.f);

        // 计算 title 的实际宽度
        int textWidth = (int) Layout.getDesiredWidth(title, 0, title.length(), holder.titleView.getPaint());

        // 标题框预计宽度，不应超过预计宽度
        int requestWidth = Math.min(textWidth, expectedWidth);
        // Example: a limit of 420 gives a cap of 280, so a 200px title keeps 200 and a 350px title
        // is cut to 280.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.titleView.getLayoutParams();
        params.width = requestWidth;
        holder.titleView.setLayoutParams(params);

        // 显示游戏标签
        Drawable labelBackground;
        // A new chip drawable is built on every bind.
        if (nightMode) {
            labelBackground = DrawableUtils.createRoundRectDrawable(activity, Color.parseColor("#FFA735"), 3);
        } else {
            labelBackground = DrawableUtils.createRoundRectDrawable(activity, Color.parseColor("#E68231"), 3);
        }
        holder.labelView.setBackground(labelBackground);
        holder.labelView.setText(label);
        holder.labelView.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the width to the full limit and hides the label, so a recycled row does not keep a
     * badge or chip from its last use.
     */
    private void bindPlainTitle(ViewHolder holder, String title) {
        // title 占满标题框宽度
        int expectedWidth = getTitleMaxWidth();

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.titleView.getLayoutParams();
        params.width = expectedWidth;
        holder.titleView.setLayoutParams(params);

        holder.titleView.setText(title);
        holder.labelView.setVisibility(View.GONE);
    }

    @Override
    protected void bindTitle(ViewHolder holder, GameInfo info, int position) {
        // The logo is bound here because this override takes the place of the base title binding.
        bindLogo(holder, info, position);

        String title = info.getAppTitle();
        if (info.appIsBtSdkGame()) {
            // createTime is in seconds, so it is multiplied by 1000 to compare calendar days with
            // the current time in milliseconds.
            boolean isFirstPublish = DateUtils.isSameDay(System.currentTimeMillis(), info.createTime * 1000L);
            if (isFirstPublish) {
                bindTodayTitle(holder, title);
            } else {
                Pair<String, String> pair = FormatUtils.splitTitleAndLabel(title);
                // With no label split off, the whole unsplit title is shown.
                if (StringUtils.isEmpty(pair.second)) {
                    // 无游戏标签
                    bindPlainTitle(holder, title);
                } else {
                    // Only the title part is shown and measured; the split-off label goes to the
                    // chip.
                    bindTitleWithLabel(holder, pair.first, pair.second);
                }
            }
        } else {
            // 无游戏标签
            bindPlainTitle(holder, title);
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
        DiamondSpecialViewHolder holder;
        if (convertView == null) {
            holder = new DiamondSpecialViewHolder();
            convertView = inflater.inflate(R.layout.item_bt_diamond_special_game, parent, false);
            initViewHolder(holder, convertView);
            // Backgrounds are the same for every row, so they are set only here, and rebinding a
            // recycled row leaves them in place.
            holder.backgroundView = convertView.findViewById(R.id.item_background);
            holder.itemView.setBackground(mainBackground);
            holder.backgroundView.setBackground(highlightBackground);
            convertView.setTag(holder);
        } else {
            holder = (DiamondSpecialViewHolder) convertView.getTag();
        }

        GameInfo info = (GameInfo) getItem(position);
        bindItem(holder, info, position);
        ExposureInfo exposureInfo = new ExposureInfo(info.appid, info.getAppTitle());
        // Kept under its own key beside the holder tag, with the game's id and title for exposure
        // statistics.
        convertView.setTag(R.id.game_exposure_save_data, exposureInfo);

        return convertView;
    }

    @Override
    int getTitleMaxWidth() {
        return itemWidth;
    }

}
