/*
 * Lists zone games in a ListView. It relies on the shared download-item adapter for the common row
 * binding, then adds zone text, a tag badge, statistics tags and click handling. setGameItems
 * appends to the backing list or replaces it. getView passes each row to bindView, which reuses
 * the holder stored in the row's plain tag and binds every field again on each call.
 * refreshVisibleItems runs getView again on rows already on screen, so their state updates without
 * reloading the list. updateBookStatus and syncAppBooks walk the same list to set, or request,
 * each game's reservation status.
 */
package com.welvavan.tencentgame.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.res.R;
import com.welvavan.resource.GameResourceUtils;
import com.welvavan.statistics.gameexposure.ExposureInfo;
import com.welvavan.tencentgame.data.TenCentZoneGameItem;
import com.welvavan.tencentgame.statistics.TencentZoneDownloadStat;
import com.welvavan.tencentgame.statistics.TencentZoneStatisticsInfo;
import com.welvavan.tencentgame.statistics.ZoneStatisticsReporter;
import com.welvavan.ui.itemadapter.game.AbstractGameDownloadItemAdapter;
import com.welvavan.widget.progressbar.StateProgressBar;

import java.util.ArrayList;
import java.util.List;

public class TenZoneGameInfoAdapter extends AbstractGameDownloadItemAdapter implements GameItemListener {
    /**
     * Each element pairs a game with its zone data (tencentInfo). bindView reads both without null
     * checks, so neither may be null.
     */
    private List<TenCentZoneGameItem> items = new ArrayList<>();

    @Override
    public Object getItem(int i) {
        // Returns the zone wrapper, not the bare GameInfo.
        return getGameItem(i);
    }

    public TenZoneGameInfoAdapter(Activity activity, String pageStatInfo) {
        super(activity, pageStatInfo);
    }

    public TenZoneGameInfoAdapter(Activity activity) {
        // Passes an empty page-statistics string to the base class.
        this(activity, "");
    }

    public void setGameItems(List<TenCentZoneGameItem> items, boolean clearLast) {
        // With clearLast false the new items are appended; with true they replace the old ones.
        // Example: from 10 items, (5 items, false) gives 15, and (null, true) gives 0. The list is
        // notified in every case.
        if (clearLast) {
            this.items.clear();
        }
        if (StringUtils.isNotEmpty(items)) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public TenCentZoneGameItem getGameItem(int position) {
        // ArrayList.get throws for any position outside 0 to getCount() - 1.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TenCentZoneGameItem item = getGameItem(position);
        return bindView(convertView, item, position);
    }

    private View bindView(View convertView, @NonNull final TenCentZoneGameItem info,
                          int position) {
        GameViewHolder holder;

        // The views are looked up only the first time a row is inflated; later binds get them from
        // the holder stored in the plain tag.
        if (convertView == null) {
            holder = new GameViewHolder();
            convertView = mInflater.inflate(R.layout.item_zone_home_game, null);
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

            // Hidden once, when the row is created, rather than on every bind.
            holder.rankLayout.setVisibility(View.GONE);
            holder.rankText.setVisibility(View.GONE);
            holder.smartDownloadView = (TextView) convertView.findViewById(R.id.tv_wifi_down_smart_tip);
            holder.smartDownloadView.setVisibility(View.GONE);
            holder.descriptionContainer = convertView.findViewById(R.id.cl_description_container);
            holder.noDescriptionView = convertView.findViewById(R.id.RlyDownProgress);
            holder.splitLine = convertView.findViewById(R.id.split_item);
            holder.originalNameText = (TextView) convertView.findViewById(R.id.tv_english_name);
            holder.detailView = (TextView) convertView.findViewById(R.id.tv_detail_info);
            // The holder goes in the plain tag. The statistics records below use keyed tags, so
            // the two never overwrite each other.
            convertView.setTag(holder);
        } else {
            holder = (GameViewHolder) convertView.getTag();
        }

        // A fresh record with the current time is attached on every bind, so a recycled row always
        // carries the record for the item it now shows.
        TencentZoneStatisticsInfo gameInfo = new TencentZoneStatisticsInfo(
                2,
                202,
                303,
                1,
                info.tencentInfo.id,
                System.currentTimeMillis(),
                0,
                0);
        convertView.setTag(R.id.zone_exposure_save, gameInfo);
        ExposureInfo exposureInfo = new ExposureInfo(info.game.appid, info.game.getAppTitle());
        convertView.setTag(R.id.game_exposure_save_data, exposureInfo);

        // The shared binding runs first. Where it and the settings below touch the same view, the
        // settings below are what remain.
        bindItem(holder, info.game, position, showRank);
        // Created only once per game object; later binds keep the stat already set on that object.
        if (info.game.tencentZoneDownloadStat == null) {
            info.game.tencentZoneDownloadStat = createDownloadStat(info);
        }

        holder.originalNameText.setVisibility(View.GONE);
        // With no description text the detail line is hidden, so a recycled row does not keep the
        // previous item's text.
        if (StringUtils.hasText(info.tencentInfo.desc)) {
            holder.detailView.setVisibility(View.VISIBLE);
            holder.detailView.setText(info.tencentInfo.desc);
        } else {
            holder.detailView.setVisibility(View.GONE);
        }

        if (StringUtils.hasText(info.tencentInfo.type)) {
            holder.categoryText.setVisibility(View.VISIBLE);
            holder.categoryText.setText(info.tencentInfo.type);
        } else {
            holder.categoryText.setVisibility(View.GONE);
        }

        // A null result means the tag has no icon, and the badge is hidden; otherwise the icon
        // becomes the badge background.
        Integer iconTag = GameResourceUtils.getTagIcon(info.tencentInfo.tencentTag);
        if (iconTag != null) {
            holder.modTag.setVisibility(View.VISIBLE);
            holder.modTag.setBackgroundResource(iconTag);
        } else {
            holder.modTag.setVisibility(View.GONE);
        }

        // Set again on every bind, replacing the recycled row's old listener, so a click always
        // refers to the item now shown.
        holder.rootView.findViewById(R.id.ly_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported first. Then a second record, whose first argument is 3, is
                // built and handed to the detail page through the builder.
                TencentZoneStatisticsInfo statisticsInfo = new TencentZoneStatisticsInfo(
                        2,
                        202,
                        303,
                        2,
                        info.tencentInfo.id,
                        System.currentTimeMillis(),
                        0,
                        0);
                ZoneStatisticsReporter.getInstance().reportInfo(statisticsInfo);

                TencentZoneStatisticsInfo detailInfo = new TencentZoneStatisticsInfo(
                        3,
                        202,
                        303,
                        1,
                        info.tencentInfo.id,
                        System.currentTimeMillis(),
                        0,
                        0);
                ResourceActivityParameter.ResourceActivityParameterBuilder builder = ResourceActivityParameter
                        .ResourceActivityParameterBuilder.create()
                        .setGameId(info.game.appid)
                        .setAstrictTeenagers(info.game.isTeenagers)
                        .setDownloadStatisticPage("page_tencent_zone")
                        .setDownloadStatisticPagepath("\u9996\u9875-\u817e\u8baf\u4e13\u533a-\u70ed\u95e8\u6e38\u620f")
                        .setZoneStatisticsInfo(detailInfo);
                // Uses the activity held by the base class, not the clicked view's context.
                ActivityLauncher.openResourceDetail(activity, builder.build());
            }
        });

        return convertView;
    }

    /**
     * Every value is fixed except the zone id. It is stored on the game once, through the null
     * check in bindView.
     */
    private TencentZoneDownloadStat createDownloadStat(TenCentZoneGameItem item) {
        return new TencentZoneDownloadStat(2,
                201,
                303,
                item.tencentInfo.id,
                514);
    }


    /**
     * Adds the description field to the common holder.
     */
    private class GameViewHolder extends GameItemHolder {
        public TextView detailView;
    }

    /**
     * Rebinds the visible rows in place; a null list does nothing.
     */
    public void refreshVisibleItems(@Nullable ListView listView) {
        if (listView == null) {
            return;
        }
        int headerCount = listView.getHeaderViewsCount();
        int startPos = listView.getFirstVisiblePosition();
        int endPos = listView.getLastVisiblePosition();

        // Skips header rows, which this adapter does not back. Example: 2 headers, first visible
        // 1, last visible 6. Then i runs from 2 to 6, child indexes are 1 to 5, and adapter
        // positions are 0 to 4.
        for (int i = Math.max(startPos, headerCount); i <= endPos; ++i) {
            View child = listView.getChildAt(i - startPos);
            int externalPos = i - headerCount;
            // Positions past the data belong to footer rows and are skipped.
            if (externalPos >= getCount()) {
                continue;
            }
            int viewType = getItemViewType(externalPos);
            // Only rows of view type 0 whose tag is a GameItemHolder are rebound. The existing
            // child is passed as convertView, so getView updates it rather than inflating a new
            // one.
            if (viewType == 0 && child.getTag() instanceof GameItemHolder) {
                getView(externalPos, child, listView);
            }
        }
    }

    @Override
    public void updateBookStatus(long appId, int msg) {
        // Stops at the first game with a matching appid, so a later duplicate is not updated. The
        // list is notified only when a match is found.
        for (int i = 0; i < getCount(); i++) {
            TenCentZoneGameItem item = getGameItem(i);
            if (item.game.appid == appId) {
                item.game.appBook.setUserBookStatus(msg);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void syncAppBooks() {
        // Asks for a status check for each game that has reservation data and can be reserved.
        for (int i = 0; i < getCount(); i++) {
            TenCentZoneGameItem item = getGameItem(i);
            GameInfo gameInfo = item.game;
            if (gameInfo.appBook != null && gameInfo.appBook.canAppBook()) {
                ResourceRequester.getInstance().requestAppBookStatusCheck(gameInfo.appid);
            }
        }
    }

    @Override
    public void applySkin(ListViewSkinSetter skinSetter) {
        // Maps each view id to the theme attribute the skin setter applies to it.
        skinSetter.background(R.id.ly_game, R.attr.listSelector)
                .brightness(R.id.avatar, R.attr.valBrightness)
                .brightness(R.id.iv_crack_badge, R.attr.valBrightness)

                .textColor(R.id.nick, R.attr.textColorSixthNew)
                .backgroundColor(R.id.split_item, R.attr.splitColor)

                .textColor(R.id.tv_label_title, R.attr.homeGameLabelTitle)
                .textColor(R.id.tv_subject_title, R.attr.homeGameLabelTitle)
                .brightness(R.id.pv_cover, R.attr.valBrightness)
                .textColor(R.id.tv_digest_title, R.attr.homeGameLabelTitle)
                .textColor(R.id.tv_content, R.attr.homeGameLabelTitle)
                .backgroundColor(R.id.home_split, R.attr.splitColorDim);
    }
}
