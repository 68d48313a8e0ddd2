/*
 * Feeds a list of games into a sticky-header list view, where rows come from an inflated layout
 * bound through the inherited bindItem. appendGames and clear change the backing list and refresh
 * the view. The orderType field drives both getHeaderId and getItemViewType, and getHeaderView
 * reads the view type to decide whether a header shows its time label or stays collapsed. When
 * exposure is enabled, getView tags each row with the game's id and title.
 */
package com.welvavan.ui.itemadapter.game;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.res.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.module.GameInfo;
import com.welvavan.statistics.gameexposure.ExposureInfo;
import com.welvavan.widget.progressbar.StateProgressBar;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class GameRecommendAdapter extends AbstractGameDownloadItemAdapter
        implements GameItemListener, StickyListHeadersAdapter {

    private static final String TAG = "GameRecommendAdapter";

    /**
     * Backing list for getCount, getItem and the row and header binding; it starts empty rather
     * than null.
     */
    private List<GameInfo> games = new ArrayList<>();

    /**
     * Caches the header's views on its tag so recycled headers skip findViewById; the header shows
     * one of two views, the labelled headerShow or the plain headerHide.
     */
    private static class HeaderHolder {
        View headerShow, headerHide;
        TextView timeText;
    }

    /**
     * Selects the grouping mode; only values 1 and 2 turn on time-interval headers, and any other
     * value gives one ungrouped section.
     */
    private int orderType = 0;
    private boolean exposureEnabled = true;

    public GameRecommendAdapter(Activity activity) {
        super(activity);
    }

    public GameRecommendAdapter(Activity activity, String accessPage) {
        super(activity, accessPage);
    }

    /**
     * A null page is ignored entirely, with no clear and no refresh; a first page replaces the
     * current items, while later pages are added after them.
     */
    public void appendGames(List<GameInfo> data, boolean bIsFirstPage) {
        if (data != null) {
            if (bIsFirstPage) {
                games.clear();
            }
            games.addAll(data);

            notifyDataSetChanged();
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Reuses the holder stored on a recycled header view, or inflates the header layout and
        // stores a new holder on the first call.
        HeaderHolder gameHolder;
        if (convertView == null) {
            gameHolder = new HeaderHolder();
            convertView = mInflater.inflate(R.layout.item_resource_game_time, null);
            gameHolder.headerShow = convertView.findViewById(R.id.header_view_show);
            gameHolder.timeText = (TextView) convertView.findViewById(R.id.tv_publish_time);
            gameHolder.headerHide = convertView.findViewById(R.id.header_view_hide);
            convertView.setTag(gameHolder);
        } else {
            gameHolder = (HeaderHolder) convertView.getTag();
        }

        GameInfo info = (GameInfo) getItem(position);

        // Type 1 means time grouping is active, so the header shows the item's time interval; in
        // any other mode the collapsed variant is shown and the label is left untouched.
        if (getItemViewType(position) == 1) {
            gameHolder.headerShow.setVisibility(View.VISIBLE);
            gameHolder.headerHide.setVisibility(View.GONE);
            gameHolder.timeText.setText(info.timeInterval);
        } else {
            gameHolder.headerShow.setVisibility(View.GONE);
            gameHolder.headerHide.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int i) {
        // Order types 1 and 2 group items by their time interval
        if (orderType == 1 || orderType == 2) {
            GameInfo info = (GameInfo) getItem(i);
            // Items with equal timeInterval strings get the same id and so share one header; this
            // needs a non-null timeInterval.
            return info.timeInterval.hashCode();
        } else {
            // A constant id puts every row under a single header.
            return 1;
        }
    }

    // The served sticky list has no item-view hook: nothing calls this.
    public void saveExposureData(@NonNull View convertView, int position) {
        GameInfo info = (GameInfo) getItem(position);

        if (exposureEnabled) {
            convertView.setTag(R.id.game_exposure_save_data,
                    new ExposureInfo(info.appid, info.getAppTitle()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, so the type reflects the adapter-wide order mode
        // rather than the individual row.
        if (orderType == 1 || orderType == 2) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Covers both values returned by getItemViewType, 0 and 1.
        return 2;
    }


    @Override
    public int getCount() {
        return games == null ? 0 : games.size();
    }

    @Override
    public Object getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they move when items are prepended or the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        GameInfo info = (GameInfo) getItem(position);
        GameItemHolder gameItemHolder = null;
        if (view == null) {
            gameItemHolder = new GameItemHolder();
            view = mInflater.inflate(R.layout.listitem_home_game_new, null);
            gameItemHolder.rankLayout = (RelativeLayout) view.findViewById(R.id.appRankLayout);
            gameItemHolder.rankText = (TextView) view.findViewById(R.id.apprank);
            gameItemHolder.titleView = (TextView) view.findViewById(R.id.nick);
            gameItemHolder.movieQualityTag = (TextView) view.findViewById(R.id.tv_movie_clear);
            gameItemHolder.coverImage = (PaintView) view.findViewById(R.id.avatar);
            gameItemHolder.actionButton = (Button) view.findViewById(R.id.btn_download);
            gameItemHolder.progressBar = (StateProgressBar) view.findViewById(R.id.ProgressDown);
            gameItemHolder.statusText = (TextView) view.findViewById(R.id.TextviewHint);
            gameItemHolder.speedText = (TextView) view.findViewById(R.id.TextviewProgress);
            gameItemHolder.percentText = (TextView) view.findViewById(R.id.tv_percent);
            gameItemHolder.systemText = (TextView) view.findViewById(R.id.TextviewSize);
            gameItemHolder.categoryText = (TextView) view.findViewById(R.id.TextviewCategory);
            gameItemHolder.shortDescText = (TextView) view.findViewById(R.id.TextviewShortDesc);
            gameItemHolder.rootView = view;
            gameItemHolder.modTag = view.findViewById(R.id.iv_crack_badge);

            // Rank views are hidden once when the row is created; a recycled row keeps whatever
            // bindItem last set.
            gameItemHolder.rankLayout.setVisibility(View.GONE);
            gameItemHolder.rankText.setVisibility(View.GONE);

            gameItemHolder.smartDownloadView = (TextView) view.findViewById(R.id.tv_wifi_down_smart_tip);
            gameItemHolder.smartDownloadView.setVisibility(View.GONE);

            gameItemHolder.descriptionContainer = view.findViewById(R.id.cl_description_container);
            gameItemHolder.noDescriptionView = view.findViewById(R.id.RlyDownProgress);
            gameItemHolder.splitLine = view.findViewById(R.id.split_item);

            gameItemHolder.originalNameText = (TextView) view.findViewById(R.id.tv_english_name);

            view.setTag(gameItemHolder);
        } else {
            gameItemHolder = (GameItemHolder) view.getTag();
        }
        // showRank and the holder's view setup come from the superclass, and bindItem fills the
        // row for this item.
        bindItem(gameItemHolder, info, position, showRank);

        // The tag is rewritten on every bind so a recycled row carries the current game, not the
        // one it showed before.
        if (exposureEnabled) {
            view.setTag(R.id.game_exposure_save_data,
                    new ExposureInfo(info.appid, info.getAppTitle()));
        }

        return view;
    }

    /**
     * No refresh is triggered here, so the new mode applies only when rows and headers are next
     * rebound.
     */
    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void clear() {
        games.clear();
        notifyDataSetChanged();
    }

    @Override
    public void applySkin(ListViewSkinSetter skinSetter) {
        // Skins both the row ids and the header's two background views, so a theme change reaches
        // rows and headers alike.
        skinSetter.backgroundDrawable(R.id.ly_game, R.attr.listSelector)
                .textColor(R.id.appRankLayout, android.R.attr.textColorSecondary)
                .textColor(R.id.nick, R.attr.textColorSixthNew)
                .textColor(R.id.tv_wifi_noopsyche_tip, R.attr.colorDownButtonGreen)
                .backgroundColor(R.id.split_item, R.attr.splitColor)
                .backgroundColor(R.id.header_view_show, R.attr.splitColorDim)
                .backgroundColor(R.id.header_view_hide, R.attr.splitColor);
    }
}
