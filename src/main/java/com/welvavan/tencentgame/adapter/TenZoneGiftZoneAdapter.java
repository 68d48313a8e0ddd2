/*
 * Lists zone games, each with its own nested gift list, using the shared download-item row binding
 * from the base class. setGiftItems fills the backing list. getView passes each row to bindView,
 * which reuses the holder kept in the plain view tag. bindView binds the game, paints a rounded
 * background for day or night mode, attaches download and exposure statistics, and fills a
 * RecyclerView with the item's gifts. updateBookStatus and syncAppBooks walk the same list to set,
 * or request, each game's reservation status.
 */
package com.welvavan.tencentgame.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.data.game.DownloadOriginStatistics;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.res.R;
import com.welvavan.resource.GameResourceUtils;
import com.welvavan.statistics.gameexposure.ExposureInfo;
import com.welvavan.tencentgame.data.ZoneChosenListItem;
import com.welvavan.tencentgame.statistics.TencentZoneDownloadStat;
import com.welvavan.tencentgame.statistics.TencentZoneStatisticsInfo;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.ui.itemadapter.game.AbstractGameDownloadItemAdapter;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.widget.HtImageView;
import com.welvavan.widget.progressbar.StateProgressBar;

import java.util.ArrayList;
import java.util.List;

public class TenZoneGiftZoneAdapter extends AbstractGameDownloadItemAdapter {
    /**
     * Each element carries a game, its zone id, its tag and its gift list; bindView reads all
     * four.
     */
    private List<ZoneChosenListItem> items = new ArrayList<>();

    @Override
    public Object getItem(int i) {
        return getGiftItem(i);
    }

    public TenZoneGiftZoneAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public ZoneChosenListItem getGiftItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZoneChosenListItem item = getGiftItem(position);
        return bindView(convertView, item, position);
    }

    public void setGiftItems(List<ZoneChosenListItem> items) {
        // A null or empty list leaves the current items in place, but the list is still notified.
        if (StringUtils.isNotEmpty(items)) {
            this.items.clear();
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    private View bindView(View convertView, ZoneChosenListItem item,
                          int position) {
        GiftViewHolder holder;

        // The views are looked up once, when a row is inflated; later binds take them from the
        // holder in the plain tag.
        if (convertView == null) {
            holder = new GiftViewHolder();
            convertView = mInflater.inflate(R.layout.item_zone_gift_list, null);
            holder.rankLayout = (RelativeLayout) convertView.findViewById(R.id.appRankLayout);
            holder.rankText = (TextView) convertView.findViewById(R.id.apprank);
            holder.titleView = (TextView) convertView.findViewById(R.id.nick);
            holder.movieQualityTag = (TextView) convertView.findViewById(R.id.tv_movie_clear);
            holder.coverImage = (PaintView) convertView.findViewById(R.id.avatar);
            holder.actionButton = (Button) convertView.findViewById(R.id.btn_download);
            holder.progressBar = (StateProgressBar) convertView.findViewById(R.id.ProgressDown);
            holder.statusText = (TextView) convertView.findViewById(R.id.TextviewHint);
            holder.speedText = (TextView) convertView.findViewById(R.id.TextviewProgress);
            holder.percentText = (TextView) convertView.findViewById(R.id.tv_percent);
            holder.systemText = (TextView) convertView.findViewById(R.id.TextviewSize);
            holder.categoryText = (TextView) convertView.findViewById(R.id.TextviewCategory);
            holder.shortDescText = (TextView) convertView.findViewById(R.id.TextviewShortDesc);
            holder.rootView = convertView;
            holder.modTag = convertView.findViewById(R.id.iv_crack_badge);

            holder.rankLayout.setVisibility(View.GONE);
            holder.rankText.setVisibility(View.GONE);
            holder.smartDownloadView = (TextView) convertView.findViewById(R.id.tv_wifi_down_smart_tip);
            holder.smartDownloadView.setVisibility(View.GONE);
            holder.descriptionContainer = convertView.findViewById(R.id.cl_description_container);
            holder.noDescriptionView = convertView.findViewById(R.id.RlyDownProgress);
            holder.splitLine = convertView.findViewById(R.id.split_item);
            holder.originalNameText = (TextView) convertView.findViewById(R.id.tv_english_name);
            holder.detailView = (TextView) convertView.findViewById(R.id.tv_detail_info);
            holder.giftList = (RecyclerView) convertView.findViewById(R.id.rv_zone_gift_list);

            holder.container = (ConstraintLayout) convertView.findViewById(R.id.ly_game);
            // Uses the same id as modTag, so both fields point at one view, which the badge code
            // below shows or hides.
            holder.badge = (HtImageView) convertView.findViewById(R.id.iv_crack_badge);

            // The holder goes in the plain tag. The keyed tags set later hold the statistics and
            // do not replace it.
            convertView.setTag(holder);
        } else {
            holder = (GiftViewHolder) convertView.getTag();
        }

        bindItem(holder, item.gameInfo, position, showRank);

        holder.originalNameText.setVisibility(View.GONE);
        // Rebuilt on every bind, so a recycled row takes the colour of the current day or night
        // mode. The value 8 is passed on unchanged.
        Drawable rect = DrawableUtils.createSolidRoundRect(activity,
                ThemeUtils.isDayMode() ? Color.parseColor("#F4F4F4") : Color.parseColor("#424242"),
                8);
        holder.container.setBackgroundDrawable(rect);

        // With no icon for the tag the badge is hidden; otherwise the icon becomes its background.
        Integer iconTag = GameResourceUtils.getTagIcon(item.tencentTag);
        if (iconTag != null) {
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setBackgroundResource(iconTag);
        } else {
            holder.badge.setVisibility(View.GONE);
        }

        // Both stats are replaced on every bind, so the game always carries this list's values,
        // whatever was set on it before.
        item.gameInfo.originSta = createOriginStat();
        item.gameInfo.tencentZoneDownloadStat = createDownloadStat(item.tencentId);

        // Attached again on every bind with the current time, so a recycled row carries the record
        // of the item it now shows.
        TencentZoneStatisticsInfo gameInfo = new TencentZoneStatisticsInfo(
                4,
                201,
                303,
                11,
                item.tencentId,
                System.currentTimeMillis(),
                0,
                0);
        convertView.setTag(R.id.zone_exposure_save, gameInfo);
        ExposureInfo exposureInfo = new ExposureInfo(item.gameInfo.appid, item.gameInfo.getAppTitle());
        convertView.setTag(R.id.game_exposure_save_data, exposureInfo);

        // The split line appears only when the item has at least one gift.
        holder.splitLine.setVisibility(StringUtils.size(item.giftVO) == 0 ? View.GONE : View.VISIBLE);
        // A new layout manager and gift adapter are created on every bind, so a recycled nested
        // list drops the previous row's gifts. The zone id goes to the gift adapter.
        holder.giftList.setLayoutManager(new LinearLayoutManager(activity));
        ZoneGiftAdapter giftAdapter = new ZoneGiftAdapter(activity, item.tencentId);
        holder.giftList.setAdapter(giftAdapter);
        giftAdapter.setGifts(item.giftVO);
        return convertView;
    }

    private DownloadOriginStatistics createOriginStat() {
        DownloadOriginStatistics stat = new DownloadOriginStatistics();
        stat.page = "page_tencent_zone";
        stat.pagepath = "\u9996\u9875-\u817e\u8baf\u4e13\u533a-\u793c\u5305\u7cbe\u9009";
        return stat;
    }

    /**
     * Public, and it takes the zone id as a string. StringUtils.parseNumber turns it into the
     * number the stat expects; the other values are fixed.
     */
    public TencentZoneDownloadStat createDownloadStat(String tencentId) {
        return new TencentZoneDownloadStat(4,
                201,
                303,
                StringUtils.parseNumber(tencentId),
                513);
    }

    /**
     * Adds the description, the nested gift list, the row container and the badge to the common
     * holder.
     */
    private class GiftViewHolder extends GameItemHolder {
        public TextView detailView;
        public RecyclerView giftList;

        public ConstraintLayout container;
        public HtImageView badge;
    }

    @Override
    public void updateBookStatus(long appId, int msg) {
        // Stops at the first matching appid and notifies the list only when there is a match.
        for (int i = 0; i < getCount(); i++) {
            GameInfo item = getGiftItem(i).gameInfo;
            if (item.appid == appId) {
                item.appBook.setUserBookStatus(msg);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void syncAppBooks() {
        // Asks for a status check for each game that has reservation data and can be reserved.
        for (int i = 0; i < getCount(); i++) {
            GameInfo game = getGiftItem(i).gameInfo;
            if (game.appBook != null && game.appBook.canAppBook()) {
                ResourceRequester.getInstance().requestAppBookStatusCheck(game.appid);
            }
        }
    }
}
