/*
 * Feeds the hot-category game list as a standalone BaseAdapter, with its own holder, row layout
 * and click callback instead of the shared game-adapter base. getView inflates a row once, caches
 * its views in a holder and gives it the fixed backgrounds. bindItem then fills the row in three
 * steps: logo and title, category and welfare text, and a click listener that passes the game to
 * OnItemClickListener. A BT SDK game whose title splits into a title and a label gets a label
 * chip, and every other game gets a full-width title.
 */
package com.welvavan.btpage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.Layout;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.statistics.gameexposure.ExposureInfo;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.ImageLoadUtils;
import com.welvavan.widget.textview.EmojiTextView;
import com.skin.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门分类游戏列表适配器
 */
public class HotCategoryGameAdapter extends BaseAdapter {

    /**
     * Views of one row, looked up once on inflation and kept in the row's tag.
     */
    private static class HotCategoryViewHolder {
        private View itemView;
        private View backgroundView;
        private PaintView logoView;
        private EmojiTextView titleView;
        private TextView labelView;
        private TextView categoryView;
        private View shortDescBackgroundView;
        private TextView shortDescView;
    }

    /**
     * Receives the GameInfo of a tapped row; registered through setItemClickListener.
     */
    public interface OnItemClickListener {
        void onItemClick(GameInfo gameInfo);

    }

    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<GameInfo> gameList = new ArrayList<>();
    /**
     * Holds the result of ThemeUtils.isDayMode() and chooses between the two colour sets for the
     * backgrounds and the label chip.
     */
    private final boolean nightMode;
    /**
     * Corner radius of the row background, 14dp in pixels.
     */
    private final int cornerRadius;
    /**
     * Corner radius of the logo, 20dp in pixels, passed to the image loader.
     */
    private final int logoRadius;
    private final Drawable normalBackground;
    private final Drawable shortDescBackground;
    /**
     * Title width limit. The screen width is scaled by 2.8/3.8 and then 130dp is taken off, e.g. a
     * 1080px screen at density 3 gives 795.79 - 390 = 405.79, cut to 405px.
     */
    private final int itemWidth;
    /**
     * May stay null; taps are then ignored.
     */
    private OnItemClickListener itemClickListener;
    private final boolean exposureEnabled = true;

    public HotCategoryGameAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        nightMode = ThemeUtils.isDayMode();
        cornerRadius = com.welvavan.framework.base.utils.DensityUtils.dipToPx(context, 14);
        logoRadius = com.welvavan.framework.base.utils.DensityUtils.dipToPx(context, 20);
        // Both backgrounds are built once and shared by every row.
        normalBackground = nightMode ? DrawableUtils.createGradientDrawable(new int[]{Color.parseColor("#FFFFFF"),
                Color.parseColor("#F8F8F8")}, cornerRadius) : DrawableUtils.createGradientDrawable(new int[]{Color.parseColor("#3E3E3E"),
                Color.parseColor("#323232")}, cornerRadius);
        shortDescBackground = nightMode ? DrawableUtils.createGradientDrawable(new int[]{Color.parseColor("#E2FEC1"),
                Color.parseColor("#FFFFFF")}, 0) : DrawableUtils.createGradientDrawable(new int[]{Color.parseColor("#405628"), Color
                .parseColor("#3E3E3E")}, 0);
        itemWidth = (int) (DensityUtils.getScreenWidth(context) * 2.8f / 3.8f
                - com.welvavan.framework.base.utils.DensityUtils.dipToPx(context, 130));
    }

    private void bindTitleWithLabel(HotCategoryViewHolder holder, String title, String label) {
        holder.titleView.setEmojiText(title);

        // title 预计的宽度，最多标题框宽度的 2/3
        int expectedWidth = (int) (itemWidth * 2.f / 3.f);

        // 计算 title 的实际宽度
        int textWidth = (int) Layout.getDesiredWidth(title, 0, title.length(), holder.titleView.getPaint());

        // 标题框预计宽度，不应超过预计宽度
        int requestWidth = Math.min(textWidth, expectedWidth);
        // Example: an itemWidth of 405 gives a cap of 270, so a 180px title keeps 180 and a 320px
        // title is cut to 270.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.titleView.getLayoutParams();
        params.width = requestWidth;
        holder.titleView.setLayoutParams(params);

        // 显示游戏标签
        Drawable labelBackground;
        // A new chip drawable is built on every bind.
        if (nightMode) {
            labelBackground = DrawableUtils.createRoundRectDrawable(context, Color.parseColor("#FFA735"), 3);
        } else {
            labelBackground = DrawableUtils.createRoundRectDrawable(context, Color.parseColor("#E68231"), 3);
        }
        holder.labelView.setBackground(labelBackground);
        holder.labelView.setText(label);
        holder.labelView.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the width to the full limit and hides the label, so a recycled row that showed a chip
     * last time does not keep it.
     */
    private void bindPlainTitle(HotCategoryViewHolder holder, String title) {
        // title 占满标题框宽度
        int expectedWidth = itemWidth;

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.titleView.getLayoutParams();
        params.width = expectedWidth;
        holder.titleView.setLayoutParams(params);

        holder.titleView.setEmojiText(title);
        holder.labelView.setVisibility(View.GONE);
    }

    private void bindLogoAndTitle(HotCategoryViewHolder holder, GameInfo info) {
        // Placeholder and error images are chosen from the day-mode flag at bind time, while the
        // backgrounds stay as chosen at construction.
        ImageLoadUtils.loadImage(holder.logoView, info.applogo, Config.NetFormat.FORMAT_240, logoRadius,
                ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal,
                ThemeUtils.isDayMode() ? R.drawable.err_holder_normal : R.drawable.err_holder_night_normal);

        String title = info.getAppTitle();
        if (info.appIsBtSdkGame()) {
            // Only BT SDK games are checked for a label; if the split gives no label, the whole
            // title is shown.
            Pair<String, String> pair = FormatUtils.splitTitleAndLabel(title);
            if (StringUtils.isEmpty(pair.second)) {
                // 无游戏标签
                bindPlainTitle(holder, title);
            } else {
                // The title part without the label is shown and measured.
                bindTitleWithLabel(holder, pair.first, pair.second);
            }
        } else {
            // 无游戏标签
            bindPlainTitle(holder, title);
        }
    }

    private void bindCategoryAndWelfare(HotCategoryViewHolder holder, GameInfo info) {
        holder.categoryView.setText(info.getCategoryname());
        // Without welfare text, both its background and the text are hidden; otherwise both are
        // shown. Setting both states means a recycled row never keeps the other one.
        if (StringUtils.isEmpty(info.appWelfareDesc)) {
            holder.shortDescBackgroundView.setVisibility(View.GONE);
            holder.shortDescView.setVisibility(View.GONE);
        } else {
            holder.shortDescBackgroundView.setVisibility(View.VISIBLE);
            holder.shortDescView.setVisibility(View.VISIBLE);
            holder.shortDescView.setText(info.appWelfareDesc);
        }
    }

    private void bindItem(HotCategoryViewHolder holder, final GameInfo info) {
        bindLogoAndTitle(holder, info);
        bindCategoryAndWelfare(holder, info);
        // Set on each bind so the listener captures the game this recycled row shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so a listener set after binding still receives taps.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(info);
                }
            }
        });
    }

    public void appendGames(@NonNull List<GameInfo> gameList) {
        this.gameList.addAll(gameList);
        notifyDataSetChanged();
    }

    public void replaceGames(@NonNull List<GameInfo> gameList) {
        // Cleared, refilled and redrawn once.
        this.gameList.clear();
        this.gameList.addAll(gameList);
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return gameList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.gameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, not game ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotCategoryViewHolder holder;
        if (convertView == null) {
            holder = new HotCategoryViewHolder();
            convertView = inflater.inflate(R.layout.item_bt_hot_category_game, parent, false);
            holder.itemView = convertView;
            holder.backgroundView = convertView.findViewById(R.id.item_background);
            holder.logoView = (PaintView) convertView.findViewById(R.id.iv_app_logo);
            holder.titleView = (EmojiTextView) convertView.findViewById(R.id.tv_app_name);
            holder.labelView = (TextView) convertView.findViewById(R.id.tv_label);
            holder.categoryView = (TextView) convertView.findViewById(R.id.tv_category);
            holder.shortDescBackgroundView = convertView.findViewById(R.id.bg_short_desc);
            holder.shortDescView = (TextView) convertView.findViewById(R.id.tv_short_desc);
            // Fixed backgrounds are applied only on inflation; later binds leave them.
            holder.backgroundView.setBackground(normalBackground);
            holder.shortDescBackgroundView.setBackground(shortDescBackground);
            convertView.setTag(holder);
        } else {
            holder = (HotCategoryViewHolder) convertView.getTag();
        }
        GameInfo info = (GameInfo) getItem(position);
        bindItem(holder, info);
        ExposureInfo exposureInfo = new ExposureInfo(info.appid, info.getAppTitle());
        // Kept under its own key, separate from the holder tag, with the game's id and title for
        // exposure statistics.
        convertView.setTag(R.id.game_exposure_save_data, exposureInfo);

        return convertView;
    }

}
